/*
 * Shows a list of date orders, one row per order, each with the applying and target users' avatars
 * and nicknames, the matchmaker's nickname and a status label whose colours follow the order
 * status. Rows are recycled through convertView, so getView rebinds every text, colour and
 * listener on each call. Tapping a nickname opens that user's profile. Tapping the row finds the
 * order's chat room among the current user's friend records and opens it as a group chat, showing
 * a toast when the room id is missing or unknown.
 */
package com.quadavia.im.adapter.meet;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.meet.DateOrderBean;
import com.quadavia.im.helper.FriendManager;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.ToastUtils;

import java.util.List;

public class DateAdapter extends BaseAdapter {

    /**
     * Must be an Activity, because getView casts it to get the layout inflater.
     */
    private Context context;
    /**
     * Held by reference and read directly by getCount and getView, so changes to this list appear
     * only when the list view asks for rows again.
     */
    private List<DateOrderBean.ListBean> orders;
    /**
     * Used as the owner key when looking up the chat room in FriendDao.
     */
    private String currentUserId;

    public DateAdapter(Context context, String currentUserId, List<DateOrderBean.ListBean> orders) {
        this.context = context;
        this.currentUserId = currentUserId;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the order bean.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only inflates when there is no recycled row; otherwise the old row is reused and
            // fully rebound below.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_meet_date, null);
        }

        DateOrderBean.ListBean order = orders.get(position);


        // Views are looked up on every bind because no view holder is cached on the row.
        RoundedImageView avatar1 = (RoundedImageView) convertView.findViewById(R.id.avatar1);
        RoundedImageView avatar2 = (RoundedImageView) convertView.findViewById(R.id.avatar2);
        LinearLayout llInfo = (LinearLayout) convertView.findViewById(R.id.ly_info);
        LinearLayout llNickname = (LinearLayout) convertView.findViewById(R.id.ly_nickname);
        TextView nickname1 = (TextView) convertView.findViewById(R.id.tv_nickname1);
        TextView tvTip = (TextView) convertView.findViewById(R.id.tv_tip);
        TextView nickname2 = (TextView) convertView.findViewById(R.id.tv_nickname2);
        TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
        TextView tvMatchmaker = (TextView) convertView.findViewById(R.id.tv_matchmaker);

        // User ids are turned into strings by concatenation so they can serve as the avatar keys.
        ImageLoader2.getInstance().loadAvatar("" + order.getApplyUserId(), order.getApplyUserAvatar(), avatar1);
        ImageLoader2.getInstance().loadAvatar("" + order.getRecipientUserId(), order.getTargetUserAvatar(), avatar2);

        nickname1.setText(order.getApplyUserNickName());
        tvTip.setText(" 约 ");
        nickname2.setText(order.getTargetUserNickName());
        tvMatchmaker.setText("红娘：" + order.getServiceUserNickName());
        // Listeners are replaced on every bind so a recycled row opens the profile of its current
        // order, not the one it showed before.
        nickname1.setOnClickListener(v -> UserInfoActivity.start(context, "" + order.getApplyUserId()));
        nickname2.setOnClickListener(v -> UserInfoActivity.start(context, "" + order.getRecipientUserId()));

        // -9 and 9 both render as an inactive, past date; only 1 renders active. Other values
        // render inactive with no status text.
        switch (order.getOrderStatus()) {
            case -9:
                setOrderStatusColors(llInfo, llNickname, false);
                tvStatus.setText(" （已约过）");
                break;
            case 1:
                setOrderStatusColors(llInfo, llNickname, true);
                tvStatus.setText(" （约见中）");

                break;
            case 9:
                setOrderStatusColors(llInfo, llNickname, false);
                tvStatus.setText(" （已约过）");
                break;
            default:
                setOrderStatusColors(llInfo, llNickname, false);
                tvStatus.setText("");
                break;
        }

        // The row click captures this order's chat room id.
        convertView.setOnClickListener(v -> {
            openGroupChat(order.getChatRoomId());
        });
        return convertView;
    }

    /**
     * With isActive true the info block gets the light pink background and red text; with false it
     * gets grey and the normal text colour. Only direct TextView children of the nickname row are
     * recoloured.
     */
    private void setOrderStatusColors(LinearLayout llInfo, LinearLayout llNickname, boolean isActive) {
        int textColor = isActive ? R.color.zy_red_light : R.color.zy_text;
        int bgColor = isActive ? R.color.zy_pink_light : R.color.Grey_200;
        llInfo.setBackgroundColor(context.getResources().getColor(bgColor));
        for (int i = 0; i < llNickname.getChildCount(); i++) {
            View view = llNickname.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(context.getResources().getColor(textColor));
            }
        }
    }

    private void openGroupChat(final int groupId) {
        // The throttle is checked first, so a rapid second tap returns before any toast or
        // database lookup.
        if (ClickThrottle.isDuplicateCall()) {
            return;
        }
        // A zero or negative id means no room, so the toast is shown without querying the
        // database.
        if (groupId <= 0) {
            ToastUtils.show(context, "群组未创建或已关闭");
            return;
        }
        // The room is stored as a friend record whose id is the group id as a string, for example
        // 42 becomes "42".
        Friend friend = FriendDao.getInstance().findFriend(currentUserId, String.valueOf(groupId));
        if (friend == null) {
            ToastUtils.show(context, "群组未创建或已关闭");
            return;
        }
        FriendManager.getInstance().openGroupChat(friend.getUserId(), friend.getNickName());
    }
}
