/*
 * Stand-in for the native side of com.alletra.goblindefenders2.GooglePlayActivity: each call is
 * recorded in NativeGame.
 */
package nativegame;

import com.alletra.goblindefenders2.GooglePlayActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The static native methods here only append their call to NativeGame's record; no native code
 * runs.
 */
@Implements(GooglePlayActivity.class)
public class ShadowGooglePlayActivity extends ShadowActivity {

    @Implementation
    protected static void giveQuestReward(String rewardType, int amount) {
        NativeGame.record("giveQuestReward", rewardType, amount);
    }

    @Implementation
    protected static void signInSucceededNative(String playerId) {
        NativeGame.record("signInSucceededNative", playerId);
    }

    @Implementation
    protected static void signOutNative() {
        NativeGame.record("signOutNative");
    }
}
