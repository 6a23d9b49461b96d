/*
 * Runnable that NegativeClickListener posts to the GL thread. When it runs, it calls
 * GoblinDefenders.requestCleanProfile.
 */
package com.EvviTra.GoblinDefenders2GP;

class CleanProfileOnNegativeTask implements Runnable {

    CleanProfileOnNegativeTask(NegativeClickListener hostInterface) {
        outer = hostInterface;
    }

    @Override
	public void run() {
        GoblinDefenders.requestCleanProfile();
    }

    final NegativeClickListener outer;
}
