/*
 * Positive-button handler of the ShowAlertTask dialog. It posts SyncProgressTask to the GL thread,
 * so GoblinDefenders.syncProgress runs there instead of on the UI thread.
 */
package com.EvviTra.GoblinDefenders2GP;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {

    PositiveClickListener(ShowAlertTask hostInterface) {
        outer = hostInterface;
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
        GoblinDefenders.me.runOnGLThread(new SyncProgressTask(this));
    }

    final ShowAlertTask outer;
}
