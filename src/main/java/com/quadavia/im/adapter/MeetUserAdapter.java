/*
 * Fills a two-column grid with user cards from a list of UserListBean. The card width is worked
 * out once, at construction, from the screen width and a margin dimension. getView reuses a
 * recycled view when one is given, sizes the card and a square avatar to that width, and binds the
 * avatar, nickname, gender icon, badge, pinned style and a one-line summary. A tap on the card
 * opens that user's UserInfoActivity.
 */
package com.quadavia.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.meet.UserListBean;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.ScreenUtils;

import java.util.List;

public class MeetUserAdapter extends BaseAdapter {

    private List<UserListBean> users;
    private Context context;

    private int sortMode;

    private int itemWidth; // item的长度

    /**
     * Positions 0 and 1 form the top row of the two-column grid and get a larger top margin in
     * getView.
     */
    public static final int INDEX_FIRST = 0;
    public static final int INDEX_SECOND = 1;

    public MeetUserAdapter(Context context, List<UserListBean> users) {
        this.context = context;
        this.users = users;
        this.sortMode = 0;
        computeItemWidth();
    }

    public MeetUserAdapter(Context context, List<UserListBean> users, int sortMode) {
        this.context = context;
        this.users = users;
        this.sortMode = sortMode;
        computeItemWidth();
    }

    /**
     * Takes six margins off the screen width and splits the rest between two columns; for example,
     * a 1080 px screen with a 10 px margin gives (1080 - 60) / 2 = 510 px per card.
     */
    private void computeItemWidth() {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int p = context.getResources().getDimensionPixelOffset(R.dimen.meet_photo_item_margin);
        itemWidth = (screenWidth - p * 2 * 3) / 2;
    }

    /**
     * Below 1000 the distance is shown in metres; below 50000, integer division drops the
     * remainder, so 1999 gives "1km" and 49999 gives "49km"; 50000 and above gives a fixed "more
     * than 50km" text.
     */
    private String formatDistance(int distance) {
        String meter = "m";
        String kiloMeter = "km";
        if (distance < 1000) {
            return distance + meter;
        }
        if (distance < 50 * 1000) {
            return distance / 1000 + kiloMeter;
        }
        return "大于50km";
    }

    @Override
    public int getCount() {
        return users.size();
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

        // Inflates only when there is no recycled view; the context must be an Activity, or the
        // cast throws ClassCastException.
        if (null == convertView) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_meet_user_grid2, null);
        }

        // With no view holder, the children are looked up again on each call, and every branch
        // below sets both its visible and its hidden state, because a recycled view still shows
        // the previous user's values.
        RelativeLayout rl = convertView.findViewById(R.id.rl);
        TextView tvTipsStick = convertView.findViewById(R.id.tv_tips_stick);
        RoundedImageView ivAvatar = convertView.findViewById(R.id.iv_avatar);
        LinearLayout lyUserInfo = convertView.findViewById(R.id.ly_userInfo);
        TextView tvInfo = convertView.findViewById(R.id.tv_info);

        // The cast requires the card's parent in item_meet_user_grid2 to be a FrameLayout.
        FrameLayout.LayoutParams rlParams = (FrameLayout.LayoutParams) rl.getLayoutParams();
        rlParams.width = itemWidth;
        rl.setLayoutParams(rlParams);

        int p = context.getResources().getDimensionPixelOffset(R.dimen.meet_photo_item_margin);
        // The top row gets twice the top margin, so the first cards are not flush against the top
        // of the grid.
        if (position == INDEX_FIRST || position == INDEX_SECOND) {
            rlParams.setMargins(p, p * 2, p, p);
        } else {
            rlParams.setMargins(p, p, p, p);
        }

        RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) ivAvatar.getLayoutParams();
        avatarParams.width = itemWidth;
        avatarParams.height = itemWidth;
        ivAvatar.setLayoutParams(avatarParams);

        final UserListBean userListBean = users.get(position);
        ImageLoader2.getInstance().displayAvatar(userListBean.getUserId(), userListBean.getAvatarUrl(), ivAvatar);

        TextView tvNickName = lyUserInfo.findViewById(R.id.tv_nickname);
        ImageView ivGender = lyUserInfo.findViewById(R.id.iv_gender);
        ImageView ivAuth = lyUserInfo.findViewById(R.id.iv_auth);

        tvNickName.setTextSize(16);
        tvNickName.setMaxEms(5);
        tvNickName.setText(userListBean.getNickname());
        // Only sex 1 gets the first icon; any other value, including an unset one, gets the
        // second.
        if (userListBean.getSex() == 1) {
            ivGender.setImageResource(R.drawable.ic_meet_user_info_mr);
        } else {
            ivGender.setImageResource(R.drawable.ic_meet_user_info_ms);
        }

        // The staff check comes before ID verification, so a staff member who is also verified
        // shows only the staff badge.
        if (Friend.isZYStaff(userListBean.getUserId())) {
            ivAuth.setVisibility(View.VISIBLE);
            ivAuth.setImageResource(R.drawable.ic_tag_staff);
        } else if (userListBean.isIdcardAudit()) {
            ivAuth.setVisibility(View.VISIBLE);
            ivAuth.setImageResource(R.drawable.ic_meet_auth);
        } else {
            ivAuth.setVisibility(View.GONE);
        }

        // Pinned users get the highlighted background and tip; INVISIBLE rather than GONE keeps
        // the tip's space, so card heights stay the same.
        if (userListBean.isStick()) {
            rl.setBackground(context.getResources().getDrawable(R.drawable.bg_user_list_stick));
            tvTipsStick.setVisibility(View.VISIBLE);
        } else {
            rl.setBackground(context.getResources().getDrawable(R.drawable.bg_user_list));
            tvTipsStick.setVisibility(View.INVISIBLE);
        }

        String singleStr = userListBean.isSingle() ? "单身" : "非单身";

        // Builds the summary from age plus the years suffix, single or not single, then the
        // height, education and profession strings from User's helpers, joined by full-width
        // commas.
        tvInfo.setText(userListBean.getAge() + "岁，" + singleStr + "，" +
                User.getHeightStr(userListBean.getHeight()) + "，" +
                User.getEduStr(userListBean.getEducationBackground()) + "，" +
                User.getEduStr(userListBean.getProfession()));

        // The listener is replaced on each bind and captures this position's bean, so a recycled
        // card opens the right user; ClickThrottle drops repeated taps.
        rl.setOnClickListener(v -> {
            if (ClickThrottle.isDuplicateCall()) {
                return;
            }
            UserInfoActivity.start(context, userListBean.getUserId());
        });
        return convertView;
    }
}
