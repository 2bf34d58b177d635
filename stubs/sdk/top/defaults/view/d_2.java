/* Stand-in for the unserved library top.defaults.view (class d_2 = DivisionAdapter): the picker
   adapter over a list of divisions. a(List) sets the list, a(int) returns an entry. */
package top.defaults.view;

import java.util.Collections;
import java.util.List;

public class d_2 extends PickerView.Adapter<c_2> {
    private List<? extends c_2> divisions = Collections.emptyList();

    /** Sets the list (null means empty) and refreshes the picker showing it. */
    public void a(List<? extends c_2> divisions) {
        this.divisions = divisions == null ? Collections.<c_2>emptyList() : divisions;
        notifyDataSetChanged();
    }

    public c_2 a(int index) {
        return divisions.get(index);
    }

    @Override
    public int getItemCount() {
        return divisions.size();
    }

    @Override
    public c_2 getItem(int index) {
        return a(index);
    }
}
