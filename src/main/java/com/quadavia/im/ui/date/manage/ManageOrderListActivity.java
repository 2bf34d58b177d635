/*
 * Lists date orders from DATE_ORDER_LIST in pages of 20, filtered by the checked status tab, in
 * manage mode (extra "isManage", default true) or service mode, which changes the mode parameter,
 * the filter key, the title and hides the refuse tab. A tab change or pull-down restarts at page
 * 1; reaching the last row loads the next page until an empty page marks the end. Adapter
 * callbacks store selectedPosition and open ChooseMatchmakerActivity or OrderRecordActivity for a
 * result, and onActivityResult removes that row and moves one from one tab count to another
 * locally. onArrange asks the server to arrange the date, then polls the local database for the
 * chat room before inviting both members, sending an intro message and finishing. requestSeq lets
 * responses for an abandoned list be dropped.
 */
package com.quadavia.im.ui.date.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadavia.im.R;
import com.quadavia.im.adapter.meet.DateOrderAdapter;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.event.EventDate;
import com.quadavia.im.bean.meet.DateOrderBean;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.FriendManager;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.xmpp.CoreService;

import de.greenrobot.event.EventBus;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class ManageOrderListActivity extends BaseActivity implements DateOrderAdapter.OrderActionListener {

    /**
     * Built in setupListView over the same orders list, so changes to that list followed by
     * notifyDataSetChanged show up directly.
     */
    private DateOrderAdapter orderAdapter;

    private RadioGroup statusGroup;
    private RadioButton newRadio;
    private RadioButton goingRadio;
    private RadioButton successRadio;
    private RadioButton failRadio;
    private RadioButton refuseRadio;
    private PullToRefreshListView listView;
    private FrameLayout emptyView;

    /**
     * The one list the adapter displays: addOrders clears or extends it and removeOrder deletes by
     * position.
     */
    private List<DateOrderBean.ListBean> orders = new ArrayList<>();
    /**
     * 1 is the first page; -1 means an empty later page arrived and no further pages are
     * requested.
     */
    private int pageIndex = 1;
    private boolean manageMode = true;
    /**
     * Row whose action screen is open; onActivityResult uses it to know which row to remove.
     */
    private int selectedPosition = 0;
    // Changes whenever the list restarts at page 1, so responses for an earlier list are dropped.
    private int requestSeq = 0;
    /**
     * Runs the delayed room checks of openChatWhenReady; its pending posts are removed in
     * onDestroy.
     */
    private final Handler handler = new Handler();
    // Checks of the local database for the arranged room; polling stops after 20 (10 s).
    private int roomChecks = 0;

    /**
     * Maps the checked tab to an adapter status and a server status: new gives 0 and "0", going 1
     * and "1", success 2 and "9", failure 3 and "-9", and any other case 4 and "-1". For example,
     * service mode with the failure tab checked sends mode=2 and serviceStatus=-9.
     */
    private void loadOrders() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSession().accessToken);
        params.put("pageSize", 20 + "");
        params.put("pageIndex", pageIndex + "");
        params.put("mode", manageMode ? "1" : "2");
        String key = manageMode ? "orderStatus" : "serviceStatus";
        // The going tab keeps this default because its branch does not assign a status string.
        String status = "1";
        if (newRadio.isChecked()) {
            orderAdapter.setStatus(0);
            status = "0";
        } else if (goingRadio.isChecked()) {
            orderAdapter.setStatus(1);
        } else if (successRadio.isChecked()) {
            orderAdapter.setStatus(2);
            status = "9";
        } else if (failRadio.isChecked()) {
            orderAdapter.setStatus(3);
            status = "-9";
        } else {
            // Reached for the refuse tab and also when no tab is checked.
            orderAdapter.setStatus(4);
            status = "-1";
        }
        params.put(key, status);
        requestOrders(params);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.tv_title_center);
        // Depends on manageMode, so onCreate reads the extra before calling this.
        if (manageMode) {
            titleText.setText("约见管理");
        } else {
            titleText.setText("红娘服务");
        }
    }

    private void initData() {
        // The adapter must exist before loadOrders, which calls orderAdapter.setStatus.
        setupListView();
        loadOrders();
    }

    private void setupListView() {
        orderAdapter = new DateOrderAdapter(ManageOrderListActivity.this, AppContext.getSelf().getUserId(), manageMode, orders, this);
        // Only pull-down is enabled; further pages come from the last-item listener, so
        // onPullUpToRefresh is left empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setAdapter(orderAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                loadOrders();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // -1 means the end was already reached, so scrolling to the bottom stops
                // requesting.
                if (pageIndex == -1)
                    return;
                // Since the page is no longer 1, requestOrders keeps the current sequence number
                // for this request.
                pageIndex++;
                loadOrders();
            }
        });
    }

    private void bindStatusFilter() {
        statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                listView.scrollToTop(); // 重置列表位置
                // Restarting at page 1 makes requestOrders take a new sequence number, so pages
                // still loading for the old tab are ignored.
                pageIndex = 1;
                loadOrders();
            }
        });
    }

    private void findViews() {
        statusGroup = (RadioGroup) findViewById(R.id.rdoGroup);
        newRadio = (RadioButton) findViewById(R.id.rdo_new);
        goingRadio = (RadioButton) findViewById(R.id.rdo_going);
        successRadio = (RadioButton) findViewById(R.id.rdo_success);
        failRadio = (RadioButton) findViewById(R.id.rdo_failure);
        refuseRadio = (RadioButton) findViewById(R.id.rdo_refuse);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        emptyView = (FrameLayout) findViewById(R.id.fl_empty);
        // Only the refuse tab's visibility changes; updateCounts still writes its label.
        if (!manageMode) {
            refuseRadio.setVisibility(View.GONE);
        }
    }

    private void finishRefresh() {
        updateEmptyView();
        // The pull indicator is closed 200 ms later through the list view's own message queue,
        // after the empty view is updated.
        listView.postDelayed(new Runnable() {

            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 200);
    }

    private void updateEmptyView() {
        if (null != emptyView)
            emptyView.setVisibility(StringUtils2.isEmpty(orders) ? View.VISIBLE : View.GONE);
    }

    private void removeOrder(int position) {
        // position must be a valid index in orders or List.remove throws.
        orders.remove(position);
        orderAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * The loading dialog shown here stays up on success until openChatWhenReady closes it; error
     * paths close it at once.
     */
    private void refreshOrder(int id) {
        DialogHelper.showLoading(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSession().accessToken);
        params.put("dateId", "" + id);
        HttpClient.get().url(AppContext.getConfig().DATE_ARRANGE).params(params).build().execute(new JsonCallback<DateOrderBean.ListBean>(DateOrderBean.ListBean.class) {

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showRequestError(mContext);
                DialogHelper.dismissLoading();
            }

            @Override
            public void onResponse(ApiResponse<DateOrderBean.ListBean> response) {
                if (response.getResultCode() == 1) {
                    // The server made the date room: its row comes with the user's rooms.
                    FriendManager.downloadRooms(null);
                    openChatWhenReady(response.getData());
                    // Posted right after the room polling starts, without waiting for it to
                    // finish.
                    EventBus.getDefault().post(new EventDate(21));
                } else {
                    DialogHelper.dismissLoading();
                    ToastUtils.showMessage(mContext, response.getResultMsg());
                }
            }
        });
    }

    /**
     * Success, failure and reject all open OrderRecordActivity with the two nicknames and the
     * order id; they differ in fillType (1, 2 or none) and in the request code (104, 105, 102)
     * that onActivityResult switches on.
     */
    @Override
    public void onSuccess(int position) {
        selectedPosition = position;
        DateOrderBean.ListBean order = orders.get(position);
        Intent intent = new Intent(mContext, OrderRecordActivity.class);
        intent.putExtra("nickname1", order.getApplyUserNickName());
        intent.putExtra("nickname2", order.getTargetUserNickName());
        intent.putExtra("id", "" + order.getId());
        intent.putExtra("fillType", 1);
        startActivityForResult(intent, 104);
    }

    @Override
    public void onFailure(int position) {
        selectedPosition = position;
        DateOrderBean.ListBean order = orders.get(position);
        Intent intent = new Intent(mContext, OrderRecordActivity.class);
        intent.putExtra("nickname1", order.getApplyUserNickName());
        intent.putExtra("nickname2", order.getTargetUserNickName());
        intent.putExtra("id", "" + order.getId());
        intent.putExtra("fillType", 2);
        startActivityForResult(intent, 105);
    }

    @Override
    public void onReject(int position) {
        selectedPosition = position;
        DateOrderBean.ListBean order = orders.get(position);
        Intent intent = new Intent(mContext, OrderRecordActivity.class);
        intent.putExtra("nickname1", order.getApplyUserNickName());
        intent.putExtra("nickname2", order.getTargetUserNickName());
        intent.putExtra("id", "" + order.getId());
        startActivityForResult(intent, 102);
    }

    @Override
    public void onArrange(int position) {
        selectedPosition = position;
        DateOrderBean.ListBean order = orders.get(position);
        // Arranging needs no other screen: it uses the order id directly and finishes this
        // activity once the intro message is sent.
        refreshOrder(order.getId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves the list and counts unchanged.
        if (resultCode != RESULT_OK)
            return;
        // A recreated activity is still loading the list and counts from the server, which
        // already include the change, so only the event is posted.
        if (selectedPosition >= orders.size()) {
            if (requestCode == 101 || requestCode == 102)
                EventBus.getDefault().post(new EventDate(11));
            return;
        }
        // Each case removes the selected row and moves one count from its source tab to its target
        // tab. For example, a reject (102) with labels "(5)" on new and "(2)" on refuse leaves
        // "(4)" and "(3)". Only 101 and 102 also post EventDate(11).
        switch (requestCode) {
            case 101://通过并分配红娘成功
                removeOrder(selectedPosition);
                decrementCount(newRadio);
                incrementCount(goingRadio);
                EventBus.getDefault().post(new EventDate(11));
                break;
            case 102://拒绝
                removeOrder(selectedPosition);
                decrementCount(newRadio);
                incrementCount(refuseRadio);
                EventBus.getDefault().post(new EventDate(11));
                break;
            case 104://约见成功
                removeOrder(selectedPosition);
                decrementCount(goingRadio);
                incrementCount(successRadio);
                break;
            case 105://约见失败
                removeOrder(selectedPosition);
                decrementCount(goingRadio);
                incrementCount(failRadio);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_date_order_list_manage);
        // Read before initTitleBar and findViews, which both depend on the mode.
        manageMode = getIntent().getBooleanExtra("isManage", true);
        initTitleBar();
        findViews();
        initData();
        bindStatusFilter();
    }

    @Override
    protected void onDestroy() {
        // Pending room checks are dropped so openChatWhenReady does not run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Opens ChooseMatchmakerActivity with request 101; that screen sets RESULT_OK once a
     * matchmaker is assigned.
     */
    @Override
    public void onPass(int position) {
        selectedPosition = position;
        DateOrderBean.ListBean order = orders.get(position);
        Intent intent = new Intent(mContext, ChooseMatchmakerActivity.class);
        intent.putExtra("nickname1", order.getApplyUserNickName());
        intent.putExtra("nickname2", order.getTargetUserNickName());
        intent.putExtra("id", "" + order.getId());
        startActivityForResult(intent, 101);
    }

    /**
     * Page 1 replaces the whole list; an empty later page sets pageIndex to -1. An empty first
     * page does not set -1, so scrolling still requests page 2.
     */
    private void addOrders(List<DateOrderBean.ListBean> orderList) {
        if (pageIndex == 1) {
            orders.clear();
        } else if (StringUtils2.isEmpty(orderList)) {
            pageIndex = -1;
        }
        orders.addAll(orderList);
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the number between the first "(" and the first ")" in a label written by setCountText.
     * For example, a label ending in "(3)" is rewritten to end in "(2)". A label without both
     * brackets makes substring or parseInt throw.
     */
    private void decrementCount(RadioButton radioButton) {
        String text = radioButton.getText().toString();
        int count = Integer.parseInt(text.substring(text.indexOf("(") + 1, text.indexOf(")")));
        radioButton.setText(text.substring(0, text.indexOf("(")) + "(" + (count - 1) + ")");
    }

    private void requestOrders(HashMap<String, String> params) {
        // Page 1 takes a new number and later pages share the current one. For example, if page 2
        // is in flight with seq 3 and a tab change makes requestSeq 4, page 2's reply compares 3
        // with 4 and is ignored.
        final int seq = pageIndex == 1 ? ++requestSeq : requestSeq;
        HttpClient.get().url(AppContext.getConfig().DATE_ORDER_LIST).params(params).build().execute(new JsonCallback<DateOrderBean>(DateOrderBean.class) {

            @Override
            public void onError(Call call, Exception e) {
                if (seq != requestSeq)
                    return;
                // The failed page is requested again on the next scroll to the end.
                if (pageIndex > 1)
                    pageIndex--;
                // Closes the pull indicator and updates the empty view even when loading fails.
                finishRefresh();
                ToastUtils.showLoadError(mContext);
            }

            @Override
            public void onResponse(ApiResponse<DateOrderBean> response) {
                if (seq != requestSeq)
                    return;
                if (response.getResultCode() == 1) {
                    // Tab counts are refreshed from every successful page, not only the first.
                    updateCounts(response.getData().getCountMap());
                    addOrders(response.getData().getList());
                    finishRefresh();
                } else {
                    // Server refusals step back a page as network errors do, so the same page is
                    // asked for again.
                    if (pageIndex > 1)
                        pageIndex--;
                    finishRefresh();
                    ToastUtils.showMessage(mContext, response.getResultMsg());
                }
            }
        });
    }

    /**
     * The chat room for the arranged date may not be in the local database yet. This checks again
     * every 500 ms, and after 10 s closes the loading dialog with an error.
     */
    private void openChatWhenReady(final DateOrderBean.ListBean order) {
        // 从本地数据库中获取TA的信息
        Friend ta = FriendDao.getInstance().getFriendByRoomId(
                AppContext.getSelf().getUserId(),
                "" + order.getChatRoomId());
        // 如果数据库中未找到单聊信息，稍后再从本地数据库查找
        if (null == ta) {
            // At 500 ms per check, 20 checks give the 10 s limit; the counter goes back to 0 only
            // on this timeout path.
            if (++roomChecks > 20) {
                roomChecks = 0;
                DialogHelper.dismissLoading();
                ToastUtils.showRequestError(mContext);
                return;
            }
            // Runs on the activity's handler so onDestroy can cancel it.
            handler.postDelayed(new Runnable() {
                public void run() {
                    openChatWhenReady(order);
                }
            }, 500);
            return;
        }
        // 如果找到TA的本地单聊信息，就向两人发送自我介绍消息
        sendIntroMessage(order, ta);
    }

    /**
     * Closes the loading dialog, sets the room's local friend status to 300, invites both members
     * through CoreService, sends the intro text to the room, and then finishes this list screen.
     */
    private void sendIntroMessage(DateOrderBean.ListBean order, Friend friend) {
        DialogHelper.dismissLoading();
        FriendDao.getInstance().updateFriendStatus(AppContext.getSelf().getUserId(), friend.getUserId(), 300);
        // The matchmaker's phone makes the room on the chat server and tells the two members.
        CoreService.invite(friend.getUserId(), "" + order.getApplyUserId(), "" + order.getRecipientUserId());
        // The greeting starts with the applicant's and the target's nicknames, joined by the
        // Chinese enumeration comma.
        String body = order.getApplyUserNickName() + "、" + order.getTargetUserNickName()
                + " 你们好！我是红娘，这是一对一私密约会室，很高兴为你们服务，希望你们有缘相识、有幸相知！";
        FriendManager.getInstance().sendMessage(friend.getUserId(), null, body);
        finish();
    }

    /**
     * All five labels are rewritten, including the refuse tab that is hidden in service mode.
     */
    private void updateCounts(DateOrderBean.CountMapBean countMap) {
        setCountText(newRadio, "新约会", countMap.getStatus_new().getCount());
        setCountText(goingRadio, "服务中", countMap.getStatus_normal().getCount());
        setCountText(successRadio, "成功", countMap.getStatus_success().getCount());
        setCountText(failRadio, "失败", countMap.getStatus_fail().getCount());
        setCountText(refuseRadio, "拒绝", countMap.getStatus_deny().getCount());
    }

    /**
     * Writes the "text(count)" form that incrementCount and decrementCount parse.
     */
    private void setCountText(RadioButton radioButton, String text, int count) {
        radioButton.setText(text + "(" + count + ")");
    }

    /**
     * Same parsing as decrementCount, adding one instead; the same bracket format is required.
     */
    private void incrementCount(RadioButton radioButton) {
        String text = radioButton.getText().toString();
        int count = Integer.parseInt(text.substring(text.indexOf("(") + 1, text.indexOf(")")));
        radioButton.setText(text.substring(0, text.indexOf("(")) + "(" + (count + 1) + ")");
    }
}
