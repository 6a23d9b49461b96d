/*
 * Positive-button handler of the exit dialog. The click calls GoblinDefenders.exitGame directly on
 * the UI thread rather than posting to the GL thread.
 */
package com.EvviTra.GoblinDefenders2GP;

import android.content.DialogInterface;

class ExitYesListener implements DialogInterface.OnClickListener {

    ExitYesListener(ExitDialogTask hostInterface) {
        outer = hostInterface;
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
        GoblinDefenders.exitGame();
    }

    final ExitDialogTask outer;
}
