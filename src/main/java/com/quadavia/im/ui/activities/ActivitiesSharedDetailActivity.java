/*
 * Shows the orders of one shared activity, chosen by the int "id" intent extra, as a paged
 * pull-to-refresh list under a settlement header. loadOrders fetches one page. The first
 * successful reply that has rows fills the header through showSettle and passes the royalty rate
 * to the adapter. An empty reply received while the header is still unset opens a tip dialog whose
 * button closes the screen. Each successful reply then goes through updateList, which replaces or
 * appends rows and tracks paging in pageIndex, while failures roll pageIndex back.
 */
package com.quadavia.im.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadavia.im.R;
import com.quadavia.im.adapter.activities.SharedTicketAdapter;
import com.quadavia.im.bean.meet.activities.ActivitiesOrder;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.me.redpacket.MyBalanceActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.ui.base.AppContext;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ActivitiesSharedDetailActivity extends BaseActivity {

    private TextView activityNameView;
    private TextView countView;
    private TextView amountView;

    private PullToRefreshListView pullRefreshList;
    private FrameLayout emptyLayout;

    private SharedTicketAdapter adapter;
    private List<ActivitiesOrder.ListBean> orders = new ArrayList<>();
    /**
     * Next page to fetch: 1 after a pull-down, incremented by the last-item listener, and -1 once
     * a later page has returned nothing.
     */
    private int pageIndex = 1;
    /**
     * Set once the header has been filled, so later pages and refreshes neither redraw it nor
     * reset the adapter's royalty rate.
     */
    private boolean settleLoaded = false;

    private void loadOrders() {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSelfStatus().accessToken);
        params.put("pageIndex", pageIndex + "");
        // A missing "id" extra is sent as 0.
        params.put("partyId", getIntent().getIntExtra("id", 0) + "");
        HttpClient.get().url(AppContext.getConfig().sharedOrderListUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<ActivitiesOrder>(ActivitiesOrder.class) {

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showNetError(context);
                        // Undoes the listener's increment so that the failed page is asked for
                        // again on the next scroll.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        // On errors the refresh indicator closes at once, whereas the success path
                        // closes it through a 200 ms post.
                        pullRefreshList.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(ApiResponse<ActivitiesOrder> response) {
                        if (response.getResultCode() == 1) {
                            // The header takes the title and party id from the first order in the
                            // reply, so it can only be drawn from a non-empty list.
                            if (!settleLoaded) {
                                if (!StringUtils2.isEmpty(response.getData().getList())) {
                                    showSettle(response.getData().getList().get(0).getPartyTitle(), response.getData().getSettle(), response.getData().getList().get(0).getPartyId());
                                    settleLoaded = true;
                                    adapter.setRoyaltyRate(response.getData().getSettle().getPromoteCommission());
                                }else {
                                    DialogHelper.showTipDialog(ActivitiesSharedDetailActivity.this, getString(R.string.dialog_tittle_tips), "\u6682\u65e0\u6570\u636e", v1 -> {
                                        ActivitiesSharedDetailActivity.this.finish();
                                    });
                                }
                            }
                            // Runs even after the dialog has been shown, so the empty view also
                            // becomes visible behind it.
                            updateList(response.getData().getList());
                        } else {
                            ToastUtils.showMessage(context, response.getResultMsg());
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                            pullRefreshList.onRefreshComplete();
                        }
                    }
                });
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("\u6211\u5206\u4eab\u7684\u6d3b\u52a8-\u8ba2\u5355\u8be6\u60c5");
    }

    /**
     * 初始化view数据
     */
    private void initData() {
        loadOrders();
    }

    /**
     * 初始化listView参数
     **/
    private void initListView() {
        // The adapter shares the orders list that updateList changes and also receives the
        // sharedOrderSetting value from the app config.
        adapter = new SharedTicketAdapter(context, orders, AppContext.getConfig().sharedOrderSetting);
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshList.setAdapter(adapter);

        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                loadOrders();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        pullRefreshList.setOnLastItemVisibleListener(() -> {
            // Once the end marker -1 is set, only a pull-down re-enables paging.
            if (pageIndex != -1) {
                pageIndex++;
                loadOrders();
            }
        });

    }

    @SuppressLint("ResourceType")
    private void initViews() {
        pullRefreshList =  findViewById(R.id.pull_refresh_list);
        emptyLayout = findViewById(R.id.fl_empty);
        activityNameView = findViewById(R.id.tv_activities_name);

        // When isSingle() is false, the header gets a different background color.
        if (!AppContext.getSelf().isSingle()) {
            activityNameView.setBackgroundColor(getResources().getColor(R.color.zy_pink_non_single));
        }

        initListView();

        // These must be bound before showSettle runs. That is ensured because onCreate calls
        // initViews before initData starts the first request.
        countView = findViewById(R.id.tv_count);
        amountView = findViewById(R.id.tv_amount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_shared_detail);

        initTitleBar();
        initViews();
        initData();
        initEvents();
    }

    private void initEvents() {

    }

    private void updateList(List<ActivitiesOrder.ListBean> newList) {
        // Same rules as the other lists: page 1 replaces the rows, and an empty later page sets
        // -1. Example: page 2 returns 0 orders, so pageIndex becomes -1 and the rows from page 1
        // stay.
        if (pageIndex == 1) {
            orders.clear();
        } else if (StringUtils2.isEmpty(newList)) {
            pageIndex = -1;
        }

        orders.addAll(newList);
        adapter.notifyDataSetChanged();

        // Computed from all accumulated orders, not only from the latest page.
        emptyLayout.setVisibility(
                StringUtils2.isEmpty(orders) ? View.VISIBLE : View.GONE);

        pullRefreshList.postDelayed(() -> pullRefreshList.onRefreshComplete(), 200L);
    }

    /**
     * The title opens ActivitiesDetailsActivity with the party id, and the settlement status
     * chooses which of two layouts is visible.
     */
    private void showSettle(String title, ActivitiesOrder.SettleBean settleBean, int partyId) {

        activityNameView.setText("\u4e3b\u9898\uff1a" + title);
        activityNameView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ActivitiesDetailsActivity.class);
            intent.putExtra("id", partyId);
            context.startActivity(intent);
        });

        // 判断结算状态
        if (settleBean.getSettleStatus() == 1) {
            // Status 1 shows the settled layout with counts, amounts and a button that opens
            // MyBalanceActivity; any other status shows only the non-settled layout and leaves the
            // count and amount texts unset.
            findViewById(R.id.ly_settled).setVisibility(View.VISIBLE);
            findViewById(R.id.ly_non_settled).setVisibility(View.GONE);
            countView.setText("\u6570\u91cf\uff1a" + settleBean.getTotalCount() + "\u5f20" + "\uff08" + "\u6210\u529f" + settleBean.getSettleCount() + "\u5f20\uff0c" + "\u53d6\u6d88" + settleBean.getCancelCoun() +"\u5f20\uff09");
            amountView.setText("\u6210\u529f\u603b\u989d\uff1a" + settleBean.getTotalMoney() + "\u5143\uff0c" + "\u63d0\u6210\u91d1\u989d\uff1a" + settleBean.getSettleMoney() +"\u5143");
            findViewById(R.id.btn_view_wallet).setOnClickListener(v -> {
                startActivity(new Intent(context, MyBalanceActivity.class));
            });
        }else {
            findViewById(R.id.ly_settled).setVisibility(View.GONE);
            findViewById(R.id.ly_non_settled).setVisibility(View.VISIBLE);
        }

    }

}
