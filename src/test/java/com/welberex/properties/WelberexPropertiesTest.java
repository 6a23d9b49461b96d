/*
 * Tests where WelberexProperties takes its values from, and how PropertiesLoader reads properties
 * from files and ZIP archives and replaces one ZIP entry. Three sources are checked in rising
 * priority: the manifest, a properties entry inside the archive at applicationInfo.sourceDir, and
 * a file loaded through AnalyticsFacade. Loaded sources are cached in static fields, so they are
 * cleared by reflection before and after every test and between the steps of the priority test.
 */
package com.welberex.properties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welberex.biglib.facades.AnalyticsFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelberexPropertiesTest {

    /**
     * The key whose value shows which source won.
     */
    private static final String KEY = "welberex_stat_app_id";
    /**
     * Path of the properties entry inside the APK archive.
     */
    private static final String ENTRY = "META-INF/welberex.properties";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * WelberexProperties loads each source once per class loader, and Robolectric keeps one
     * sandbox class loader for all tests of a configuration: forget the sources around each test.
     */
    @Before
    @After
    public void forgetLoadedSources() throws Exception {
        // The three static caches, one per source; setting each to null makes the next
        // loadProperties read its source again.
        for (String name : new String[] {"propertiesFromManifestMetaInf", "propertiesFromAPKMetaInf", "propertiesFromFile"}) {
            Field field = WelberexProperties.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Writes app.apk in the temporary folder with one entry per name and text pair, the text
     * encoded as UTF-8; arguments come in pairs, and newFile fails if the file exists, so a test
     * can call this only once.
     */
    private File zip(String... namesAndTexts) throws IOException {
        File file = tmp.newFile("app.apk");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            out.putNextEntry(new ZipEntry(namesAndTexts[i]));
            out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        return file;
    }

    private static Properties of(String value) {
        Properties properties = new Properties();
        properties.setProperty(KEY, value);
        return properties;
    }

    @Test
    public void aFileComesBeforeTheApkWhichComesBeforeTheManifest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The test application's manifest gives the app id and TEST mode.
        WelberexProperties.loadProperties(app);
        assertEquals("goblindefenders2", WelberexProperties.getProperty(KEY));
        assertEquals("TEST", WelberexProperties.getProperty("welberex_statwrapper_mode"));

        forgetLoadedSources();
        File apk = zip("AndroidManifest.xml", "<manifest/>");
        assertTrue(PropertiesLoader.storePropertiesToZip(apk, ENTRY, of("from-apk")));
        // Pointing sourceDir at the archive makes its entry the source; keys the entry lacks, such
        // as the mode, read as "".
        app.getApplicationInfo().sourceDir = apk.getPath();
        WelberexProperties.loadProperties(app);
        assertEquals("from-apk", WelberexProperties.getProperty(KEY));
        assertEquals("", WelberexProperties.getProperty("welberex_statwrapper_mode"));

        File xml = tmp.newFile("welberex.xml");
        FileOutputStream out = new FileOutputStream(xml);
        // The file is written in the XML properties format, and loading it overrides the APK's
        // value.
        of("from-file").storeToXML(out, null);
        out.close();
        AnalyticsFacade.loadConfigFromPropertiesFile(xml);
        assertEquals("from-file", WelberexProperties.getProperty(KEY));
    }

    @Test
    public void loaderReadsKeyValueTextAndReplacesAZipEntry() throws Exception {
        File text = tmp.newFile("welberex.properties");
        FileWriter writer = new FileWriter(text);
        writer.write("# plain\n" + KEY + " = from-text\n");
        writer.close();
        // Plain key = value text with a comment line loads to just the one key, without the spaces
        // around '='.
        assertEquals(of("from-text"), PropertiesLoader.loadPropertiesFromFile(text));

        File apk = zip("classes.dex", "dex", ENTRY, "old_key=old");
        // Replacing the entry drops its old key and keeps the other entry, so the archive still
        // holds two entries and the dex text is unchanged.
        assertTrue(PropertiesLoader.storePropertiesToZip(apk, ENTRY, of("new")));
        assertEquals(of("new"), PropertiesLoader.loadPropertiesFromZip(apk.getPath(), ENTRY));
        ZipFile zip = new ZipFile(apk);
        assertEquals(2, zip.size());
        InputStream dex = zip.getInputStream(zip.getEntry("classes.dex"));
        assertEquals("dex", new Scanner(dex, "UTF-8").next());
        zip.close();

        // an archive cut short inside its first entry can't be copied: it stays as it was
        byte[] cut = Arrays.copyOf(Files.readAllBytes(apk.toPath()), 30 + "classes.dex".length() + 2);
        // A ZIP local header is 30 fixed bytes followed by the entry name, so this length stops 2
        // bytes past the name of classes.dex.
        Files.write(apk.toPath(), cut);
        // The failed store returns false and leaves the file exactly as it was, byte for byte.
        assertFalse(PropertiesLoader.storePropertiesToZip(apk, ENTRY, of("newer")));
        assertArrayEquals(cut, Files.readAllBytes(apk.toPath()));
    }
}
