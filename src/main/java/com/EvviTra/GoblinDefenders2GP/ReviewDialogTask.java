/*
 * Shows a three-choice review prompt. The first constructor argument becomes the message, and the
 * title is fixed to "GoblinDefenders". Each button's listener reports a result to
 * GoblinDefenders.reviewResult: positive gives 1, negative 2 and neutral 0. The dialog cannot be
 * cancelled, and key presses go to the shared alertBackBtnListener.
 */
package com.EvviTra.GoblinDefenders2GP;

import android.app.AlertDialog;

class ReviewDialogTask implements Runnable {

    ReviewDialogTask(String text, String btn1, String btn2, String btn3) {
        // сохраняем текст
        this.title = text;
        this.btnYes = btn1;
        this.btnNo = btn2;
        this.btnLater = btn3;
    }

    @Override
	public void run() {
        new AlertDialog.Builder(GoblinDefenders.me)
                .setTitle("GoblinDefenders")
                .setCancelable(false)
                .setOnKeyListener(GoblinDefenders.alertBackBtnListener)
                .setMessage(title)
                .setPositiveButton(btnYes, new ReviewYesListener(this))
                .setNegativeButton(btnNo, new ReviewNoListener(this))
                .setNeutralButton(btnLater, new ReviewLaterListener(this))
                .show();
    }

    private final String title;
    private final String btnYes;
    private final String btnNo;
    private final String btnLater;
}
