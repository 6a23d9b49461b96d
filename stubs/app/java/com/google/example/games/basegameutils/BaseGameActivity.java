/*
 * Stand-in for the Play Games sample's BaseGameActivity (basegameutils): an engine activity with
 * a GameHelper that signs in to the stand-in service. It never signs in by itself: only
 * beginUserInitiatedSignIn() (or a subclass calling getApiClient().connect(), as the game does
 * in onStart) connects; the subclass is told onSignInSucceeded() or onSignInFailed().
 */
package com.google.example.games.basegameutils;

import com.google.android.gms.common.api.GoogleApiClient;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class BaseGameActivity extends Cocos2dxActivity {

    protected GameHelper mHelper = new GameHelper(this);

    public GoogleApiClient getApiClient() {
        return mHelper.getApiClient();
    }

    public boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    public void beginUserInitiatedSignIn() {
        mHelper.beginUserInitiatedSignIn();
    }

    public void signOut() {
        mHelper.signOut();
    }

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();
}
