/*
 * Turns dialog_common into a picker. The title, message and input row are hidden, the list view is
 * shown and filled with the callback's strings, and the confirm button and divider are removed so
 * that cancel alone is left. Items are read from the callback once, in the constructor, so later
 * changes to them are not shown.
 */
package com.quadavia.im.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavia.im.R;

/**
 * 列表对话框：标题 + 选项列表 + 取消。
 * The callback supplies the items; a tap closes the dialog, then reports the tapped position.
 */
public class ListDialog extends Dialog {

    public interface ListItemCallback {
        /**
         * 列表显示的选项，null 表示没有选项
         */
        String[] getItems();

        void onItemClick(int position);
    }

    public ListDialog(Activity activity, String title, final ListItemCallback callback) {
        super(activity, R.style.TranslucentDialog);
        setContentView(R.layout.dialog_common);

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        findViewById(R.id.tv_content).setVisibility(View.GONE);
        findViewById(R.id.ll_input).setVisibility(View.GONE);

        // A null callback or null items give an empty list, so with no callback no row exists to
        // reach the click listener below.
        String[] items = callback == null ? null : callback.getItems();
        ListView listView = (ListView) findViewById(R.id.lv_items);
        // The list is the one part of dialog_common that this dialog turns on.
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                items == null ? new String[0] : items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the position is reported; positions count from 0 in the
                // order getItems() returned.
                dismiss();
                callback.onItemClick(position);
            }
        });

        // Only the cancel button is kept, over the whole width.
        findViewById(R.id.v_button_divider).setVisibility(View.GONE);
        findViewById(R.id.btn_confirm).setVisibility(View.GONE);
        // The cancel button only closes the dialog and reports nothing to the callback.
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Four fifths of the screen width with integer division, e.g. 720px gives 576px; the
        // height wraps the list.
        getWindow().setLayout(activity.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
