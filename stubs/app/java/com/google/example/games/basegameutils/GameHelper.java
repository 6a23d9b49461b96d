/*
 * Stand-in for the Play Games sample's GameHelper (basegameutils): owns the activity's
 * GoogleApiClient and tells the activity how each connect ended. Signed in means connected.
 * A sign-out holds, as Play's does: later connects fail until the user signs in again.
 */
package com.google.example.games.basegameutils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesServer;

public class GameHelper implements GoogleApiClient.ConnectionListener {

    private final BaseGameActivity mActivity;
    private final GoogleApiClient mClient;

    GameHelper(BaseGameActivity activity) {
        mActivity = activity;
        mClient = new GoogleApiClient(this);
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public boolean isSignedIn() {
        return mClient.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        GamesServer.userSignIn();
        mClient.connect();
    }

    public void signOut() {
        GamesServer.signOut();
        mClient.disconnect();
    }

    public void disconnect() {
        mClient.disconnect();
    }

    @Override
    public void onConnected() {
        mActivity.onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed() {
        mActivity.onSignInFailed();
    }
}
