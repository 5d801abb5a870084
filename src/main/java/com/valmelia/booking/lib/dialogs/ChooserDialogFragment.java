/*
 * Shows a list of labels, and on a tap hands the host activity the dialog type and the choice at
 * the same index, all read back from the fragment's arguments. Labels and choices must line up one
 * to one. A host that does not implement ChooseDialogCallback hears nothing.
 */
package com.valmelia.booking.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;

/**
 * A list of choices; a pick reaches the host's ChooseDialogCallback with the dialog's type.
 */
public class ChooserDialogFragment extends DialogFragment {
    private static final String ARG_TYPE = "type";
    private static final String ARG_LABELS = "labels";
    private static final String ARG_CHOICES = "choices";

    /**
     * A host activity that hears the pick.
     */
    public interface ChooseDialogCallback {
        void onChose(int dialogType, Object choice, Bundle args);
    }

    public static ChooserDialogFragment create(int type, String[] labels, ArrayList<? extends Parcelable> choices) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putStringArray(ARG_LABELS, labels);
        // Choices must be Parcelable so that they survive in the bundle when the fragment is
        // recreated.
        args.putParcelableArrayList(ARG_CHOICES, choices);
        ChooserDialogFragment fragment = new ChooserDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setItems(getArguments().getStringArray(ARG_LABELS),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof ChooseDialogCallback) {
                            Bundle args = getArguments();
                            ((ChooseDialogCallback) getActivity()).onChose(args.getInt(ARG_TYPE),
                                    args.getParcelableArrayList(ARG_CHOICES).get(which), args);
                        }
                    }
                }).create();
    }
}
