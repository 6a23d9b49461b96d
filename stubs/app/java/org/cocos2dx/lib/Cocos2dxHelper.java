/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper: only the integer preferences the game's Java
 * side uses, kept in SharedPreferences.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {

    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences getPreferences() {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void setIntegerForKey(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }
}
