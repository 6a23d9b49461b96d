/*
 * Stand-in for the Google Analytics SDK's Tracker: each hit sent is kept, with the screen name
 * and the values set on the tracker, where a test or a run can read it.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private final Map<String, String> mValues = new HashMap<String, String>();
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public synchronized void setScreenName(String screenName) {
        mValues.put("screen", screenName);
    }

    public synchronized void set(String key, String value) {
        mValues.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<String, String>(mValues);
        kept.putAll(hit);
        mHits.add(kept);
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(mHits);
    }
}
