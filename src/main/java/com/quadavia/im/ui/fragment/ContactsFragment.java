package com.quadavia.im.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadavia.im.R;
import com.quadavia.im.adapter.FriendSortAdapter;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.broadcast.FriendBroadcast;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.sortlist.SortEntry;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.base.EasyFragment;
import com.quadavia.im.ui.contacts.BlackActivity;
import com.quadavia.im.ui.contacts.MyFollowActivity;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.ui.message.multi.RoomInfoActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通讯录
 * <p>
 * Rows at the top open my follows, my likes and my blacklist.
 * The logged-in user's friends (FriendDao rows with status 2), filed by the first letter of their
 * shown name: "A" to "Z" for a Latin first letter, "#" for anything else (no pinyin here), "#"
 * last. The list is read again whenever the tab comes to the front or the screen resumes, and when
 * the friends change (FriendBroadcast's ACTION_FRIEND_UPDATE).
 */
public class ContactsFragment extends EasyFragment {
    private static final String OTHER_LETTER = "#";

    private ListView listView;
    private FriendSortAdapter adapter;
    private List<SortEntry<Friend>> friends = new ArrayList<>();

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFriends();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean createView) {
        if (!createView) {
            return;
        }
        listView = (ListView) findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        adapter = new FriendSortAdapter(getActivity(), friends);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFriend(friends.get(position).getBean());
            }
        });
        findViewById(R.id.tv_my_follow).setOnClickListener(this);
        findViewById(R.id.tv_my_thumbs).setOnClickListener(this);
        findViewById(R.id.tv_black_list).setOnClickListener(this);
        getActivity().registerReceiver(updateReceiver, new IntentFilter(FriendBroadcast.ACTION_FRIEND_UPDATE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
    }

    /** My follows and followers, my likes and who liked me (MyFollowActivity), my blacklist. */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_black_list) {
            startActivity(new Intent(getActivity(), BlackActivity.class));
        } else {
            startActivity(new Intent(getActivity(), MyFollowActivity.class)
                    .putExtra("isFollow", v.getId() == R.id.tv_my_follow));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            loadFriends();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadFriends();
        }
    }

    /**
     * A tap on a row opens what a tap on its avatar opens: the user's profile (none for the
     * user's own devices) or the room's info.
     */
    private void openFriend(Friend friend) {
        if (friend.getRoomFlag() == 0) {
            if (friend.getIsDevice() != 1) {
                UserInfoActivity.start(getActivity(), friend.getUserId());
            }
        } else {
            Intent intent = new Intent(getActivity(), RoomInfoActivity.class);
            intent.putExtra("userId", friend.getUserId());
            startActivity(intent);
        }
    }

    private void loadFriends() {
        // The views are made in onActivityCreated; a tab shown before then loads on resume.
        if (adapter == null) {
            return;
        }
        User self = AppContext.getSelf();
        List<SortEntry<Friend>> entries = new ArrayList<>();
        if (self != null) {
            for (Friend friend : FriendDao.getInstance().getFriends(self.getUserId())) {
                entries.add(new SortEntry<>(firstLetter(friend.getShowName()), friend));
            }
        }
        // Rows of one letter must sit together for the adapter's letter headers.
        Collections.sort(entries, new Comparator<SortEntry<Friend>>() {
            @Override
            public int compare(SortEntry<Friend> a, SortEntry<Friend> b) {
                boolean aOther = OTHER_LETTER.equals(a.getFirstLetter());
                boolean bOther = OTHER_LETTER.equals(b.getFirstLetter());
                if (aOther != bOther) {
                    return aOther ? 1 : -1;
                }
                int byLetter = a.getFirstLetter().compareTo(b.getFirstLetter());
                if (byLetter != 0) {
                    return byLetter;
                }
                return nameOf(a).compareToIgnoreCase(nameOf(b));
            }
        });
        friends = entries;
        adapter.updateData(entries);
    }

    private static String nameOf(SortEntry<Friend> entry) {
        String name = entry.getBean().getShowName();
        return name == null ? "" : name;
    }

    /**
     * The uppercase first character of the name when it is a letter A-Z, else "#".
     */
    private static String firstLetter(String name) {
        if (!TextUtils.isEmpty(name)) {
            char c = Character.toUpperCase(name.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return OTHER_LETTER;
    }
}
