/*
 * Stand-in for the Facebook SDK's FacebookSdk. The stand-in needs no setting up, so it is
 * initialized from the start.
 */
package com.facebook;

public final class FacebookSdk {

    private FacebookSdk() {}

    public static boolean isInitialized() {
        return true;
    }
}
