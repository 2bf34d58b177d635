/*
 * Shows a paged, pull-to-refresh list of activities that match a search keyword, which the
 * launching intent passes as the "searchKey" extra. onCreate reads the keyword, sets up the title
 * and the list, requests the first page and registers on the default EventBus; onDestroy
 * unregisters. Every load goes through loadActivities. Its callback either hands the page to
 * updateList or rolls pageIndex back, so pageIndex is the state that the listeners, the callback
 * and updateList all share.
 */
package com.quadavia.im.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadavia.im.R;
import com.quadavia.im.adapter.activities.ActivitiesAdapter;
import com.quadavia.im.bean.event.EventActivities;
import com.quadavia.im.bean.meet.activities.Activities;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.ui.base.AppContext;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ActivitiesSearchListActivity extends BaseActivity {

    private PullToRefreshListView pullRefreshList;
    private FrameLayout emptyLayout;

    private ActivitiesAdapter adapter;
    private List<Activities.ListBean> list = new ArrayList<>();
    /**
     * Next page to request: set to 1 on a pull-down or an event, incremented when the last row
     * becomes visible, and set to -1 by updateList once a later page comes back empty.
     */
    private int pageIndex = 1;

    private String keyword;

    private void loadActivities() {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSelfStatus().accessToken);
        params.put("pageIndex", pageIndex + "");
        // Captured so that the reply clears the list according to the page this request asked for,
        // even if pageIndex has changed before the reply arrives.
        final int requestedPage = pageIndex;
        params.put("status", "-1,0,1,2");
        // The keyword is sent exactly as it came from the intent.
        params.put("keyword", keyword);
        HttpClient.get().url(AppContext.getConfig().activitySearchUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<Activities>(Activities.class) {

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showNetError(context);
                        // A failed later page undoes the increment made by the last-item listener,
                        // so that page is requested again next time; page 1 and the -1 end marker
                        // stay as they are.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        // Posted to the list view, so the refresh indicator closes 200 ms later on
                        // the UI thread.
                        pullRefreshList.postDelayed(() -> pullRefreshList.onRefreshComplete(), 200L);
                    }

                    @Override
                    public void onResponse(ApiResponse<Activities> response) {
                        // A result code of 1 means success; any other code shows the server
                        // message and takes the same rollback as a network error.
                        if (response.getResultCode() == 1) {
                            if (requestedPage == 1) list.clear();
                            updateList(response.getData().getList());
                        } else {
                            ToastUtils.showMessage(context, response.getResultMsg());
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                            pullRefreshList.postDelayed(() -> pullRefreshList.onRefreshComplete(), 200L);
                        }
                    }
                });
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("\u6d3b\u52a8\u641c\u7d22\uff1a" + keyword);
    }

    /**
     * 初始化view数据
     */
    private void initData() {
        loadActivities();
    }

    /**
     * 初始化listView参数
     **/
    private void initListView() {
        // The adapter holds the same list instance that updateList changes, so
        // notifyDataSetChanged is enough to redraw it; the list must not be reassigned.
        adapter = new ActivitiesAdapter(context, list);
        // Only pull-from-start is enabled, so onPullUpToRefresh stays empty and later pages come
        // from the last-item listener.
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshList.setAdapter(adapter);

        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                loadActivities();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        pullRefreshList.setOnLastItemVisibleListener(() -> {
            // At -1, scrolling to the bottom requests nothing until a pull-down resets pageIndex
            // to 1. Example: at page 2, reaching the last row sets 3 and loads page 3.
            if (pageIndex != -1) {
                pageIndex++;
                loadActivities();
            }
        });

    }

    /**
     * 注册
     */
    private void registerEventBus(){
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        pullRefreshList = findViewById(R.id.pull_refresh_list);
        emptyLayout = findViewById(R.id.fl_empty);
        initListView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_pull_to_refresh_list);

        // Read before initTitleBar and initData, because both use the keyword.
        keyword = getIntent().getStringExtra("searchKey");
        initTitleBar();
        initViews();
        initData();
        registerEventBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void updateList(List<Activities.ListBean> newList) {
        // Page 1 replaces the rows. An empty later page sets the end marker and adds nothing.
        // Example: pages 1 and 2 return 10 rows each and page 3 returns none, so pageIndex becomes
        // -1 and 20 rows remain.
        if (pageIndex == 1) {
            list.clear();
        } else if (StringUtils2.isEmpty(newList)) {
            pageIndex = -1;
        }

        list.addAll(newList);
        adapter.notifyDataSetChanged();

        // Visibility depends on the whole accumulated list, not only on the last page.
        emptyLayout.setVisibility(
                StringUtils2.isEmpty(list) ? View.VISIBLE : View.GONE);

        pullRefreshList.postDelayed(() -> pullRefreshList.onRefreshComplete(), 200L);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onActivitiesEvent(EventActivities eventActivities){
        // Events of type 4 are ignored; any other type reloads from page 1 on the main thread.
        if (eventActivities.getType() == 4) {
            return;
        }else {
            pageIndex = 1;
            loadActivities();
        }
    }

}
