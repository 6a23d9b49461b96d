/*
 * Holds three static property sets: the manifest's application meta-data, an entry inside the
 * installed APK, and an optional external file. loadProperties fills the first two once per
 * process, while loadPropertiesFromFile replaces the third on every call. getProperty reads from a
 * single set, the first non-empty one in the order file, APK entry, manifest, so a key absent
 * there yields "" even if a later set holds it.
 */
package com.welberex.properties;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.Properties;

public class WelberexProperties {

	private static final String TAG = WelberexProperties.class.getSimpleName();

	private static final String WELBEREX_PROPERTIES_PATH = "META-INF/welberex.properties";
	private static Properties propertiesFromManifestMetaInf;
	private static Properties propertiesFromAPKMetaInf;
	private static Properties propertiesFromFile;

	public static void loadProperties(Context context) {
		// The null checks make each load happen once; an empty result is still non-null, so a
		// failed load is not retried.
		if (propertiesFromManifestMetaInf == null) {
			propertiesFromManifestMetaInf = loadPropertiesFromManifestMetaInf(context);
		}
		if (propertiesFromAPKMetaInf == null) {
			propertiesFromAPKMetaInf = loadPropertiesFromAPK(context);
		}
	}

	/**
	 * sourceDir is the path of the installed APK, which is read as a zip archive.
	 */
	private static Properties loadPropertiesFromAPK(Context context) {
		return PropertiesLoader.loadPropertiesFromZip(
				context.getApplicationInfo().sourceDir, WELBEREX_PROPERTIES_PATH);
	}

	public static void loadPropertiesFromFile(File propertiesFile) {
		propertiesFromFile = PropertiesLoader.loadPropertiesFromFile(propertiesFile);
		
	}
	private static Properties loadPropertiesFromManifestMetaInf(Context context) {
		Properties properties = new Properties();
		try {
			ApplicationInfo ai;
			ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);

			Bundle aBundle = ai.metaData;
			// metaData is null when the manifest declares no meta-data
			if (aBundle != null) {
				for (String key : aBundle.keySet()) {
					// Values are stored as their String.valueOf text, so numbers and booleans
					// become strings and a null value becomes "null"; only empty strings are left
					// out.
					if(!String.valueOf(aBundle.get(key)).isEmpty()){
						properties.put(key,
								String.valueOf(aBundle.get(key)));
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG,
					"Could not find self package application info! Something weird happened");
			e.printStackTrace();
		}
		return properties;
	}

	/**
	 * With a non-empty file set lacking "x" and an APK set holding it, getProperty("x") still
	 * returns "", because the file set alone is consulted.
	 */
	public static String getProperty(String key) {
		if (propertiesFromFile != null && !propertiesFromFile.isEmpty()) {
			return propertiesFromFile.getProperty(key, "");
		}
		if (propertiesFromAPKMetaInf != null && !propertiesFromAPKMetaInf.isEmpty()) {
			return propertiesFromAPKMetaInf.getProperty(key, "");
		}
		if (propertiesFromManifestMetaInf != null && !propertiesFromManifestMetaInf.isEmpty()) {
			return propertiesFromManifestMetaInf.getProperty(key, "");
		}
	
		Log.d(TAG, "Properties are empty or not loaded, for key: " + key);
		return "";
	}
}
