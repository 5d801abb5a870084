/*
 * Builds an alert dialog from its argument bundle, so the message, buttons and key come back when
 * the system recreates the fragment. The Builder fills that bundle, and onCreateDialog reads it to
 * choose between a warning's keep-price and back pair or a single positive button. Clicks and
 * cancels reach the host only when it implements DialogListener, together with the key set at
 * build time, which is null from build().
 */
package com.valmelia.booking.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.network.Warning;

/**
 * A message with up to two buttons; a button reaches the host's DialogListener with the dialog's key.
 */
public class AlertDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_WARNING = "warning";
    private static final String ARG_KEY = "key";

    public static AlertDialogFragment create(BookingException exception) {
        return new Builder().exception(exception).build();
    }

    public static AlertDialogFragment create(String message) {
        return new Builder().message(message).build();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(args.getString(ARG_MESSAGE));
        if (args.getBoolean(ARG_WARNING)) {
            // Warning dialogs report 1 for keep price and 2 for back, matching DialogListener's
            // which values.
            builder.setPositiveButton(R.string.keep_price, new ButtonListener(1));
            builder.setNegativeButton(R.string.back, new ButtonListener(2));
        } else {
            String positive = args.getString(ARG_POSITIVE);
            // Without custom text the positive button reads OK.
            builder.setPositiveButton(positive != null ? positive : getString(R.string.ok), new ButtonListener(1));
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel, by the back key or an outside touch when the dialog is cancelable, reaches the
        // host as onClose, not as a click.
        if (getActivity() instanceof DialogListener) {
            ((DialogListener) getActivity()).onClose(this);
        }
    }

    /**
     * Each button carries its own fixed which number, so the host gets 1 or 2 rather than the
     * button argument DialogInterface passes.
     */
    private class ButtonListener implements DialogInterface.OnClickListener {
        private final int which;

        ButtonListener(int which) {
            this.which = which;
        }

        @Override
        public void onClick(DialogInterface dialog, int button) {
            if (getActivity() instanceof DialogListener) {
                ((DialogListener) getActivity()).onClick(AlertDialogFragment.this, getArguments().getString(ARG_KEY), which);
            }
        }
    }

    public static class Builder {
        /**
         * One bundle per Builder, so building twice hands both fragments the same Bundle object.
         */
        private final Bundle args = new Bundle();
        /**
         * Cancelable unless cancelable(false) is called; the value is applied in build.
         */
        private boolean cancelable = true;

        public Builder message(String message) {
            args.putString(ARG_MESSAGE, message);
            return this;
        }

        public Builder exception(BookingException exception) {
            return message(new ExceptionRenderer().getUiMessage(exception));
        }

        /**
         * The warning's text; button 1 keeps the price, button 2 goes back.
         */
        public Builder warning(Warning warning) {
            // The warning flag wins over any positiveButton text, since onCreateDialog checks it
            // first.
            args.putBoolean(ARG_WARNING, true);
            return message(warning.getText());
        }

        public Builder positiveButton(String text) {
            args.putString(ARG_POSITIVE, text);
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogFragment build() {
            return build(null);
        }

        public AlertDialogFragment build(String key) {
            // A null key is stored too, so getString(ARG_KEY) gives null for dialogs built without
            // a key.
            args.putString(ARG_KEY, key);
            AlertDialogFragment fragment = new AlertDialogFragment();
            fragment.setArguments(args);
            fragment.setCancelable(cancelable);
            return fragment;
        }
    }
}
