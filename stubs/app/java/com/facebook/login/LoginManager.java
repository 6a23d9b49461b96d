/*
 * Stand-in for the Facebook SDK's LoginManager. A login starts the login screen for a result
 * (under Robolectric the start is only recorded: the host, playing the screen, gives the activity
 * its result, which comes back through the activity's onActivityResult to the CallbackManager the
 * callback was registered with). The outcome is FacebookServer's when the result comes back: a
 * result other than RESULT_OK or a user who cancels reports onCancel; no account reports onError;
 * else the account signs in, its token becomes current and onSuccess reports it.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookServer;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    /** The login screen's action and request code. */
    public static final String LOGIN_ACTION = "com.facebook.login.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 0xFB01;

    private static final LoginManager sInstance = new LoginManager();

    private LoginManager() {}

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || FacebookServer.userCancels()) {
                    callback.onCancel();
                    return;
                }
                AccessToken token = FacebookServer.signIn();
                if (token == null) {
                    callback.onError(new FacebookException("No account to sign in with"));
                } else {
                    callback.onSuccess(new LoginResult());
                }
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbackManager.unregister(LOGIN_REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(LOGIN_ACTION)
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions)), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        FacebookServer.signOut();
    }
}
