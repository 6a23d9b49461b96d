/*
 * Stand-in for the native side of com.alletra.gd2utils.GD2Helper: each call is recorded in
 * NativeGame.
 */
package nativegame;

import com.alletra.gd2utils.GD2Helper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each native method here only appends its name and arguments to NativeGame's record instead of
 * running native code, so nothing reaches the game.
 */
@Implements(GD2Helper.class)
public class ShadowGD2Helper {

    @Implementation
    protected static void sendEvent(int eventID) {
        NativeGame.record("sendEvent", eventID);
    }

    @Implementation
    protected static void openInbox() {
        NativeGame.record("openInbox");
    }

    @Implementation
    protected static void syncProgress() {
        NativeGame.record("syncProgress");
    }

    @Implementation
    protected static void requestCleanProfile() {
        NativeGame.record("requestCleanProfile");
    }

    @Implementation
    protected static void reviewResult(int choice) {
        NativeGame.record("reviewResult", choice);
    }

    @Implementation
    protected static void videoError() {
        NativeGame.record("videoError");
    }

    @Implementation
    protected static void videoRewarded() {
        NativeGame.record("videoRewarded");
    }

    @Implementation
    protected static void addGearOfferwall(int gears) {
        NativeGame.record("addGearOfferwall", gears);
    }

    @Implementation
    protected static void onRewardedVideoAvailable() {
        NativeGame.record("onRewardedVideoAvailable");
    }

    @Implementation
    protected static void exitGame() {
        NativeGame.record("exitGame");
    }

    @Implementation
    protected static void lowMemory() {
        NativeGame.record("lowMemory");
    }

    @Implementation
    protected static void localeChanged() {
        NativeGame.record("localeChanged");
    }

    @Implementation
    protected static void nativeOnRequestAndroidPermissionsResult(String permission, int result) {
        NativeGame.record("nativeOnRequestAndroidPermissionsResult", permission, result);
    }
}
