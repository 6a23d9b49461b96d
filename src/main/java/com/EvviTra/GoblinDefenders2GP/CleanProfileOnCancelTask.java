/*
 * Runnable that CancelListener posts to the GL thread. When it runs, it calls
 * GoblinDefenders.requestCleanProfile, the same call the dialog's negative button leads to.
 */
package com.EvviTra.GoblinDefenders2GP;

// ------------------------------------------------- CANCEL -----------------------------------
class CleanProfileOnCancelTask implements Runnable {

    CleanProfileOnCancelTask(CancelListener hostInterface) {
        outer = hostInterface;
    }

    @Override
	public void run() {
        GoblinDefenders.requestCleanProfile();
    }

    final CancelListener outer;
}
