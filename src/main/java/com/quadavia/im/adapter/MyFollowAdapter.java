/*
 * Shows a user's follow list as ListView rows, each with an avatar, a nickname and an action
 * button, where the mode picks the button's label and which FollowActionListener callback it
 * fires, or hides the button. The constructor computes an item width once from the screen width
 * and padding resources, and getView applies it on every bind. Action clicks and row clicks pass
 * through ClickThrottle. A row click opens UserInfoActivity for that user.
 */
package com.quadavia.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quadavia.im.R;
import com.quadavia.im.bean.contact.MyFollow;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.ScreenUtils;

import java.util.List;

public class MyFollowAdapter extends BaseAdapter {

    private Context context;
    private int itemWidth;
    /**
     * 0 calls onCancelFollow, 1 calls onBlock, 2 calls onRestore and 3 calls onCancelLike; 4 hides
     * the action button.
     */
    private int mode = 0;
    private int columns = 4;

    private FollowActionListener listener;
    private List<MyFollow.ListBean> follows;

    public MyFollowAdapter(Context context, List<MyFollow.ListBean> follows, FollowActionListener listener) {
        this.context = context;
        this.follows = follows;
        this.listener = listener;
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int left = context.getResources()
                .getDimensionPixelOffset(R.dimen.grid_list_padding_left);
        int margin = context.getResources()
                .getDimensionPixelOffset(R.dimen.grid_item_padding_left);
        // Takes the list padding off both sides and each item's padding off both of its sides,
        // then splits the rest by four. For example, a 1080 px screen with 30 px list padding and
        // 10 px item padding gives 940 / 4 = 235.
        itemWidth = (screenWidth - (left * 2) - (margin * 2 * columns))
                / columns;
    }

    @Override
    public int getCount() {
        return follows.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The context must be an Activity because its inflater is used.
            convertView = ((Activity) context).getLayoutInflater()
                    .inflate(R.layout.item_me_my_follow, null);
        }

        final MyFollow.ListBean follow = follows.get(position);

        ImageView avatar = (RoundedImageView) convertView.findViewById(R.id.iv_avatar);
        TextView nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
        TextView action = (TextView) convertView.findViewById(R.id.tv_action);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) avatar.getLayoutParams();
        // Only positions 0 to 3, the first row, get a top margin. Later positions reset it to zero
        // so that a recycled view loses it.
        if (position + 1 <= columns) {
            params.setMargins(0, context.getResources()
                    .getDimensionPixelOffset(R.dimen.activity_horizontal_margin), 0, 0);
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        params.weight = itemWidth;
        avatar.setLayoutParams(params);

        ImageLoader2.getInstance()
                .display(follow.getUserId(), follow.getAvatarUrl(), avatar);
        nickname.setText(follow.getNickname());

        // Any mode outside 0 to 4 matches no case and leaves the action view as it was.
        switch (mode) {
            case 0:
                // Each visible mode sets VISIBLE again because a recycled view may have been
                // hidden by mode 4.
                action.setVisibility(View.VISIBLE);
                action.setText("取消关注");
                // Replaced on every bind, so the callback always receives this row's current
                // position.
                action.setOnClickListener(view -> {
                    if (ClickThrottle.isDuplicateCall()) {
                        return;
                    }
                    listener.onCancelFollow(position);
                });
                break;
            case 1:
                action.setVisibility(View.VISIBLE);
                action.setText("屏蔽");
                action.setOnClickListener(view -> {
                    if (ClickThrottle.isDuplicateCall()) {
                        return;
                    }
                    listener.onBlock(position);
                });
                break;
            case 2:
                action.setVisibility(View.VISIBLE);
                action.setText("恢复");
                action.setOnClickListener(view -> {
                    if (ClickThrottle.isDuplicateCall()) {
                        return;
                    }
                    listener.onRestore(position);
                });
                break;
            case 3:
                action.setVisibility(View.VISIBLE);
                action.setText("取消点赞");
                action.setOnClickListener(view -> {
                    if (ClickThrottle.isDuplicateCall()) {
                        return;
                    }
                    listener.onCancelLike(position);
                });
                break;
            case 4:
                action.setVisibility(View.GONE);
                break;
        }

        // The user is read from the list at click time, using the position captured at bind.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isDuplicateCall()) {
                    return;
                }
                UserInfoActivity.start(context, follows.get(position).getUserId());
            }
        });

        return convertView;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Rows already on screen show the new mode only after the list redraws them.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public interface FollowActionListener {
        void onCancelLike(int position);

        void onBlock(int position);

        void onCancelFollow(int position);

        void onRestore(int position);
    }
}
