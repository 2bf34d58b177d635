/*
 * Shows a searchable four-column grid of group rooms, loaded lazily. Each request goes to
 * roomListUrl with parameters from buildGroupParams, which reads the keyword box and selected
 * category at call time. Search, category selection, pull-down and the group-update broadcast all
 * reset pageIndex to 1 and reload. Reaching the last item advances the page until an empty later
 * page sets it to -1. Replies are merged by appendGroups and end in updateEmptyView, and failures
 * roll back the page increment.
 */
package com.quadavia.im.ui.meet.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quadavia.im.R;
import com.quadavia.im.adapter.MeetGroupAdapter;
import com.quadavia.im.adapter.MeetGroupTypeAdapter;
import com.quadavia.im.bean.message.MucRoom;
import com.quadavia.im.broadcast.GroupBroadcast;
import com.quadavia.im.helper.FriendManager;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.KeyboardUtils;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.FlowLayoutManager;
import com.quadavia.im.ui.base.AppContext;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.ListCallback;
import network.http.okhttp.client.result.ApiResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class GroupFragment extends LazyLoadFragment {
    private RecyclerView groupTypeList;
    private LinearLayout headLayout;
    private EditText keywordEdit;
    private TextView searchButton;
    private TextView createButton;
    private PullToRefreshGridView groupGrid;
    private FrameLayout emptyView;
    private List<MucRoom> groupList = new ArrayList<>();
    /**
     * Next page to request; -1 marks the end, so the last-item listener stops loading.
     */
    private int pageIndex = 1;
    private MeetGroupTypeAdapter typeAdapter;
    private MeetGroupAdapter groupAdapter;
    private LocalBroadcastManager broadcastManager;

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After a group update, search filters are cleared 500 ms later and the list is
            // reloaded from page 1.
            if (intent.getAction().equals("com.quadavia.im.action.muc_group.update")) {
                createButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing both filters before loading makes buildGroupParams leave out
                        // roomName and category, so the reload shows all groups.
                        keywordEdit.setText("");
                        typeAdapter.clearSelection();
                        pageIndex = 1;
                        loadGroups();
                    }
                }, 500);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meet_group;
    }

    private void loadGroups() {
        HttpClient.get().url(AppContext.getConfig().roomListUrl).params(buildGroupParams()).build()
                .execute(new ListCallback<MucRoom>(MucRoom.class) {
                    @Override
                    public void onResponse(ApiResult<MucRoom> data) {
                        // Code 1 is success; any other code is handled like a network error,
                        // rolling back the page and showing the message or the generic text.
                        if (data.getResultCode() == 1) {
                            appendGroups(data.getData());
                            updateEmptyView();
                        } else {
                            // For example, a rejected page 3 sets pageIndex back to 2, so the next
                            // scroll asks for page 3 again.
                            if (pageIndex > 1) pageIndex--;
                            updateEmptyView();
                            if (TextUtils.isEmpty(data.getResultMsg())) {
                                ToastUtils.showToast(getActivity(), R.string.data_exception);
                            } else {
                                ToastUtils.showToast(getActivity(), data.getResultMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (pageIndex > 1) pageIndex--;
                        updateEmptyView();
                        ToastUtils.showNetError(getActivity());
                    }
                });
    }

    /**
     * Built fresh for every request. The page size is fixed at 20, and roomName is sent only for a
     * non-empty trimmed keyword ("  tea " becomes "tea"). category is sent only when the selected
     * id is not -1.
     */
    private HashMap<String, String> buildGroupParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", AppContext.getSession().accessToken);
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", "20");
        String keyword = keywordEdit.getText().toString().trim();
        if (!StringUtils2.isEmpty(keyword)) {
            params.put("roomName", keyword);
        }
        int typeId = typeAdapter.getSelectedId();
        if (-1 != typeId) {
            params.put("category", typeId + "");
        }
        return params;
    }

    private void initGroupList() {
        groupAdapter = new MeetGroupAdapter(getActivity(), groupList);
        groupGrid.getRefreshableView().setNumColumns(4);
        groupGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        groupGrid.setAdapter(groupAdapter);
        groupGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                pageIndex = 1;
                loadGroups();
            }

            // Left empty because further pages come from the last-item listener.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
        });
        groupGrid.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (pageIndex != -1) {
                    pageIndex++;
                    loadGroups();
                }
            }
        });
    }

    private void initTypeList() {
        typeAdapter = new MeetGroupTypeAdapter(getActivity());
        // Selecting a category scrolls to the top and reloads page 1; buildGroupParams then reads
        // the new selection.
        typeAdapter.setListener(() -> {
            groupGrid.scrollToTop();
            pageIndex = 1;
            loadGroups();
        });
        groupTypeList.setLayoutManager(new FlowLayoutManager());
        groupTypeList.setAdapter(typeAdapter);
    }

    private void bindListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isDuplicateCall()) {
                    return;
                }
                String key = keywordEdit.getText().toString().trim();
                // An empty keyword is refused with a toast. A keyword search is cleared only by
                // the group-update broadcast, while category changes and pull-down keep the
                // keyword.
                if (!StringUtils2.isEmpty(key)) {
                    groupGrid.scrollToTop();
                    pageIndex = 1;
                    loadGroups();
                    KeyboardUtils.hideKeyboard(getActivity(), keywordEdit);
                } else {
                    ToastUtils.showToast(getActivity(), "请输入群名关键词");
                }
            }
        });
        createButton.setOnClickListener(view -> {
            FriendManager.getInstance().startCreateGroup(getActivity());
        });
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // The filter comes from GroupBroadcast; onReceive still checks the action before
        // reloading.
        broadcastManager.registerReceiver(updateReceiver, GroupBroadcast.getIntentFilter());
    }

    private void initViews() {
        View v = getView();
        groupTypeList = (RecyclerView) v.findViewById(R.id.recyclerView_group_type);
        headLayout = (LinearLayout) v.findViewById(R.id.ly_head);
        keywordEdit = (EditText) v.findViewById(R.id.edt_key);
        searchButton = (TextView) v.findViewById(R.id.btn_search);
        createButton = (TextView) v.findViewById(R.id.btn_create_group);
        groupGrid = (PullToRefreshGridView) v.findViewById(R.id.pull_refresh_list);
        emptyView = (FrameLayout) v.findViewById(R.id.fl_empty);
        int padding = getResources().getDimensionPixelOffset(R.dimen.grid_list_padding_left);
        groupGrid.setPadding(padding, 0, padding, 0);
        keywordEdit.clearFocus();
        if (!AppContext.getSelf().isSingle()) {
            headLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.zy_pink_non_single));
        }
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(StringUtils2.isListEmpty(groupList) ? View.VISIBLE : View.GONE);
        }
        // The refresh indicator is closed after 200 ms whatever the outcome.
        groupGrid.postDelayed(() -> groupGrid.onRefreshComplete(), 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver exists only if lazyLoad ran bindListeners; a fragment destroyed before lazy
        // loading never registered it.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(updateReceiver);
        }
    }

    @Override
    protected void lazyLoad() {
        // Order matters: the views and type adapter must exist before loadGroups, since
        // buildGroupParams reads keywordEdit and typeAdapter.
        initViews();
        initTypeList();
        initGroupList();
        bindListeners();
        loadGroups();
    }

    private void appendGroups(List<MucRoom> data) {
        // Page 1 replaces the list; only an empty later page sets the end marker, so an empty
        // first page still allows reloading.
        if (pageIndex == 1)
            groupList.clear();
        else {
            if (StringUtils2.isListEmpty(data)) {
                pageIndex = -1;
            }
        }
        groupList.addAll(data);
        groupAdapter.notifyDataSetChanged();
    }
}
