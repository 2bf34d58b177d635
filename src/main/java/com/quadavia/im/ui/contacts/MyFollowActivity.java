/*
 * Shows a four-column, pull-to-refresh grid of users. Depending on the "isFollow" intent extra, it
 * lists follow relations or like relations, plus a block-list tab. Tab changes, searches,
 * pull-down and reaching the last item all set pageIndex and call loadFollowList. That method
 * picks an endpoint and an adapter mode, then goes through requestList, an HTTP GET whose JSON
 * reply comes back through a ListCallback. Replies fill followList, the same list the adapter
 * renders, and requestSeq drops replies from requests that were replaced. Row actions from the
 * adapter post through MessageSender and remove the entry when they succeed.
 */
package com.quadavia.im.ui.contacts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quadavia.im.R;
import com.quadavia.im.adapter.MyFollowAdapter;
import com.quadavia.im.bean.contact.MyFollow;
import com.quadavia.im.helper.MessageSender;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.KeyboardUtils;
import com.quadavia.im.view.ClearEditText;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class MyFollowActivity extends BaseActivity implements MyFollowAdapter.FollowActionListener {

    // 搜索块头部布局
    private FrameLayout headLayout;
    // 我关注的人
    private RadioButton myFollowRadio;
    // 关注我的人
    private RadioButton followMeRadio;
    // 我的屏蔽
    private RadioButton shieldRadio;
    // 搜索框
    private ClearEditText keywordEdit;
    // 搜索
    private TextView searchText;

    /**
     * Only pulling from the top is enabled in setupRefresh; later pages are fetched by the
     * last-item listener, not by pulling up.
     */
    private PullToRefreshGridView refreshGrid;

    // 关注Adapter
    private MyFollowAdapter followAdapter;
    // 关注列表
    private List<MyFollow.ListBean> followList = new ArrayList<>();
    // 每次访问的页数，-1表示没有更多数据
    private int pageIndex = 1;
    // true表示我的关注和关注我的人，false表示我的点赞和点赞我的人
    private boolean isFollowPage = true;
    // 总个数
    private int totalCount = 0;
    // 最近一次列表请求的序号
    private int requestSeq = 0;
    // 列表请求是否进行中
    private boolean isLoading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run first because the later steps read the views. initFromIntent runs
        // before bindListeners, so its label changes happen before any listener is attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_my_follow);
        initActionBar();
        findViews();
        initFromIntent();
        bindListeners();
    }

    //请求加载列表的回调接口
    public interface ListCallback {
        /**
         * requestList calls onFailure on a network error or when the result code is not 1;
         * otherwise it calls onLoaded with the response data.
         */
        void onFailure();

        void onLoaded(MyFollow myFollow);
    }

    // 从意图中获取初始化数据
    private void initFromIntent() {
        // A missing extra defaults to true, so the page opens as the follow page.
        isFollowPage = getIntent().getBooleanExtra("isFollow", true);

        // 不显示黑名单
        shieldRadio.setVisibility(View.INVISIBLE);
        // 如果是点赞页面
        if (!isFollowPage) {
            myFollowRadio.setText("我点赞的人");
            followMeRadio.setText("点赞我的人");
        }

        // setupRefresh creates followAdapter, which loadFollowList uses through setMode, so it
        // must come before the first load.
        setupRefresh();
        // 请求列表数据
        loadFollowList();
        // 请求tab统计数
        loadTabCounts();
    }

    // 加载统计数据到Tab
    private void loadTabCounts() {
        // Fetches a page of followers or liked-me users only to read its total for the second
        // tab's label. It does not touch requestSeq, so its reply is never filtered out as stale.
        ListCallback callback = new ListCallback() {
            @Override
            public void onLoaded(MyFollow myFollow) {
                if (isFollowPage) {
                    followMeRadio.setText("关注我的人(" + myFollow.getTotal() + ")");
                } else {
                    followMeRadio.setText("点赞我的人(" + myFollow.getTotal() + ")");
                }
            }

            @Override
            public void onFailure() {
                finishRefresh();
            }
        };
        HashMap<String, String> params = new HashMap<>();

        // requestList puts pageSize again with the same value, so this entry is overwritten.
        params.put("pageSize", "20");

        if (isFollowPage) {
            requestFollowers(params, pageIndex, callback);
        } else {
            requestLikedMe(params, pageIndex, callback);
        }
    }

    // 请求加载关注列表，isFollowPage为true表示我的关注和关注我的人
    private void loadFollowList() {
        // Each call takes a new sequence number, and a reply is applied only if no later load has
        // started. For example, if the user switches tabs while request 3 is pending, requestSeq
        // becomes 4 and request 3's reply is ignored; isLoading then stays true until reply 4
        // arrives.
        final int seq = ++requestSeq;
        // Snapshot of the page being asked for, since pageIndex can change before the reply
        // arrives.
        final int requestedPage = pageIndex;
        isLoading = true;
        ListCallback callback = new ListCallback() {
            @Override
            public void onLoaded(MyFollow myFollow) {
                if (seq != requestSeq) return;
                isLoading = false;
                onFollowListLoaded(myFollow);
                finishRefresh();
            }

            @Override
            public void onFailure() {
                if (seq != requestSeq) return;
                isLoading = false;
                // Rolls back a failed later page so the next last-item event asks for it again. If
                // page 3 fails, pageIndex goes back to 2 and the next scroll requests 3. A failed
                // page 1 leaves pageIndex at 1.
                if (requestedPage > 1) pageIndex = requestedPage - 1;
                finishRefresh();
            }
        };

        HashMap<String, String> params = new HashMap<>();

        params.put("pageSize", "20");

        // The current search text goes with every page request, so paging through search results
        // keeps the filter.
        String keyword = keywordEdit.getText().toString().trim();
        if (!StringUtils2.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }

        // 选中我关注或我点赞的人
        if (myFollowRadio.isChecked()) {
            // The adapter mode pairs each tab with its endpoint: 0 for my follows, 3 for my likes,
            // 1 for followers, 4 for liked-me, and 2 for the block list.
            if (isFollowPage) { // 我的关注
                followAdapter.setMode(0);
                requestMyFollows(params, pageIndex, callback);
            } else { // 我的点赞
                followAdapter.setMode(3);
                requestMyLikes(params, pageIndex, callback);
            }
        } else if (followMeRadio.isChecked()) { // 选中关注我或点赞我
            if (isFollowPage) { // 关注我的人
                followAdapter.setMode(1);
                requestFollowers(params, pageIndex, callback);
            } else { // 点赞我的人
                followAdapter.setMode(4);
                requestLikedMe(params, pageIndex, callback);
            }
        }
        // 我的屏蔽
        else {
            // Reached when shieldRadio is checked, and also when no radio is checked at all.
            followAdapter.setMode(2);
            requestDefaultList(params, pageIndex, callback);
        }
    }

    @Override
    public void onRestore(final int position) {
        // The entry is taken at the time of the tap and removed wherever it stands when the reply
        // arrives. Failure leaves the list unchanged.
        MessageSender sender = new MessageSender(this, loginManager);
        // The entry is read by position now; removeItem later matches it by object, not by index.
        final MyFollow.ListBean item = followList.get(position);
        sender.postCancelShield(item.getUserId(), new MessageSender.SendCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showToast(mContext, "移除屏蔽成功");
                // 刷新页面
                removeItem(item);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    // 请求我关注的人
    public void requestMyFollows(HashMap<String, String> params, final int pageIndex, ListCallback callback) {
        // The pageIndex parameter shadows the field, so the page sent is the value passed at call
        // time.
        String BASE_URL = loginManager.getConfig().myFollowListUrl;
        requestList(params, pageIndex, callback, BASE_URL);
    }

    // 请求我点赞的人
    public void requestMyLikes(HashMap<String, String> params, final int pageIndex, ListCallback callback) {
        String BASE_URL = loginManager.getConfig().myLikeListUrl;
        requestList(params, pageIndex, callback, BASE_URL);
    }

    @Override
    public void onCancelLike(final int position) {
        // Works like onRestore: the tapped entry is captured, it is removed only on success, and a
        // failure changes nothing.
        MessageSender sender = new MessageSender(this, loginManager);
        final MyFollow.ListBean item = followList.get(position);
        sender.postCancelLike(item.getUserId(), new MessageSender.SendCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showToast(mContext, "取消关注成功");
                // 刷新页面
                removeItem(item);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void onBlock(final int position) {
        // Removes the blocked user from the current list on success, using the same
        // capture-then-remove pattern.
        MessageSender sender = new MessageSender(this, loginManager);
        final MyFollow.ListBean item = followList.get(position);
        sender.postShield(item.getUserId(), new MessageSender.SendCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showToast(mContext, "加入屏蔽成功");
                // 刷新页面
                removeItem(item);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void onCancelFollow(final int position) {
        // Same pattern; a failed request leaves the list as it was.
        MessageSender sender = new MessageSender(this, loginManager);
        final MyFollow.ListBean item = followList.get(position);
        sender.postCancelFollow(item.getUserId(), new MessageSender.SendCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showToast(mContext, "取消关注成功");
                // 刷新页面
                removeItem(item);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    // 请求关注我的人
    public void requestFollowers(HashMap<String, String> params, final int pageIndex, ListCallback callback) {
        String BASE_URL = loginManager.getConfig().followMeListUrl;
        requestList(params, pageIndex, callback, BASE_URL);
    }

    // 请求点赞我的人
    public void requestLikedMe(HashMap<String, String> params, final int pageIndex, ListCallback callback) {
        String BASE_URL = loginManager.getConfig().likeMeListUrl;
        requestList(params, pageIndex, callback, BASE_URL);
    }

    // 请求我的屏蔽
    public void requestDefaultList(HashMap<String, String> params, final int pageIndex, ListCallback callback) {
        String BASE_URL = loginManager.getConfig().blockListUrl;
        requestList(params, pageIndex, callback, BASE_URL);
    }

    /**
     * Adds the access token, page size and page number to the caller's map, changing it in place.
     * A result code of 1 passes the data on. Any other code calls onFailure first, then shows the
     * server message, or a generic data-error string when that message is empty. A network error
     * calls onFailure and shows a network-error toast.
     */
    private void requestList(HashMap<String, String> params, final int pageIndex, final ListCallback callback, String BASE_URL) {
        params.put("access_token", loginManager.getLoginInfo().accessToken);
        params.put("pageSize", "20");
        params.put("pageIndex", String.valueOf(pageIndex));

        HttpClient.get()
                .url(BASE_URL)
                .params(params)
                .build()
                .execute(new JsonCallback<MyFollow>(MyFollow.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        callback.onFailure();
                        ToastUtils.showNetError(mContext);
                    }

                    @Override
                    public void onResponse(ApiResponse<MyFollow> response) {
                        if (response.getResultCode() == 1) {
                            callback.onLoaded(response.getData());
                        } else {
                            callback.onFailure();
                            if (TextUtils.isEmpty(response.getResultMsg())) {
                                ToastUtils.showToast(mContext, R.string.data_exception);
                            } else {
                                ToastUtils.showToast(mContext, response.getResultMsg());
                            }
                        }
                    }
                });
    }

    // 绑定设置的监听器
    private void bindListeners() {
        // 设置radio监听器
        myFollowRadio.setOnCheckedChangeListener((compoundButton, checked) -> {
            // The radios are linked by hand: checking one unchecks the other two, scrolls to the
            // top and reloads from page 1. Unchecking fires the other radios' listeners with
            // checked false, which is how shieldRadio loses its underline.
            if (checked) {
                followMeRadio.setChecked(false);
                shieldRadio.setChecked(false);
                refreshGrid.scrollToTop();
                pageIndex = 1;
                loadFollowList();
                if (isFollowPage) {
                    // On the follow page, the block tab is hidden while "my follows" is selected
                    // and shown only while followers is selected. On the like page, initFromIntent
                    // hides it and nothing here shows it again.
                    shieldRadio.setVisibility(View.INVISIBLE);
                }
            }
        });
        followMeRadio.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                myFollowRadio.setChecked(false);
                shieldRadio.setChecked(false);
                refreshGrid.scrollToTop();
                pageIndex = 1;
                loadFollowList();
                if (isFollowPage) {
                    shieldRadio.setVisibility(View.VISIBLE);
                }
            }
        });
        shieldRadio.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                myFollowRadio.setChecked(false);
                followMeRadio.setChecked(false);
                refreshGrid.scrollToTop();
                pageIndex = 1;
                loadFollowList();
            }
            // While checked, the label carries an underline over its four characters. Unchecking
            // restores the plain text.
            if (checked) {
                SpannableString ss = new SpannableString("我的屏蔽");
                UnderlineSpan us = new UnderlineSpan();
                ss.setSpan(us, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                shieldRadio.setText(ss);
            } else {
                shieldRadio.setText("我的屏蔽");
            }
        });
        // 开始搜索监听器
        searchText.setOnClickListener(view -> {
            // Searching needs a non-empty trimmed keyword; otherwise a hint toast is shown and no
            // request is made.
            String keyword = keywordEdit.getText().toString().trim();
            if (!StringUtils2.isEmpty(keyword)) {
                refreshGrid.scrollToTop();
                pageIndex = 1;
                loadFollowList();
                KeyboardUtils.hideSoftInput(mContext, keywordEdit);
            } else {
                ToastUtils.showToast(mContext, "请输入昵称或星语号");
            }
        });
        // 监听keyword是否清空
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is 0 when characters were removed without new ones being inserted, so
                // every deletion reloads page 1, not only a full clear. Deleting one character of
                // "abc" reloads with keyword "ab".
                if (count == 0) {
                    refreshGrid.scrollToTop();
                    pageIndex = 1;
                    loadFollowList();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // ActionBar初始化
    private void initActionBar() {
        // The support action bar is hidden; the back button in the layout closes the activity.
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener((v) -> finish());
    }

    // 刷新列表监听器
    private void setupRefresh() {
        // The adapter gets the followList instance itself, so the list must be changed in place
        // and followed by notifyDataSetChanged.
        followAdapter = new MyFollowAdapter(this, followList, this);
        refreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshGrid.getRefreshableView().setNumColumns(4);
        refreshGrid.setAdapter(followAdapter);
        refreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                pageIndex = 1;
                loadFollowList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
        });
        refreshGrid.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Skips paging once pageIndex is -1 (end reached) or while a request is pending,
                // so repeated last-item events do not request the same page twice. With pageIndex
                // 2 and nothing loading, page 3 is requested.
                if (pageIndex != -1 && !isLoading) {
                    pageIndex++;
                    loadFollowList();
                }
            }
        });
    }

    // 处理加载到的列表数据
    private void onFollowListLoaded(MyFollow myFollow) {
        // Page 1 replaces the list; an empty later page marks the end.
        if (pageIndex == 1)
            followList.clear();
        else if (StringUtils2.isEmptyList(myFollow.getList()))
            pageIndex = -1;
        // After appending, a total equal to the list size also marks the end. With a total of 45
        // and pages of 20, 20 and 5, the list reaches 45 after page 3, so pageIndex becomes -1.
        followList.addAll(myFollow.getList());

        // 总个数与列表个数相等，则不能再获取下一页了
        if (myFollow.getTotal() == followList.size())
            pageIndex = -1;

        followAdapter.notifyDataSetChanged();
        // 刷新tab的个数统计
        if (StringUtils2.isEmpty(keywordEdit.getText().toString().trim())) {
            totalCount = myFollow.getTotal();
            updateTabStyles();
        }
    }

    /**
     * The checked tab gets its count appended, an underline, bold text and size 16. The other tab
     * is reset to normal at size 14, and rewriting its text as a plain string drops any spans
     * while keeping its label and count. When neither is checked, only typeface and size are
     * reset, and the labels keep their current text.
     */
    private void updateTabStyles() {
        if (myFollowRadio.isChecked()) {
            if (isFollowPage) {
                myFollowRadio.setText("我关注的人(" + totalCount + ")");
            } else {
                myFollowRadio.setText("我点赞的人(" + totalCount + ")");
            }
            String content = myFollowRadio.getText().toString();
            SpannableString ss = new SpannableString(content);
            UnderlineSpan us = new UnderlineSpan();
            ss.setSpan(us, 0, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            myFollowRadio.setText(ss);
            myFollowRadio.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            myFollowRadio.setTextSize(16);
            followMeRadio.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            followMeRadio.setTextSize(14);
            followMeRadio.setText(followMeRadio.getText().toString());
        } else if (followMeRadio.isChecked()) {
            if (isFollowPage) {
                followMeRadio.setText("关注我的人(" + totalCount + ")");
            } else {
                followMeRadio.setText("点赞我的人(" + totalCount + ")");
            }
            myFollowRadio.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            myFollowRadio.setTextSize(14);
            myFollowRadio.setText(myFollowRadio.getText().toString());
            String content = followMeRadio.getText().toString();
            SpannableString ss = new SpannableString(content);
            UnderlineSpan us = new UnderlineSpan();
            ss.setSpan(us, 0, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            followMeRadio.setText(ss);
            followMeRadio.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            followMeRadio.setTextSize(16);
        } else {
            myFollowRadio.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            myFollowRadio.setTextSize(14);
            followMeRadio.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            followMeRadio.setTextSize(14);
        }
    }

    private void findViews() {
        headLayout = (FrameLayout) findViewById(R.id.ly_head);
        myFollowRadio = (RadioButton) findViewById(R.id.rdo_my_follow);
        followMeRadio = (RadioButton) findViewById(R.id.rdo_follow_me);
        keywordEdit = (ClearEditText) findViewById(R.id.edt_key);
        searchText = (TextView) findViewById(R.id.tv_search);
        shieldRadio = (RadioButton) findViewById(R.id.tv_shield);
        refreshGrid = (PullToRefreshGridView) findViewById(R.id.pull_refresh_list);
        int paddingLeft = getResources().getDimensionPixelOffset(R.dimen.grid_list_padding_left);
        // Horizontal padding comes from a dimension resource; vertical padding is zero.
        refreshGrid.setPadding(paddingLeft, 0, paddingLeft, 0);
        keywordEdit.clearFocus();
        // When getSelf().isSingle() is false, the header uses a different background color.
        if (!loginManager.getSelf().isSingle()) {
            headLayout.setBackgroundColor(getResources().getColor(R.color.zy_pink_non_single));
        }
    }

    /**
     * The empty view is updated right away, while the pull-to-refresh indicator is completed 200
     * ms later through a post on the grid.
     */
    private void finishRefresh() {
        updateEmptyView();
        refreshGrid.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshGrid.onRefreshComplete();
            }
        }, 200);
    }

    private void updateEmptyView() {
        boolean isEmpty = StringUtils2.isEmptyList(followList);
        // The placeholder shows whenever followList has no entries, including after a failed first
        // load.
        findViewById(R.id.fl_empty).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * totalCount is lowered by one, so the checked tab label drops by one without a reload.
     */
    // The entry may be gone already when a reload came first; then nothing changes.
    private void removeItem(MyFollow.ListBean item) {
        if (!followList.remove(item)) {
            return;
        }
        followAdapter.notifyDataSetChanged();
        // Removing the last entry shows the empty placeholder without a reload.
        updateEmptyView();
        totalCount--;
        // Rewrites the checked tab's label with the lowered count, for example from "(12)" to
        // "(11)".
        updateTabStyles();
    }
}
