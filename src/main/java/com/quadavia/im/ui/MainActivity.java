package com.quadavia.im.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.event.EventDate;
import com.quadavia.im.bean.event.EventSystemBroadcast;
import com.quadavia.im.bean.event.EventTabChange;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.meet.DateOrderBean;
import com.quadavia.im.bean.meet.activities.ActivityOrderDetail;
import com.quadavia.im.broadcast.MessageBroadcast;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.helper.ActivityNoticeHelper;
import com.quadavia.im.helper.EventBusHelper;
import com.quadavia.im.helper.FriendManager;
import com.quadavia.im.helper.SystemBroadcastDialog;
import com.quadavia.im.ui.activities.manage.ActivitiesTicketVerifyActivity;
import com.quadavia.im.ui.activities.manage.ActivitiesTicketVerifyResultActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.fragment.ActivitiesFragment;
import com.quadavia.im.ui.fragment.ContactsFragment;
import com.quadavia.im.ui.fragment.MeFragment;
import com.quadavia.im.ui.fragment.MessageFragment;
import com.quadavia.im.ui.fragment.NewMeetFragment;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.ui.other.ZXingScanActivity;
import com.quadavia.im.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import okhttp3.Call;

/**
 * The main screen: the tabs meet, activities, messages, contacts and me. Each tab's fragment is
 * made when it is first chosen and kept, hidden, while another tab shows.
 */
public class MainActivity extends BaseActivity {
    public static final int REQUEST_SCAN = 888;

    /** Date orders waiting for the order manager and for the matchmaker; shown as badges. */
    public static int dateOrderManageCount;
    public static int dateOrderMatchmakerCount;
    /** The chat server has accepted the login. */
    public static boolean isAuthenticated;
    /** The user changed between single and not: the tabs are made anew on the next start. */
    public static boolean singleStatusChanged;

    private RadioGroup tabGroup;
    private Fragment current;
    /** A tab chosen while another screen was in front; shown when this one comes back. */
    private int pendingTab;
    /** The unread messages of all conversations: counted from the stored rows each time this screen comes
     *  to the front, then kept by MessageBroadcast's ACTION_MSG_NUM_UPDATE while it stays there. */
    private int unreadCount;

    private final BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int count = intent.getIntExtra(MessageBroadcast.EXTRA_COUNT, 0);
            unreadCount += intent.getBooleanExtra(MessageBroadcast.EXTRA_IS_ADD, false) ? count : -count;
            showMessagesDot();
        }
    };

    /** Opens the QR scanner for the main screen. */
    public static void startScan(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ZXingScanActivity.class), REQUEST_SCAN);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        singleStatusChanged = false;
        FriendManager.init(this, loginManager);
        EventBusHelper.registerEventBus(this);
        tabGroup = findViewById(R.id.rg_tabs);
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId));
        selectTab(R.id.rb_tab_meet);
        new ActivityNoticeHelper(this, loginManager).loadActivities(this::showActivitiesDot);
        registerReceiver(unreadReceiver, new IntentFilter(MessageBroadcast.ACTION_MSG_NUM_UPDATE));
        loadDateOrderCounts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An activity opened since no longer counts as new.
        ActivityNoticeHelper.clearReadActivities(this);
        showActivitiesDot();
        unreadCount = 0;
        for (Friend friend : FriendDao.getInstance().getRecentFriends(AppContext.getSelf().getUserId())) {
            unreadCount += friend.getUnReadNum();
        }
        showMessagesDot();
        if (pendingTab != 0) {
            selectTab(pendingTab);
            pendingTab = 0;
        }
    }

    /** The activities tab has a red dot while there are new activities. */
    private void showActivitiesDot() {
        ((RadioButton) findViewById(R.id.rb_tab_activities)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                ActivityNoticeHelper.hasPendingActivities ? R.drawable.bg_dot_red : 0, 0);
    }

    /** The messages tab has a red dot while messages are unread. */
    private void showMessagesDot() {
        ((RadioButton) findViewById(R.id.rb_tab_message)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                unreadCount > 0 ? R.drawable.bg_dot_red : 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(unreadReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (singleStatusChanged) {
            recreate();
        }
    }

    /** A system broadcast pushed over chat. */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSystemBroadcast(EventSystemBroadcast event) {
        new SystemBroadcastDialog(this, event, loginManager).show();
    }

    /** Another screen asks for the tab at this index (0 is the first). */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onTabChange(EventTabChange event) {
        if (event.getIndex() < 0 || event.getIndex() >= tabGroup.getChildCount()) {
            return;
        }
        int tabId = tabGroup.getChildAt(event.getIndex()).getId();
        if (getSupportFragmentManager().isStateSaved()) {
            pendingTab = tabId;
        } else {
            selectTab(tabId);
        }
    }

    /**
     * The badges of a staff user's new date orders: the order manager's (empTypes "1") and the
     * matchmaker's ("2"), read from the new-order count of their order list.
     */
    private void loadDateOrderCounts() {
        dateOrderManageCount = 0;
        dateOrderMatchmakerCount = 0;
        User.EmployeeBean employee = AppContext.getSelf() == null ? null : AppContext.getSelf().getEmployee();
        if (employee == null || employee.getEmpTypes() == null) {
            return;
        }
        if (employee.getEmpTypes().contains("1")) {
            loadDateOrderCount(true);
        }
        if (employee.getEmpTypes().contains("2")) {
            loadDateOrderCount(false);
        }
    }

    private void loadDateOrderCount(boolean manage) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSession().accessToken);
        params.put("mode", manage ? "1" : "2");
        params.put("pageIndex", "1");
        params.put("pageSize", "1");
        HttpClient.get().url(AppContext.getConfig().DATE_ORDER_LIST).params(params).build().execute(new JsonCallback<DateOrderBean>(DateOrderBean.class) {
            @Override
            public void onResponse(ApiResponse<DateOrderBean> response) {
                if (response.getResultCode() != 1) {
                    return;
                }
                int count = response.getData().getCountMap().getStatus_new().getCount();
                if (manage) {
                    dateOrderManageCount = count;
                } else {
                    dateOrderMatchmakerCount = count;
                }
                EventBus.getDefault().post(new EventDate(manage ? EventDate.TYPE_MANAGE_DATE_ORDER_NOTIFY
                        : EventDate.TYPE_MATCHMAKER_DATE_ORDER_NOTIFY));
            }

            @Override
            public void onError(Call call, Exception e) {
                // The badges stay as they are.
            }
        });
    }

    /** An order left the new ones: its badge goes down by one. */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDateEvent(EventDate event) {
        if (event.getType() == EventDate.TYPE_MANAGE_DATE_ORDER_REDUCE) {
            dateOrderManageCount--;
            EventBus.getDefault().post(new EventDate(EventDate.TYPE_MANAGE_DATE_ORDER_NOTIFY));
        } else if (event.getType() == EventDate.TYPE_MATCHMAKER_DATE_ORDER_REDUCE) {
            dateOrderMatchmakerCount--;
            EventBus.getDefault().post(new EventDate(EventDate.TYPE_MATCHMAKER_DATE_ORDER_NOTIFY));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            openScannedTicket(Uri.parse(data.getStringExtra("SCAN_RESULT")));
        }
    }

    /**
     * A ticket's code (ActivitiesTicketDetailActivity: "...?action=PartySignUp&id=" + order id) opens
     * its check-in; a ticket already checked in or expired shows that result (-2 or -1) instead.
     * A user's code (QRcodeActivity: "...?action=UserInfo&id=" + user id) opens the profile.
     */
    private void openScannedTicket(Uri code) {
        if (code.isHierarchical() && "UserInfo".equals(code.getQueryParameter("action"))) {
            UserInfoActivity.start(this, code.getQueryParameter("id"));
            return;
        }
        if (!code.isHierarchical() || !"PartySignUp".equals(code.getQueryParameter("action"))) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSession().accessToken);
        params.put("orderId", code.getQueryParameter("id"));
        HttpClient.get().url(AppContext.getConfig().activityOrderDetailUrl).params(params).build().execute(new JsonCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onResponse(ApiResponse<JSONObject> response) {
                Intent intent = new Intent(MainActivity.this, ActivitiesTicketVerifyResultActivity.class);
                JSONObject order = response.getData();
                if (response.getResultCode() != 1) {
                    intent.putExtra("resultCode", 0).putExtra("resultMsg", response.getResultMsg());
                } else if (order.getIntValue("checkInStatus") == 1) {
                    intent.putExtra("resultCode", -2).putExtra("signName", order.getString("realName"))
                            .putExtra("telephone", order.getString("phone"))
                            .putExtra("signTime", order.getLongValue("checkInTime") * 1000);
                } else if (order.getIntValue("status") == 14) {
                    intent.putExtra("resultCode", -1).putExtra("invalidTime", order.getLongValue("partyEnd") * 1000);
                } else {
                    intent = new Intent(MainActivity.this, ActivitiesTicketVerifyActivity.class)
                            .putExtra("data", order.toJavaObject(ActivityOrderDetail.class));
                }
                startActivity(intent);
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showNetError(MainActivity.this);
            }
        });
    }

    public void selectTab(int tabId) {
        if (tabGroup.getCheckedRadioButtonId() == tabId) {
            showTab(tabId);
        } else {
            tabGroup.check(tabId);
        }
    }

    private void showTab(int tabId) {
        String tag = String.valueOf(tabId);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            // Added hidden, then shown below, so that a tab hears onHiddenChanged(false) each time
            // it comes to the front, the first time too.
            fragment = newTab(tabId);
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment, tag)
                    .hide(fragment).commitNow();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null && current != fragment) {
            transaction.hide(current);
        }
        transaction.show(fragment).commitNow();
        current = fragment;
    }

    private Fragment newTab(int tabId) {
        if (tabId == R.id.rb_tab_activities) {
            return new ActivitiesFragment();
        } else if (tabId == R.id.rb_tab_message) {
            return new MessageFragment();
        } else if (tabId == R.id.rb_tab_contasts) {
            return new ContactsFragment();
        } else if (tabId == R.id.rb_tab_me) {
            return new MeFragment();
        }
        return new NewMeetFragment();
    }
}
