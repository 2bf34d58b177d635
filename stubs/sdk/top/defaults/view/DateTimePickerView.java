/* Stand-in for the unserved library top.defaults.view (class DateTimePickerView): year, month
   and day columns (children 0, 1, 2) between a start and an end date. */
package top.defaults.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Unlike the library's DateTimePickerView, this stub has no setType and no
 * OnSelectedDateChangedListener: it always shows year, month and day columns, and a caller learns
 * the choice only by reading getSelectedDate.
 */
public class DateTimePickerView extends PickerViewGroup {
    private final Column years;
    private final Column months;
    private final Column days;

    private Calendar startDate = new GregorianCalendar(1900, Calendar.JANUARY, 1);
    private Calendar endDate = new GregorianCalendar(2100, Calendar.DECEMBER, 31);
    private Calendar selectedDate = Calendar.getInstance();
    private boolean updating;

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        years = new Column(context, "年");
        months = new Column(context, "月");
        days = new Column(context, "日");
        update();
    }

    public void setStartDate(Calendar date) {
        startDate = (Calendar) date.clone();
        update();
    }

    public void setEndDate(Calendar date) {
        endDate = (Calendar) date.clone();
        update();
    }

    public void setSelectedDate(Calendar date) {
        selectedDate = (Calendar) date.clone();
        update();
    }

    public Calendar getSelectedDate() {
        return (Calendar) selectedDate.clone();
    }

    /** A column changed: read all three, keep the day within the month, and refresh. */
    private void onColumnChanged() {
        if (updating) {
            return;
        }
        Calendar date = new GregorianCalendar(years.value(), months.value(), 1);
        int day = Math.min(days.value(), date.getActualMaximum(Calendar.DAY_OF_MONTH));
        date.set(Calendar.DAY_OF_MONTH, day);
        selectedDate = date;
        update();
    }

    /** Clamps the selection to the range and shows the values allowed around it. */
    private void update() {
        if (selectedDate.before(startDate)) {
            selectedDate = (Calendar) startDate.clone();
        }
        if (selectedDate.after(endDate)) {
            selectedDate = (Calendar) endDate.clone();
        }
        int year = selectedDate.get(Calendar.YEAR);
        int month = selectedDate.get(Calendar.MONTH);
        int day = selectedDate.get(Calendar.DAY_OF_MONTH);
        boolean firstYear = year == startDate.get(Calendar.YEAR);
        boolean lastYear = year == endDate.get(Calendar.YEAR);
        boolean firstMonth = firstYear && month == startDate.get(Calendar.MONTH);
        boolean lastMonth = lastYear && month == endDate.get(Calendar.MONTH);

        updating = true;
        years.show(startDate.get(Calendar.YEAR), endDate.get(Calendar.YEAR), year, 0);
        months.show(firstYear ? startDate.get(Calendar.MONTH) : Calendar.JANUARY,
                lastYear ? endDate.get(Calendar.MONTH) : Calendar.DECEMBER, month, 1);
        days.show(firstMonth ? startDate.get(Calendar.DAY_OF_MONTH) : 1,
                lastMonth ? endDate.get(Calendar.DAY_OF_MONTH) : selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH),
                day, 0);
        updating = false;
    }

    /** One picker showing the numbers first..last; it stays a child even if removed by the caller. */
    private class Column {
        final PickerView picker;
        final String suffix;
        int first = -1;
        int last = -1;

        Column(Context context, String suffix) {
            this.suffix = suffix;
            picker = new PickerView(context);
            picker.setOnSelectedItemChangedListener((p, previous, selected) -> onColumnChanged());
            settlePickerView(picker);
        }

        int value() {
            return first + picker.getSelectedItemPosition();
        }

        /** shift is added to the numbers when shown (months are 0-based in Calendar). */
        void show(int from, int to, int value, int shift) {
            if (from != first || to != last) {
                List<Item> items = new ArrayList<>();
                for (int i = from; i <= to; i++) {
                    items.add(new Item((i + shift) + suffix));
                }
                first = from;
                last = to;
                picker.setItems(items, null);
            }
            picker.setSelectedItemPosition(value - from);
        }
    }

    private static class Item implements PickerView.h {
        private final String text;

        Item(String text) {
            this.text = text;
        }

        @Override
        public String getText() {
            return text;
        }
    }
}
