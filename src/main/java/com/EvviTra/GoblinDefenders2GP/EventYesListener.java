/*
 * Positive-button handler of the event dialog. It keeps the event id and, on click, posts
 * SendEventTask to the GL thread so GoblinDefenders.sendEvent receives that id there.
 */
package com.EvviTra.GoblinDefenders2GP;

import android.content.DialogInterface;

class EventYesListener implements DialogInterface.OnClickListener {

    EventYesListener(ShowEventDialogTask hostInterface, int id) {
        outer = hostInterface;
        this.eventID = id;
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
        GoblinDefenders.me.runOnGLThread(new SendEventTask(this, eventID));
    }

    private final int eventID;

    final ShowEventDialogTask outer;
}
