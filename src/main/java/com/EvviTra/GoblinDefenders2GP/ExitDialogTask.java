/*
 * Shows a two-button exit confirmation on GoblinDefenders.me and must run on the UI thread,
 * because it creates an AlertDialog. The positive button calls exitGame through ExitYesListener,
 * and the negative button does nothing. Unlike the other dialogs here, it stays cancelable.
 */
package com.EvviTra.GoblinDefenders2GP;

import android.app.AlertDialog;

class ExitDialogTask implements Runnable {

    ExitDialogTask(String title, String msg, String yesText, String noText) {
        this.title = title;
        this.message = msg;
        this.btnYes = yesText;
        this.btnNo = noText;
    }

    @Override
	public void run() {
        new AlertDialog.Builder(GoblinDefenders.me)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(btnYes, new ExitYesListener(this))
                .setNegativeButton(btnNo, new ExitNoListener(this))
                .show();
    }

    private final String title;
    private final String message;
    private final String btnYes;
    private final String btnNo;
}
