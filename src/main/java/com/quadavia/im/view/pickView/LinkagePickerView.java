/*
 * Two-column picker group in which the second column lists the children of the item chosen in the
 * first. The constructors create both PickerView columns and pass each to settlePickerView.
 * setDivisions loads the parent list into one d_2 model and fills the child model from the current
 * parent selection. It then installs one shared listener on both columns that refills the child
 * model when the parent column moves and reports the current choice to the
 * OnDivisionChangedListener.
 */
package com.quadavia.im.view.pickView;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import top.defaults.view.PickerView;
import top.defaults.view.PickerViewGroup;
import top.defaults.view.c_2;
import top.defaults.view.d_2;

public class LinkagePickerView extends PickerViewGroup {

    public interface OnDivisionChangedListener {
        void onDivisionSelected(c_2 division);
    }

    private final d_2 parentModel = new d_2();
    private final d_2 childModel = new d_2();

    private PickerView parentPicker;
    private PickerView childPicker;


    private OnDivisionChangedListener divisionListener;

    public LinkagePickerView(Context context) {
        this(context, null);
    }

    public LinkagePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkagePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        parentPicker = new PickerView(context);
        settlePickerView(parentPicker);

        childPicker = new PickerView(context);
        settlePickerView(childPicker);
    }

    public PickerView getChildPicker() {
        return childPicker;
    }

    public PickerView getParentPicker() {
        return parentPicker;
    }

    public c_2 getSelectedDivision() {
        // If the child column yields null, the parent column's item is returned instead.
        c_2 division = childPicker.a(c_2.class);
        if (division == null) {
            division = parentPicker.a(c_2.class);
        }

        return division;
    }

    public void setDivisions(List<? extends c_2> divisions) {

        parentModel.a(divisions);
        parentPicker.setAdapter(parentModel);

        // Seeds the child column from whichever parent is selected now, before any listener
        // exists, so the two columns agree from the start.
        childModel.a(parentModel.a(parentPicker.getSelectedItemPosition()).getChildren());
        childPicker.setAdapter(childModel);
        PickerView.g_2 listener = new PickerView.g_2() {
            @Override
            public void a(PickerView picker, int position, int count) {
                // a new parent selection refills the child column
                if (picker == parentPicker) {
                    childModel.a(parentModel.a(parentPicker.getSelectedItemPosition()).getChildren());
                }

                // Fires for a move in either column and passes the child item when there is one.
                if (divisionListener != null) {
                    divisionListener.onDivisionSelected(getSelectedDivision());
                }
            }
        };
        parentPicker.setOnSelectedItemChangedListener(listener);
        childPicker.setOnSelectedItemChangedListener(listener);
    }

    /**
     * The field is read on every change, so the listener can be set before or after setDivisions.
     */
    public void setOnSelectedDateChangedListener(OnDivisionChangedListener listener) {
        this.divisionListener = listener;
    }
}
