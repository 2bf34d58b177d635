/*
 * Shows a two-column, pull-to-refresh grid of users filtered by a three-way radio choice: one sex,
 * the other sex, or users near the stored device location. A radio change, a pull-down and a
 * StickInfo event from EventBus each reset page to 1 and reload, while reaching the last item
 * fetches the next page. Each load builds its request from whichever button is checked when it
 * starts, and its callback updates the shared users list and the empty view. Two header buttons
 * open the condition search screen and, for ID-verified users, the stick screen.
 */
package com.quadavia.im.ui.meet.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.quadavia.im.ui.meet.ConditionSearchActivity;
import com.quadavia.im.ui.meet.StickActivity;
import com.quadavia.im.util.StringUtils2;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class MeetLoveFragment extends LazyLoadFragment {

  private RadioGroup radioGroup;
  private RadioButton maleButton;
  private RadioButton femaleButton;
  private RadioButton nearbyButton;
  private TextView searchView;
  private TextView stickView;

  private PullToRefreshGridView listView;
  private FrameLayout emptyView;

  private List<UserListBean> users = new ArrayList<UserListBean>();
  private MeetUserAdapter adapter;
  // -1 means there are no more pages to load
  private int page = 1;

  /**
   * The query is chosen at call time from the checked button: maleButton sends sex 0, femaleButton
   * sends sex 1, and any other state sends a nearby query with -1 plus the app's stored latitude
   * and longitude.
   */
  private void loadPage() {
    UserListLoader.UserListCallback callback = new UserListLoader.UserListCallback() {
      @Override public void onSuccess(List<UserListBean> list) {
        addUsers(list);
        updateEmptyView();
      }

      // A failed page above 1 is undone, so the same page is requested again next time.
      @Override public void onFailure() {
        if (page > 1) {
          --page;
        }
        updateEmptyView();
      }
    };

    if (maleButton.isChecked()) {
      new UserListLoader(getContext(), loginManager).loadUsersBySex(0, page, callback);
    } else if (femaleButton.isChecked()) {
      new UserListLoader(getContext(), loginManager).loadUsersBySex(1, page, callback);
    } else {
      new UserListLoader(getContext(), loginManager).loadNearbyUsers(-1, MyApplication.getInstance().getLocation().getLatitude(), MyApplication.getInstance().getLocation().getLongitude(), page, callback);
    }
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

    // Advances page and loads it on each last-item event while page is not -1.
    listView.setOnLastItemVisibleListener(() -> {
      if (page != -1) {
        ++page;
        loadPage();
      }
    });
  }

  private void initClicks() {
    // Registered here and unregistered in onDestroy, so onStickInfo receives events from lazyLoad
    // until the fragment is destroyed.
    EventBus.getDefault().register(this);
    final View v = getView();
    v.findViewById(R.id.rdo_search).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent i = new Intent(getActivity(), ConditionSearchActivity.class);
        startActivity(i);
      }
    });

    v.findViewById(R.id.rdo_stick).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Users whose ID card audit has not passed get an alert whose action opens AuthActivity,
        // and the stick screen is not opened.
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

    // Any change of checked button reloads page 1 for the new filter; loadPage reads the button
    // states itself, so checkedId is not used.
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        listView.scrollToTop();
        page = 1;
        loadPage();
      }
    });
  }

  private void findViews() {
    final View v = getView();
    radioGroup = (RadioGroup) v.findViewById(R.id.rdoGroup);
    maleButton = (RadioButton) v.findViewById(R.id.rdo_ms);
    femaleButton = (RadioButton) v.findViewById(R.id.rdo_mr);
    nearbyButton = (RadioButton) v.findViewById(R.id.rdo_nearby);
    searchView = (TextView) v.findViewById(R.id.rdo_search);
    stickView = (TextView) v.findViewById(R.id.rdo_stick);
    listView = (PullToRefreshGridView) v.findViewById(R.id.pull_refresh_list);
    emptyView = (FrameLayout) v.findViewById(R.id.fl_empty);

    int padding = getResources().getDimensionPixelOffset(R.dimen.meet_photo_item_margin);
    listView.setPadding(padding, 0, padding, 0);
  }

  private void updateEmptyView() {
    if (emptyView != null) {
      emptyView.setVisibility(StringUtils2.isEmpty(users) ? View.VISIBLE : View.GONE);
    }
    listView.postDelayed(() -> listView.onRefreshComplete(), 200);
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_meet_love;
  }

  @Override protected void lazyLoad() {
    findViews();
    initList();
    initClicks();
    // A user whose sex is 0 starts on femaleButton; otherwise the buttons are left as they are and
    // loadPage follows their current state.
    if (loginManager.getSelf().getSex() == 0) {
      femaleButton.setChecked(true);
    }
    loadPage();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Delivered on the main thread when a StickInfo event is posted; it jumps the grid to the first
   * item and reloads page 1.
   */
  @Subscribe(threadMode = ThreadMode.MainThread) public void onStickInfo(StickInfo info) {
    listView.getRefreshableView().setSelection(0);
    page = 1;
    loadPage();
  }

  /**
   * Page 1 replaces the list and later pages append; an empty later page sets page to -1 and stops
   * paging until page is reset to 1.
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
