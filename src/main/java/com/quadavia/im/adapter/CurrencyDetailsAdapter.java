/*
 * Lists virtual-currency records in a RecyclerView, one row per record, showing its description,
 * its time and its amount. The amount gets a sign and a colour that depend on whether it is
 * positive. The adapter keeps the list it was given, not a copy of it, so later changes to that
 * list show up only after the caller notifies the adapter.
 */
package com.quadavia.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.redpacket.ConsumeRecordItem;
import com.quadavia.im.ui.mucfile.TimeFormatter;

import java.text.DecimalFormat;
import java.util.List;

/**
 *  虚拟币明细
 */
public class CurrencyDetailsAdapter extends RecyclerView.Adapter<CurrencyDetailsAdapter.CurrencyViewHolder> {

    private Context context;
    private List<ConsumeRecordItem.PageDataEntity> items;

    /**
     * Always prints two decimal places. For example, 5 becomes "5.00" and -2.5 becomes "-2.50".
     */
    private DecimalFormat amountFormat;

    public CurrencyDetailsAdapter(Context context, List<ConsumeRecordItem.PageDataEntity> items) {
        this.context = context;
        this.items = items;
        amountFormat = new DecimalFormat("0.00");
    }

    @Override
    public CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_currency_details, parent, false);
        return new CurrencyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CurrencyViewHolder holder, int position) {
        ConsumeRecordItem.PageDataEntity item = items.get(position);
        // The record time is in seconds and is multiplied by 1000 to get milliseconds. For
        // example, 1700 becomes 1700000 before it is formatted as month-day hour:minute.
        String dateStr = TimeFormatter.format((Long.valueOf(item.getTime())) * 1000, "MM-dd HH:mm");

        holder.typeView.setText(item.getDesc());
        holder.dateView.setText(dateStr);
        // Only amounts above zero get an explicit "+" and the color_role2 colour. Zero shows as
        // "0.00" with no sign, and negatives keep the minus from the formatter. Both branches set
        // the colour, so a recycled row never keeps the colour of its previous record.
        if (item.getMoney() > 0) {
            holder.amountView.setText("+" + amountFormat.format(item.getMoney()));
            holder.amountView.setTextColor(context.getResources().getColor(R.color.color_role2));
        } else {
            holder.amountView.setText(amountFormat.format(item.getMoney()));
            holder.amountView.setTextColor(context.getResources().getColor(R.color.zy_text));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CurrencyViewHolder extends RecyclerView.ViewHolder {

        private TextView typeView;
        private TextView dateView;
        private TextView amountView;

        public CurrencyViewHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            amountView = (TextView) itemView.findViewById(R.id.tv_amount);
        }

    }
}
