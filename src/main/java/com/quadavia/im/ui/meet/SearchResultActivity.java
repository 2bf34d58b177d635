/*
 * Shows a paged two-column grid of users matching a search whose query map and label arrive as the
 * "params" and "condition" intent extras. searchUsers sends that map with the current page to
 * UserListLoader. The callback replaces or appends rows through addResults, then finishLoading
 * toggles the empty placeholder and ends the refresh indicator. Pull-down resets to page 1, and
 * reaching the last item asks for the next page. The page, loading and requestId fields are shared
 * between these paths so that only the newest request's answer is applied.
 */
package com.quadavia.im.ui.meet;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quadavia.im.R;
import com.quadavia.im.adapter.MeetUserAdapter;
import com.quadavia.im.bean.meet.UserListBean;
import com.quadavia.im.helper.UserListLoader;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.ui.base.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResultActivity extends BaseActivity {

    private LinearLayout headLayout;//头部布局
    private TextView conditionText;//搜索条件
    private PullToRefreshGridView resultGrid;
    private MeetUserAdapter resultAdapter;
    /**
     * Backing list handed to MeetUserAdapter; addResults mutates it in place and then notifies the
     * adapter, so the same list instance must be kept.
     */
    private List<UserListBean> users = new ArrayList<>();

    /**
     * Next page to request, starting at 1. The value -1 means a later page came back empty, so
     * scrolling loads nothing more until a pull-down sets it back to 1.
     */
    private int page = 1;
    /**
     * Incremented by every request. A callback whose captured number no longer matches is dropped,
     * so a pull-down during a scroll load discards the older answer.
     */
    private int requestId = 0;
    private boolean loading = false;

    private void searchUsers() {
        final int request = ++requestId;
        loading = true;
        UserListLoader.UserListCallback callback = new UserListLoader.UserListCallback() {
            @Override
            public void onSuccess(List<UserListBean> uses) {
                if (request != requestId) return;
                loading = false;
                addResults(uses);
                finishLoading();
            }

            @Override
            public void onFailure() {
                if (request != requestId) return;
                loading = false;
                // Rolls page back after a failed load-more so the next scroll retries it. For
                // example, a failure on page 3 leaves page at 2, and the scroll handler asks for 3
                // again; a failure on page 1 keeps it at 1.
                if (page > 1) page -= 1;
                finishLoading();
            }
        };

        HashMap params = (HashMap) getIntent().getSerializableExtra("params");
        UserListLoader loader = new UserListLoader(context, loginManager);
        loader.loadUsersWithParams(params, page, callback);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchResultActivity.this.onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.tv_title_center)).setText("搜索结果");
    }

    private void initResultGrid() {
        resultAdapter = new MeetUserAdapter(context, users);
        resultGrid.getRefreshableView().setNumColumns(2);
        resultGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        resultGrid.setAdapter(resultAdapter);
        resultGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                page = 1;
                searchUsers();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                //do nothing
            }
        });
        //滚动到最后加载更多
        resultGrid.setOnLastItemVisibleListener(() -> {
            // Skips when paging has ended (-1) or a request is outstanding, so repeated last-item
            // callbacks advance only one page.
            if (page != -1 && !loading) {
                page += 1;
                searchUsers();
            }
        });
    }

    private void initViews() {
        conditionText = (TextView) findViewById(R.id.tv_condition);
        resultGrid = (PullToRefreshGridView) findViewById(R.id.pull_refresh_list);
        int margin = getResources().getDimensionPixelOffset(R.dimen.meet_photo_item_margin);
        resultGrid.setPadding(margin, 0, margin, 0);
        headLayout = (LinearLayout) findViewById(R.id.ly_head);

        conditionText.setText(getIntent().getStringExtra("condition"));
        if (!AppContext.getUser().isSingle()) {
            headLayout.setBackgroundColor(getResources().getColor(R.color.zy_pink_non_single));
        }
    }

    private void finishLoading() {
        //空内容
        findViewById(R.id.fl_empty).setVisibility(StringUtils2.isEmpty(users) ? View.VISIBLE : View.GONE);
        // Delays ending the pull-to-refresh indicator by 200 ms instead of calling
        // onRefreshComplete directly.
        resultGrid.postDelayed(() -> resultGrid.onRefreshComplete(), 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_search_result);
        initTitleBar();
        initViews();
        initResultGrid();
        searchUsers();
    }

    private void addResults(List<UserListBean> results) {
        // Page 1 replaces the list, covering both the first load and a pull-down; an empty later
        // page ends paging. An empty page 1 does not set -1, so a scroll may still request page 2.
        if (page == 1) {
            users.clear();
        } else if (StringUtils2.isEmpty(results)) {
            page = -1;
        }
        users.addAll(results);
        resultAdapter.notifyDataSetChanged();
    }
}
