/*
 * Binds one list row per activity for the organizer's list, showing the cover, title, a date range
 * with city, how many people the current user invited, and a red dot for new invitees. Tapping a
 * row opens the shared detail screen with the activity id. The tap also adds that id to an
 * in-memory list of read ids, which keeps the dot hidden on later binds for as long as this
 * adapter instance lives. Rows are recycled, so every bind sets the visibility of each optional
 * view again.
 */
package com.quadavia.im.adapter.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.meet.activities.Activities;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.activities.ActivitiesSharedDetailActivity;
import com.quadavia.im.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesManageAdapter2 extends BaseAdapter {
    private Context context;
    private List<Activities.ListBean> beans;
    /**
     * Ids of activities the user has tapped since this adapter was built; the list is not
     * persisted, so each new adapter starts empty.
     */
    private List<Integer> readIds;

    public ActivitiesManageAdapter2(Context context, List<Activities.ListBean> beans) {
        this.context = context;
        this.beans = beans;
        readIds = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the bean, so callers that need the bean must
        // index the list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView = view;
        if (view == null) {
            // The context must be an Activity, because its layout inflater is used; a recycled
            // view skips inflation and is fully rebound below.
            itemView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_activities_manage, null);
        }
        Activities.ListBean bean = beans.get(i);
        ImageView coverImg = itemView.findViewById(R.id.iv_cover);
        TextView nameText = itemView.findViewById(R.id.tv_name);
        TextView dateText = itemView.findViewById(R.id.tv_date);
        TextView appliedCountText = itemView.findViewById(R.id.tv_applied_count);
        TextView signedInCountText = itemView.findViewById(R.id.tv_signed_in_count);
        ImageView dotInvite = itemView.findViewById(R.id.iv_dot_apply);

        ImageLoader2.getInstance().displayImage(bean.getBody().getPoster(), coverImg);
        nameText.setText(bean.getBody().getTitle());
        String startDate = DateFormatUtil.formatDate(bean.getPartyBegin(), "yyyy年MM月dd日");
        String startTime = DateFormatUtil.formatDate(bean.getPartyBegin(), "HH:mm");
        String endDate = DateFormatUtil.formatDate(bean.getPartyEnd(), "yyyy年MM月dd日");
        String endTime = DateFormatUtil.formatDate(bean.getPartyEnd(), "HH:mm");
        // When both ends fall on the same calendar day, the date is printed once, e.g. a party
        // from 10:00 to 18:00 shows "<date> 10:00-18:00 <city>"; otherwise both dates are written
        // out.
        if (startDate.equals(endDate)) {
            dateText.setText(startDate + " " + startTime + "-" + endTime + " " + bean.getCityName());
        } else {
            dateText.setText(startDate + " " + startTime + "-" + endDate + " " + endTime + " " + bean.getCityName());
        }
        //成功邀请
        appliedCountText.setText("成功邀请：" + bean.getCount().getInvitedByMyself() + "人");
        appliedCountText.setTextSize(16);
        //签到人数
        signedInCountText.setText("");

        // These action views are hidden because this list offers no per-row actions.
        itemView.findViewById(R.id.tv_action_begin).setVisibility(View.GONE);
        itemView.findViewById(R.id.tv_action_apply).setVisibility(View.GONE);
        itemView.findViewById(R.id.tv_check_state).setVisibility(View.GONE);
        itemView.findViewById(R.id.di_action).setVisibility(View.GONE);
        // The dot shows only when the server reports new invitees and the row has not been tapped;
        // INVISIBLE keeps its space, so the row does not shift when it goes away.
        dotInvite.setVisibility(!(readIds.contains(bean.getId()))&& bean.getCount().getNewInviteUserCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        itemView.findViewById(R.id.di_cover).setVisibility(View.VISIBLE);

        //点击详情
        itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ActivitiesSharedDetailActivity.class);
            intent.putExtra("id", bean.getId());
            context.startActivity(intent);
            // The contains check keeps duplicates out of the list when a row is tapped more than
            // once.
            if (!readIds.contains(bean.getId())){
                readIds.add(bean.getId());
            }
            // Hides the dot at once, since the list is not redrawn after a tap.
            if (dotInvite.getVisibility() == View.VISIBLE) {
                dotInvite.setVisibility(View.INVISIBLE);
            }
        });
        return itemView;
    }
}
