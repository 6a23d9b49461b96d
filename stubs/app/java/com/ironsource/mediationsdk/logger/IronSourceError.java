/*
 * Stand-in for the ironSource SDK's error: a code and a message.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {

    private final int mCode;
    private final String mMessage;

    public IronSourceError(int code, String message) {
        mCode = code;
        mMessage = message;
    }
}
