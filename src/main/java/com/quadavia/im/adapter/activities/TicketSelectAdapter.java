/*
 * Shows an activity's ticket types in a RecyclerView and lets the user pick one buyable ticket.
 * The selection is kept as a single ticket id, and each bind compares a ticket against it to
 * choose the checked or normal background, while buyability picks the text colors. setListener
 * both registers the callback and preselects the first buyable ticket, reporting it at once. Later
 * taps move the selection and report it again.
 */
package com.quadavia.im.adapter.activities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.meet.activities.Activities;

import java.text.DecimalFormat;
import java.util.List;

public class TicketSelectAdapter extends RecyclerView.Adapter<TicketSelectAdapter.TicketViewHolder> {
    private Context context;
    /**
     * Id of the chosen ticket, starting at 0 until setListener or a tap sets it; rows match by
     * ticket id, not by position.
     */
    private int selectedTicketId = 0;
    //票种相关
    private List<Activities.ListBean.TicketsBean> tickets;
    private OnTicketSelectListener listener;
    private DecimalFormat priceFormat;

    public TicketSelectAdapter(Context context, List<Activities.ListBean.TicketsBean> tickets) {
        this.context = context;
        this.tickets = tickets;
        priceFormat = new DecimalFormat("0.00");
    }

    /**
     * The listener must be non-null whenever some ticket is buyable, because it is called directly
     * here. If no ticket can be bought, nothing is selected and the listener is not called. The
     * callback runs before the list redraws.
     */
    public void setListener(OnTicketSelectListener listener) {
        this.listener = listener;
        for (int i = 0; i < tickets.size(); i++) {
            if (tickets.get(i).isCanBuy()) {
                selectedTicketId = tickets.get(i).getTicketId();
                this.listener.onTicketSelected(tickets.get(i));
                // Redraws every row so the chosen ticket gets the checked background.
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activities_ticket, parent, false);
        return new TicketViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        Activities.ListBean.TicketsBean bean = tickets.get(position);
        holder.nameText.setText(bean.getTitle());
        holder.priceText.setText("¥" + priceFormat.format(bean.getPrice()) + "元");
        holder.limitText.setText(bean.getLimitations());
        if (selectedTicketId != bean.getTicketId()) {
            holder.ticketLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_activities_input_normal));
        } else {
            holder.ticketLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_activities_input_checked));
        }
        if (bean.isCanBuy() == true) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.zy_text));
            holder.priceText.setTextColor(context.getResources().getColor(R.color.zy_orange));
        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.zy_text_sec));
            holder.priceText.setTextColor(context.getResources().getColor(R.color.zy_text_sec));
        }
        holder.itemView.setOnClickListener(v -> {
            // Unbuyable tickets ignore taps, and tapping the current choice neither reports again
            // nor redraws.
            if (!bean.isCanBuy()) return; //禁用不可选
            if (selectedTicketId == bean.getTicketId()) return; //重复点击
            selectedTicketId = bean.getTicketId();
            // Unlike setListener, a tap checks for a missing listener, so selection still works
            // before one is set.
            if (listener != null) listener.onTicketSelected(bean);
            // The whole list is refreshed because the old and new selections can sit anywhere in
            // it.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    public class TicketViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ticketLayout;
        private TextView nameText;
        private TextView priceText;
        private TextView limitText;

        public TicketViewHolder(View itemView) {
            super(itemView);
            ticketLayout = itemView.findViewById(R.id.ly_ticket);
            nameText = itemView.findViewById(R.id.tv_ticket_name);
            priceText = itemView.findViewById(R.id.tv_ticket_value);
            limitText = itemView.findViewById(R.id.tv_ticket_require);
        }
    }

    /**
     * Receives the chosen ticket bean each time the selection changes, including the automatic
     * preselection done in setListener.
     */
    public interface OnTicketSelectListener {
        void onTicketSelected(Activities.ListBean.TicketsBean ticket);
    }
}
