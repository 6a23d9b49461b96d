/*
 * Checks the game's start-up paths: the launcher opening the game when the expansion file exists,
 * the splash screen's storage-permission and expansion download flows, first-launch work, and how
 * lifecycle events reach the native game and the ads wrapper. Device fakes the expansion file, the
 * permission answers and the launching, and follow reports the next activity a splash started.
 * NativeGame records calls to the native side and is cleared before each test, so each one sees
 * only its own calls.
 */
package com.alletra.goblindefenders2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alletra.gd2utils.GD2Helper;
import com.alletra.gd2utils.IAdsWrapper;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderService;

import host.Device;

import java.util.Locale;

import nativegame.NativeGame;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Before
    public void clearRecord() {
        NativeGame.clear();
    }

    @Test
    public void launcherOpensTheGameWhenTheExpansionFileIsThere() throws Exception {
        GoblinDefenders game = Device.startGame().get();

        // The first child of the content view is the GL surface the game draws on.
        View content = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof Cocos2dxGLSurfaceView);
        assertTrue(content.isShown());
        assertEquals(game.getPackageName(), GD2Helper.bundleID());
        assertEquals("RRR: Mode set to: TEST", ShadowLog.getLogsForTag("WelberexStatLib").get(0).msg);
        // After start-up, the only call to the native side is openInbox.
        assertEquals("[openInbox[]]", NativeGame.calls().toString());
    }

    @Test
    public void missingExpansionFileShowsTheDownloadUntilItCompletes() throws Exception {
        Device.setExpansionFile(false);
        Device.setStoragePermission(false);
        SplashActivityBase splash = Device.launch().get();
        String failedFetch = splash.getString(R.string.state_failed_fetching_url);
        // the download service is bound, not started, while the permission is asked for
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        // While the permission is pending or refused, the status never shows the failed fetch.
        assertNotEquals(failedFetch, text(splash, R.id.statusText));
        Device.answerStoragePermission(splash, false);
        assertNotEquals(failedFetch, text(splash, R.id.statusText));

        Device.answerStoragePermission(splash, true);
        assertTrue(splash.findViewById(R.id.progressBar).isShown());
        // the started download service can't get a licence: the fetch fails
        assertEquals(failedFetch, text(splash, R.id.statusText));

        // Traced: 12340000 of 75933151 bytes is about 16.25%, shown as 16%; 3723000 ms is 3723 s,
        // or 1 h 2 min 3 s, shown as 1:02:03; speed 512.5 is shown with two decimals.
        DownloaderService.reportProgress(new DownloadProgressInfo(75933151L, 12340000L, 3723000L, 512.5f));
        Device.idle();
        assertEquals("16%", text(splash, R.id.progressAsPercentage));
        assertEquals("12.34MB/75.93MB", text(splash, R.id.progressAsFraction));
        assertEquals(splash.getString(R.string.kilobytes_per_second, "512.50"), text(splash, R.id.progressAverageSpeed));
        assertEquals(splash.getString(R.string.time_remaining, "1:02:03"), text(splash, R.id.progressTimeRemaining));
        // A null from follow means the splash has not moved on to another activity yet.
        assertNull(Device.follow(splash));

        Device.setExpansionFile(true);
        DownloaderService.reportState(5);
        Device.idle();
        // Once the file exists and the new download state is reported, the splash moves on.
        assertTrue(Device.follow(splash) != null);
    }

    @Test
    public void refusedStoragePermissionShowsTheInfoUntilItIsGranted() throws Exception {
        Device.setExpansionFile(true);
        Device.setStoragePermission(false);
        SplashActivityBase splash = Device.launch().get();

        TextView status = (TextView) splash.findViewById(R.id.statusText);
        // The refusal info shows in the status text before any answer, alongside a dialog asking
        // for the permission.
        assertEquals(splash.getString(R.string.info_perm_write_external), status.getText().toString());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.ask_perm_write_external), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Asking alone does not let the splash go on; only the granted answer does.
        assertNull(Device.follow(splash));

        Device.answerStoragePermission(splash, true);
        assertTrue(Device.follow(splash) != null);
    }

    @Test
    public void storagePermissionRefusedForGoodIsNotAskedForAgain() throws Exception {
        Device.setExpansionFile(true);
        Device.setStoragePermission(false);
        SplashActivityBase splash = Device.launch().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();

        // The extra false answer is, by the test's name, a refusal for good; after it no new
        // permission request is made and the splash stays.
        Device.answerStoragePermission(splash, false, false);
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());
        assertNull(Device.follow(splash));
    }

    @Test
    public void firstLaunchWorkRunsOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String restoreTag = app.getPackageName() + ":savemessages";
        Device.startGame();
        // The first start sets the "notfirst" flag in the savegame preferences and shows at least
        // one toast.
        assertTrue(app.getSharedPreferences("savegame", Context.MODE_PRIVATE).getBoolean("notfirst", false));
        assertTrue(ShadowToast.shownToastCount() > 0);
        int restoreLogs = ShadowLog.getLogsForTag(restoreTag).size();
        assertTrue(restoreLogs > 0);

        Device.startGame();
        // A second start adds no logs under the restore tag, so the restore work runs only on
        // first launch.
        assertEquals(restoreLogs, ShadowLog.getLogsForTag(restoreTag).size());
    }

    @Test
    public void lifecycleReachesTheNativeGameAndTheAdsWrapper() throws Exception {
        ActivityController<GoblinDefenders> game = Device.startGame();
        NativeGame.clear();

        Configuration config = new Configuration(game.get().getResources().getConfiguration());
        config.setLocale(Locale.FRENCH);
        // A locale change reaches the native game as localeChanged.
        game.configurationChange(config);
        game.get().onTrimMemory(5);
        Device.idle();
        assertEquals("[localeChanged[]]", NativeGame.calls().toString());
        // Trim level 5 adds no call, while level 15 adds lowMemory.
        game.get().onTrimMemory(15);
        Device.idle();
        assertEquals("[localeChanged[], lowMemory[]]", NativeGame.calls().toString());

        GD2Helper.SetAdsWrapper(backConsumingWrapper());
        game.get().onBackPressed();
        // A wrapper whose OnBackPressedCallback returns true consumes the back press, so the
        // activity keeps running.
        assertFalse(game.get().isFinishing());
        GD2Helper.SetAdsWrapper(new IronSourceWrapper(game.get()));
        game.get().onBackPressed();
        // With an IronSourceWrapper, the back press finishes the activity.
        assertTrue(game.get().isFinishing());
    }

    private static String text(SplashActivityBase splash, int id) {
        return ((TextView) splash.findViewById(id)).getText().toString();
    }

    private static IAdsWrapper backConsumingWrapper() {
        // A stub wrapper that does nothing; only OnBackPressedCallback returns true.
        return new IAdsWrapper() {
            public void InitializeSponsorPayVideo(boolean prod_flag) {}
            public void ShowOfferwall() {}
            public void OnResumeCallback() {}
            public void OnPauseCallback() {}
            public boolean OnBackPressedCallback() { return true; }
            public void OnDestroyCallback() {}
            public void OnActivityResultCallback(int requestCode, int resultCode, Intent resultIntent) {}
            public boolean HaveRewardedVideo() { return false; }
            public void ShowInterstitial(String placement_name) {}
            public void OnStartCallback() {}
            public void OnStopCallback() {}
            public void RequestRewardedVideo() {}
            public void ShowRewardedVideo() {}
            public void QueryGear() {}
            public void GotGear() {}
        };
    }
}
