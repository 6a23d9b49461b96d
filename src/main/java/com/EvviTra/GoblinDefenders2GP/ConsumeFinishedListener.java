/*
 * Handles the end of a single-purchase consumption from the billing helper. It first clears the
 * shared asyncOperationActive flag and then picks the product id. On success, completion goes to
 * CompleteTransactionTask on a background thread. On failure, it is reported at once with a second
 * argument of 1 and the billing response code.
 */
package com.EvviTra.GoblinDefenders2GP;

import android.util.Log;

import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Purchase;

class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {

    @Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
        Log.d("InApp Billing", "Consumption finished. Purchase: " + purchase + ", result: " + result);
        GoblinDefenders.asyncOperationActive = false;

        String id;
        // A null purchase, null SKU or empty SKU falls back to the id stored in
        // GoblinDefenders.inAppID, so a report is always sent under some id.
        if (purchase != null && purchase.getSku() != null && !purchase.getSku().equals("")) {
            id = purchase.getSku();
        } else {
            id = GoblinDefenders.inAppID;
        }

        if (result.isSuccess()) {
            GoblinDefenders.runOnBackgroundThread(new CompleteTransactionTask(this, id, result));
            Log.d("InApp Billing", "Consumption successful. Provisioning.");
        } else {
            Log.d("InApp Billing", "Error while consuming: " + result);
            GoblinDefenders.completeTransactionOnGLThread(id, 1, 0, result.getResponse());
        }

        Log.d("InApp Billing", "End consumption flow.");
    }
}
