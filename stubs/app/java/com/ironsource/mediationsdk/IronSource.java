/*
 * Stand-in for the ironSource ad mediation SDK (an ad service, not rebuilt): no ad is available
 * unless a test's or a run's own call makes one (makeRewardedVideoAvailable,
 * makeInterstitialAvailable). Shows then go through the listeners the game set; a show with none
 * available fails through them. Listener calls are posted to the main looper, as the SDK calls
 * back on the UI thread. The placements of the interstitials shown are kept (getShownInterstitials).
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.List;

public class IronSource {

    public enum AD_UNIT {
        REWARDED_VIDEO, INTERSTITIAL
    }

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static String sAppKey;
    private static RewardedVideoListener sRewardedVideoListener;
    private static InterstitialListener sInterstitialListener;
    private static boolean sRewardedVideoAvailable;
    private static boolean sInterstitialAvailable;
    private static boolean sInterstitialLoading;
    private static final List<String> sShownInterstitials = new ArrayList<String>();

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        sAppKey = appKey;
    }

    public static boolean isInitialized() {
        return sAppKey != null;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static boolean isRewardedVideoAvailable() {
        return sRewardedVideoAvailable;
    }

    /** A load is answered when an interstitial is available; until then it stays pending. */
    public static void loadInterstitial() {
        sInterstitialLoading = true;
        if (sInterstitialAvailable) {
            interstitialReady();
        }
    }

    public static void showInterstitial(final String placementName) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!sInterstitialAvailable) {
                    sInterstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
                    return;
                }
                sInterstitialAvailable = false;
                sShownInterstitials.add(placementName);
                sInterstitialListener.onInterstitialAdOpened();
                sInterstitialListener.onInterstitialAdShowSucceeded();
                sInterstitialListener.onInterstitialAdClosed();
            }
        });
    }

    public static void showRewardedVideo() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!sRewardedVideoAvailable) {
                    sRewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
                    return;
                }
                sRewardedVideoAvailable = false;
                sRewardedVideoListener.onRewardedVideoAdOpened();
                sRewardedVideoListener.onRewardedVideoAdStarted();
                sRewardedVideoListener.onRewardedVideoAdEnded();
                sRewardedVideoListener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo"));
                sRewardedVideoListener.onRewardedVideoAdClosed();
                sRewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
            }
        });
    }

    /** Stand-in control, a test's or a run's own call: the network has (or no longer has) a video. */
    public static void makeRewardedVideoAvailable(final boolean available) {
        sRewardedVideoAvailable = available;
        post(new Runnable() {
            @Override
            public void run() {
                if (sRewardedVideoListener != null) {
                    sRewardedVideoListener.onRewardedVideoAvailabilityChanged(available);
                }
            }
        });
    }

    /** Stand-in control, a test's or a run's own call: the network has an interstitial. */
    public static void makeInterstitialAvailable() {
        sInterstitialAvailable = true;
        if (sInterstitialLoading) {
            interstitialReady();
        }
    }

    /** The placements of the interstitials shown so far, oldest first. */
    public static List<String> getShownInterstitials() {
        return new ArrayList<String>(sShownInterstitials);
    }

    private static void interstitialReady() {
        sInterstitialLoading = false;
        post(new Runnable() {
            @Override
            public void run() {
                sInterstitialListener.onInterstitialAdReady();
            }
        });
    }

    private static void post(Runnable runnable) {
        sHandler.post(runnable);
    }
}
