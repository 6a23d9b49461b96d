/*
 * Neutral-button handler of the review dialog. It logs the RateIT_Later event to Flurry, then
 * reports result 0 through GoblinDefenders.reviewResult without opening anything.
 */
package com.EvviTra.GoblinDefenders2GP;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;

class ReviewLaterListener implements DialogInterface.OnClickListener {

    ReviewLaterListener(ReviewDialogTask hostInterface) {
        outer = hostInterface;
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
        FlurryAgent.logEvent("RateIT_Later");
        GoblinDefenders.reviewResult(0);
    }

    final ReviewDialogTask outer;
}
