/*
 * Lists the sign-ups for one party, identified by the intent's "id" extra, with server-side
 * filters for sex or sign-in status and a local text search. loadApplied posts the page, the
 * filter and a fixed status list to the order-list URL. The reply passes through showOrders into
 * allOrders, and filterOrders then copies the rows matching the search text into orders, which is
 * the list the adapter shows. pageIndex also serves as a stop marker (-1), and loadGeneration lets
 * a new page-1 request override replies still in flight. Per-filter counts are written onto the
 * radio buttons once, from the first successful reply.
 */
package com.quadavia.im.ui.activities.manage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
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
import com.quadavia.im.adapter.activities.AppliedListAdapter;
import com.quadavia.im.bean.meet.activities.ActivitiesOrder;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.ClearEditText;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * Description : 参与者
 */
public class ActivitiesAppliedListActivity extends BaseActivity {

    private RadioGroup filterGroup;
    private RadioButton allButton;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private RadioButton signedInButton;
    private ClearEditText searchEdit;
    private PullToRefreshListView listView;
    private FrameLayout emptyLayout;

    /**
     * Handed to the adapter at construction and afterwards only cleared and refilled in place,
     * never reassigned.
     */
    private List<ActivitiesOrder.ListBean> orders = new ArrayList<>();
    /**
     * Every row loaded for the current filter across pages; the search text is applied to this
     * list to produce orders.
     */
    private List<ActivitiesOrder.ListBean> allOrders = new ArrayList<>();
    private AppliedListAdapter listAdapter;
    /**
     * Next page to request, starting at 1. It becomes -1 once a later page comes back empty, which
     * stops the last-item listener, and a pull-down or filter change resets it to 1.
     */
    private int pageIndex = 1;
    /**
     * 0 means all rows, 1 comes from the male button (sex=1), 2 from the female button (sex=0) and
     * 3 from the signed-in button (checkInStatus=1).
     */
    private int filterType = 0;
    /**
     * Raised each time page 1 is requested, so responses to requests made before it are ignored.
     */
    private int loadGeneration = 0;

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        TextView title = (TextView) findViewById(R.id.tv_title_center);
        title.setText("报名名单");
    }

    private void initData() {
        loadApplied();
    }

    /**
     * Requests up to 400 rows of page pageIndex for this party under the current filter;
     * filterType 0 adds no extra parameter.
     */
    private void loadApplied() {
        HashMap<String, String> body = new HashMap<>();
        body.put("access_token", loginManager.getSession().accessToken);
        body.put("pageIndex", String.valueOf(pageIndex));
        body.put("pageSize", "400");
        int id = getIntent().getIntExtra("id", 0);
        body.put("partyId", id + "");
        body.put("status", "14,2,1");
        switch (filterType) {
            case 0:
                break;
            case 1:
                body.put("sex", "1");
                break;
            case 2:
                body.put("sex", "0");
                break;
            case 3:
                body.put("checkInStatus", "1");
                break;
        }
        // Each new page-1 request raises the generation. E.g. switching filter while page 3 is
        // loading raises it from 1 to 2, so the page-3 reply, which captured 1, is dropped.
        if (pageIndex == 1) {
            loadGeneration++;
        }
        final int requestGeneration = loadGeneration;
        // The page is captured so that a failure rolls back the listener's increment only if no
        // later request has moved pageIndex since.
        final int requestPage = pageIndex;
        HttpClient.request()
                .url(loginManager.getConfig().activityOrderListUrl)
                .params(body)
                .build()
                .execute(new JsonCallback<ActivitiesOrder>(ActivitiesOrder.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A stale failure is dropped silently, with no toast and no refresh
                        // completion.
                        if (requestGeneration != loadGeneration) {
                            return;
                        }
                        ToastUtils.showNetworkError(context);
                        // E.g. page 3 fails while pageIndex is still 3: pageIndex drops to 2, so
                        // the next scroll to the end asks for page 3 again. A failed page 1 is
                        // never rolled back.
                        if (requestPage > 1 && pageIndex == requestPage) {
                            pageIndex--;
                        }
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(ApiResponse<ActivitiesOrder> response) {
                        if (requestGeneration != loadGeneration) {
                            return;
                        }
                        if(response.getResultCode()==1){
                            showOrders(response.getData().getList());
                            // Counts come only from the first successful reply, whichever filter
                            // it used, and are not refreshed by later replies.
                            if (!countsLoaded) {
                                ActivitiesOrder.CountsBean counts = response.getData().getCounts();
                                setCountText(allButton, counts.getTotal());
                                setCountText(maleButton, counts.getMale());
                                setCountText(femaleButton, counts.getFemale());
                                setCountText(signedInButton, counts.getCheckIn());
                                countsLoaded = true;
                            }
                        }else {
                            ToastUtils.showMessage(context,response.getResultMsg());
                            if (requestPage > 1 && pageIndex == requestPage) {
                                pageIndex--;
                            }
                            listView.onRefreshComplete();
                        }
                    }
                });
    }

    /**
     * Set once the radio labels carry their counts; no code in this class clears it.
     */
    private boolean countsLoaded = false;

    /**
     * Only pull-from-start is enabled, so onPullUpToRefresh does nothing. Further pages load when
     * the last item becomes visible, unless pageIndex is -1.
     */
    private void initListView() {
        listAdapter = new AppliedListAdapter(context, orders);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setAdapter(listAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 also clears the -1 stop marker, and loadApplied then raises
                // loadGeneration.
                pageIndex = 1;
                loadApplied();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        listView.setOnLastItemVisibleListener(() -> {
            // E.g. after page 2 has loaded, pageIndex is 2, so reaching the end requests page 3.
            if (pageIndex != -1) {
                pageIndex++;
                loadApplied();
            }
        });
    }

    private void initListeners() {
        filterGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Clearing the search text goes through the watcher below, so the current rows are
            // refiltered with no search text before the new filter's page 1 is requested.
            searchEdit.setText("");
            switch (checkedId) {
                case R.id.rdo_all:
                    filterType = 0;
                    break;
                case R.id.rdo_male:
                    filterType = 1;
                    break;
                case R.id.rdo_female:
                    filterType = 2;
                    break;
                case R.id.rdo_signed_in:
                    filterType = 3;
                    break;
            }
            pageIndex = 1;
            loadApplied();
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every text change and filters only the rows already loaded; no request
                // is sent.
                filterOrders(s, s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @SuppressLint("ResourceType")
    private void initViews() {
        filterGroup = (RadioGroup) findViewById(R.id.radioGroup);
        allButton = (RadioButton) findViewById(R.id.rdo_all);
        maleButton = (RadioButton) findViewById(R.id.rdo_male);
        femaleButton = (RadioButton) findViewById(R.id.rdo_female);
        signedInButton = (RadioButton) findViewById(R.id.rdo_signed_in);
        searchEdit = (ClearEditText) findViewById(R.id.edt_search);
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        emptyLayout = (FrameLayout) findViewById(R.id.fl_empty);

        if(!loginManager.getUser().isSingle()){
            filterGroup.setBackgroundColor(getResources().getColor(R.color.zy_pink_non_single));
            allButton.setBackground(getResources().getDrawable(R.drawable.sel_bg_meet_classify_non_single));
            maleButton.setBackground(getResources().getDrawable(R.drawable.sel_bg_meet_classify_non_single));
            femaleButton.setBackground(getResources().getDrawable(R.drawable.sel_bg_meet_classify_non_single));
            signedInButton.setBackground(getResources().getDrawable(R.drawable.sel_bg_meet_classify_non_single));
        }

        // Must come after the bindings above, because initListView uses listView.
        initListView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData starts the first load before initListeners attaches the filter and search
        // listeners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_applied_list);
        initTitleBar();
        initViews();
        initData();
        initListeners();
    }

    /**
     * A page-1 reply replaces both lists, while later pages are appended to allOrders. The current
     * search text is reapplied so new rows respect it, and the refresh indicator is completed 200
     * ms later.
     */
    private void showOrders(List<ActivitiesOrder.ListBean> orderList) {
        if (pageIndex == 1) {
            allOrders.clear();
            orders.clear();
        } else if (StringUtils2.isEmpty(orderList)) {
            pageIndex = -1;
        }
        allOrders.addAll(orderList);
        filterOrders(searchEdit.getText(), searchEdit.length());
        listAdapter.notifyDataSetChanged();
        emptyLayout.setVisibility(StringUtils2.isEmpty(orders) ? View.VISIBLE : View.GONE);
        listView.postDelayed(() -> listView.onRefreshComplete(), 200);
    }

    /**
     * When nothing is loaded it returns before touching orders or the empty view. Empty text
     * copies every loaded row. Any other text keeps rows whose nickname, reg number, decimal user
     * id, real name or phone contains it as a case-sensitive substring.
     */
    private void filterOrders(CharSequence s, int length) {
        if (StringUtils2.isEmpty(allOrders)) {
            return;
        }
        orders.clear();
        if (length == 0) {
            orders.addAll(allOrders);
        } else {
            for (int i = 0; i < allOrders.size(); i++) {
                ActivitiesOrder.ListBean order = allOrders.get(i);
                if ((order.getUserNickName().contains(s))
                        || order.getRegNumber().contains(s)
                        || String.valueOf(order.getUserId()).contains(s)
                        || order.getRealName().contains(s)
                        || order.getPhone().contains(s)) {
                    orders.add(order);
                }
            }
        }
        listAdapter.notifyDataSetChanged();
        emptyLayout.setVisibility(StringUtils2.isEmpty(orders) ? View.VISIBLE : View.GONE);
    }

    /**
     * Appends the count in parentheses to the button's current label and shrinks only that suffix
     * to 80% size. E.g. a two-character label with count 12 becomes four characters longer, and
     * the span covers characters 2 to 6.
     */
    private void setCountText(RadioButton button, int count) {
        String text = button.getText().toString();
        String countStr = "(" + count + ")";
        SpannableString span = new SpannableString(text + countStr);
        span.setSpan(new RelativeSizeSpan(0.8f), text.length(), span.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        button.setText(span);
    }
}
