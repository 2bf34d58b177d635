/*
 * Lists the current user's video date orders in a pull-to-refresh list, fetched from the server
 * one page at a time. A pull-down resets pageIndex to 1 and reloads, and reaching the last item
 * asks for the next page. Both paths go through loadDateOrders, whose callback hands the results
 * to showOrders and then to finishRefresh. The fields pageIndex, loading and loadSeq are shared by
 * these paths: a pageIndex of -1 marks that no further page exists, and a failed load rolls the
 * page back. When orderList is empty, rootLayout is shown in place of the list, with the user's
 * own avatar in it.
 */
package com.quadavia.im.ui.date;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadavia.im.R;
import com.quadavia.im.adapter.meet.DateAdapter;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.meet.DateOrderBean;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.helper.RoomPosterLoader;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.tool.WebViewActivity;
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

/**
 * 我的约会
 */
public class MyDateActivity extends BaseActivity {
    private LinearLayout rootLayout;
    private PullToRefreshListView refreshListView;
    private TextView guideText;
    private TextView numText;
    private RadioGroup radioGroup;
    private DateAdapter adapter;
    /**
     * Backs the adapter. It is cleared and appended in place, never reassigned, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<DateOrderBean.ListBean> orderList = new ArrayList<>();
    /**
     * Page to request next, starting at 1. showOrders sets it to -1 when a later page comes back
     * empty, which stops load-more until a pull-down resets it to 1.
     */
    private int pageIndex = 1;
    /** Counts requests so that only the response to the latest one is used. */
    private int loadSeq;
    /**
     * True while a request is in flight. Only the load-more path checks it, so a pull-down can
     * still start a new request; loadSeq then discards the reply to the older one.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_date);

        initTitleBar();
        bindViews();
        initData();
        setGuideClickListener();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("在线视频约会");
    }

    private void bindViews() {
        radioGroup = findViewById(R.id.rdoGroup);
        guideText = findViewById(R.id.tv_date_guide);
        numText = findViewById(R.id.tv_date_num);
        rootLayout = findViewById(R.id.ly_root);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        loadSelfAvatar();
    }

    private void setGuideClickListener() {
        guideText.setOnClickListener(view -> WebViewActivity.startWithUrlAndTitle(
                context,
                AppContext.getConfig().dateGuideUrl,
                "约会指南"
        ));
    }

    private void initData() {
        initRefreshList();
        loadDateOrders();

        numText.setText("有" + AppContext.getConfig().datingCount + "对男女正在约会");
    }

    private void loadSelfAvatar() {
        // rootLayout serves as the empty-list view and starts hidden. updateEmptyView shows it
        // once a load has finished with no orders.
        rootLayout.setVisibility(View.GONE);

        ImageView avatar1 = (ImageView) rootLayout.findViewById(R.id.avatar1);
        ImageLoader2.getInstance().displayAvatar(AppContext.getSelf().getUserId(), AppContext.getSelf().getAvatarUrl(), avatar1);
    }

    private void initRefreshList() {
        adapter = new DateAdapter(this, AppContext.getSelf().getUserId(), orderList);
        //设置上拉刷新次可用,下拉刷新可见
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setAdapter(adapter);
        //监听下拉刷新动作
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                loadDateOrders();
            }

            // Only pull-down is enabled, so this stays empty; further pages come from the
            // last-item listener instead.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        //加载更多动作
        refreshListView.setOnLastItemVisibleListener(() -> {
            // Skips when every page is loaded (-1) or a request is running, so the page never
            // advances twice. Example: page 2 is in flight and the last item fires again, so
            // nothing happens.
            if (pageIndex != -1 && !loading) {
                ++pageIndex;
                loadDateOrders();
            }
        });
    }

    private void loadDateOrders() {
        // Taking the new sequence number before sending lets both callbacks ignore replies to
        // requests that a later call has superseded.
        final int seq = ++loadSeq;
        loading = true;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSelfStatus().accessToken);
        params.put("pageSize", "20");
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("mode", "5");

        HttpClient.get().url(AppContext.getConfig().dateOrderListUrl)
                .params(params).build()
                .execute(new JsonCallback<DateOrderBean>(DateOrderBean.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (seq != loadSeq) {
                            return;
                        }
                        loading = false;
                        // Undoes the advance made by load-more, so the next scroll asks for the
                        // same page again. Example: if page 3 fails, pageIndex goes back to 2 and
                        // the next attempt requests 3.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        finishRefresh();
                        ToastUtils.showNetworkError(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<DateOrderBean> response) {
                        if (seq != loadSeq) {
                            return;
                        }
                        loading = false;
                        if (response.getResultCode() == 1) {
                            DateOrderBean dateOrderBean = response.getData();
                            showOrders(dateOrderBean.getList());
                            finishRefresh();
                        } else {
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                            finishRefresh();
                            ToastUtils.showToast(context, response.getResultMsg());
                        }
                    }
                });
    }

    private void showOrders(List<DateOrderBean.ListBean> list) {
        // Page 1 replaces the list, and an empty later page marks the end. An empty first page
        // only clears the list and leaves pageIndex at 1.
        if (pageIndex == 1) {
            orderList.clear();
        } else if (StringUtils2.isEmpty(list)) {
            pageIndex = -1;
        }

        orderList.addAll(list);
        adapter.notifyDataSetChanged();
        // A date's room on this device gets its poster (the members' avatars) and admin from the server.
        for (DateOrderBean.ListBean order : list) {
            // Rooms are looked up by the order's chat room id as a string. Orders whose room is
            // not stored on this device are skipped.
            Friend room = FriendDao.getInstance().getFriendByRoomId(AppContext.getSelf().getUserId(), String.valueOf(order.getChatRoomId()));
            if (room != null) {
                new RoomPosterLoader().loadVideoMatchRoom(this, loginManager, room);
            }
        }
    }

    private void finishRefresh() {
        // Runs after success and failure alike, so the empty view reflects orderList after every
        // load.
        updateEmptyView();

        // The list's refreshing state ends 200 ms later, posted to the view's queue, rather than
        // at once.
        refreshListView.postDelayed(() -> refreshListView.onRefreshComplete(), 200);
    }

    private void updateEmptyView() {
        if (rootLayout != null) {
            rootLayout.setVisibility(StringUtils2.isEmpty(orderList) ? View.VISIBLE : View.GONE);
        }
    }
}
