/*
 * Routes analytics calls to WelberexStat behind settings read through WelberexProperties: a call
 * reaches WelberexStat only when both welberex_stat_app_id and welberex_stat_app_secret have
 * non-empty values. Properties come in through onApplicationStarted or
 * loadConfigFromPropertiesFile; onStartSession then starts the WelberexStat session and sets the
 * mode from welberex_statwrapper_mode. Static flags shared by every call decide whether events are
 * passed on at all and which mode is active.
 */
package com.welberex.statwrapper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.welberex.properties.WelberexProperties;
import com.welberex.statistics.WelberexStat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AlaStatWrapper
{
	// Для фларрии 
	public static final String KEY_V = "v"; 
    public static final String KEY_L = "l";
    public static final String KEY_DATA = "data";
    /**
     * initWithDictionaryFlurry puts the values under KEY_ST1 to KEY_ST3, plus the event name under
     * KEY_EVENTNAME, into one JSON object stored under KEY_EVENT_HIERARCHY.
     */
    public static final String KEY_ST1 = "st1";
    public static final String KEY_ST2 = "st2";
    public static final String KEY_ST3 = "st3";
    private static final String KEY_EVENT_HIERARCHY = "eventHierarchy";
    private static final String KEY_EVENTNAME = "eventName";

    // Все ключи для конфигов
    private static final String KEY_FOR_WELBEREX_STAT_APP_SECRET = "welberex_stat_app_secret";
    /**
     * Property names read through getApiValue.
     */
    private static final String KEY_FOR_WELBEREX_STAT_APP_ID = "welberex_stat_app_id";
    private static final String mFacebookAppIdString = "facebook_app_id";
    private static final String mFlurryApiKeyString = "flurry_api_key";
    private static final String mWelberexStatWrapperModeKeyString = "welberex_statwrapper_mode";

    static private String userId; 
    
    // Содержит имя TAG, используемый в методе Log
    private static String TAG = "WelberexStatLib";
    
	/**
	 * TEST until onStartSession reads welberex_statwrapper_mode, and set again on every such call.
	 */
	private static Mode mMode = Mode.TEST;
	private static void setMode(Mode paramMode) { mMode = paramMode; }
	/**
	 * When false, both logEvent overloads return at once; revenueTracking does not check it.
	 */
	private static boolean mIsLoggingEnable = true;
	/**
	 * Value from setAppVersion; while null or empty, getVersionName asks the package manager.
	 */
	private static String mVersionName = null;

	private enum Mode
	{
		TEST,
		PRODUCTION
	}

	
	private AlaStatWrapper() {}
	
	public static void onApplicationStarted(Context _context2Use)
	{
		WelberexProperties.loadProperties(_context2Use);
	}

	public static void setUserId(String _userId)
	{
		userId = _userId;
		isFlurryApiKeyExist();
		// The id reaches WelberexStat only when both of its keys are set and the id is non-null;
		// otherwise it is just stored here.
		if (doesWelberexStatApiKeysExist() && userId != null)
			WelberexStat.setUserId(userId);			
	}	

	private static boolean isLongInteger(String s) 
	{
	    try { 
	    	Long.parseLong(s); 
	    } catch(NumberFormatException e) { 
	        return false; 
	    }
	    return true;
	}
		
	public static void setEventLoggingEnabled(boolean _bEnable)
	{
		mIsLoggingEnable = _bEnable;
	}
	
	private static void printErrorLog(String _strErrorMessage)
	{
		if (mMode == Mode.TEST)
		{
			Log.e(TAG, _strErrorMessage );
		}
	}
	
	public static void loadConfigFromPropertiesFile(File _pathToYourFile)
	{
		WelberexProperties.loadPropertiesFromFile(_pathToYourFile);
		
	}

	/**
	 * A value that is null or empty counts as missing, so a property set to an empty string turns
	 * off whatever it configures.
	 */
	private static boolean isApiKeyExist(String _KeyApi)
	{
		String v = getApiValue(_KeyApi);
		return ((v != null) && !v.isEmpty());		
	}
	
	private static String getApiValue(String _KeyApi)
	{
		return WelberexProperties.getProperty(_KeyApi); 
	}

	private static boolean isWelberexStatWrapperModeKeyExist()
	{
		return isApiKeyExist(mWelberexStatWrapperModeKeyString);
	}
	
	private static boolean doesWelberexStatApiKeysExist()
	{
		return isApiKeyExist(KEY_FOR_WELBEREX_STAT_APP_ID) && isApiKeyExist(KEY_FOR_WELBEREX_STAT_APP_SECRET);
	}

	private static boolean isFlurryApiKeyExist()
	{
		return isApiKeyExist(mFlurryApiKeyString);
	}

	private static boolean isFacebookAppIdExist()
	{
		return isApiKeyExist(mFacebookAppIdString);
	}

	private static String getVersionName(Context _context)
	{
		// When no version was set, the package's versionName is returned without being cached, so
		// each call repeats the lookup; a failed lookup returns null.
		if(mVersionName == null || mVersionName.length() == 0)
		{
			String versionName;
			try
			{
				PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
				versionName = packageInfo.versionName;
				return versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "Android Error: Could not get self package info!");
				e.printStackTrace();
			}
		}
		else
		{
			return mVersionName;
		}
		return null;
	}

	public static void onStartSession(Activity _activity)
	{
		// Without both keys no session starts, and the logEvent overloads here skip WelberexStat
		// as well, since they test the same keys.
		if (doesWelberexStatApiKeysExist()) 
		{
			WelberexStat.startSession(_activity, getApiValue(KEY_FOR_WELBEREX_STAT_APP_ID), getApiValue(KEY_FOR_WELBEREX_STAT_APP_SECRET));
		}

		if (isWelberexStatWrapperModeKeyExist())
		{
			// По Умолчанию он остается в TEST моде.
			if (getApiValue(mWelberexStatWrapperModeKeyString).equalsIgnoreCase(Mode.PRODUCTION.toString()))
				setMode(Mode.PRODUCTION);
			else
				setMode(Mode.TEST);
		}
		else
			setMode(Mode.TEST);
		Log.d(TAG, "RRR: Mode set to: " + mMode.toString());
	}

	public static void onEndSession(Activity _activity)
	{
		if (doesWelberexStatApiKeysExist())
		{			
			WelberexStat.stopSession();
		}
	}

	public static void logEvent(String _name)
	{
  		if (!mIsLoggingEnable)
			return;
		
		if (doesWelberexStatApiKeysExist())
		{
			WelberexStat.logEvent(_name);
		}
	}

	public static void logEvent(String _name, Map<String, String> _params)
	{
		if (!mIsLoggingEnable)
			return;
			
		if (doesWelberexStatApiKeysExist())
			initWithDictionaryWelberexStat(_name, _params);
		
		if (isFlurryApiKeyExist())
			initWithDictionaryFlurry(_name, _params);
		
		if (isKontagentApiKeyExist())
			initWithDictionaryKontagent(_name, _params);
	}

	/**
	 * String.valueOf(float) formats the amount, so 4.99f is sent as 4.99 and 5f as 5.0.
	 */
	public static void revenueTracking(String _currencyCode, float _amount)
	{
		if (doesWelberexStatApiKeysExist())
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("CurrencyCode", _currencyCode);
			params.put("Amount", String.valueOf(_amount));
			WelberexStat.logEvent("REVENUE", params);
		}
	}

	private static boolean kontagentCategoriesAreValid(Map<String, String> _categoryMap)
	{
		return true;
	}

	/**
	 * Copies _params because WelberexStat.logEvent puts networkStatus into the map it receives;
	 * _params must be non-null, as putAll throws on null.
	 */
	private static void initWithDictionaryWelberexStat(String _name, Map<String, String> _params)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.putAll(_params);
		
		WelberexStat.logEvent(_name, map);
	}

	private static void initWithDictionaryFlurry(String _name, Map<String, String> _params)
	{
		String value = null;
		Map<String, String> parameters = new HashMap<String, String>();
		
		// Absent keys give null values, which the HashMap keeps.
		value = _params.get(KEY_L);
		parameters.put(KEY_L, value);

		value = _params.get(KEY_V);
		parameters.put(KEY_V, value);
		
		value = _params.get(KEY_DATA);
		parameters.put(KEY_DATA, value);

		// putOpt skips null values, so for name LEVEL with only st1=a present the object holds
		// just the two entries st1:a and eventName:LEVEL.
		JSONObject obj = new JSONObject();
		try
		{
			value = _params.get(KEY_ST1);
			obj.putOpt(KEY_ST1, value);
			value = _params.get(KEY_ST2);
			obj.putOpt(KEY_ST2, value);
			value = _params.get(KEY_ST3);
			obj.putOpt(KEY_ST3, value);
			value = _name;
			obj.putOpt(KEY_EVENTNAME, value);
		}
		catch (JSONException pE)
		{
			Log.w(TAG, "Could not create event hierarchy");
			pE.printStackTrace();
		}
		parameters.put(KEY_EVENT_HIERARCHY, obj.toString());

	}

	private static void initWithDictionaryKontagent(String _name, Map<String, String> _params)
	{
	}

	public static void setAppVersion(String _version)
	{
		mVersionName = _version;
	}

	public static void logError(String _tag, String _message, String _details)
	{
		if (!mIsLoggingEnable)
			return;
	}

	public static void logError(String _tag, String _message, Throwable _error)
	{
		if (!mIsLoggingEnable)
			return;
	}
	
	private static boolean isKontagentApiKeyExist()
	{
		return false;
	}
}
