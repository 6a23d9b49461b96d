/*
 * Negative-button handler of the review dialog. It logs the RateIT_No event to Flurry, then
 * reports result 2 through GoblinDefenders.reviewResult, with no other action.
 */
package com.EvviTra.GoblinDefenders2GP;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;

class ReviewNoListener implements DialogInterface.OnClickListener {

    ReviewNoListener(ReviewDialogTask hostInterface) {
        outer = hostInterface;
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
        FlurryAgent.logEvent("RateIT_No");
        GoblinDefenders.reviewResult(2);
    }

    final ReviewDialogTask outer;
}
