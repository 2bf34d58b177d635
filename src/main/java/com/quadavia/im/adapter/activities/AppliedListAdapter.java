/*
 * Shows one row per sign-up order for an activity, with the registration number, the user id with
 * sex and amount paid, the real name, the phone and a check-in mark. Tapping the user id opens
 * that user's profile, and inflation needs an Activity context.
 */
package com.quadavia.im.adapter.activities;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.meet.activities.ActivitiesOrder;
import com.quadavia.im.ui.meet.UserInfoActivity;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 活动报名列表适配器
 */

public class AppliedListAdapter extends BaseAdapter {

    private Context context;

    private List<ActivitiesOrder.ListBean> orders;

    public AppliedListAdapter(Context context, List<ActivitiesOrder.ListBean> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_activities_applied_list, null);
        }

        if (position == 0) {
            // Padding is in pixels; only the first row adds 10 on top, and every row adds 10
            // below.
            convertView.setPadding(0, 10, 0, 10);
        } else {
            convertView.setPadding(0, 0, 0, 10);
        }

        final ActivitiesOrder.ListBean o = orders.get(position);
        TextView tvNickname = (TextView) convertView.findViewById(R.id.nickname);
        TextView tvRealName = (TextView) convertView.findViewById(R.id.real_name);
        TextView tvPhone = (TextView) convertView.findViewById(R.id.phone);
        TextView tvState = (TextView) convertView.findViewById(R.id.state);
        TextView tvNum = (TextView) convertView.findViewById(R.id.tv_num);
        // A zero amount reads as free; otherwise DecimalFormat("0") rounds away the decimals, so
        // 25.6 shows as "26".
        String content = o.getMoney() == 0 ? "免费" : new DecimalFormat("0").format(o.getMoney());
        tvNum.setText(o.getRegNumber());
        int sex = o.getMatchMaking().getSex();
        // Sex 1 gives male and any other value female, so user 1024 with sex 1 and no fee reads
        // "1024(男免费)"; getMatchMaking() must be non-null.
        tvNickname.setText(o.getUserId() + "(" + (sex == 1 ? "男" : "女") + content + ")");
        tvRealName.setText(o.getRealName());
        tvPhone.setText(o.getPhone());
        // An empty string rather than hiding the view keeps a reused row from showing a previous
        // check-in.
        tvState.setText(o.getCheckInStatus() == 1 ? "已签到" : "");


        tvNickname.setOnClickListener(v -> {
            UserInfoActivity.start(context, o.getUserId() + "");
        });


        return convertView;

    }
}
