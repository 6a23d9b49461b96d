/*
 * ConsumeMultiFinishedListener queues this on a background thread for each successful consume in a
 * batch. It calls completeTransactionOnGLThread with the SKU, a second argument of 0 (the
 * listeners pass 1 on failure) and the billing response code.
 */
package com.EvviTra.GoblinDefenders2GP;

import com.android.util.IabResult;

class CompleteMultiTransactionTask implements Runnable {

    CompleteMultiTransactionTask(ConsumeMultiFinishedListener hostInterface, String id, IabResult result) {
        outer = hostInterface;
        this.id = id;
        this.result = result;
    }

    @Override
	public void run() {
        GoblinDefenders.completeTransactionOnGLThread(id, 0, 0, result.getResponse());
    }

    private final String id;
    private final IabResult result;

    final ConsumeMultiFinishedListener outer;
}
