/*
 * Shows a two-column grid of users with the same province and city as the current user, loaded
 * lazily. lazyLoad binds the views, sets up the pull-to-refresh grid and requests page 1 through
 * UserListLoader. Pull-down resets pageIndex to 1; reaching the last item requests the next page
 * until a later page comes back empty and sets pageIndex to -1. Successful pages go through
 * appendUsers, and every outcome ends in updateEmptyView.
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
import com.quadavia.im.ui.base.AppContext;

import java.util.ArrayList;
import java.util.List;

public class CountryMenFragment extends LazyLoadFragment {
    private LinearLayout headLayout;
    private TextView conditionText;
    private PullToRefreshGridView userGrid;
    private FrameLayout emptyView;
    private List<UserListBean> userList = new ArrayList<>();
    /**
     * Next page to load; -1 means a later page came back empty and scrolling stops loading.
     */
    private int pageIndex = 1;
    private MeetUserAdapter userAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meet_search_result;
    }

    private void loadUsers() {
        UserListLoader.UserListCallback callback = new UserListLoader.UserListCallback() {
            @Override
            public void onSuccess(List<UserListBean> data) {
                appendUsers(data);
                updateEmptyView();
            }

            @Override
            public void onFailure() {
                // Rolls back the increment from the last-item listener. For example, page 4 fails
                // and becomes 3, so the next scroll retries page 4; page 1 stays at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                updateEmptyView();
            }
        };
        UserListLoader loader = new UserListLoader(getContext(), loginManager);
        loader.loadUsersByProvinceCity(AppContext.getSelf().getProvinceId(),
                AppContext.getSelf().getCityId(), pageIndex, callback);
    }

    private void initUserList() {
        userAdapter = new MeetUserAdapter(getActivity(), userList);
        userGrid.getRefreshableView().setNumColumns(2);
        userGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        userGrid.setAdapter(userAdapter);
        userGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                pageIndex = 1;
                loadUsers();
            }

            // Left empty because paging is driven by the last-item listener; the grid only allows
            // pulling from the start.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
        });
        userGrid.setOnLastItemVisibleListener(() -> {
            if (pageIndex != -1) {
                pageIndex++;
                loadUsers();
            }
        });
    }

    private void initViews() {
        View v = getView();
        headLayout = (LinearLayout) v.findViewById(R.id.ly_head);
        conditionText = (TextView) v.findViewById(R.id.tv_condition);
        conditionText.setText("相同籍贯：" + AppContext.getSelf().getMyBordRegionStr(getActivity()));
        userGrid = (PullToRefreshGridView) v.findViewById(R.id.pull_refresh_list);
        emptyView = (FrameLayout) v.findViewById(R.id.fl_empty);
        int padding = getResources().getDimensionPixelOffset(R.dimen.meet_photo_item_margin);
        userGrid.setPadding(padding, 0, padding, 0);
        if (!AppContext.getSelf().isSingle()) {
            headLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.zy_pink_non_single));
        }
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(StringUtils2.isListEmpty(userList) ? View.VISIBLE : View.GONE);
        }
        // The refresh indicator is closed after 200 ms on both success and failure.
        userGrid.postDelayed(() -> userGrid.onRefreshComplete(), 200);
    }

    @Override
    protected void lazyLoad() {
        // initViews must run first because initUserList uses the grid it finds.
        initViews();
        initUserList();
        loadUsers();
    }

    private void appendUsers(List<UserListBean> data) {
        // Page 1 replaces the list, and an empty page 1 does not set -1, so later pulls and
        // scrolls still load.
        if (pageIndex == 1)
            userList.clear();
        else {
            if (StringUtils2.isListEmpty(data)) {
                pageIndex = -1;
            }
        }
        userList.addAll(data);
        userAdapter.notifyDataSetChanged();
    }
}
