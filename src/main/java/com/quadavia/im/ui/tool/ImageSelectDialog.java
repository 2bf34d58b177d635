/*
 * Shows a full-screen dialog with a grid of pictures loaded from URL strings, and reports the
 * picture the user taps. The constructor stores the context, listener and list, then builds the
 * views. The grid's adapter reads that same images list for its count, its items and its cells. A
 * tap dismisses the dialog before passing that item's URL to the listener, while the back button
 * only dismisses, with no callback.
 */
package com.quadavia.im.ui.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quadavia.im.R;
import com.quadavia.im.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectDialog extends Dialog {
    private Context context;

    private LayoutInflater inflater;
    private View contentView;
    private TextView titleView;
    private GridView gridView;

    private OnImageSelectListener listener;

    /**
     * The caller's list is kept by reference, so the grid shows, and a tap returns, whatever the
     * list holds at that moment.
     */
    private List<String> images;

    public interface OnImageSelectListener {
        void onImageSelected(String url);
    }

    /**
     * The chained private constructor only applies the full-screen theme. The fields are assigned
     * after it and before initViews, because initViews inflates with context. A null list becomes
     * an empty one, so the grid shows no cells and no tap can reach the listener.
     */
    public ImageSelectDialog(Context context, List<String> list, OnImageSelectListener listener) {
        this(context, 0, LayoutInflater.from(context));

        this.context = context;
        this.listener = listener;

        if (list == null) {
            this.images = new ArrayList<>();
        } else {
            this.images = list;
        }

        initViews();
    }

    private ImageSelectDialog(Context context, int ignore, LayoutInflater unusedInflater) {//默认主题
        super(context, R.style.full_dialog_style);
    }

    private void initViews() {
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.dialog_select_image, null);

        setContentView(contentView);

        contentView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        titleView = (TextView) contentView.findViewById(R.id.tv_title_center);
        titleView.setText(R.string.tip_select_photo);

        gridView = (GridView) contentView.findViewById(R.id.dialog_select_gv);
        gridView.setAdapter(new ImageAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Dismisses first, then reports the URL at the tapped grid position, which is also
                // the list index.
                dismiss();
                listener.onImageSelected(images.get(i));
            }
        });
    }

    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when the grid offers one and inflates item_image only when
            // it is null. Glide then replaces whatever the reused ImageView showed, with
            // dialog_loading until the URL loads and defaultpic if the load fails.
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                rowView = inflater.inflate(R.layout.item_image, null, false);
            }

            ImageView view = ViewCache.findViewCached(rowView, R.id.iv);
            Glide.with(context)
                    .load(images.get(position))
                    .placeholder(R.drawable.dialog_loading)
                    .error(R.drawable.defaultpic)
                    .into(view);

            return rowView;
        }
    }
}
