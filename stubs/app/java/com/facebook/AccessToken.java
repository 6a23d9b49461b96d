/*
 * Stand-in for the Facebook SDK's AccessToken: the token a successful login leaves current for a
 * user. The current one is kept by FacebookServer (none until a login succeeds, none after logOut);
 * FacebookServer.expireToken() expires it.
 */
package com.facebook;

public final class AccessToken {

    private final String mUserId;
    private boolean mExpired;

    AccessToken(String userId) {
        mUserId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return FacebookServer.currentToken();
    }

    public boolean isExpired() {
        return mExpired;
    }

    String getUserId() {
        return mUserId;
    }

    void expire() {
        mExpired = true;
    }
}
