/*
 * Lists the user's event orders, with a status filter, pull-down refresh and paging that loads the
 * next page when the last row shows. pageIndex and statusFilter are shared by every loader. A
 * filter change, a pull-down or any EventActivities event resets to page 1, scrolling to the end
 * moves to the next page, and -1 marks that no more pages exist. Each request remembers its page
 * so a reply or failure is handled for the page it asked for. A red dot follows a flag in
 * ActivityNoticeHelper and is rechecked on resume and after type 2 events.
 */
package com.quadavia.im.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadavia.im.R;
import com.quadavia.im.adapter.activities.ActivitiesOrderAdapter;
import com.quadavia.im.bean.event.EventActivities;
import com.quadavia.im.bean.meet.activities.ActivitiesOrder;
import com.quadavia.im.helper.ActivityNoticeHelper;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 用户参与过的活动
 */
public class ActivitiesOrderActivity extends BaseActivity {
    private ActivitiesOrderAdapter adapter;
    private RadioGroup radioGroup;
    private RadioButton allRadio;
    private RadioButton waitUseRadio;
    private RadioButton refundedRadio;
    private RadioButton completedRadio;
    private ImageView dotImage;
    private PullToRefreshListView listView;
    private FrameLayout emptyLayout;

    /**
     * The adapter is built over this same list, so it is changed in place and never replaced.
     */
    private List<ActivitiesOrder.ListBean> orders = new ArrayList<>();
    /**
     * 1 is the first page; -1 stops paging.
     */
    private int pageIndex = 1;
    /**
     * Empty means no status param is sent, so all orders are listed.
     */
    private String statusFilter = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_order);
        initTitleBar();
        initViews();
        initData();
        bindRadioGroup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateDotVisibility();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("我参与的活动");
    }

    private void initData() {
        updateDotVisibility();
        loadOrders();
    }

    private void updateDotVisibility() {
        // hasActivityOrders is a static flag that is read fresh on each call.
        if (ActivityNoticeHelper.hasActivityOrders) dotImage.setVisibility(View.VISIBLE);
        else dotImage.setVisibility(View.INVISIBLE);
    }

    private void loadOrders() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", appSession.getLoginStatus().accessToken);
        params.put("pageIndex", String.valueOf(pageIndex));
        // Captured so the callbacks know which page they answer, even if pageIndex changed in the
        // meantime.
        final int requestedPage = pageIndex;
        if (!StringUtils2.isEmpty(statusFilter)) params.put("status", statusFilter);

        HttpClient.request()
                .url(appSession.getConfig().activityOrderListUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<ActivitiesOrder>(ActivitiesOrder.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed later page rolls pageIndex back only if nothing else moved it.
                        // For example, if page 3 fails, pageIndex returns to 2 and the next scroll
                        // asks for 3 again.
                        if (requestedPage > 1 && pageIndex == requestedPage) pageIndex--;
                        listView.onRefreshComplete();
                        ToastUtils.showNetworkError(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<ActivitiesOrder> apiResponse) {
                        if (apiResponse.getCode() == 1) {
                            // A page-1 reply drops the old rows even if pageIndex has moved on
                            // since.
                            if (requestedPage == 1) ActivitiesOrderActivity.this.orders.clear();
                            showOrders(apiResponse.getData().getList());
                        } else {
                            listView.onRefreshComplete();
                            ToastUtils.showToast(context, apiResponse.getMessage());
                        }
                    }
                });
    }

    private void initListView() {
        adapter = new ActivitiesOrderAdapter(context, appSession, orders);
        // Only pull-down refresh is enabled; later pages come from the last-item listener, which
        // is why onPullUpToRefresh is empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setAdapter(adapter);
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

        // pageIndex 为 -1 表示没有更多数据
        listView.setOnLastItemVisibleListener(() -> {
            // Stops once an empty later page has set pageIndex to -1.
            if (pageIndex == -1) return;
            pageIndex++;
            loadOrders();
        });
    }

    private void bindRadioGroup() {
        EventBus.getDefault().register(this);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rdo_all:
                    statusFilter = "";
                    break;
                case R.id.rdo_wait_use:
                    statusFilter = "1";
                    break;
                case R.id.rdo_refunded:
                    statusFilter = "-2,-3";
                    break;
                case R.id.rdo_completed:
                    statusFilter = "2,14";
                    break;
            }
            // A new filter starts again from page 1, which also clears a -1 end marker.
            pageIndex = 1;
            loadOrders();
        });
    }

    @SuppressLint("ResourceType")
    private void initViews() {
        radioGroup = findViewById(R.id.radioGroup);
        allRadio = findViewById(R.id.rdo_all);
        waitUseRadio = findViewById(R.id.rdo_wait_use);
        refundedRadio = findViewById(R.id.rdo_refunded);
        completedRadio = findViewById(R.id.rdo_completed);
        dotImage = findViewById(R.id.iv_dot);
        listView = findViewById(R.id.pull_refresh_list);
        emptyLayout = findViewById(R.id.fl_empty);

        // Non-single users get the pink style on the filter bar and on each tab.
        if (!appSession.getUser().isSingle()) {
            radioGroup.setBackgroundColor(getResources().getColor(R.color.zy_pink_non_single));
            allRadio.setBackground(getResources().getDrawable(R.drawable.sel_bg_meet_classify_non_single));
            waitUseRadio.setBackground(getResources().getDrawable(R.drawable.sel_bg_meet_classify_non_single));
            refundedRadio.setBackground(getResources().getDrawable(R.drawable.sel_bg_meet_classify_non_single));
            completedRadio.setBackground(getResources().getDrawable(R.drawable.sel_bg_meet_classify_non_single));
        }
        // Needs listView, which is found above.
        initListView();
    }

    /**************************************** Event Subscribe *****************************************/
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onActivityEvent(EventActivities event) {
        // Every event reloads the first page, such as type 4 from the rating screen; only type 2
        // also rechecks the dot, 500 ms later.
        pageIndex = 1;
        loadOrders();    // 刷新活动订单
        if (event.getType() == 2)
            listView.postDelayed(this::updateDotVisibility, 500);    // 延迟刷新红点
    }

    private void showOrders(List<ActivitiesOrder.ListBean> orders) {
        // A later page that comes back empty sets pageIndex to -1; an empty first page just shows
        // the empty view.
        if (pageIndex == 1) this.orders.clear();
        else if (StringUtils2.isEmptyList(orders)) pageIndex = -1;

        this.orders.addAll(orders);
        adapter.notifyDataSetChanged();
        // The empty view depends on the whole list, not on this page alone.
        emptyLayout.setVisibility(StringUtils2.isEmptyList(this.orders) ? View.VISIBLE : View.GONE);
        // The refresh indicator stops 200 ms later rather than at once.
        listView.postDelayed(() -> listView.onRefreshComplete(), 200);
    }
}
