/*
 * Date picker fragment that reports through the listener given to newInstance; callers read the
 * choice with getSelectedDate. In dialog mode the range is set to 1 January 1950 through 1
 * December 2001, with 1 January 1990 preselected. The view mode inflates the same layout without
 * those settings.
 */
package com.quadavia.im.view.pickView;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadavia.im.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

import top.defaults.view.DateTimePickerView;
import top.defaults.view.e_2;

public class DatePickerDialog extends BaseDialogFragment {
    private DateTimePickerView picker;

    public static DatePickerDialog newInstance(DialogListener listener) {
        return newInstance(DatePickerDialog.class, TYPE_DIALOG, listener);
    }

    @Override
    protected Dialog buildDialog(Bundle savedInstanceState) {
        Dialog dialog = new e_2(getActivity());
        dialog.setContentView(R.layout.pickview_date);

        picker = (DateTimePickerView) dialog.findViewById(R.id.datePicker);
        // GregorianCalendar months are zero-based, so (1950, 0, 1) is 1 January 1950 and (2001,
        // 11, 1) is 1 December 2001.
        picker.setStartDate(new GregorianCalendar(1950, 0, 1));
        picker.setSelectedDate(new GregorianCalendar(1990, 0, 1));

        picker.setEndDate(new GregorianCalendar(2001, 11, 1));
        // Removes the third child view of the picker, and only on the dialog path.
        picker.removeViewAt(2);
        bindButtons(dialog.findViewById(R.id.done), dialog.findViewById(R.id.cancel));

        return dialog;
    }

    @Override
    protected View buildView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pickview_date, container, false);
        picker = (DateTimePickerView) view.findViewById(R.id.datePicker);

        bindButtons(view.findViewById(R.id.done), view.findViewById(R.id.cancel));

        return view;
    }

    public Calendar getSelectedDate() {
        // picker is set only once buildDialog or buildView has run, so call this after the content
        // exists.
        return picker.getSelectedDate();
    }
}
