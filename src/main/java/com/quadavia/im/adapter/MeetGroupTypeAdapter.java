/*
 * Lists group categories from one dictionary list as radio buttons; at most one can be chosen, and
 * the choice can be empty. selectedPosition holds the choice, or NO_SELECTION when nothing is
 * chosen. Clicks change it and notify the optional listener, which can then read the chosen id
 * through getSelectedId.
 */
package com.quadavia.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.quadavia.im.R;
import com.quadavia.im.bean.me.DictItem;
import com.quadavia.im.data.dict.DictManager;

import java.util.List;

public class MeetGroupTypeAdapter extends RecyclerView.Adapter<MeetGroupTypeAdapter.TypeViewHolder> {

    private Context context;
    private List<DictItem> types;

    public static final int NO_SELECTION = -1;
    private int selectedPosition = NO_SELECTION;
    private OnTypeSelectedListener listener;

    public interface OnTypeSelectedListener {
        void onSelected();
    }

    public MeetGroupTypeAdapter(Context context) {
        this.context = context;
        // The type list is read once, at construction.
        this.types = DictManager.getInstance().getDictList("203");
    }

    public void setListener(OnTypeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the choice and redraws so every button shows unchecked.
     */
    public void clearSelection(){
        this.selectedPosition = NO_SELECTION;
        notifyDataSetChanged();
    }

    /**
     * Returns the chosen item's integer id, or NO_SELECTION (-1) when nothing is chosen.
     */
    public int getSelectedId() {
        if (selectedPosition == NO_SELECTION) {
            return NO_SELECTION;
        }
        return types.get(selectedPosition).getIdInt();
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, int position) {

        holder.radioButton.setText(types.get(position).getText());
        // The checked state is set on every bind, so recycled rows match selectedPosition.
        holder.radioButton.setChecked(position == selectedPosition);
        // Clicking the selected type again clears the selection
        holder.radioButton.setOnClickListener(view -> {
            if (selectedPosition != position) {
                selectedPosition = position;
                // Rebinding all rows unchecks the button that was chosen before.
                notifyDataSetChanged();
            } else {
                selectedPosition = NO_SELECTION;
                // A RadioButton stays checked when clicked again, so it is unchecked here by hand;
                // only this row was checked, so no full redraw is needed.
                holder.radioButton.setChecked(false);
            }
            // The listener fires for both choosing and clearing, and gets no arguments.
            if (listener != null) {
                listener.onSelected();
            }
        });
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meet_group_type, parent, false);
        return new TypeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public class TypeViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;

        public TypeViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.rdo);
        }
    }
}
