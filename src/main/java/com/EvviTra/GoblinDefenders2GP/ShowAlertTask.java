/*
 * Shows a non-cancelable two-button alert on GoblinDefenders.me, with key presses routed to the
 * shared alertBackBtnListener. The positive button posts a progress sync to the GL thread. The
 * negative button and a cancel both post a profile-clean request there. Because
 * setCancelable(false) disables back-press and outside-touch cancelling, the cancel listener fires
 * only when the dialog is cancelled in code.
 */
package com.EvviTra.GoblinDefenders2GP;

import android.app.AlertDialog;

// ------------------------------------------------- ALERT DIALOG -----------------------------------
class ShowAlertTask implements Runnable {

    ShowAlertTask(String title, String msg, String btn1, String btn2) {
        // сохраняем текст
        this.title = title;
        this.message = msg;
        this.otherBtn = btn1;
        this.cancelBtn = btn2;
    }

    @Override
	public void run() {
        new AlertDialog.Builder(GoblinDefenders.me)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setOnKeyListener(GoblinDefenders.alertBackBtnListener)
                .setPositiveButton(otherBtn, new PositiveClickListener(this))
                .setOnCancelListener(new CancelListener(this))
                .setNegativeButton(cancelBtn, new NegativeClickListener(this))
                .show();
    }

    private final String title;
    private final String message;						// текст сообщения
    private final String otherBtn;
    private final String cancelBtn;
}
