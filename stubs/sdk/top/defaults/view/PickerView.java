/* Stand-in for the unserved library top.defaults.view (class PickerView): a one-column wheel
   built on Android's NumberPicker that shows the items' text. h = PickerItem,
   g_2 = OnSelectedItemChangedListener, a(Class) = getSelectedItem. */
package top.defaults.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

public class PickerView extends NumberPicker {

    /** An entry of the wheel, shown by its text. */
    public interface h {
        String getText();
    }

    /** Told whenever the selected position changes. */
    public interface g_2 {
        void a(PickerView pickerView, int previousPosition, int selectedPosition);
    }

    /** Supplies the items of one picker and tells it when they change. */
    public abstract static class Adapter<T extends h> {
        private PickerView pickerView;

        public abstract int getItemCount();

        public abstract T getItem(int index);

        public void notifyDataSetChanged() {
            if (pickerView != null) {
                pickerView.refresh();
            }
        }
    }

    private Adapter<? extends h> adapter;
    private g_2 listener;
    private int position;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        setOnValueChangedListener((picker, oldValue, newValue) -> select(newValue));
        refresh();
    }

    public void setAdapter(Adapter<? extends h> adapter) {
        if (this.adapter != null) {
            this.adapter.pickerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.pickerView = this;
        }
        refresh();
    }

    public void setItems(final List<? extends h> items, g_2 listener) {
        setAdapter(new Adapter<h>() {
            @Override
            public int getItemCount() {
                return items == null ? 0 : items.size();
            }

            @Override
            public h getItem(int index) {
                return items.get(index);
            }
        });
        if (listener != null) {
            setOnSelectedItemChangedListener(listener);
        }
    }

    public void setOnSelectedItemChangedListener(g_2 listener) {
        this.listener = listener;
    }

    public int getSelectedItemPosition() {
        return position;
    }

    public void setSelectedItemPosition(int position) {
        int count = itemCount();
        if (count == 0) {
            return;
        }
        position = Math.max(0, Math.min(position, count - 1));
        setValue(position);
        select(position);
    }

    /** The selected item as the given type, or null when there is none. */
    public <T extends h> T a(Class<T> type) {
        if (itemCount() == 0) {
            return null;
        }
        Object item = adapter.getItem(position);
        return type.isInstance(item) ? type.cast(item) : null;
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Reloads the texts from the adapter; the selection stays, clamped to the new count. */
    private void refresh() {
        int count = itemCount();
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            String text = adapter.getItem(i).getText();
            texts[i] = text == null ? "" : text;
        }
        // NumberPicker needs at least max - min + 1 texts, so drop the old ones first.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
        select(getValue());
    }

    private void select(int newPosition) {
        int previous = position;
        position = newPosition;
        if (previous != newPosition && listener != null) {
            listener.a(this, previous, newPosition);
        }
    }
}
