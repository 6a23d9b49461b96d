/*
 * Handles the end of a batch consumption by reading purchases and results in parallel by index, so
 * the results list must be at least as long as the purchases list. Each non-null purchase is
 * reported under its SKU. A success mapped to true in GoblinDefenders.purchasesToConsume goes
 * through CompleteMultiTransactionTask on a background thread. Any other success is reported as a
 * failure with code 998, and a failed consume passes the billing response code.
 */
package com.EvviTra.GoblinDefenders2GP;

import android.util.Log;

import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Purchase;

import java.util.List;

class ConsumeMultiFinishedListener implements IabHelper.OnConsumeMultiFinishedListener {

    @Override
	public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            IabResult result = results.get(i);

            // Null entries produce no report at all for that index.
            if (purchase != null) {
                Log.d("InApp Billing", "Consumption finished. Purchase: " + purchase + ", result: " + result);
                String id = purchase.getSku();
                if (result.isSuccess()) {
                    // A purchase absent from the map and one mapped to false both end in the same
                    // 998 failure report.
                    if (GoblinDefenders.purchasesToConsume.containsKey(purchase)) {
                        if (GoblinDefenders.purchasesToConsume.get(purchase)) {
                            Log.d("InApp Billing", "Consumption successful. Provisioning.");
                            GoblinDefenders.runOnBackgroundThread(new CompleteMultiTransactionTask(this, id, result));
                        } else {
                            GoblinDefenders.completeTransactionOnGLThread(id, 1, 0, 998);
                        }
                    } else {
                        GoblinDefenders.completeTransactionOnGLThread(id, 1, 0, 998);
                    }
                } else {
                    Log.d("InApp Billing", "Error while consuming: " + result);
                    GoblinDefenders.completeTransactionOnGLThread(id, 1, 0, result.getResponse());
                }
                Log.d("InApp Billing", "End consumption flow.");
            }
        }

        // These two resets run after the loop, even for an empty batch, so the pending map never
        // carries over to the next batch.
        GoblinDefenders.asyncOperationActive = false;
        GoblinDefenders.purchasesToConsume.clear();
    }
}
