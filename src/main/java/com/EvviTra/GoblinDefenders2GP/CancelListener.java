/*
 * Reacts to the ShowAlertTask dialog being cancelled by posting CleanProfileOnCancelTask to the
 * game's GL thread, so the follow-up work does not run on the UI thread.
 */
package com.EvviTra.GoblinDefenders2GP;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {

    CancelListener(ShowAlertTask hostInterface) {
        outer = hostInterface;
    }

    @Override
	public void onCancel(DialogInterface dialog) {
        GoblinDefenders.me.runOnGLThread(new CleanProfileOnCancelTask(this));
    }

    final ShowAlertTask outer;
}
