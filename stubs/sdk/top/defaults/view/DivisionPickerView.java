/* Stand-in for the unserved library top.defaults.view (class DivisionPickerView): linked columns
   over a region tree, each listing the children of the selection to its left. */
package top.defaults.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class DivisionPickerView extends PickerViewGroup {
    private final List<PickerView> pickers = new ArrayList<>();
    private final List<d_2> adapters = new ArrayList<>();
    private List<? extends c_2> divisions;
    private boolean updating;

    public DivisionPickerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setType(0);
    }

    /** Type 1 shows two levels (province and city); any other type shows three. */
    public void setType(int type) {
        removeAllViews();
        pickers.clear();
        adapters.clear();
        int columns = type == 1 ? 2 : 3;
        for (int i = 0; i < columns; i++) {
            final int next = i + 1;
            PickerView picker = new PickerView(getContext());
            d_2 adapter = new d_2();
            picker.setAdapter(adapter);
            picker.setOnSelectedItemChangedListener((p, previous, selected) -> {
                if (!updating) {
                    fillFrom(next);
                }
            });
            pickers.add(picker);
            adapters.add(adapter);
            settlePickerView(picker);
        }
        fillFrom(0);
    }

    public void setDivisions(List<? extends c_2> divisions) {
        this.divisions = divisions;
        fillFrom(0);
    }

    /** The deepest selected division, or null when there is none. */
    public c_2 getSelectedDivision() {
        c_2 selected = null;
        for (PickerView picker : pickers) {
            c_2 division = picker.a(c_2.class);
            if (division == null) {
                break;
            }
            selected = division;
        }
        return selected;
    }

    /** Refills the columns from the given one on, each starting at its first entry. */
    private void fillFrom(int column) {
        updating = true;
        for (int i = column; i < pickers.size(); i++) {
            List<? extends c_2> list;
            if (i == 0) {
                list = divisions;
            } else {
                c_2 parent = pickers.get(i - 1).a(c_2.class);
                list = parent == null ? null : parent.getChildren();
            }
            adapters.get(i).a(list);
            pickers.get(i).setSelectedItemPosition(0);
        }
        updating = false;
    }
}
