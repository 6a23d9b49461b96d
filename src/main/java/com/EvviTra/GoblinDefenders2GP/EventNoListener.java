/*
 * Negative-button handler of the event dialog. Its body is empty, so the click only closes the
 * dialog and no event is sent.
 */
package com.EvviTra.GoblinDefenders2GP;

import android.content.DialogInterface;

class EventNoListener implements DialogInterface.OnClickListener {

    EventNoListener(ShowEventDialogTask hostInterface) {
        outer = hostInterface;
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
    }

    final ShowEventDialogTask outer;
}
