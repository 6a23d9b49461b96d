package com.alletra.gd2utils;

import android.content.Intent;

/**
 * The ads network the game uses, as GD2Helper calls it; the activity's lifecycle reaches it
 * through GD2Helper's On* methods.
 */
public interface IAdsWrapper {

    void InitializeSponsorPayVideo(boolean prod_flag);

    void ShowOfferwall();

    void OnResumeCallback();

    void OnPauseCallback();

    boolean OnBackPressedCallback();

    void OnDestroyCallback();

    void OnActivityResultCallback(int requestCode, int resultCode, Intent resultIntent);

    boolean HaveRewardedVideo();

    void ShowInterstitial(String placement_name);

    void OnStartCallback();

    void OnStopCallback();

    void RequestRewardedVideo();

    void ShowRewardedVideo();

    void QueryGear();

    void GotGear();
}
