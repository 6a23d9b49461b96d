package com.alletra.goblindefenders2;

import android.app.Activity;
import android.content.Intent;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.alletra.gd2utils.GD2Helper;
import com.alletra.gd2utils.IAdsWrapper;

/**
 * Routes the game's ad calls to the ironSource mediation SDK. Rewarded-video outcomes are reported
 * back through GD2Helper callbacks.
 */
public class IronSourceWrapper implements IAdsWrapper {
    Activity activity;

    public IronSourceWrapper(Activity act) {
        activity = act;
    }

    @Override
    public void InitializeSponsorPayVideo(boolean prod_flag) {
        //IronSource init
        IronSource.init(activity, "YOUR_IRONSOURCE_APP_KEY",
                IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.REWARDED_VIDEO);
        // Runs the SDK's integration check for the interstitial and rewarded-video units
        // initialised just above.
        IntegrationHelper.validateIntegration(activity);

        // Loads the first interstitial here; the listener below loads the next one after each
        // close or failure.
        IronSource.loadInterstitial();

        //Video listener
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {

            /**
             * Invoked when there is a change in the ad availability status.
             *
             * @param - available - value will change to true when rewarded videos are
             * *available.
             *        You can then show the video by calling showRewardedVideo().
             *        Value will change to false when no videos are available.
             */
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                // Only a change to available is forwarded; losing availability is not reported to
                // the game.
                if(available){
                    GD2Helper.OnAvailableRewardedVideoCallback();
                }
            }

            /**
             * Invoked when the user completed the video and should be rewarded.
             * If using server-to-server callbacks you may ignore this event and wait
             * for the ironSource server callback.
             *
             * @param - placement - the Placement the user completed a video from.
             */
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // This is the only callback that tells the game to grant the video reward; closing
                // or ending the video grants nothing.
                GD2Helper.VideoRewardedCallback();
            }

            /**
             * Invoked when RewardedVideo call to show a rewarded video has failed
             * IronSourceError contains the reason for the failure.
             */
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                GD2Helper.VideoErrorCallback();
            }

            /**
             * Invoked when the RewardedVideo ad view is about to be closed.
             * Your activity will now regain its focus.
             */
            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewardedVideoAdStarted() {

            }

            /**
             * Invoked when the video ad finishes playing.
             */
            @Override
            public void onRewardedVideoAdEnded() {

            }

            /**
             * Invoked when the video ad is clicked.
             */
            @Override
            public void onRewardedVideoAdClicked(Placement placement) {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }
        });

        IronSource.setInterstitialListener(new InterstitialListener() {
            /**
             * Invoked when Interstitial Ad is ready to be shown after load function was called.
             */
            @Override
            public void onInterstitialAdReady() {

            }

            /**
             * invoked when there is no Interstitial Ad available after calling load function.
             *
             * @param error - reason for a load interstitial failure
             */
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                // Retries straight away, so a failed load is followed by another load with no
                // delay.
                IronSource.loadInterstitial();
            }

            @Override
            public void onInterstitialAdOpened() {

            }

            /**
             * Invoked when the Interstitial Ad Unit is closed
             */
            @Override
            public void onInterstitialAdClosed() {
                // Loads the next interstitial as soon as one closes, so one can be ready for the
                // next show call.
                IronSource.loadInterstitial();

            }

            @Override
            public void onInterstitialAdShowSucceeded() {

            }

            /**
             * Invoked when the ad fails to show.
             *
             * @param error - reason for a show interstitial failure
             */
            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                IronSource.loadInterstitial();

            }

            /**
             * Invoked when end user clicked on the interstitial ad
             */
            @Override
            public void onInterstitialAdClicked() {

            }
        });
    }

    @Override
    public void ShowOfferwall() {

    }

    @Override
    public void OnResumeCallback() {
        IronSource.onResume(activity);
    }

    @Override
    public void OnPauseCallback() {
        IronSource.onPause(activity);
    }

    @Override
    public boolean OnBackPressedCallback() {
        // false leaves back-press handling to the caller.
        return false;
    }

    @Override
    public void OnDestroyCallback() {

    }

    @Override
    public void OnActivityResultCallback(int requestCode, int resultCode, Intent resultIntent) {

    }

    @Override
    public boolean HaveRewardedVideo()
    {
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void ShowInterstitial(String placement_name){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Always shows the "DefaultInterstitial" placement; placement_name is not passed
                // on.
                IronSource.showInterstitial("DefaultInterstitial");
            }
        });
    }

    @Override
    public void OnStartCallback() {
        ;
    }

    @Override
    public void OnStopCallback() {
        ;
    }

    @Override
    public void RequestRewardedVideo() {
        // Reports only a video that is already available. Otherwise the game waits for
        // onRewardedVideoAvailabilityChanged(true).
        if(HaveRewardedVideo())

            GD2Helper.OnAvailableRewardedVideoCallback();
    }

    @Override
    public void ShowRewardedVideo()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.showRewardedVideo();
            }
        });
    }

    @Override
    public void QueryGear(){
        ;
    }
    @Override
    public void GotGear(){
        ;
    }
}
