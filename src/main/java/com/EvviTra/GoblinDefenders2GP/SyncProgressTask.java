/*
 * Runnable that PositiveClickListener posts to the GL thread. When it runs, it calls
 * GoblinDefenders.syncProgress.
 */
package com.EvviTra.GoblinDefenders2GP;

class SyncProgressTask implements Runnable {

    SyncProgressTask(PositiveClickListener hostInterface) {
        outer = hostInterface;
    }

    @Override
	public void run() {
        GoblinDefenders.syncProgress();
    }

    final PositiveClickListener outer;
}
