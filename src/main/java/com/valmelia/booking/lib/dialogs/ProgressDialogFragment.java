/*
 * Shows an indeterminate spinner with the please-wait text while work runs. Only
 * createProgressDialog turns cancelling off; a fragment made with the plain constructor keeps the
 * DialogFragment default and can be cancelled.
 */
package com.valmelia.booking.lib.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valmelia.booking.lib.R;

/**
 * A spinner shown while a request runs; the user can't cancel it.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment createProgressDialog() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
