/*
 * Lists matchmakers in a RecyclerView for a single-choice pick. Each row shows an avatar that
 * opens the profile, a nickname and the number of couples being served. selectedPosition starts at
 * 0, so the first matchmaker is preselected. Tapping another row moves the selection and redraws
 * the list so only that row shows the checked icon, and getSelectedUserId reads the current
 * choice.
 */
package com.quadavia.im.adapter.meet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quadavia.im.R;
import com.quadavia.im.bean.meet.MatchmakerBean;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.meet.UserInfoActivity;

import java.util.List;

public class MatchmakerAdapter extends RecyclerView.Adapter<MatchmakerAdapter.MatchmakerViewHolder> {

    private List<MatchmakerBean> matchmakers;
    private Context context;
    /**
     * Index into matchmakers and the only selection state. It is not reset when the list changes,
     * so it must stay below the list size.
     */
    private int selectedPosition = 0;

    public MatchmakerAdapter(Context context, List<MatchmakerBean> matchmakers) {
        this.context = context;
        this.matchmakers = matchmakers;
    }

    @Override
    public MatchmakerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_meet_date_choose_matchmaker, parent, false);
        return new MatchmakerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MatchmakerViewHolder holder, int position) {
        MatchmakerBean matchmaker = matchmakers.get(position);
        ImageLoader2.getInstance().loadAvatar(matchmaker.getEmpUserId(), matchmaker.getAvatarUrl(), holder.avatar);
        holder.avatar.setOnClickListener(view -> {
            UserInfoActivity.start(context, matchmaker.getEmpUserId());
        });
        // The count is the sum of new and normal dates, or 0 when the map is null. For example, 2
        // new plus 3 normal shows 5. When the map is present, both entries are read without null
        // checks.
        int dateCount = matchmaker.getDateCountsMap() == null ? 0 : matchmaker.getDateCountsMap().getStatus_new().getCount() +
                matchmaker.getDateCountsMap().getStatus_normal().getCount();
        holder.nicknameView.setText(matchmaker.getEmpNickName());
        holder.serviceStateView.setText("正在服务" + dateCount + "对");
        if (selectedPosition == position) {
            holder.checkIcon.setImageResource(R.drawable.img_chk_checked_simple);
        } else {
            holder.checkIcon.setImageResource(R.drawable.img_chk_normal_simple);
        }
        holder.itemView.setOnClickListener(view -> {
            // Tapping the already selected row does nothing, which avoids a needless full redraw.
            if (selectedPosition == position) return;
            selectedPosition = position;
            // A full refresh is used so the previously checked row also rebinds to the unchecked
            // icon.
            notifyDataSetChanged();
        });
    }

    /**
     * Reads the entry at selectedPosition, so it expects the list to hold at least one matchmaker.
     */
    public String getSelectedUserId() {
        return String.valueOf(matchmakers.get(selectedPosition).getEmpUserId());
    }

    @Override
    public int getItemCount() {
        return matchmakers.size();
    }

    /**
     * Caches the row's views once per inflation, so onBindViewHolder only sets their content.
     */
    public class MatchmakerViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView avatar;
        private TextView nicknameView;
        private TextView serviceStateView;
        private ImageView checkIcon;

        public MatchmakerViewHolder(View itemView) {
            super(itemView);
            avatar = (RoundedImageView) itemView.findViewById(R.id.avatar);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            serviceStateView = (TextView) itemView.findViewById(R.id.tv_service_state);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_check);
        }
    }
}
