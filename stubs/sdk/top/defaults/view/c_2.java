/* Stand-in for the unserved library top.defaults.view (interface c_2 = Division): a node of a
   region tree, shown in a picker by getText(). */
package top.defaults.view;

import java.util.List;

public interface c_2 extends PickerView.h {
    List<? extends c_2> getChildren();

    String getName();

    c_2 getParent();
}
