/*
 * Lists the pickable friends with a check box on each, and keeps the checked ones by userId rather
 * than by row, so a check follows a friend wherever it sits in the list. loadFriends builds the
 * list from FriendDao. toggle changes the checked set and redraws. getView paints each box from
 * that set, and getCheckedFriends reads the set back against the list. The list is the caller's
 * and is held by reference, and a checked id stays in the set until it is toggled off, even if the
 * list changes.
 */
package com.quadavia.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.util.ViewCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Friends with a check box each, for the contact pickers (SelectContactsActivity,
 * ContactPickerPopup). A tap toggles a row through toggle(position). In single-choice mode
 * checking a row unchecks the others.
 */
public class ContactSelectAdapter extends BaseAdapter {

    private Context context;
    private List<Friend> friends;
    private boolean singleChoice;
    /**
     * userIds of the checked rows.
     */
    private Set<String> checkedIds = new HashSet<>();

    public ContactSelectAdapter(Context context, List<Friend> friends, boolean singleChoice) {
        this.context = context;
        this.friends = friends;
        this.singleChoice = singleChoice;
    }

    /**
     * The owner's friends that can be picked: users with status 2, without rooms, the owner's own
     * devices, the service accounts and the owner.
     */
    public static List<Friend> loadFriends(String ownerId) {
        List<Friend> result = new ArrayList<>();
        for (Friend friend : FriendDao.getInstance().getFriends(ownerId)) {
            // Keeps only entries whose roomFlag is 0, whose isDevice is not 1, for which
            // Friend.isZYPublicId is false, and that are not the owner; no other field is checked.
            if (friend.getRoomFlag() == 0 && friend.getIsDevice() != 1
                    && !Friend.isZYPublicId(friend.getUserId())
                    && !friend.getUserId().equals(ownerId)) {
                result.add(friend);
            }
        }
        return result;
    }

    public void toggle(int position) {
        String userId = friends.get(position).getUserId();
        // A second tap on a checked row unchecks it, so single-choice mode can end with nothing
        // checked.
        if (checkedIds.contains(userId)) {
            checkedIds.remove(userId);
        } else {
            if (singleChoice) {
                // Clearing before the add leaves a single id; for example, with {a} checked, a tap
                // on b gives {b}.
                checkedIds.clear();
            }
            checkedIds.add(userId);
        }
        notifyDataSetChanged();
    }

    /**
     * The checked friends, in list order.
     */
    public List<Friend> getCheckedFriends() {
        List<Friend> result = new ArrayList<>();
        // Walks the list rather than the set, so the result follows the list's order, not the
        // order of the taps, and checked ids no longer in the list are skipped.
        for (Friend friend : friends) {
            if (checkedIds.contains(friend.getUserId())) {
                result.add(friend);
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_contact, parent, false);
        }
        ImageView avatarImg = ViewCache.findViewCached(convertView, R.id.iv_avatar);
        TextView nameText = ViewCache.findViewCached(convertView, R.id.tv_name);
        CheckBox checkBox = ViewCache.findViewCached(convertView, R.id.cb_select);

        Friend friend = friends.get(position);
        ImageLoader2.getInstance().displayAvatar(friend, avatarImg);
        nameText.setText(friend.getShowName());
        // Set on every bind because a recycled row still carries the box state of the friend it
        // showed before.
        checkBox.setChecked(checkedIds.contains(friend.getUserId()));
        return convertView;
    }
}
