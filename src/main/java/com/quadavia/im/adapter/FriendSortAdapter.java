/*
 * Lists friends and group rooms sorted by first letter in a ListView, showing a letter header
 * above the first row of each letter group. Section lookups compare the character code of each
 * entry's first letter, and getView uses them to decide whether a row's header is visible. Each
 * row shows an avatar (a plain image for a person, a HeadView for a room), the remark name or
 * nickname, and an optional badge. Tapping the avatar opens the matching info screen.
 */
package com.quadavia.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.sortlist.SortEntry;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.ui.message.multi.RoomInfoActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.ViewCache;
import com.quadavia.im.view.HeadView;

import java.util.List;

public class FriendSortAdapter extends BaseAdapter implements SectionIndexer {

    private List<SortEntry<Friend>> friends;
    private Context context;

    public FriendSortAdapter(Context context, List<SortEntry<Friend>> friends) {
        this.context = context;
        this.friends = friends;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the sorted entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        // No section array is given; sections are handled only as character codes through the two
        // methods below.
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Scans from the top for the first entry whose upper-cased first letter has the code
        // sectionIndex, and returns -1 when none matches.
        for (int i = 0; i < getCount(); i++) {
            if (friends.get(i).getFirstLetter().toUpperCase().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    // The section of a row is the character code of its first letter
    @Override
    public int getSectionForPosition(int position) {
        return friends.get(position).getFirstLetter().charAt(0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_sort_friend, parent, false);
        }
        TextView tvCatTitle = (TextView) ViewCache.findViewCached(convertView, R.id.catagory_title);
        ImageView avatarImg = (ImageView) ViewCache.findViewCached(convertView, R.id.avatar_img);
        HeadView avatarImgS = (HeadView) ViewCache.findViewCached(convertView, R.id.avatar_imgS);
        TextView tvNickName = (TextView) ViewCache.findViewCached(convertView, R.id.nick_name_tv);
        ImageView ivAuth = (ImageView) ViewCache.findViewCached(convertView, R.id.iv_auth);
        int section = getSectionForPosition(position);
        // The header shows only on the first row of its letter group; e.g. for letters A, A, B,
        // row 1 has section 65 but the scan finds row 0 first, so row 1 hides its header.
        if (position == getPositionForSection(section)) {
            tvCatTitle.setVisibility(View.VISIBLE);
            tvCatTitle.setText(friends.get(position).getFirstLetter());
        } else {
            tvCatTitle.setVisibility(View.GONE);
        }
        final Friend friend = friends.get(position).getBean();
        // A roomFlag of 0 marks a person and uses the plain avatar view; any other value uses the
        // HeadView. The unused view is set to GONE, so only one of them takes clicks.
        if (friend.getRoomFlag() == 0) {
            avatarImg.setVisibility(View.VISIBLE);
            avatarImgS.setVisibility(View.GONE);
            ImageLoader2.getInstance().displayAvatar(friend, avatarImg);
        } else {
            avatarImg.setVisibility(View.GONE);
            avatarImgS.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().displayAvatar(friend, avatarImgS);
        }
        // The remark name is shown when it is non-empty; otherwise the nickname is shown.
        String tvName = TextUtils.isEmpty(friend.getRemarkName()) ? friend.getNickName() : friend.getRemarkName();
        tvNickName.setText(tvName);
        // The staff check comes first, so a staff member who also passed ID card audit still gets
        // the staff badge.
        if (Friend.isZYStaff(friend.getUserId())) {
            ivAuth.setVisibility(View.VISIBLE);
            ivAuth.setImageResource(R.drawable.ic_tag_staff);
        } else if (friend.isIdcardAudit()) {
            ivAuth.setVisibility(View.VISIBLE);
            ivAuth.setImageResource(R.drawable.ic_meet_auth);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the row layout.
            ivAuth.setVisibility(View.INVISIBLE);
        }
        avatarImg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Repeated quick taps are dropped before any screen is started.
                if (ClickThrottle.isDuplicateCall()) {
                    return;
                }
                if (friend.getRoomFlag() == 0) {
                    // A person entry whose getIsDevice is 1 opens nothing.
                    if (friend.getIsDevice() != 1){
                        UserInfoActivity.start(context,friend.getUserId());
                    }
                } else {
                    Intent intent = new Intent(context, RoomInfoActivity.class);
                    intent.putExtra("userId", friend.getUserId());
                    context.startActivity(intent);
                }
            }
        });

        // The room avatar opens room info directly, without the duplicate-tap check.
        avatarImgS.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(context, RoomInfoActivity.class);
                intent.putExtra("userId", friend.getUserId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * No sorting happens here; headers assume entries with the same letter sit next to each other.
     */
    public void updateData(List<SortEntry<Friend>> friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }
}
