/*
 * Builds a vertical layout in code: a TextView from android:text over an EditText with
 * android:inputType, both read once from the XML attributes. Value access and listeners go
 * straight to the EditText.
 */
package com.valmelia.booking.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A label (android:text) above an edit field (android:inputType).
 */
public class EditablePairView extends LinearLayout {
    /**
     * Index 0 is read as text and index 1 as inputType below, so the order here matters.
     */
    private static final int[] ATTRS = { android.R.attr.text, android.R.attr.inputType };

    private final EditText editText;

    public EditablePairView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        TypedArray array = context.obtainStyledAttributes(attrs, ATTRS);
        TextView label = new TextView(context);
        label.setText(array.getText(0));
        editText = new EditText(context);
        // Without the attribute, the EditText keeps its own default input type.
        editText.setInputType(array.getInt(1, editText.getInputType()));
        array.recycle();

        addView(label);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Each call adds a watcher; the earlier ones stay registered.
     */
    public void setOnTextChangeListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public String getValue() {
        return editText.getText().toString();
    }

    public void setValue(String value) {
        editText.setText(value);
    }
}
