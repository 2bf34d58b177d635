/*
 * Shows a two-column, pull-to-refresh grid of users near the device's stored location, with a
 * header button that opens the stick screen for ID-verified users. lazyLoad finds the views, wires
 * the button, the grid and EventBus, then loads page 1. A pull-down or a StickInfo event reloads
 * from page 1, and reaching the last item loads the next page. A loading flag is raised when a
 * request starts and cleared in both callbacks, so the last-item listener does not start another
 * page while one is running.
 */
package com.quadavia.im.ui.meet.fragment;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.adapter.MeetUserAdapter;
import com.quadavia.im.bean.meet.StickInfo;
import com.quadavia.im.bean.meet.UserListBean;
import com.quadavia.im.helper.UserListLoader;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.ui.account.auth.AuthActivity;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.ui.meet.StickActivity;
import com.quadavia.im.util.StringUtils2;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近
 */
public class NearbyFragment extends LazyLoadFragment {

  private LinearLayout headLayout;
  private TextView stickButton;
  private PullToRefreshGridView listView;
  private FrameLayout emptyView;

  private List<UserListBean> users = new ArrayList<UserListBean>();
  private MeetUserAdapter adapter;
  // -1 means there are no more pages to load
  private int page = 1;
  /**
   * True from the start of loadPage until either callback runs.
   */
  private boolean loading;

  private void loadPage() {
    // Set before the request is issued, so a last-item event arriving before the callback sees it.
    loading = true;
    UserListLoader.UserListCallback callback = new UserListLoader.UserListCallback() {
      @Override public void onSuccess(List<UserListBean> list) {
        // Cleared in both outcomes; if it were left set, one failure would block paging for good.
        loading = false;
        addUsers(list);
        updateEmptyView();
      }

      @Override public void onFailure() {
        loading = false;
        if (page > 1) {
          --page;
        }
        updateEmptyView();
      }
    };
    // Sends sex -1 and the app's stored latitude and longitude along with the page.
    new UserListLoader(getContext(), loginManager).loadNearbyUsers(-1, MyApplication.getInstance().getLocation().getLatitude(), MyApplication.getInstance().getLocation().getLongitude(), page, callback);
  }

  private void initList() {
    // Unregistered in onDestroy.
    EventBus.getDefault().register(this);
    stickButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Users without a passed ID card audit get an alert whose action opens AuthActivity
        // instead of the stick screen.
        if (!loginManager.getSelf().isIdcardAudit()) {
          DialogHelper.showAlertDialog(getActivity(), getActivity().getString(R.string.dialog_tittle_tips),
              "非认证用户不能使用置顶功能\n马上去认证?", new View.OnClickListener() {
            @Override public void onClick(View v) {
              startActivity(new Intent(getActivity(), AuthActivity.class));
            }
          });
          return;
        }
        Intent i = new Intent(getActivity(), StickActivity.class);
        startActivity(i);
      }
    });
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

    listView.setOnLastItemVisibleListener(() -> {
      // Needs both that more pages may exist and that no load is running; for example, while page
      // 2 is loading, further last-item events are ignored until its callback clears the flag.
      if (page != -1 && !loading) {
        ++page;
        loadPage();
      }
    });
  }

  private void findViews() {
    final View v = getView();
    headLayout = (LinearLayout) v.findViewById(R.id.ly_head);
    stickButton = (TextView) v.findViewById(R.id.tv_stick);
    listView = (PullToRefreshGridView) v.findViewById(R.id.pull_refresh_list);
    emptyView = (FrameLayout) v.findViewById(R.id.fl_empty);

    int padding = getResources().getDimensionPixelOffset(R.dimen.meet_photo_item_margin);
    listView.setPadding(padding, 0, padding, 0);
    // Users who are not single get a different header background color.
    if (!loginManager.getSelf().isSingle()) {
      headLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.zy_pink_non_single));
    }
    SpannableString ss = new SpannableString("自顶");
    // Underlines the whole two-character label, from index 0 to 2.
    ss.setSpan(new UnderlineSpan(), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    stickButton.setText(ss);
  }

  private void updateEmptyView() {
    if (emptyView != null) {
      emptyView.setVisibility(StringUtils2.isEmpty(users) ? View.VISIBLE : View.GONE);
    }
    listView.postDelayed(() -> listView.onRefreshComplete(), 200);
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_meet_nearby;
  }

  /**
   * initList needs the views from findViews, and the adapter it creates must exist before the
   * callback of loadPage notifies it.
   */
  @Override protected void lazyLoad() {
    findViews();
    initList();
    loadPage();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Jumps to the first item and reloads page 1 when a StickInfo event is posted, on the main
   * thread.
   */
  @Subscribe(threadMode = ThreadMode.MainThread) public void onStickInfo(StickInfo info) {
    listView.getRefreshableView().setSelection(0);
    page = 1;
    loadPage();
  }

  /**
   * Page 1 replaces the list and later pages append; an empty later page sets page to -1 and stops
   * paging until a reset to 1.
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
