/*
 * Shows a user's follow list as ListView rows, each with an avatar, a nickname and one action
 * button whose label and handler depend on the current mode. The constructor computes an item
 * width once from the screen width and padding resources, and getView applies it on every bind.
 * Action clicks pass through ClickThrottle and then either call LikeActionListener with the row
 * position or open VideoMatchmakerActivity directly. A click anywhere else on the row opens
 * UserInfoActivity for that user.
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
import com.quadavia.im.ui.date.VideoMatchmakerActivity;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.ScreenUtils;

import java.util.List;

public class LikeListAdapter extends BaseAdapter {

    private Context context;
    private int itemWidth;
    /**
     * Selects the action button: 0 calls onCancelLike, 1 calls onLike and 2 opens the video
     * matchmaker screen with the user's details.
     */
    private int mode = 0;
    /**
     * Sets both how the width is split and how many leading positions count as the first row.
     */
    private int columns = 4;
    private LikeActionListener listener;
    private List<MyFollow.ListBean> follows;

    public LikeListAdapter(Context context, List<MyFollow.ListBean> follows, LikeActionListener listener) {
        this.context = context;
        this.follows = follows;
        this.listener = listener;
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int left = context.getResources()
                .getDimensionPixelOffset(R.dimen.grid_list_padding_left);
        int margin = context.getResources()
                .getDimensionPixelOffset(R.dimen.grid_item_padding_left);
        // Takes the list padding off both sides and each item's padding off both of its sides,
        // then splits the rest evenly. For example, a 1080 px screen with 30 px list padding and
        // 10 px item padding gives (1080 - 60 - 80) / 4 = 235.
        itemWidth = (screenWidth - (left * 2) - (margin * 2 * columns))
                / columns;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Only rows bound after this call use the new mode, so visible rows change only when the list
     * redraws them.
     */
    public void setMode(int mode) {
        this.mode = mode;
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

        // The context must be an Activity because its inflater is used. Inflating with a null root
        // drops the layout root's own layout parameters.
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater()
                    .inflate(R.layout.item_me_my_follow, null);
        }

        final MyFollow.ListBean follow = follows.get(position);

        ImageView avatar = (RoundedImageView) convertView.findViewById(R.id.iv_avatar);
        TextView nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
        TextView action = (TextView) convertView.findViewById(R.id.tv_action);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) avatar.getLayoutParams();
        // Positions 0 to 3 form the first row and get a top margin: position 3 gives 4 <= 4 and
        // qualifies, position 4 does not. Resetting the margin to zero for later positions also
        // clears it on a recycled view.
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

        action.setBackgroundColor(context.getResources()
                .getColor(R.color.zy_theme_pink));
        // Any mode outside 0 to 2 matches no case and leaves the action view as it was.
        switch (mode) {
            case 0:
                action.setText("取消喜欢");
                // The listener is replaced on every bind, so a recycled view acts on its current
                // position and not its old one. Clicks that ClickThrottle reports as duplicates
                // are dropped.
                action.setOnClickListener(view -> {
                    if (ClickThrottle.isDuplicateCall()) {
                        return;
                    }
                    listener.onCancelLike(position);
                });
                break;
            case 1:
                action.setText("我也喜欢");
                action.setOnClickListener(view -> {
                    if (ClickThrottle.isDuplicateCall()) {
                        return;
                    }
                    listener.onLike(position);
                });
                break;
            case 2:
                action.setText("去约会");
                action.setOnClickListener(view -> {
                    if (ClickThrottle.isDuplicateCall()) {
                        return;
                    }
                    VideoMatchmakerActivity.startWithDetails(context,
                            follow.getUserId(), follow.getNickname(), follow.getAvatarUrl(),
                            follow.isIdcardAudit());
                });
                break;
        }

        convertView.setOnClickListener(view -> {
            if (ClickThrottle.isDuplicateCall()) {
                return;
            }
            // The user is looked up in the list when the click happens, using the position
            // captured at bind time.
            UserInfoActivity.start(context, follows.get(position).getUserId());
        });

        return convertView;
    }

    public interface LikeActionListener {
        void onCancelLike(int position);

        void onLike(int position);
    }
}
