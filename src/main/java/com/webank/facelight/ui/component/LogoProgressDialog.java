/*
 * A DialogFragment that builds a platform ProgressDialog showing the "in verify" string.
 */
package com.webank.facelight.ui.component;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.webank.facelight.R;

/**
 * The "verifying" progress dialog shown while the number-mode video is checked and uploaded.
 */
public class LogoProgressDialog extends DialogFragment {

    /**
     * The instance has no arguments; all of its content is set in onCreateDialog.
     */
    public static LogoProgressDialog create() {
        return new LogoProgressDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.wbcf_in_verify));
        // A non-cancelable fragment keeps back presses and outside touches from closing the
        // dialog, so the code that shows it must also dismiss it.
        setCancelable(false);
        return dialog;
    }
}
