/*
 * Stand-in for Google Play services' PendingResult. The stand-in service answers at once; the
 * result reaches its callback on the main looper (posted), as the real client delivers results
 * on the UI thread. Under Robolectric it runs when the main looper is idled.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
