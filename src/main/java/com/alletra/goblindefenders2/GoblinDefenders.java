/*
 * Runs the game's Android activity. onCreate calls MainActivity.onCreate and gives GD2Helper this
 * activity and its GL surface. It installs the ads wrapper before GD2Helper.OnCreate runs, sets up
 * purchases through GD2Payment, and registers SocialNetworkWrapperFB as the receiver of native
 * messages. Later lifecycle callbacks call the superclass and the matching GD2Helper method, and
 * resume and pause also set the application-wide visibility flag. Back presses and permission
 * results reach the default handling only when GD2Helper does not consume them.
 */
package com.alletra.goblindefenders2;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.EvviTra.GoblinDefenders2GP.GoblinDefendersApplication;
import com.alletra.gd2utils.GD2Helper;
import com.alletra.gd2utils.GD2Payment;
import com.easyndk.classes.AndroidNDKHelper;

import org.cocos2dx.lib.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The game activity: sets the game up on the engine's surface and forwards its lifecycle to
 * GD2Helper and the wrappers.
 */
public class GoblinDefenders extends GooglePlayActivity {

    /**
     * Kept in a field so onActivityResult can pass results to the same instance that receives
     * native messages.
     */
    private SocialNetworkWrapperFB socialNetworkWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.onCreate(this);
        GD2Helper.INSTANCE.Init(this, getGLSurfaceView());
        GD2Helper.SetAdsWrapper(new IronSourceWrapper(this));
        GD2Helper.OnCreate();
        // The game's Play licence key is not part of these sources: without one, IabHelper
        // verifies no purchase, so paid purchases fail and restores find nothing.
        GD2Payment.Init(this, getGLSurfaceView(),
                new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.consumable_in_apps))),
                new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.non_consumable_in_apps))), null);
        GD2Payment.OnCreate();
        socialNetworkWrapper = new SocialNetworkWrapperFB(this);
        // The receiver is registered last, after the helper and billing setup.
        AndroidNDKHelper.setReceiver(socialNetworkWrapper);
    }

    public void showDialog(final String title, final String message) {
        // The builder and show must run on the UI thread, while this method may be called from
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null listener on the OK button simply dismisses the dialog.
                new AlertDialog.Builder(GoblinDefenders.this).setTitle(title).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        GD2Helper.OnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoblinDefendersApplication.activityResumed();
        GD2Helper.OnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared before GD2Helper.OnPause, so anything that checks isActivityVisible
        // during OnPause already sees the activity as hidden.
        GoblinDefendersApplication.activityPaused();
        GD2Helper.OnPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GD2Helper.OnStop();
    }

    @Override
    protected void onDestroy() {
        // The helpers are torn down before super.onDestroy, while the activity is still intact.
        GD2Helper.OnDestroy();
        GD2Payment.OnDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // GD2Helper returns true when it handled the press itself, and then the activity is not
        // finished.
        if (!GD2Helper.OnBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that GD2Payment claims skips the superclass, GD2Helper and the social wrapper
        // entirely.
        if (GD2Payment.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        GD2Helper.OnActivityResult(requestCode, resultCode, data);
        // Both GD2Helper and the social wrapper get every result that GD2Payment does not claim,
        // whatever its request code.
        socialNetworkWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!GD2Helper.OnRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        GD2Helper.OnTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GD2Helper.OnLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GD2Helper.OnConfigurationChanged(newConfig);
    }
}
