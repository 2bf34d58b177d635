/*
 * Lists the activities the current user manages, filtered by a row of status radio buttons and
 * paged by scrolling to the bottom. Each load goes through loadActivities, which posts the token,
 * page index, user id and an optional status, then hands a successful page to showActivities.
 * showActivities resets or extends the shared list behind the adapter. The fields pageIndex and
 * loadGeneration are shared by every trigger (filter change, pull down, last item visible, bus
 * event) and decide which page is asked for and which responses still count. The counts on the
 * radio labels are filled from the first successful response only, and the bus subscription made
 * in setupListener is dropped in onDestroy.
 */
package com.quadavia.im.ui.activities.manage;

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
import com.quadavia.im.adapter.activities.ActivitiesManageAdapter;
import com.quadavia.im.bean.event.EventActivities;
import com.quadavia.im.bean.meet.activities.Activities;
import com.quadavia.im.helper.DialogHelper;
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

import okhttp3.Call;

public class ActivitiesManageActivity extends BaseActivity {

    private RadioGroup statusGroup;
    private RadioButton allRadio;
    private RadioButton waitBeginRadio;
    private RadioButton goingRadio;
    private RadioButton endedRadio;
    private RadioButton pausedRadio;
    private PullToRefreshListView refreshList;
    private FrameLayout emptyLayout;

    /**
     * Backing list handed to the adapter; it is cleared and appended in place, so the adapter sees
     * changes only after notifyDataSetChanged.
     */
    private List<Activities.ListBean> activities = new ArrayList<>();
    private ActivitiesManageAdapter activitiesAdapter;
    /**
     * Next page to request: 1 restarts the list, it grows by one as the last item comes into view,
     * and -1 means a later page came back empty so paging stops.
     */
    private int pageIndex = 1;
    /**
     * An empty filter means no status parameter is sent, so the server gets no status restriction.
     */
    private String statusFilter = "";
    /**
     * setCountText appends to the label's current text, so the counts must be written once; a
     * second pass would give labels like "(5)(5)".
     */
    private boolean countsLoaded = false;
    /**
     * Raised each time page 1 is requested, so responses to requests made before it are ignored.
     */
    private int loadGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_manage);
        setupToolbar();
        bindViews();
        loadData();
        setupListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in setupListener, which runs once per onCreate.
        EventBus.getDefault().unregister(this);
    }

    private void setupToolbar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("活动管理");
    }

    @SuppressLint("ResourceType")
    private void bindViews() {
        statusGroup = findViewById(R.id.radioGroup);
        allRadio = findViewById(R.id.rdo_all);
        waitBeginRadio = findViewById(R.id.rdo_wait_begin);
        goingRadio = findViewById(R.id.rdo_going);
        endedRadio = findViewById(R.id.rdo_ended);
        pausedRadio = findViewById(R.id.rdo_paused);
        refreshList = findViewById(R.id.pull_refresh_list);
        emptyLayout = findViewById(R.id.fl_empty);

        // Users for whom isSingle is false get a pink group background and a separate selector
        // drawable on every button; otherwise the layout's own styling stays.
        if (!AppContext.getSelf().isSingle()) {
            statusGroup.setBackgroundColor(getResources().getColor(R.color.zy_pink_non_single));
            allRadio.setBackground(getResources().getDrawable(R.drawable.sel_bg_meet_classify_non_single));
            waitBeginRadio.setBackground(getResources().getDrawable(R.drawable.sel_bg_meet_classify_non_single));
            goingRadio.setBackground(getResources().getDrawable(R.drawable.sel_bg_meet_classify_non_single));
            endedRadio.setBackground(getResources().getDrawable(R.drawable.sel_bg_meet_classify_non_single));
            pausedRadio.setBackground(getResources().getDrawable(R.drawable.sel_bg_meet_classify_non_single));
        }

        setupListView();
    }

    private void loadData() {
        loadActivities();
    }

    private void setupListener() {
        EventBus.getDefault().register(this);
        // Maps the checked button to the status sent to the server (wait begin "-1", going "1",
        // ended "2", paused "0", all ""), then restarts from page 1.
        statusGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rdo_all:
                    statusFilter = "";
                    break;
                case R.id.rdo_wait_begin:
                    statusFilter = "-1";
                    break;
                case R.id.rdo_going:
                    statusFilter = "1";
                    break;
                case R.id.rdo_ended:
                    statusFilter = "2";
                    break;
                case R.id.rdo_paused:
                    statusFilter = "0";
                    break;
            }
            pageIndex = 1;
            loadActivities();
        });
    }

    private void setupListView() {
        activitiesAdapter = new ActivitiesManageAdapter(mContext, loginManager, activities);
        // Only pull-from-start is enabled, so loading further pages relies on the
        // last-item-visible listener below, not on pulling up.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshList.setAdapter(activitiesAdapter);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                pageIndex = 1;
                loadActivities();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            }
        });
        // Stops once showActivities has set -1; otherwise, for example, reaching the bottom with
        // page 2 shown requests page 3.
        refreshList.setOnLastItemVisibleListener(() -> {
            if (pageIndex == -1) {
                return;
            }
            pageIndex++;
            loadActivities();
        });
    }

    private void loadActivities() {
        // Only page-1 requests start a new generation; later pages reuse the current one, so a
        // page 3 still in flight when the filter changes carries an old number and its response is
        // dropped.
        if (pageIndex == 1) {
            loadGeneration++;
        }
        final int requestGeneration = loadGeneration;
        // Captured so a failure only undoes its own page increment, not one made by a newer
        // scroll.
        final int requestedPage = pageIndex;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSelfStatus().accessToken);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("userId", AppContext.getSelf().getUserId());

        if (!StringUtils2.isEmpty(statusFilter)) {
            params.put("status", statusFilter);
        }

        HttpClient.post().url(AppContext.getConfig().activityManageListUrl).params(params).build().execute(new JsonCallback<Activities>(Activities.class) {
            @Override
            public void onError(Call call, Exception e) {
                if (requestGeneration != loadGeneration) {
                    return;
                }
                // If page 3 fails while pageIndex is still 3, it drops back to 2 and the next
                // scroll asks for page 3 again; page 1 and an index that has since moved are left
                // alone.
                if (requestedPage > 1 && pageIndex == requestedPage) {
                    pageIndex--;
                }
                refreshList.onRefreshComplete();
                ToastUtils.showNetError(mContext);
            }

            @Override
            public void onResponse(ApiResponse<Activities> response) {
                if (requestGeneration != loadGeneration) {
                    return;
                }
                if (response.getResultCode() == 1) {
                    showActivities(response.getData().getList());

                    // A total of 0 shows a tip whose button closes the screen; otherwise total,
                    // normal, finish and paused counts go on four buttons, and the wait-begin
                    // button gets none.
                    if (!countsLoaded) {
                        Activities.CountsBean counts = response.getData().getCounts();
                        if (counts.getTotal() == 0) {
                            DialogHelper.showTipDialog(ActivitiesManageActivity.this, getString(R.string.dialog_tittle_tips), "你还没有发布活动", v -> finish());
                        } else {
                            setCountText(allRadio, counts.getTotal());
                            setCountText(goingRadio, counts.getNormal());
                            setCountText(endedRadio, counts.getFinish());
                            setCountText(pausedRadio, counts.getPaused());
                        }
                        countsLoaded = true;
                    }
                } else {
                    if (requestedPage > 1 && pageIndex == requestedPage) {
                        pageIndex--;
                    }
                    refreshList.onRefreshComplete();
                    ToastUtils.showToast(mContext, response.getResultMsg());
                }
            }
        });
    }

    private void showActivities(List<Activities.ListBean> newActivities) {
        // Page 1 replaces the list; an empty later page sets -1, and adding the empty page leaves
        // the list as it was.
        if (pageIndex == 1) {
            activities.clear();
        } else if (StringUtils2.isEmptyList(newActivities)) {
            // -1 marks that no more pages are available
            pageIndex = -1;
        }

        activities.addAll(newActivities);
        activitiesAdapter.notifyDataSetChanged();

        // The empty view reflects the whole list, so an empty later page leaves earlier rows
        // visible and the empty view hidden.
        emptyLayout.setVisibility(StringUtils2.isEmptyList(activities) ? View.VISIBLE : View.GONE);
        // The success path ends the refresh indicator here, 200 ms later; the error paths end it
        // at once.
        refreshList.postDelayed(() -> refreshList.onRefreshComplete(), 200);
    }

    private void setCountText(RadioButton radioButton, int count) {
        // For a two-character label and a count of 12, the text becomes the label plus "(12)", and
        // the span from index 2 to 6 draws that suffix at 0.8 of the normal size.
        String baseText = radioButton.getText().toString();
        String countText = "(" + count + ")";
        SpannableString spannableString = new SpannableString(baseText + countText);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
        spannableString.setSpan(sizeSpan, baseText.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        radioButton.setText(spannableString);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onActivitiesEvent(EventActivities event) {
        // Only events of type 10 reload from page 1; every other type is ignored.
        if (event.getType() == 10) {
            pageIndex = 1;
            loadActivities();
        }
    }
}
