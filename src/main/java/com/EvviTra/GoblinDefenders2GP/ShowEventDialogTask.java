/*
 * Shows a non-cancelable yes/no dialog for one event id. Yes posts SendEventTask with that id to
 * the GL thread, and no only closes the dialog. Every id other than 182 routes key presses to
 * alertBackBtnListener. With setCancelable(false), the back key cannot dismiss the dialog for
 * event 182.
 */
package com.EvviTra.GoblinDefenders2GP;

import android.app.AlertDialog;

class ShowEventDialogTask implements Runnable {

    ShowEventDialogTask(String title, String msg, String yesText, String noText, int id) {
        this.title = title;
        this.message = msg;
        this.otherBtn = yesText;
        this.cancelBtn = noText;
        this.eventID = id;
    }

    @Override
    public void run() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(GoblinDefenders.me)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(otherBtn, new EventYesListener(this, eventID))
                .setNegativeButton(cancelBtn, new EventNoListener(this));
        // event 182 keeps the default key handling
        if (eventID != 182) {
            dialog.setOnKeyListener(GoblinDefenders.alertBackBtnListener);
        }
        dialog.show();
    }

    private final String title;
    private final String message;						// текст сообщения
    private final String otherBtn;
    private final String cancelBtn;
    private final int eventID;
}
