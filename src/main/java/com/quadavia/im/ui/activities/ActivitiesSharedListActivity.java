/*
 * Lists the activities the user has shared, with a radio filter and per-filter totals shown on the
 * radio buttons. loadActivities sends the page, the optional status filter and a last-visit time
 * read from preferences. onDestroy writes the current time under the same per-user key, so the
 * next visit sends the time this screen was last left. Changing the filter or pulling down resets
 * paging to page 1, scrolling to the end fetches the next page, and updateList merges each
 * successful page into the shared list.
 */
package com.quadavia.im.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadavia.im.R;
import com.quadavia.im.adapter.activities.ActivitiesManageAdapter2;
import com.quadavia.im.bean.meet.activities.Activities;
import com.quadavia.im.helper.ActivityNoticeHelper;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.TimeUtil;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.Constants;
import com.quadavia.im.ui.base.AppContext;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ActivitiesSharedListActivity extends BaseActivity {

    private RadioGroup filterGroup;
    private RadioButton allButton;
    private RadioButton goingButton;
    private RadioButton completedButton;

    private PullToRefreshListView pullRefreshList;
    private FrameLayout emptyLayout;

    private ActivitiesManageAdapter2 adapter;
    private List<Activities.ListBean> list = new ArrayList<>();
    /**
     * Next page to request; -1 after an empty later page, which stops the last-item listener until
     * a reset.
     */
    private int pageIndex = 1;
    /**
     * Empty means that no status parameter is sent; the filter listener sets it to "1" or "2".
     */
    private String statusFilter = "";
    /**
     * Counts are written only once, because showCount appends to the current label text and a
     * second call would add another suffix.
     */
    private boolean countsShown = false;

    private void loadActivities() {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSelfStatus().accessToken);
        params.put("pageIndex", pageIndex + "");
        // The key carries the user id, so each account keeps its own time; 0 is sent when nothing
        // has been stored yet.
        params.put("lastTime", PreferenceUtil.getLong(context, Constants.KEY_SHARED_ACTIVITIES_TIME + AppContext.getSelf().getUserId(), (long) 0) + "");
        // With the "all" filter the status parameter is left out rather than sent empty.
        if (!StringUtils2.isEmptyString(statusFilter)) {
            params.put("status", statusFilter);
        }
        HttpClient.get().url(AppContext.getConfig().sharedActivityListUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<Activities>(Activities.class) {

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showNetError(context);
                        // Undoes the increment from the last-item listener so that the same page
                        // is retried.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        pullRefreshList.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(ApiResponse<Activities> response) {
                        if (response.getResultCode() == 1) {
                            updateList(response.getData().getList());

                            // The counts come from the first successful reply, whatever filter or
                            // page that reply was for.
                            if (!countsShown) {
                                Activities.CountsBean counts = response.getData().getCounts();
                                showCount(allButton, counts.getTotal());
                                showCount(goingButton, counts.getNormal());
                                showCount(completedButton, counts.getFinish());
                                countsShown = true;
                            }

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
        ((TextView) findViewById(R.id.tv_title_center)).setText("\u6211\u5206\u4eab\u7684\u6d3b\u52a8");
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
        // The adapter shares the list instance that updateList changes, so notifyDataSetChanged
        // redraws it.
        adapter = new ActivitiesManageAdapter2(context, list);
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
            // Example: at page 3, reaching the last row requests page 4; at -1, nothing is
            // requested.
            if (pageIndex != -1) {
                pageIndex++;
                loadActivities();
            }
        });

    }

    private void initFilter() {
        // Any check change resets paging to page 1 and reloads with the new filter; an id that the
        // switch does not match keeps the previous filter.
        filterGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rdo_all:
                    statusFilter = "";
                    break;

                case R.id.rdo_going:
                    statusFilter = "1";
                    break;

                case R.id.rdo_completed:
                    statusFilter = "2";
                    break;

            }
            pageIndex = 1;
            loadActivities();
        });
    }

    @SuppressLint("ResourceType")
    private void initViews() {

        filterGroup = findViewById(R.id.radioGroup);
        allButton = findViewById(R.id.rdo_all);
        goingButton = findViewById(R.id.rdo_going);
        completedButton = findViewById(R.id.rdo_completed);
        pullRefreshList =  findViewById(R.id.pull_refresh_list);
        emptyLayout = findViewById(R.id.fl_empty);

        // When isSingle() is false, the filter bar and its buttons use a different background and
        // drawable.
        if (!AppContext.getSelf().isSingle()) {
            filterGroup.setBackgroundColor(getResources().getColor(R.color.zy_pink_non_single));
            allButton.setBackground(getResources().getDrawable(R.drawable.sel_bg_meet_classify_non_single));
            goingButton.setBackground(getResources().getDrawable(R.drawable.sel_bg_meet_classify_non_single));
            completedButton.setBackground(getResources().getDrawable(R.drawable.sel_bg_meet_classify_non_single));
        }

        initListView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_shared_list);
        // Opening this screen clears the shared pending flag in ActivityNoticeHelper.
        ActivityNoticeHelper.hasPendingCount = false;
        initTitleBar();
        initViews();
        initData();
        initFilter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores the time the screen was closed, which the next loadActivities sends as lastTime.
        PreferenceUtil.putLong(context, Constants.KEY_SHARED_ACTIVITIES_TIME + AppContext.getSelf().getUserId(), TimeUtil.currentTime());
    }

    private void updateList(List<Activities.ListBean> newList) {
        // Page 1 replaces the rows, and an empty later page sets the end marker -1 while adding
        // nothing.
        if (pageIndex == 1) {
            list.clear();
        } else if (StringUtils2.isEmpty(newList)) {
            pageIndex = -1;
        }

        list.addAll(newList);
        adapter.notifyDataSetChanged();

        // Based on the whole accumulated list, so an empty later page does not show the empty
        // view.
        emptyLayout.setVisibility(
                StringUtils2.isEmpty(list) ? View.VISIBLE : View.GONE);

        pullRefreshList.postDelayed(() -> pullRefreshList.onRefreshComplete(), 200L);
    }

    /**
     * Appends "(count)" to the button's current label and shrinks only that suffix to 80% size.
     * Example: a 3-character label with count 12 gives "(12)", and the span covers characters 3 to
     * 7.
     */
    private void showCount(RadioButton button, int count) {
        String text = button.getText().toString();
        String countString = "(" + count +")";
        SpannableString s = new SpannableString(text + countString);
        s.setSpan(new RelativeSizeSpan(0.8f), text.length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        button.setText(s);
    }

}
