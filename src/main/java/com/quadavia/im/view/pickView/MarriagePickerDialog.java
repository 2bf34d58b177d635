/*
 * Two-level picker fragment built on LinkagePickerView. The first column holds two fixed groups,
 * "单身" and "非单身", and the second lists the dictionary items of the chosen group. loadDivisions
 * turns the DictManager items for keys "231" and "235" into Division children, using each group
 * key as the group's id and as its children's parentId. Both buildDialog and buildView run it
 * after finding the linkage picker. getSelectedDivision reports the child item, or the group when
 * the child column gives nothing.
 */
package com.quadavia.im.view.pickView;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadavia.im.R;
import com.quadavia.im.bean.me.DictItem;
import com.quadavia.im.data.dict.DictManager;

import java.util.ArrayList;
import java.util.List;

import top.defaults.view.c_2;
import top.defaults.view.e_2;

public class MarriagePickerDialog extends BaseDialogFragment {
    private LinkagePickerView linkagePicker;

    public static MarriagePickerDialog newInstance(DialogListener listener) {
        return newInstance(MarriagePickerDialog.class, TYPE_DIALOG, listener);
    }

    private void loadDivisions() {
        List<Division> parents = new ArrayList<>();

        // Group ids below are these keys parsed as ints, so group id 231 matches dictionary key
        // "231".
        List<DictItem> oneItems = DictManager.getInstance().getDictItems("231");
        List<DictItem> towItems = DictManager.getInstance().getDictItems("235");

        Division one = new Division();
        one.id = Integer.valueOf("231");
        one.name = "单身";
        // Groups get parentId 0 and no parent.
        one.parentId=0;
        one.children=new ArrayList<>();
        // Each dictionary item becomes a child carrying the item's int id and name, in the order
        // DictManager returns them.
        for(int i=0;i<oneItems.size();i++){
            Division division = new Division();
            DictItem dictItem= oneItems.get(i);
            division.id = dictItem.getIdInt();
            division.name = dictItem.getName();
            division.parentId= one.id;
            division.parent=one;
            one.children.add(division);

        }
        Division two = new Division();
        two.id = Integer.valueOf("235");
        two.name = "非单身";
        two.parentId=0;
        two.children=new ArrayList<>();
        for(int i=0;i<towItems.size();i++){
            Division division = new Division();
            DictItem dictItem= towItems.get(i);
            division.id = dictItem.getIdInt();
            division.name = dictItem.getName();
            division.parentId= two.id;
            division.parent=two;
            two.children.add(division);

        }

        // The order added here is the column order: "单身" first, then "非单身".
        parents.add(one);
        parents.add(two);
        // setDivisions also installs the column listeners, so linkagePicker must already be found.
        linkagePicker.setDivisions(parents);
    }

    @Override
    protected Dialog buildDialog(Bundle savedInstanceState) {
        Dialog dialog = new e_2(getActivity());
        dialog.setContentView(R.layout.pickview_linkage);

        linkagePicker = (LinkagePickerView) dialog.findViewById(R.id.linkagePicker);
        loadDivisions();

        bindButtons(dialog.findViewById(R.id.done), dialog.findViewById(R.id.cancel));

        return dialog;
    }

    @Override
    protected View buildView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pickview_linkage, container, false);
        linkagePicker = (LinkagePickerView) view.findViewById(R.id.linkagePicker);
        loadDivisions();

        bindButtons(view.findViewById(R.id.done), view.findViewById(R.id.cancel));

        return view;
    }

    public c_2 getSelectedDivision() {
        return linkagePicker.getSelectedDivision();
    }

}
