package com.quadavia.im.ui.contacts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.quadavia.im.adapter.LikeListAdapter;
import com.quadavia.im.bean.contact.MyFollow;
import com.quadavia.im.bean.event.EventSocialAction;
import com.quadavia.im.helper.MessageSender;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.KeyboardUtils;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.ClearEditText;

import de.greenrobot.event.EventBus;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class MyLikeActivity extends BaseActivity implements LikeListAdapter.LikeActionListener {

    //喜欢回调
    public interface LoadCallback {
        void onLoaded(MyFollow follow);

        void onFailure();
    }

    private FrameLayout headLayout;
    private RadioButton myLikeButton;
    private RadioButton likeMeButton;
    private RadioButton bothLikeButton;
    private ClearEditText keywordEdit;
    private TextView searchText;


    private PullToRefreshGridView gridView;
    private LikeListAdapter adapter;

    /**
     * The same list instance is handed to the adapter in initGrid, so every change here is
     * followed by notifyDataSetChanged.
     */
    private List<MyFollow.ListBean> likeList = new ArrayList<>();
    private int pageIndex = 1;//翻页页码，-1 表示没有更多
    private int totalCount = 0;//未搜索时当前标签的总人数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_my_like);
        initTitle();
        initViews();
        initData();
        initListeners();
    }

    private void initTitle() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
    }


    /**
     * 按当前选中的标签加载列表
     */
    private void loadList() {
        // The page is captured so onFailure can tell whether pageIndex still refers to this
        // request or has been changed by a later reload.
        final int requestedPage = pageIndex;
        LoadCallback listCallback = new LoadCallback() {
            @Override
            public void onLoaded(MyFollow follow) {
                MyLikeActivity.this.onListLoaded(follow);
                finishRefresh();
            }

            @Override
            public void onFailure() {
                // Rolls back the page advanced by the last-item listener so the next scroll
                // retries it: pageIndex 2 becomes 3, the request fails, it returns to 2, and the
                // next scroll asks for 3 again. It stays unchanged if a pull-down already reset it
                // to 1.
                if (requestedPage > 1 && pageIndex == requestedPage)
                    pageIndex--;
                finishRefresh();
            }
        };

        HashMap<String, String> map = new HashMap<>();
        map.put("pageSize", "20");   //默认20
        String s = keywordEdit.getText().toString().trim();
        if (!StringUtils2.isEmpty(s))
            map.put("keyword", s);
        // The adapter mode (0, 1, 2) follows the checked tab; if neither of the first two is
        // checked, the mutual tab is assumed.
        if (myLikeButton.isChecked()) {
            adapter.setMode(0);
            requestMyLike(map, pageIndex, listCallback);
        } else if (likeMeButton.isChecked()) {
            adapter.setMode(1);
            requestLikeMe(map, pageIndex, listCallback);
        } else {
            adapter.setMode(2);
            requestBothLike(map, pageIndex, listCallback);
        }
    }

    //互相喜欢
    private void loadBothLikeCount() {
        // Only fills the mutual tab's label count at start-up; it never touches likeList.
        LoadCallback bothLikeCallback = new LoadCallback() {
            @Override
            public void onLoaded(MyFollow follow) {
                bothLikeButton.setText("互相喜欢" + "(" + follow.getTotal() + ")");
            }

            @Override
            public void onFailure() {
                finishRefresh();
            }
        };
        HashMap<String, String> map = new HashMap<>();
        map.put("pageSize", "20");
        requestBothLike(map, pageIndex, bothLikeCallback);
    }

    //喜欢我
    private void loadLikeMeCount() {
        // Fills the "like me" label count the same way, since loadList only updates the label of
        // the checked tab.
        LoadCallback likeMeCallback = new LoadCallback() {
            @Override
            public void onLoaded(MyFollow follow) {
                likeMeButton.setText("喜欢我" + "(" + follow.getTotal() + ")");
            }

            @Override
            public void onFailure() {
                finishRefresh();
            }
        };
        HashMap<String, String> map = new HashMap<>();
        map.put("pageSize", "20");
        requestLikeMe(map, pageIndex, likeMeCallback);
    }


    private void initData() {
        // initGrid must run first because loadList calls adapter.setMode and the adapter is
        // created there.
        initGrid();
        loadList();
        loadLikeMeCount();
        loadBothLikeCount();

    }

    private void initGrid() {
        adapter = new LikeListAdapter(this, likeList, this);
        // Only pull-down is enabled; later pages come from the last-item listener instead.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        gridView.getRefreshableView().setNumColumns(4);
        gridView.setAdapter(adapter);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                pageIndex = 1;
                loadList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            }
        });
        gridView.setOnLastItemVisibleListener(() -> {
            // A pageIndex of -1, set by onListLoaded, stops further paging until a reload resets
            // it to 1.
            if (pageIndex != -1) {
                pageIndex++;
                loadList();
            }
        });
    }

    private void initListeners() {
        // Each tab's listener unchecks the other two itself; those unchecks fire their listeners
        // with isChecked false, which do nothing, so only one reload happens.
        myLikeButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                likeMeButton.setChecked(false);
                bothLikeButton.setChecked(false);
                gridView.scrollToTop();
                pageIndex = 1;
                loadList();
            }
        });
        likeMeButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                myLikeButton.setChecked(false);
                bothLikeButton.setChecked(false);
                gridView.scrollToTop();
                pageIndex = 1;
                loadList();
            }
        });
        bothLikeButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                myLikeButton.setChecked(false);
                likeMeButton.setChecked(false);
                gridView.scrollToTop();
                pageIndex = 1;
                loadList();
            }
        });

        searchText.setOnClickListener(v -> {
            // An empty keyword is rejected with a toast; clearing the search is handled by the
            // text watcher instead.
            if (!StringUtils2.isEmpty(keywordEdit.getText().toString().trim())) {
                gridView.scrollToTop();
                pageIndex = 1;
                loadList();
                KeyboardUtils.hideKeyboard(mContext, keywordEdit);
            } else
                ToastUtils.show(mContext, "请输入昵称或真约号");
        });

        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters inserted, so it is 0 for any deletion,
                // including the clear button. The list then reloads from page 1 with whatever text
                // remains, and becomes unfiltered when the text is empty.
                if (count == 0) {
                    gridView.scrollToTop();
                    pageIndex = 1;
                    loadList();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    private void initViews() {
        headLayout = (FrameLayout) findViewById(R.id.ly_head);
        myLikeButton = (RadioButton) findViewById(R.id.rdo_my_like);
        likeMeButton = (RadioButton) findViewById(R.id.rdo_like_me);
        bothLikeButton = (RadioButton) findViewById(R.id.rdo_both_like);
        keywordEdit = (ClearEditText) findViewById(R.id.edt_key);
        searchText = (TextView) findViewById(R.id.tv_search);
        gridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_list);

        int padding = getResources().getDimensionPixelOffset(R.dimen.grid_list_padding_left);
        gridView.setPadding(padding, 0, padding, 0);
        keywordEdit.clearFocus();

        // Only users who are not single get the pink header background; others keep the layout's
        // default.
        if (!appState.getSelfUser().isSingle()) {
            headLayout.setBackgroundColor(getResources().getColor(R.color.zy_pink_non_single));
        }
    }

    private void finishRefresh() {
        updateEmptyView();
        // The empty view is updated at once, but the pull indicator is closed 200 ms later through
        // the view's message queue.
        gridView.postDelayed(() -> gridView.onRefreshComplete(), 200);
    }

    private void updateEmptyView() {
        findViewById(R.id.fl_empty).setVisibility(StringUtils2.isEmptyList(likeList) ? View.VISIBLE : View.GONE);
    }

    private void updateTabs() {
        // Text is set before setSelectedStyle so the underline span covers the new label including
        // its count.
        if (myLikeButton.isChecked()) {
            myLikeButton.setText("我喜欢" + "(" + totalCount + ")");
            setSelectedStyle(myLikeButton);
            setNormalStyle(likeMeButton);
            setNormalStyle(bothLikeButton);
        } else if (likeMeButton.isChecked()) {
            likeMeButton.setText("喜欢我" + "(" + totalCount + ")");
            setSelectedStyle(likeMeButton);
            setNormalStyle(myLikeButton);
            setNormalStyle(bothLikeButton);
        } else {
            bothLikeButton.setText("互相喜欢" + "(" + totalCount + ")");
            setSelectedStyle(bothLikeButton);
            setNormalStyle(myLikeButton);
            setNormalStyle(likeMeButton);
        }
    }


    // The entry may be gone already when a reload came first; then nothing changes.
    private void removeItem(MyFollow.ListBean item) {
        if (!likeList.remove(item)) {
            return;
        }
        adapter.notifyDataSetChanged();

        updateEmptyView();

        // Keeps the checked tab's count in step with the removal without another request; for
        // example "我喜欢(5)" becomes "我喜欢(4)".
        totalCount--;
        updateTabs();

    }


    //回应喜欢 1. 当前列表移除 2.互相喜欢人数加一
    @Override
    public void onLike(final int position) {
        MessageSender helper = new MessageSender(this, appState);
        // Position is resolved at click time.
        final MyFollow.ListBean item = likeList.get(position);
        helper.postLike(item.getUserId(), new MessageSender.SendCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.show(mContext, "已发送喜欢，并已将对方移到“互相喜欢”中");
                // The entry is taken when the request starts, because by now the list may have been
                // reloaded and the same position may hold a different entry or none.
                EventBus.getDefault().post(new EventSocialAction(item.getUserId(), 1));

                removeItem(item);
                // Reads the number between the parentheses of the mutual label and writes it back
                // plus one, for example "互相喜欢(3)" becomes "互相喜欢(4)".
                String s = bothLikeButton.getText().toString();
                int count = Integer.parseInt(s.substring(s.indexOf("(") + 1, s.indexOf(")")));
                s = s.substring(0, s.indexOf("(")) + "(" + (++count) + ")";
                bothLikeButton.setText(s);
            }

            @Override
            public void onFailure() {
            }
        });
    }


    //取消喜欢 当前列表移除
    @Override
    public void onCancelLike(final int position) {
        MessageSender helper = new MessageSender(this, appState);
        final MyFollow.ListBean item = likeList.get(position);
        helper.postCancelLike(item.getUserId(), new MessageSender.SendCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.show(mContext, "取消喜欢成功");
                EventBus.getDefault().post(new EventSocialAction(item.getUserId(), 2));
                removeItem(item);
            }

            @Override
            public void onFailure() {
            }
        });
    }


    /**
     * Each public request method only selects an endpoint URL from the API config; paging and
     * error handling are shared in requestList.
     */
    public void requestMyLike(HashMap<String, String> map, int pageIndex, LoadCallback callback) {
        requestList(map, pageIndex, callback, appState.getApiConfig().myLikeUrl);
    }

    public void requestBothLike(HashMap<String, String> map, int pageIndex, LoadCallback callback) {
        requestList(map, pageIndex, callback, appState.getApiConfig().mutualLikeUrl);
    }

    /**
     * Adds the access token, pageSize and pageIndex to the caller's map, so pageSize is always 20
     * whatever the caller set, and a keyword from loadList goes along.
     */
    private void requestList(HashMap<String, String> map, int pageIndex, LoadCallback callback, String url) {
        map.put("access_token", appState.getToken().accessToken);
        map.put("pageSize", "20");
        map.put("pageIndex", String.valueOf(pageIndex));

        HttpClient.get().url(url).params(map).build().execute(new JsonCallback<MyFollow>(MyFollow.class) {
            @Override
            public void onError(Call call, Exception e) {
                // Network errors reach the callback before the toast, so paging rollback and
                // refresh completion happen even if the activity shows nothing.
                callback.onFailure();
                ToastUtils.showNetworkError(mContext);
            }

            @Override
            public void onResponse(ApiResponse<MyFollow> response) {

                // When response.getResultCode() is 1, the callback gets response.getData(). Otherwise it gets
                // onFailure, and a toast shows response.getResultMsg() or the generic data error if that is
                // empty.
                if (response.getResultCode() == 1) {
                    callback.onLoaded(response.getData());
                } else {
                    callback.onFailure();
                    if (TextUtils.isEmpty(response.getResultMsg())) {
                        ToastUtils.show(mContext, R.string.data_exception);
                    } else {
                        ToastUtils.show(mContext, response.getResultMsg());
                    }
                }
            }
        });
    }

    public void requestLikeMe(HashMap<String, String> map, int pageIndex, LoadCallback callback) {
        requestList(map, pageIndex, callback, appState.getApiConfig().likeMeUrl);
    }

    /**
     * Setting the text back as a plain String drops the UnderlineSpan that setSelectedStyle
     * attached, along with the bold 16sp look.
     */
    private void setNormalStyle(RadioButton rdo) {
        rdo.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        rdo.setTextSize(14.0f);
        rdo.setText(rdo.getText().toString());

    }

    private void onListLoaded(MyFollow follow) {

        // Page 1 replaces the list, while a later empty page marks the end.
        if (pageIndex == 1)
            likeList.clear();
        else if (StringUtils2.isEmptyList(follow.getList()))
            pageIndex = -1;

        likeList.addAll(follow.getList());
        // End is also reached when the accumulated size equals the server total: with a total of
        // 45 and pages of 20, the third page brings the size to 45 and paging stops.
        if (follow.getTotal() == likeList.size())
            pageIndex = -1;
        adapter.notifyDataSetChanged();

        // Tab counts are only refreshed for unfiltered loads, so a keyword search leaves the label
        // showing the full total rather than the number of matches.
        if (StringUtils2.isEmpty(keywordEdit.getText().toString().trim())) {
            totalCount = follow.getTotal();
            updateTabs();
        }

    }

    /**
     * Marks the checked tab with an underline over its whole text, a bold typeface and 16sp,
     * against 14sp for the normal tabs.
     */
    private void setSelectedStyle(RadioButton rdo) {
        String content = rdo.getText().toString();
        SpannableString string = new SpannableString(content);
        string.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        rdo.setText(string);

        rdo.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        rdo.setTextSize(16.0f);
    }
}
