/*
 * Shows the current user's blacklisted contacts as an alphabetically grouped list with a letter
 * side bar. onCreate stores the user's own id and builds the title bar and list. loadFriends then
 * fetches the blacklist from FriendDao on a background task and sorts it into entries with
 * ContactSorter. Back on the UI thread, it hands the entries to the adapter and a letter map to
 * the side bar. While registered on EventBus (from onCreate to onDestroy), the screen reloads
 * whenever an EventNewFriend of type 2 arrives, and tapping a row opens that user's profile.
 */
package com.quadavia.im.ui.contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavia.im.AppHelper;
import com.quadavia.im.R;
import com.quadavia.im.adapter.FriendSortAdapter;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.event.EventNewFriend;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.sortlist.ContactSorter;
import com.quadavia.im.sortlist.SideBar;
import com.quadavia.im.sortlist.SortEntry;
import com.quadavia.im.sortlist.SortHolder;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.util.TaskRunner;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.ui.base.AppContext;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackActivity extends BaseActivity{

    private ListView listView;
    private SideBar sideBar;
    private TextView dialogText;
    private String userId;

    /**
     * Replaced as a whole by each load; the item click handler indexes into it, so it has to be
     * the same list the adapter was last given.
     */
    private List<SortEntry<Friend>> friendGroups = new ArrayList<>(); // 联系人列表
    private SortHolder<Friend> sortList = new SortHolder<Friend>();

    private FriendSortAdapter adapter;

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView textview_title_reply = (TextView) findViewById(R.id.tv_title_center);
        textview_title_reply.setText(R.string.black_list);
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.pull_refresh_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked position maps straight into friendGroups, and entries whose bean is
                // null are ignored.
                Friend bean = friendGroups.get(position).getBean();
                if (bean != null) {
                    UserInfoActivity.start(mContext, bean.getUserId());
                }
            }
        });

        sideBar = (SideBar) findViewById(R.id.sidebar);
        dialogText = (TextView) findViewById(R.id.text_dialog);
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A letter with no matching section gives -1, and the list then does not scroll.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });


        // 好友
        adapter = new FriendSortAdapter(this, friendGroups);
        listView.setAdapter(adapter);

        // Called only after the adapter exists, because the load's UI callback passes its results
        // to that adapter.
        loadFriends();
    }

    private void loadFriends() {
        DialogHelper.showWaitDialog(this);

        // The first lambda is the failure path: it logs the error, then dismisses the wait dialog
        // on the UI thread and shows a toast so the dialog does not stay up.
        TaskRunner.executeAsync(this, (ex) -> {
            AppHelper.logError("加载数据失败，", ex);
            TaskRunner.runOnUi(this, (activity) -> {
                DialogHelper.dismissProgressDialog();
                ToastUtils.showToast(activity, R.string.data_exception);
            });
        }, (cb) -> {
            // This runs off the UI thread, and userId must already be set, which onCreate does
            // before initListView.
            List<Friend> friends = FriendDao.getInstance().getBlacklist(this.userId);
            // Starts empty and is passed to ContactSorter.sort; the side bar receives it
            // afterwards.
            Map<String, Integer> existMap = new HashMap<>();
            List<SortEntry<Friend>> entryList = ContactSorter.sort(friends, existMap, Friend::getShowName);

            cb.uiThread((activity) -> {
                DialogHelper.dismissProgressDialog();
                sideBar.setExistMap(existMap);

                // The field and the adapter are updated together on the UI thread, so click
                // positions match what is shown.
                this.friendGroups = entryList;
                adapter.updateData(entryList);

                // The empty view depends on the raw blacklist size: for example, zero blocked
                // users shows fl_empty and one or more hides it.
                if (friends.size() == 0) {
                    findViewById(R.id.fl_empty).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.fl_empty).setVisibility(View.GONE);
                }
            });
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black);

        // Read before initListView, because that call starts the first load, which queries by this
        // id.
        userId = AppContext.getSelf().getUserId();

        initTitleBar();
        initListView();

        // Registered last, so an incoming event always finds the list and adapter already built.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onNewFriendEvent(EventNewFriend event) {
        // Only type 2 events trigger a reload; every other type is ignored here.
        if (event.getType() == 2) {
            loadFriends();
            adapter.updateData(friendGroups);
        }
    }
}
