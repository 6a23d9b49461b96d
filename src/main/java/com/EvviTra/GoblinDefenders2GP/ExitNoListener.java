/*
 * Negative-button handler of the exit dialog. Its empty body means the click only closes the
 * dialog.
 */
package com.EvviTra.GoblinDefenders2GP;

import android.content.DialogInterface;

class ExitNoListener implements DialogInterface.OnClickListener {

    ExitNoListener(ExitDialogTask hostInterface) {
        outer = hostInterface;
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
    }

    final ExitDialogTask outer;
}
