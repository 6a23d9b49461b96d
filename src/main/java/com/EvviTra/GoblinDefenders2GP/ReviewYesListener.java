/*
 * Positive-button handler of the review dialog. It logs RateIT_Yes to Flurry and opens a market:
 * details page with an ACTION_VIEW intent started from GoblinDefenders.me. Only after that start
 * call does it report result 1 through GoblinDefenders.reviewResult.
 */
package com.EvviTra.GoblinDefenders2GP;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.flurry.android.FlurryAgent;

class ReviewYesListener implements DialogInterface.OnClickListener {

    ReviewYesListener(ReviewDialogTask hostInterface) {
        outer = hostInterface;
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
        FlurryAgent.logEvent("RateIT_Yes");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                .parse("market://details?id=com.example.towergame"));
        GoblinDefenders.me.startActivity(browserIntent);
        GoblinDefenders.reviewResult(1);
    }

    final ReviewDialogTask outer;
}
