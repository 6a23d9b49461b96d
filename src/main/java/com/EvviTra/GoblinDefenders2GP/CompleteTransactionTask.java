/*
 * ConsumeFinishedListener queues this on a background thread after a successful single consume. It
 * reports the product id to completeTransactionOnGLThread with a second argument of 0 (failures
 * pass 1) and the billing response code.
 */
package com.EvviTra.GoblinDefenders2GP;

import com.android.util.IabResult;

class CompleteTransactionTask implements Runnable {

    CompleteTransactionTask(ConsumeFinishedListener hostInterface, String iap, IabResult result) {
        outer = hostInterface;
        this.iap = iap;
        this.result = result;
    }

    @Override
	public void run() {
        GoblinDefenders.completeTransactionOnGLThread(iap, 0, 0, result.getResponse());
    }

    private final String iap;
    private final IabResult result;

    final ConsumeFinishedListener outer;
}
