package com.valmelia.booking.lib.dialogs;

import android.support.v4.app.DialogFragment;

/**
 * A host activity that hears its dialogs' buttons: which is 1 for the positive button, 2 for the negative one.
 */
public interface DialogListener {
    void onClick(DialogFragment dialog, String key, int which);

    void onClose(DialogFragment dialog);
}
