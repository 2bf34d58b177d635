/*
 * Fragment for picking a region from a DivisionPickerView under a caller-given title. The factory
 * methods write the title and an unlimited flag into static fields. buildDialog or buildView read
 * those fields later to choose the data: RegionLoader's tree, or AreaTreeLoader's tree, which adds
 * a leading -1 entry under areas with more than one child. Because the fields are static, the
 * values from the latest factory call apply to any instance built after it.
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

import java.util.List;

import top.defaults.view.DivisionPickerView;
import top.defaults.view.c_2;
import top.defaults.view.e_2;

public class DivisionPickerDialog extends BaseDialogFragment {
    private DivisionPickerView divisionPicker;
    private TextView nameView;
    private static String title;
    private static boolean withUnlimited;

    public static DivisionPickerDialog newInstance(String title, DialogListener listener) {
        return newInstanceWithUnlimited(title, false, listener);
    }

    private void loadRegions() {
        List<Division> divisions = RegionLoader.getAreas(getActivity());
        divisionPicker.setDivisions(divisions);
    }

    /**
     * divisionPicker must already be set by buildDialog or buildView. Both loaders cache their
     * lists, so calling again does not reread the asset.
     */
    public void loadUnlimitedRegions() {
        List<Division> divisions = AreaTreeLoader.getAreas(getActivity());
        divisionPicker.setDivisions(divisions);
    }

    /**
     * Stores withUnlimited and title. newInstance(title, listener) comes here with false, so a
     * plain picker never keeps the "不限" entries of an earlier one.
     */
    public static DivisionPickerDialog newInstanceWithUnlimited(String title, boolean bo, DialogListener listener) {
        DivisionPickerDialog.withUnlimited = bo;
        DivisionPickerDialog.title = title;
        return newInstance(DivisionPickerDialog.class, TYPE_DIALOG, listener);
    }

    @Override
    protected Dialog buildDialog(Bundle savedInstanceState) {
        Dialog dialog = new e_2(getActivity());
        dialog.setContentView(R.layout.pickview_division);

        divisionPicker = (DivisionPickerView) dialog.findViewById(R.id.divisionPicker);

        // Type 1 is set only on the dialog path; buildView leaves the picker's own type.
        divisionPicker.setType(1);
        nameView = (TextView) dialog.findViewById(R.id.name);

        nameView.setText(title);
        if (!withUnlimited) {

            loadRegions();
        } else {
            loadUnlimitedRegions();
        }

        bindButtons(dialog.findViewById(R.id.done), dialog.findViewById(R.id.cancel));

        return dialog;
    }

    @Override
    protected View buildView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pickview_division, container, false);

        divisionPicker = (DivisionPickerView) view.findViewById(R.id.divisionPicker);
        nameView = (TextView) view.findViewById(R.id.name);
        nameView.setText(title);
        if (!withUnlimited) {

            loadRegions();
        } else {
            loadUnlimitedRegions();
        }
        bindButtons(view.findViewById(R.id.done), view.findViewById(R.id.cancel));

        return view;
    }

    public c_2 getSelectedDivision() {
        // divisionPicker must be set by buildDialog or buildView before this is called.
        return divisionPicker.getSelectedDivision();
    }

}
