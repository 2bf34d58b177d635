/*
 * Shows recharge options in a RecyclerView with one row checked at a time, starting with the
 * first. The checked index lives in checkedPosition. A row click updates it, rebinds every row so
 * the check icons redraw, and reports the chosen item's weight and id to the listener. The
 * constructor also reports the first item, so the listener has a current choice before any click.
 */
package com.quadavia.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.me.DictItem;
import com.quadavia.im.util.log.AppLog;

import java.util.List;

public class CoinRechargeAdapter extends RecyclerView.Adapter<CoinRechargeAdapter.CoinViewHolder> {
    private Context context;
    private List<DictItem> items;
    private OnCoinSelectedListener listener;
    /**
     * Index of the checked row; 0 matches the item the constructor reports to the listener.
     */
    private int checkedPosition = 0;

    public interface OnCoinSelectedListener {
        void onItemChecked(int weight, String id);
    }

    /**
     * Expects a non-empty list and a non-null listener, because it reads the first item and calls
     * the listener at once.
     */
    public CoinRechargeAdapter(Context context, List<DictItem> items, OnCoinSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // The first item starts out checked
        this.listener.onItemChecked(this.items.get(0).getWeight(), this.items.get(0).getId());
    }

    @Override
    public void onBindViewHolder(CoinViewHolder holder, int position) {
        final DictItem item = items.get(position);
        holder.itemText.setText(item.getName());
        if (position == checkedPosition) {
            holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.img_chk_checked_simple));
        } else {
            holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.img_chk_normal_simple));
        }
        holder.itemView.setOnClickListener(view -> {
            AppLog.debugWithTag("DebugDB", "checkPosition:" + checkedPosition);
            AppLog.debugWithTag("DebugDB", "position:" + position);
            // A click on the row that is already checked does nothing, so the listener is not told
            // twice about the same item.
            if (checkedPosition == position) {
                return;
            }
            // The index is set before notifyDataSetChanged so the rebind draws the new check; e.g.
            // clicking row 2 while row 0 is checked redraws row 0 unchecked and row 2 checked.
            checkedPosition = position;
            notifyDataSetChanged();
            listener.onItemChecked(item.getWeight(), item.getId());
        });
    }

    @Override
    public CoinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_coin_recharge, parent, false);
        return new CoinViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CoinViewHolder extends RecyclerView.ViewHolder {
        private ImageView checkIcon;
        private TextView itemText;

        public CoinViewHolder(View view) {
            super(view);
            checkIcon = (ImageView) view.findViewById(R.id.iv_chk_state);
            itemText = (TextView) view.findViewById(R.id.tv_chk_item);
        }
    }
}
