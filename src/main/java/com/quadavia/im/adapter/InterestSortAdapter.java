/*
 * Shows dictionary items grouped by first letter in a ListView, each with a checkbox, and tracks
 * which items are chosen. The choice lives in selectedItems: getView reads it to set each
 * checkbox, and the checkbox listener updates it. When maxSelect is above 1, selectedCount caps
 * how many items can be chosen; a maxSelect of 1 switches to single choice. updateData installs
 * new entries and re-selects items from a comma-separated id string. getSelectedIds and
 * getSelectedTexts turn the choice back into comma-separated strings, or null when nothing is
 * chosen.
 */
package com.quadavia.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.me.DictItem;
import com.quadavia.im.sortlist.SortEntry;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

public class InterestSortAdapter extends BaseAdapter implements SectionIndexer {

    private List<SortEntry<DictItem>> sections;
    private Context context;
    private List<DictItem> selectedItems;
    /**
     * Number of checked items in multi-choice mode, compared with maxSelect before each new check.
     */
    private int selectedCount = 0;
    private int maxSelect;

    public InterestSortAdapter(Context context, List<SortEntry<DictItem>> sections, int maxSelect) {
        this.context = context;
        this.sections = sections;
        this.maxSelect = maxSelect;
        selectedItems = new ArrayList<>();
        selectedItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            if (sections.get(i).getFirstLetter().toUpperCase().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return sections.get(position).getFirstLetter().charAt(0);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sort_interest, parent, false);
        }
        TextView tvCatTitle = (TextView) ViewCache.findViewCached(convertView, R.id.tv_section);
        TextView tvItem = (TextView) ViewCache.findViewCached(convertView, R.id.tv_item);
        final CheckBox chkItem = (CheckBox) ViewCache.findViewCached(convertView, R.id.chk_item);
        int section = getSectionForPosition(position);
        // The letter header appears only on the first row of its letter group, found by the scan
        // in getPositionForSection.
        if (position == getPositionForSection(section)) {
            tvCatTitle.setVisibility(View.VISIBLE);
            tvCatTitle.setText(sections.get(position).getFirstLetter());
        } else {
            tvCatTitle.setVisibility(View.GONE);
        }
        final DictItem item = sections.get(position).getBean();
        tvItem.setText(item.getText());
        // The checkbox state is set from selectedItems on every bind, so a recycled row does not
        // keep another item's check.
        chkItem.setChecked(selectedItems.contains(item));
        chkItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state, because a checkbox toggles itself before
                // its click listener runs.
                if (chkItem.isChecked()) {
                    if (maxSelect == 1) {
                        // Single choice: the new item replaces the previous one
                        boolean shouldUpdate = false;
                        // When a previous choice exists, a toast is shown and the whole list is
                        // redrawn to clear the old row's checkbox; with no previous choice no
                        // redraw is needed.
                        if (selectedItems.size() == 1) {
                            ToastUtils.show(context, "单项选择");
                            shouldUpdate = true;
                        }
                        selectedItems.clear();
                        selectedItems.add(item);
                        if (shouldUpdate) {
                            notifyDataSetChanged();
                        }
                    } else {
                        // E.g. with maxSelect 3 and three items checked, a fourth check shows a
                        // toast and is undone on the checkbox, and the selection stays unchanged.
                        if (selectedCount < maxSelect) {
                            selectedCount++;
                            selectedItems.add(item);
                        } else {
                            ToastUtils.show(context, "最多可选" + maxSelect + "项");
                            chkItem.setChecked(false);
                        }
                    }
                } else {
                    selectedCount--;
                    selectedItems.remove(item);
                }
            }
        });
        return convertView;
    }

    /**
     * Scans the entries in order and returns the first one with the given id, or null when none
     * matches.
     */
    private DictItem findItemById(String id) {
        for (int i = 0; i < sections.size(); i++) {
            DictItem item = sections.get(i).getBean();
            if (id.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * E.g. "3,7,99", where no entry has id 99, adds the two matching items and sets selectedCount
     * to 2.
     */
    private void restoreSelection(String userInterestIds) {
        if (StringUtils2.isEmpty(userInterestIds)) {
            return;
        }
        String[] ids = userInterestIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            DictItem item = findItemById(ids[i]);
            if (item != null) {
                selectedItems.add(item);
            }
        }
        selectedCount = selectedItems.size();
    }

    public void updateData(List<SortEntry<DictItem>> sections, String userInterestIds) {
        this.sections = sections;
        // The new entries are set first because restoreSelection looks the ids up in them.
        restoreSelection(userInterestIds);
        notifyDataSetChanged();
    }

    /**
     * Joins ids in selection order with commas and no trailing comma, e.g. ids 3 and 7 give "3,7";
     * returns null when nothing is selected.
     */
    public String getSelectedIds() {
        if (selectedItems.size() == 0) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectedItems.size(); i++) {
                sb.append(selectedItems.get(i).getId());
                if (i + 1 != selectedItems.size()) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
    }

    /**
     * Joins the same way as getSelectedIds, but uses each item's display text.
     */
    public String getSelectedTexts() {
        if (selectedItems.size() == 0) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectedItems.size(); i++) {
                sb.append(selectedItems.get(i).getText());
                if (i + 1 != selectedItems.size()) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
    }

}
