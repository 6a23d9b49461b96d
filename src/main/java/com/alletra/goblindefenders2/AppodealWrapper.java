/*
 * Connects the Appodeal ad SDK to the game's IAdsWrapper interface, handling interstitial and
 * rewarded-video ads only. The constructor must run first: it initializes the SDK and registers
 * the rewarded-video callbacks that report results to GD2Helper. The lifecycle, offerwall and gear
 * hooks do nothing.
 */
package com.alletra.goblindefenders2;

import android.app.Activity;
import android.content.Intent;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.alletra.gd2utils.GD2Helper;
import com.alletra.gd2utils.IAdsWrapper;

public class AppodealWrapper implements IAdsWrapper
{
    Activity m_activity = null;

    public AppodealWrapper(Activity _activity)
    {
        m_activity = _activity;

        // Ad types: 1 = interstitial, 128 = rewarded video (129 = both)
        Appodeal.initialize(m_activity, "YOUR_APPODEAL_APP_KEY", 129);
        // The load, finish and early-close events are forwarded to GD2Helper; failed-to-load and
        // shown are ignored.
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded() {
                GD2Helper.OnAvailableRewardedVideoCallback();
            }

            @Override
            public void onRewardedVideoFailedToLoad() {
            }

            @Override
            public void onRewardedVideoShown() {
            }

            @Override
            public void onRewardedVideoFinished(int amount, String name) {
                GD2Helper.VideoRewardedCallback();
            }

            @Override
            public void onRewardedVideoClosed(boolean finished) {
                // A close with finished true adds no call here, because the reward was already
                // reported through onRewardedVideoFinished.
                if(!finished)
                {
                    GD2Helper.VideoErrorCallback();
                }
            }
        });
    }

    @Override
    public boolean OnBackPressedCallback() {
        return false;
    }

    @Override
    public void OnResumeCallback() {

    }

    @Override
    public void OnDestroyCallback() {

    }

    @Override
    public void OnStopCallback() {

    }

    @Override
    public void OnPauseCallback() {

    }

    @Override
    public void OnStartCallback() {

    }

    @Override
    public void OnActivityResultCallback(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void QueryGear() {

    }
    @Override
    public void GotGear() {

    }
    @Override
    public void ShowInterstitial(String _postion)
    {
        // The show call is posted to the activity's UI thread, so this method can be called from
        // any thread. The position argument is not used.
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                Appodeal.show(m_activity, 1);
            }
        });

    }

    @Override
    public void ShowOfferwall() {
        return;
    }

    @Override
    public boolean HaveRewardedVideo() {
        // 128 is the rewarded-video bit of the mask passed to initialize.
        return Appodeal.isLoaded(128);
    }


    @Override
    public void RequestRewardedVideo() {
        // If no video is loaded yet, nothing happens here, and availability is reported later by
        // onRewardedVideoLoaded.
        if(HaveRewardedVideo())
        {
            GD2Helper.OnAvailableRewardedVideoCallback();
        }
    }

    @Override
    public void ShowRewardedVideo() {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                Appodeal.show(m_activity, 128);
            }
        });
    }
}
