/*
 * Single-column picker fragment over a list of DictItem values, with a title. The factory methods
 * store the items, title and start position in static fields, which buildDialog or buildView read
 * when the content is built. The last factory call before that point therefore decides what any
 * instance shows. getSelectedItem reads the chosen item back once the content exists.
 */
package com.quadavia.im.view.pickView;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.me.DictItem;

import java.util.List;

import top.defaults.view.PickerView;
import top.defaults.view.e_2;

public class SimplePickerDialog<T> extends BaseDialogFragment {
    private PickerView picker;
    private TextView nameView;
    private static List<DictItem> items;
    private static String title;
    /**
     * newInstance passes 0 here, so the first item is preselected.
     */
    private static int selectedPosition;

    public static SimplePickerDialog newInstance(List<DictItem> items, String title, DialogListener listener) {
        return newInstanceAtPosition(items, title, 0, listener);
    }

    public static SimplePickerDialog newInstanceAtPosition(List<DictItem> strings, String title, int selectedPosition, DialogListener listener) {
        SimplePickerDialog.items = strings;
        SimplePickerDialog.selectedPosition = selectedPosition;
        SimplePickerDialog.title = title;
        return newInstanceOfType(TYPE_DIALOG, listener);
    }

    /**
     * Leaves the static fields untouched, so the fragment shows whatever an earlier factory call
     * stored; with TYPE_VIEW the content comes from buildView.
     */
    public static SimplePickerDialog newInstanceOfType(int type, DialogListener listener) {
        return newInstance(SimplePickerDialog.class, type, listener);
    }

    @Override
    public Dialog buildDialog(Bundle savedInstanceState) {
        Dialog dialog = new e_2(getActivity());
        dialog.setContentView(R.layout.pickview_simple);
        picker = (PickerView) dialog.findViewById(R.id.pickerView);
        picker.setItems(items,null);
        // Only the dialog path applies selectedPosition; buildView starts at the picker's own
        // default.
        picker.setSelectedItemPosition(selectedPosition);
        nameView = (TextView) dialog.findViewById(R.id.name);
        nameView.setText(title);
        bindButtons(dialog.findViewById(R.id.done), dialog.findViewById(R.id.cancel));

        return dialog;
    }

    @Nullable
    @Override
    public View buildView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pickview_simple, container, false);

        picker = (PickerView) view.findViewById(R.id.pickerView);
        picker.setItems(items,null);
        nameView = (TextView) view.findViewById(R.id.name);
        // The view path appends "选择" to the title, while the dialog path shows the title as given.
        nameView.setText(title + "选择");

        bindButtons(view.findViewById(R.id.done), view.findViewById(R.id.cancel));

        return view;
    }

    public DictItem getSelectedItem() {
        return picker.a(DictItem.class);
    }
    /**
     * Moves the picker directly, so it works only after buildDialog or buildView has set picker.
     */
    public void setSelectedPosition(int selectedPosition){
        picker.setSelectedItemPosition(selectedPosition);
    }
}
