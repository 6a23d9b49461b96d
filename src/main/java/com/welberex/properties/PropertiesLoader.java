/*
 * Loads java.util.Properties from a plain file or from an entry inside a zip archive, and writes
 * properties back into a zip. Both loaders parse the same data twice, first as the XML properties
 * format and then as key=value text, and keep the XML result whenever it is non-empty. Failures
 * are logged and give an empty Properties instead of an exception, so callers must check for
 * emptiness themselves.
 */
package com.welberex.properties;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class PropertiesLoader {

	private static final String	TAG	= PropertiesLoader.class.getSimpleName();

	/**
	 * A null file returns an empty Properties without logging; a missing file returns an empty one
	 * after a warning.
	 */
	public static Properties loadPropertiesFromFile(File propertiesFile) {
		Properties propertiesTXT = new Properties();
		Properties propertiesXML = new Properties();
		Properties properties = new Properties();

		if (propertiesFile != null) {
			InputStream propertiesIS = null;
			try {
				propertiesIS = new FileInputStream(propertiesFile);
				// A key=value file fails here with InvalidPropertiesFormatException, which is
				// ignored so the plain-text attempt can still run.
				propertiesXML.loadFromXML(propertiesIS);
				propertiesIS.close();
			} catch (InvalidPropertiesFormatException e1) {

			} catch (FileNotFoundException e) {
				Log.w(TAG,
						"Failed to load properties from file : Properties file not found");
				return properties;
			} catch (IOException e) {

			} finally {
				// A failed XML parse (a key=value file) leaves the stream open.
				try {
					if (propertiesIS != null)
						propertiesIS.close();
				} catch (IOException e) {
				}
			}
			try {
				// Reopened because the first stream is closed and was partly consumed by the XML
				// attempt.
				propertiesIS = new FileInputStream(propertiesFile);
				// An XML file also parses here, its markup lines read as keys, so propertiesTXT is
				// non-empty for it as well; that is why the XML result must win below.
				propertiesTXT.load(propertiesIS);
				propertiesIS.close();
			} catch (FileNotFoundException e) {
				Log.w(TAG,
						"Failed to load properties from file : Properties file not found");
				return properties;
			} catch (IOException e) {

			}
			try {
				if (propertiesXML.isEmpty() && propertiesTXT.isEmpty()) {
					// Thrown only to reach the warning in the catch below; properties stays the
					// empty instance made at the start.
					throw new InvalidPropertiesFormatException(
							"Invalid properties format or empty");
				}

				// if both not empty, we rather choose XML format
				properties = (!propertiesXML.isEmpty() ? propertiesXML
						: propertiesTXT);

				Log.d(TAG, "Properties successfully loaded");
			} catch (InvalidPropertiesFormatException e) {
				Log.w(TAG,
						"Failed to load properties from file : Invalid properties format or empty");
			}
		}

		return properties;
	}

	/**
	 * applicationPath names the archive on disk and propertiesPath the entry, matched exactly by
	 * getEntry. A missing entry, an unusable format or an unreadable archive each logs a warning
	 * and returns an empty Properties.
	 */
	public static Properties loadPropertiesFromZip(String applicationPath,
			String propertiesPath) {

		Properties propertiesTXT = new Properties();
		Properties propertiesXML = new Properties();

		Properties properties = new Properties();

		ZipFile zipFile;
		try {
			zipFile = new ZipFile(new File(applicationPath));

			try {
				ZipEntry propertiesEntry = zipFile.getEntry(propertiesPath);
				if (propertiesEntry == null) {
					// Thrown only to reach the not-found warning below, since getEntry returns
					// null for an absent name.
					throw new FileNotFoundException();
				}
				InputStream propertiesIS = null;
				try {
					propertiesIS = zipFile.getInputStream(propertiesEntry);
					// InvalidPropertiesFormatException is an IOException, so a key=value entry
					// falls through to the next attempt.
					propertiesXML.loadFromXML(propertiesIS);
					propertiesIS.close();
				} catch (IOException e) {

				}
				try {
					// A fresh entry stream is needed, as the first one was consumed and closed.
					propertiesIS = zipFile.getInputStream(propertiesEntry);
					propertiesTXT.load(propertiesIS);
					propertiesIS.close();
				} catch (IOException e) {

				}

				if (propertiesXML.isEmpty() && propertiesTXT.isEmpty()) {
					throw new InvalidPropertiesFormatException(
							"Invalid properties format or empty");
				}

				// if both not empty, we rather choose XML format
				properties = (!propertiesXML.isEmpty() ? propertiesXML
						: propertiesTXT);

				Log.d(TAG, "Properties successfully loaded");
			} catch (FileNotFoundException e) {
				Log.w(TAG,
						"Failed to load properties from file : Properties file not found");
			} catch (InvalidPropertiesFormatException e) {
				Log.w(TAG,
						"Failed to load properties from file : Invalid properties format or empty");
			} 
			// Also reached after either inner catch, since neither rethrows.
			zipFile.close();
		} catch (ZipException e) {
			Log.w(TAG, "Failed access zipFile : ZipException occured");
			e.printStackTrace();
		} catch (IOException e) {

			Log.w(TAG, "Failed access zipFile : IOException occured");
			e.printStackTrace();
		} 
		return properties;
	}

	/**
	 * Moves the archive to a temp file, then copies every entry back, replacing the one matching
	 * propertiesPath ignoring case, or appending it if none matches. Returns false on any I/O
	 * failure, with the archive as it was.
	 */
	public static boolean storePropertiesToZip(File zipFile,
			String propertiesPath, Properties properties) {
		byte[] buffer = new byte[1024];
		File tempFile = null;
		ZipInputStream zin = null;
		ZipOutputStream out = null;
		boolean propFileFound = false;
		try {
			// createTempFile reserves a unique name; deleting the file leaves just that name for
			// the archive to be renamed onto.
			tempFile = File.createTempFile(zipFile.getName(), null);
			tempFile.delete();
			// Nothing has changed yet on this path, so returning false leaves the archive
			// untouched.
			if (!zipFile.renameTo(tempFile)) {
				Log.w(TAG, "Moving to temp file failed");
				return false;
			}
			zin = new ZipInputStream(new FileInputStream(
					tempFile));
			out = new ZipOutputStream(new FileOutputStream(
					zipFile));
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				// Matching ignores case, but the new entry takes propertiesPath as given: an entry
				// "Config.PROPERTIES" matched with "config.properties" is written back as
				// "config.properties".
				if (ze.getName().equalsIgnoreCase(propertiesPath)) {
					Log.d(TAG, "Props file found, updating");
					propFileFound = true;
					out.putNextEntry(new ZipEntry(propertiesPath));
					properties.store(out, null);
					out.closeEntry();

				} else {
					// Only the name carries over from the old entry; its data is copied through in
					// 1024-byte chunks until the entry ends.
					out.putNextEntry(new ZipEntry(ze.getName()));
					int len;
					while ((len = zin.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
					out.closeEntry();
				}
			}
			// Reached when no entry matched, so the properties go in as a new last entry.
			if (propFileFound == false) {
				Log.d(TAG, "No props file found, writing new props file");
				out.putNextEntry(new ZipEntry(propertiesPath));
				properties.store(out, null);
				out.closeEntry();
			}

			zin.close();
			// Closing writes the end of the archive: the temp file goes only after that.
			out.close();
			tempFile.delete();
		} catch (IOException e) {
			Log.w(TAG, "Error while storing poperties");
			// Both streams are closed, and the archive is put back as it was from the temp file.
			try {
				if (zin != null)
					zin.close();
			} catch (IOException e1) {
			}
			try {
				if (out != null)
					out.close();
			} catch (IOException e1) {
			}
			// tempFile exists here only once the archive has been renamed onto it, so this restore
			// runs only when the archive was actually moved.
			if (tempFile != null && tempFile.exists()) {
				zipFile.delete();
				tempFile.renameTo(zipFile);
			}
			return false;
		}

		return true;
	}
}
