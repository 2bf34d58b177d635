/*
 * Loads a single page of up to 100 matchmakers from MATCHMAKER_LIST with type 2 and shows them in
 * a RecyclerView. On the right menu tap it sends the adapter's selected user as serviceUserId,
 * with the date id from the intent extra "id", to DATE_ASSIGN_MATCHMAKER. On result code 1 it sets
 * RESULT_OK and finishes when the tip dialog's button is tapped. The list field starts empty, and
 * the adapter is created in the same step that replaces it, so the menu's emptiness check keeps
 * assignMatchmaker from reaching a null adapter.
 */
package com.quadavia.im.ui.date.manage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.adapter.meet.MatchmakerAdapter;
import com.quadavia.im.bean.meet.MatchmakerBean;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.ui.base.AppContext;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.callback.ListCallback;
import network.http.okhttp.client.result.ApiResult;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class ChooseMatchmakerActivity extends BaseActivity {

    private LinearLayout headLayout;
    private TextView titleText;
    private RecyclerView recyclerView;

    /**
     * Created only in showMatchmakers, so it is null until the first successful list response.
     */
    private MatchmakerAdapter matchmakerAdapter;
    /**
     * Replaced rather than filled by showMatchmakers; until then it stays this empty list, which
     * is what the confirm handler checks.
     */
    private List<MatchmakerBean> matchmakers = new ArrayList<>();
    private FrameLayout emptyView;

    /**
     * Shows the placeholder only while the list is empty; called after each list replacement.
     */
    private void updateEmptyView() {
        emptyView.setVisibility(StringUtils2.isEmpty(matchmakers) ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the request from the session token, the "id" extra and the adapter's current
     * selection, so it must only run after showMatchmakers has created the adapter.
     */
    private void assignMatchmaker() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSession().accessToken);
        params.put("dateId", getIntent().getStringExtra("id"));
        params.put("serviceUserId", matchmakerAdapter.getSelectedUserId());
        HttpClient.get().url(AppContext.getConfig().DATE_ASSIGN_MATCHMAKER).params(params).build().execute(new JsonCallback<CountableData>(CountableData.class) {

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showRequestError(mContext);
            }

            @Override
            public void onResponse(ApiResponse<CountableData> response) {
                if (response.getResultCode() == 1) {
                    // The result is set before the dialog appears, so the caller receives
                    // RESULT_OK even if this screen is closed with the back button instead of the
                    // dialog button.
                    setResult(RESULT_OK);
                    DialogHelper.showTipDialog(ChooseMatchmakerActivity.this, getString(R.string.dialog_tittle_tips), "红娘分配成功！", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                } else {
                    // Any other code shows the server's message and keeps the screen open so
                    // another matchmaker can be chosen.
                    ToastUtils.showMessage(mContext, response.getResultMsg());
                }
            }
        });
    }

    private void initTitleBar() {
        // The custom title bar from the layout replaces the action bar.
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.tv_title_center);
        titleText.setText("新约见订单");
        TextView menuText = (TextView) findViewById(R.id.tv_menu_right);
        menuText.setText("确定");
        menuText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty list means no adapter or no choice yet, so the tap does nothing.
                if (StringUtils2.isEmpty(matchmakers)) return;
                assignMatchmaker();
            }
        });
    }

    private void loadMatchmakers() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSession().accessToken);
        params.put("type", "2");
        // No paging is done, so only the first 100 matchmakers the server returns can be chosen.
        params.put("pageSize", "100");
        HttpClient.get().url(AppContext.getConfig().MATCHMAKER_LIST).params(params).build().execute(new ListCallback<MatchmakerBean>(MatchmakerBean.class) {

            @Override
            public void onResponse(ApiResult<MatchmakerBean> result) {
                if (result.getResultCode() == 1) {
                    showMatchmakers(result.getData());
                } else {
                    ToastUtils.showMessage(mContext, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showRequestError(mContext);
            }
        });
    }

    private void initViews() {
        headLayout = (LinearLayout) findViewById(R.id.ly_head);
        titleText = (TextView) findViewById(R.id.tv_tittle);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyView = (FrameLayout) findViewById(R.id.fl_empty);
        // The header gets a different background when the current user is not single.
        if (!AppContext.getSelf().isSingle()) {
            headLayout.setBackgroundColor(getResources().getColor(R.color.zy_pink_non_single));
        }
        // Missing nickname extras appear as the text "null", as Java string concatenation of a
        // null value produces.
        titleText.setText("“" + getIntent().getStringExtra("nickname1") + "”申请约见“" + getIntent().getStringExtra("nickname2") + "”");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_date_choose_matchmaker);
        initTitleBar();
        initViews();
        loadMatchmakers();
        initExtras();
    }

    /**
     * Each call installs a new layout manager and adapter over the given list, so the previous
     * selection is lost.
     */
    private void showMatchmakers(List<MatchmakerBean> matchmakerBeanList) {
        matchmakers = matchmakerBeanList;
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        matchmakerAdapter = new MatchmakerAdapter(mContext, matchmakers);
        recyclerView.setAdapter(matchmakerAdapter);
        updateEmptyView();
    }

    private void initExtras() {

    }

}
