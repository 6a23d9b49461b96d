/*
 * Stand-in for the Crashlytics crash-reporting SDK: nothing is reported anywhere; the log lines,
 * the user id and the keys the game sets are kept where a test or a run can read them.
 */
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {

    private static final List<String> sLog = new ArrayList<String>();
    private static final Map<String, String> sKeys = new HashMap<String, String>();
    private static String sUserIdentifier;

    public static synchronized void log(String message) {
        sLog.add(message);
    }

    public static synchronized void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }

    public static synchronized void setString(String key, String value) {
        sKeys.put(key, value);
    }

    /** What was kept: the log lines, oldest first. */
    public static synchronized List<String> getLog() {
        return new ArrayList<String>(sLog);
    }

    public static synchronized String getUserIdentifier() {
        return sUserIdentifier;
    }

    public static synchronized Map<String, String> getKeys() {
        return new HashMap<String, String>(sKeys);
    }
}
