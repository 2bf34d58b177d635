package com.quadavia.im.util;

import android.text.InputFilter;
import android.widget.EditText;

import com.quadavia.im.helper.DialogHelper;

/**
 * Input rules for the text fields of a profile.
 */
public class TextInputFilter {

    /**
     * Adds the emoji filter (DialogHelper.emojiFilter: typed or pasted text with an emoji is
     * dropped and a toast says why) to the field's filters, keeping the ones it already has. A
     * second call adds nothing.
     */
    public static void attachTo(EditText editText) {
        InputFilter[] filters = editText.getFilters();
        for (InputFilter filter : filters) {
            if (filter == DialogHelper.emojiFilter) {
                return;
            }
        }
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = DialogHelper.emojiFilter;
        editText.setFilters(newFilters);
    }
}
