/*
 * Runnable that EventYesListener posts to the GL thread. It passes the stored event id to
 * GoblinDefenders.sendEvent.
 */
package com.EvviTra.GoblinDefenders2GP;

class SendEventTask implements Runnable {

    SendEventTask(EventYesListener hostInterface, int id) {
        outer = hostInterface;
        this.eventID = id;
    }

    @Override
	public void run() {
        GoblinDefenders.sendEvent(eventID);
    }

    private final int eventID;

    final EventYesListener outer;
}
