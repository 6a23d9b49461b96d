/*
 * Negative-button handler of the ShowAlertTask dialog. It posts CleanProfileOnNegativeTask to the
 * GL thread, leading to the same profile-clean request as cancelling.
 */
package com.EvviTra.GoblinDefenders2GP;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {

    NegativeClickListener(ShowAlertTask hostInterface) {
        outer = hostInterface;
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
        GoblinDefenders.me.runOnGLThread(new CleanProfileOnNegativeTask(this));
    }

    final ShowAlertTask outer;
}
