package com.EvviTra.GoblinDefenders2GP;

import android.app.Application;

import com.alletra.gd2utils.GD2Helper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.welberex.statwrapper.AlaStatWrapper;

/**
 * The application: starts the statistics and the Google Analytics tracker, and knows whether the
 * game activity is on screen (AlarmReceiver asks).
 */
public class GoblinDefendersApplication extends Application {

    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AlaStatWrapper.onApplicationStarted(this);
        GD2Helper.SetGATracker(GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId)));
    }
}
