/*
 * Fills a four-column grid of group rooms. Each cell shows the poster, the room name, and the
 * category text with the member count, and opens the room's info screen on tap. The cell width is
 * worked out once from the screen width in the constructor.
 */
package com.quadavia.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quadavia.im.R;
import com.quadavia.im.bean.message.MucRoom;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.data.dict.DictManager;
import com.quadavia.im.ui.meet.SimpleGroupInfoActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.ScreenUtils;

import java.util.List;

public class MeetGroupAdapter extends BaseAdapter {

    private Context context;
    private List<MucRoom> rooms;
    /**
     * Width left for one cell after the grid's outer padding and each cell's left and right
     * padding.
     */
    private int itemWidth;
    private int spanCount = 4;

    public MeetGroupAdapter(Context context, List<MucRoom> rooms) {
        this.context = context;
        this.rooms = rooms;
        int width = ScreenUtils.getScreenWidth(context);
        int padding_left = context.getResources().getDimensionPixelOffset(R.dimen.grid_list_padding_left);
        int padding_item_left = context.getResources().getDimensionPixelOffset(R.dimen.grid_item_padding_left);
        // E.g. a 1080 px screen with 30 px outer padding and 10 px item padding gives (1080 - 60 -
        // 80) / 4 = 235.
        itemWidth = (width - padding_left * 2 - padding_item_left * 2 * spanCount) / spanCount;
    }

    @Override
    public int getCount() {
        return rooms.size();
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
        if (null == convertView) {
            // The cast requires the context to be an Activity; inflating with a null parent means
            // the layout root's own layout params are not applied.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_meet_group, null);
        }

        ImageView ivAvatar = (RoundedImageView) convertView.findViewById(R.id.iv_avatar);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tvType = (TextView) convertView.findViewById(R.id.tv_type);

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ivAvatar.getLayoutParams();
        // The computed width is written into the avatar's layout weight on every bind.
        param.weight = itemWidth;
        ivAvatar.setLayoutParams(param);

        final MucRoom room = rooms.get(position);
        ImageLoader2.getInstance().displayImage(room.getPoster(), ivAvatar);
        tvName.setText(room.getName());
        // The category code is turned into display text through DictManager, followed by the
        // member count.
        tvType.setText(DictManager.getInstance().getText(room.getCategory()) + " " + room.getUserSize() + "人");
        convertView.setOnClickListener(view -> {
            // Taps that ClickThrottle marks as repeats are dropped, so the screen is not opened
            // twice.
            if (ClickThrottle.isDuplicateCall()) {
                return;
            }
            Intent intent = new Intent(context, SimpleGroupInfoActivity.class);
            intent.putExtra("roomId", room.getId());
            context.startActivity(intent);
        });
        return convertView;
    }
}
