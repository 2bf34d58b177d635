/*
 * Shows a two-column pull-to-refresh grid of users under a fixed heading, loading pages through
 * UserListLoader into a list shared with MeetUserAdapter. Pulling down reloads from page 1, and
 * scrolling to the last item requests the next page. loadingMore allows only one last-item request
 * at a time. pageIndex is the cursor, set to -1 when a later page comes back empty. Every result
 * ends by updating the empty view and finishing the refresh indicator.
 */
package com.quadavia.im.ui.meet.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quadavia.im.R;
import com.quadavia.im.adapter.MeetUserAdapter;
import com.quadavia.im.bean.meet.UserListBean;
import com.quadavia.im.helper.UserListLoader;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class SecondContactsFragment extends LazyLoadFragment {

    /**
     * Backing list handed to the adapter; addUsers mutates it in place rather than replacing it.
     */
    private List<UserListBean> users = new ArrayList<>();
    private MeetUserAdapter userAdapter;
    private LinearLayout headLayout;
    private TextView conditionText;
    private PullToRefreshGridView gridView;
    private FrameLayout emptyLayout;

    /**
     * Page cursor shared by both refresh paths. A value of -1 stops last-item paging, and a
     * pull-down resets it to 1.
     */
    private int pageIndex = 1;

    /** True while a next-page request started from the last-item listener has not returned. */
    private boolean loadingMore;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meet_search_result;
    }

    private void loadUsers() {
        UserListLoader.UserListCallback callback = new UserListLoader.UserListCallback() {
            @Override
            public void onSuccess(List<UserListBean> userList) {
                loadingMore = false;
                addUsers(userList);
                updateEmptyState();
            }

            @Override
            public void onFailure() {
                loadingMore = false;
                // Rolls back the forward increment so the next last-item event retries the same
                // page. A failed page 1 stays at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                updateEmptyState();
            }
        };
        new UserListLoader(getContext(), loginManager).loadAllUsers(pageIndex, callback);
    }

    private void setupGrid() {
        userAdapter = new MeetUserAdapter(getActivity(), users);
        GridView realGridView = gridView.getRefreshableView();
        realGridView.setNumColumns(2);
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        gridView.setAdapter(userAdapter);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                pageIndex = 1;
                loadUsers();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
        });

        gridView.setOnLastItemVisibleListener(() -> {
            // Without the loadingMore check, repeated last-item callbacks while a request is
            // pending would advance pageIndex several times and skip pages.
            if (pageIndex != -1 && !loadingMore) {
                loadingMore = true;
                pageIndex++;
                loadUsers();
            }
        });
    }

    private void initViews() {
        View rootView = getView();
        headLayout = (LinearLayout) rootView.findViewById(R.id.ly_head);
        conditionText = (TextView) rootView.findViewById(R.id.tv_condition);
        conditionText.setText("你可能认识的人");

        gridView = (PullToRefreshGridView) rootView.findViewById(R.id.pull_refresh_list);
        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_empty);

        int offset = getResources().getDimensionPixelOffset(R.dimen.meet_photo_item_margin);
        gridView.setPadding(offset, 0, offset, 0);

        // Users who are not single get a different header color.
        if (!loginManager.getUser().isSingle()) {
            headLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.zy_pink_non_single));
        }
    }

    private void updateEmptyState() {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(StringUtils2.isEmpty(users) ? View.VISIBLE : View.GONE);
        }
        // Ends the pull animation after a short delay. Both onSuccess and onFailure reach this
        // line, so the indicator stops either way.
        gridView.postDelayed(() -> gridView.onRefreshComplete(), 200);
    }

    @Override
    protected void lazyLoad() {
        initViews();
        setupGrid();
        loadUsers();
    }

    private void addUsers(List<UserListBean> users) {
        // Page 1, from the initial load or a pull-down, replaces the contents. An empty later page
        // sets the end marker, while an empty page 1 just leaves the list empty.
        if (pageIndex == 1) {
            this.users.clear();
        } else {
            if (StringUtils2.isEmpty(users)) {
                pageIndex = -1;
            }
        }
        this.users.addAll(users);
        userAdapter.notifyDataSetChanged();
    }
}
