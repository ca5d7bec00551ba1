/*
 * Wraps AlertDialog so that both buttons report through one ButtonListener. The texts set for the
 * buttons decide which buttons appear at all. The dialog cannot be cancelled, so the user must
 * press a button to close it.
 */
package com.webank.facelight.ui.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The retry dialog of the face screens: a title, a message and a yes and a no button.
 */
public class FaceDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface ButtonListener {
        void onPositive();

        void onNegative();
    }

    private ButtonListener listener;

    public FaceDialog(Activity activity) {
        super(activity);
        // With cancel turned off, the back key and outside touches leave the dialog open; a button
        // press is the only way out.
        setCancelable(false);
    }

    public void setTitle(String title) {
        super.setTitle(title);
    }

    public void setContent(String content) {
        setMessage(content);
    }

    public void setYesText(String text) {
        // Both buttons send their clicks to this dialog's onClick, which then forwards them to the
        // listener.
        setButton(BUTTON_POSITIVE, text, this);
    }

    public void setNoText(String text) {
        setButton(BUTTON_NEGATIVE, text, this);
    }

    public void setOnButtonClickListener(ButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no listener set, a click does nothing beyond the dialog's own dismissal.
        if (listener == null) {
            return;
        }
        if (which == BUTTON_POSITIVE) {
            listener.onPositive();
        } else {
            listener.onNegative();
        }
    }
}
