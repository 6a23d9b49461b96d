package com.android.util;

/**
 * Thrown by the synchronous billing calls when the service answers with an error.
 */
public class IabException extends Exception {
    private final IabResult mResult;

    public IabException(IabResult result) {
        super(result.getMessage());
        mResult = result;
    }

    public IabResult getResult() {
        return mResult;
    }
}
