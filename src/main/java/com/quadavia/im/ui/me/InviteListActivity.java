/*
 * Lists the users the current user has invited, two per row, loading pages of 16 from the invite
 * list endpoint. pageIndex is the shared paging state. Pull-down resets it to 1, reaching the last
 * item advances it, and a failed later page steps it back. An empty later page sets it to -1, so
 * no more pages are requested until the next pull-down. Every load ends in finishRefresh, which
 * toggles the empty view and stops the refresh animation.
 */
package com.quadavia.im.ui.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quadavia.im.AppSession;
import com.quadavia.im.R;
import com.quadavia.im.adapter.MeetUserAdapter;
import com.quadavia.im.bean.me.InviteList;
import com.quadavia.im.bean.meet.UserListBean;
import com.quadavia.im.helper.UserListLoader;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 我邀请的人界面
 */
public class InviteListActivity extends BaseActivity {

	private PullToRefreshGridView refreshGrid;

	private List<UserListBean> userList = new ArrayList<>();

	private MeetUserAdapter userAdapter;

	/**
	 * Page to request next, where -1 means the end of the list has been reached.
	 */
	private int pageIndex = 1;
	private LinearLayout emptyHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meet_search_result);

		initActionBar();
		initViews();
		initRefreshList();
		loadInvitees();
	}

	private void initActionBar() {
		getSupportActionBar().hide();
		findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
		TextView centerTitle = (TextView) findViewById(R.id.tv_title_center);
		centerTitle.setText("我邀请的人");
	}

	private void initViews() {
		refreshGrid = (PullToRefreshGridView) findViewById(R.id.pull_refresh_list);
		int horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.meet_photo_item_margin);
		refreshGrid.setPadding(horizontalPadding, 0, horizontalPadding, 0);
		emptyHeader = (LinearLayout) findViewById(R.id.ly_head);
		if (!appContext.getUser().isSingle()) {
			emptyHeader.setBackgroundColor(getResources().getColor(R.color.zy_pink_non_single));
		}
		emptyHeader.setVisibility(View.GONE);
	}

	private void initRefreshList() {
		userAdapter = new MeetUserAdapter(mContext, userList);
		refreshGrid.getRefreshableView().setNumColumns(2);
		// Only pull-down is enabled, which is why onPullUpToRefresh is empty. Further pages come
		// from the last-item listener instead.
		refreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshGrid.setAdapter(userAdapter);

		refreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				pageIndex = 1;
				// 邀请的用户
				loadInvitees();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

			}
		});

		refreshGrid.setOnLastItemVisibleListener(() -> {
			// With pages 1 and 2 shown, reaching the bottom requests page 3. If that page comes
			// back empty, pageIndex becomes -1 and later scrolls do nothing.
			if (pageIndex != -1) {
				// 邀请的用户
				pageIndex++;
				loadInvitees();
			}
		});
	}

	/**
	 * 刷新完了
	 */
	private void finishRefresh() {
		// The empty view is driven by the whole accumulated list, not by the last page received.
		findViewById(R.id.fl_empty).setVisibility(StringUtils2.isEmpty(userList) ? View.VISIBLE : View.GONE);
		// onRefreshComplete runs 200 ms later on the grid's message queue rather than at once.
		refreshGrid.postDelayed(() -> refreshGrid.onRefreshComplete(), 200);
	}

	/**
	 * 从服务器获取邀请的好友
	 */
	private void loadInvitees() {
		requestInvitees(new UserListLoader.UserListCallback() {
            @Override
            public void onSuccess(List<UserListBean> beanList) {
                appendUsers(beanList);
                finishRefresh();
            }

            @Override
            public void onFailure() {
                // A failed later page is requested again on the next scroll to the bottom.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                finishRefresh();
            }
        });
	}

	/**
	 * 填充邀请的用户
	 *
	 * @param beanList 邀请的用户
	 */
	private void appendUsers(List<UserListBean> beanList) {
		// 第一页
		if (pageIndex == 1) {
			// Page 1 replaces the list, so a pull-down refresh does not duplicate earlier rows. An
			// empty first page leaves pageIndex at 1 and lets finishRefresh show the empty view.
			userList.clear();
		} else if (StringUtils2.isEmpty(beanList)) {
			pageIndex = -1;
		}
		userList.addAll(beanList);

		userAdapter.notifyDataSetChanged();
	}

	/**
	 * 从服务器拉取用户数据
	 *
	 * @param listener 结果回调
	 */
	private void requestInvitees(final UserListLoader.UserListCallback listener) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", appContext.getToken().accessToken);
		// Sends the current pageIndex, so callers set it before loading, and appendUsers reads the
		// same value again on success.
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("pageSize", "16");

		final AppSession appSession = appContext.getConfig();

		HttpClient.getInstance()
				.url(appSession.inviteListUrl)
				.params(params)
				.build().execute(new JsonCallback<InviteList>(InviteList.class) {
			@Override
			public void onError(Call call, Exception e) {
				// Every non-success path, whether a network error or a code other than 1, calls
				// onFailure so paging is stepped back and the refresh is finished.
				listener.onFailure();
                ToastUtils.showNetworkError(mContext);
			}

			@Override
			public void onResponse(ApiResponse<InviteList> response) {
				if (response.getCode()==1) {
					// Only the list is passed on; the total in the same response is not used here.
					listener.onSuccess(response.getData().getList());
				} else {
					listener.onFailure();
					if (TextUtils.isEmpty(response.getMessage())) {
						ToastUtils.showToast(mContext, R.string.data_exception);
					} else {
						ToastUtils.showToast(mContext, response.getMessage());
					}
                }
			}
		});
	}
}
