/*
 * Shows a two-column, pull-to-refresh grid of nearby users, filtered by a sex value passed in the
 * fragment's arguments. lazyLoad finds the views, wires the grid and loads page 1. A pull-down
 * restarts at page 1, and reaching the last item loads the next page unless a load is running or
 * the end has been reached.
 */
package com.quadavia.im.ui.meet.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.adapter.MeetUserAdapter;
import com.quadavia.im.bean.meet.UserListBean;
import com.quadavia.im.helper.UserListLoader;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class NearbyPersonFragment extends LazyLoadFragment {

  private PullToRefreshGridView listView;
  private FrameLayout emptyView;

  private List<UserListBean> users = new ArrayList<UserListBean>();
  private MeetUserAdapter adapter;
  // -1 means there are no more pages to load
  private int page = 1;
  /**
   * Raised just before each request and cleared in both callbacks.
   */
  private boolean loading;

  private void loadPage() {
    UserListLoader.UserListCallback callback = new UserListLoader.UserListCallback() {
      @Override public void onSuccess(List<UserListBean> list) {
        loading = false;
        addUsers(list);
        updateEmptyView();
      }

      @Override public void onFailure() {
        loading = false;
        // A failed page above 1 is stepped back, so that page is requested again on the next
        // last-item event.
        if (page > 1) {
          --page;
        }
        updateEmptyView();
      }
    };
    // Raised after the callback is built but before the request is sent, so it is already set when
    // either callback runs.
    loading = true;
    // The fragment's arguments must be set; a Bundle with no "sex" key yields 0 from getInt. The
    // coordinates come from the app's stored location.
    new UserListLoader(getContext(), loginManager).loadNearbyUsers(
        getArguments().getInt("sex"),
        MyApplication.getInstance().getLocation().getLatitude(), MyApplication.getInstance().getLocation().getLongitude(), page, callback);
  }

  private void initList() {
    adapter = new MeetUserAdapter(getActivity(), users);
    listView.getRefreshableView().setNumColumns(2);
    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    listView.setAdapter(adapter);
    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

      @Override public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        page = 1;
        loadPage();
      }

      @Override public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
      }
    });

    // Loads the next page only while page is not -1 and no load is running.
    listView.setOnLastItemVisibleListener(() -> {
      if (page != -1 && !loading) {
        ++page;
        loadPage();
      }
    });
  }

  private void findViews() {
    final View v = getView();
    listView = (PullToRefreshGridView) v.findViewById(R.id.pull_refresh_list);
    emptyView = (FrameLayout) v.findViewById(R.id.fl_empty);

    int padding = getResources().getDimensionPixelOffset(R.dimen.meet_photo_item_margin);
    listView.setPadding(padding, 0, padding, 0);
  }

  /**
   * Shows the empty placeholder only while the user list is empty, then ends the refresh indicator
   * after 200 ms.
   */
  private void updateEmptyView() {
    if (emptyView != null) {
      emptyView.setVisibility(StringUtils2.isEmpty(users) ? View.VISIBLE : View.GONE);
    }
    listView.postDelayed(() -> listView.onRefreshComplete(), 200);
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_meet_simple_person;
  }

  @Override protected void lazyLoad() {
    findViews();
    initList();
    loadPage();
  }

  /**
   * Page 1 replaces the list and later pages append; an empty later page sets page to -1 so the
   * last-item listener stops until a pull-down resets it.
   */
  private void addUsers(List<UserListBean> list) {
    if (page == 1) {
      users.clear();
    } else {
      if (StringUtils2.isEmpty(list)) {
        page = -1;
      }
    }
    users.addAll(list);
    adapter.notifyDataSetChanged();
  }
}
