/*
 * Shows one user's moments in a list embedded in a parent WrapContentHeightViewPager, loading
 * pages with a last-message-id cursor plus a page index. For the logged-in user's own moments, the
 * first page cached by JsonFileCache is shown while the server is asked. Each fresh first page is
 * written back to that cache. The answered flag orders these two asynchronous sources, so a late
 * cache read never overwrites the server's first page. hasMore and pageIndex -1 both mark the end
 * of paging. A refresh clears the list and cursor and starts over.
 */
package com.quadavia.im.ui.meet.fragment.userInfo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadavia.im.R;
import com.quadavia.im.adapter.PublicMessageAdapter;
import com.quadavia.im.bean.circle.PublicMessage;
import com.quadavia.im.bean.event.MessageEventNotifyDynamic;
import com.quadavia.im.helper.JsonFileCache;
import com.quadavia.im.net.ListCallbacks;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.view.WrapContentHeightViewPager;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.ListCallback;
import network.http.okhttp.client.result.ApiResult;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

@SuppressLint("ValidFragment")
public class UserCircleFragment extends LazyLoadFragment {
    private View spaceLayout;
    private PublicMessageAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Cleared when a page returns fewer than PAGE_SIZE items or none. loadMessages then only
     * finishes the refresh and sends no request.
     */
    private boolean hasMore = true;
    /**
     * Id of the last message received, sent as messageId on the next request. null means the next
     * request fetches a first page.
     */
    private String lastMessageId;
    private List<PublicMessage> messages = new ArrayList();
    /**
     * A full page of 10 means more may follow. A page of 7 ends paging.
     */
    private static int PAGE_SIZE = 10;
    private WrapContentHeightViewPager viewPager;
    /**
     * Sent with each request. -1 marks the end and makes the last-item listener show the last-item
     * label instead of loading.
     */
    private int pageIndex = 1;
    /**
     * Set once the server's first page has replaced the list; a cached list read later is dropped.
     */
    private boolean answered;

    private void initListView() {
        View rootView = getView();
        spaceLayout = rootView.findViewById(R.id.btnLy_space);
        // The arguments must carry userId. On the user's own moments the btnLy_space layout is
        // hidden.
        if (getArguments().getString("userId").equals(loginManager.getSelf().getUserId())) {
            spaceLayout.setVisibility(View.GONE);
        }
        listView = (PullToRefreshListView) rootView.findViewById(R.id.discover_listview);
        // Pull gestures are disabled; further pages come from the last-item listener below.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                loadMessages(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Tells the parent pager whether the list's first item is the top visible one.
                if (firstVisibleItem == 0) {
                    viewPager.setChildAtTheInitialPosition(true);
                } else {
                    viewPager.setChildAtTheInitialPosition(false);
                }
            }
        });

        //上拉加载更多
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (pageIndex != -1) {
                    pageIndex++;
                    loadMessages(false);
                } else {
                    listView.setReleaseLabel(getString(R.string.tip_last_item));
                    listView.setRefreshingLabel(getString(R.string.tip_last_item));
                    finishRefresh();
                }

            }
        });

        // The adapter shares the messages list, which is why it is only ever cleared or appended
        // in place.
        adapter = new PublicMessageAdapter(getActivity(), loginManager, messages);
        listView.getRefreshableView().setAdapter(adapter);

    }

    private void finishRefresh() {
        View rootView = getView();
        rootView.findViewById(R.id.fl_empty).
                setVisibility(StringUtils2.isEmpty(
                        messages) ? View.VISIBLE : View.GONE
                );
        // Completes the refresh 200 ms later through a runnable posted on the list view, after the
        // empty placeholder has been updated.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 200);
    }

    private void setRootMinHeight() {
        // Bundle.getInt gives 0 when fragmentMinHeight is absent, which leaves the root view
        // without a minimum height.
        int minHeight = getArguments().getInt("fragmentMinHeight");
        getView().findViewById(R.id.root_view).setMinimumHeight(minHeight);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The pager comes from the activity's layout. This fragment's root view is registered with
        // it under the position argument.
        viewPager = (WrapContentHeightViewPager) getActivity().findViewById(R.id.viewpager);
        //设置子页面根View到父亲ViewPager
        viewPager.setObjectForPosition(getView(), getArguments().getInt("position"));
        setRootMinHeight();
        // Last: a page already shown loads here (lazyLoad), and its list reports to viewPager.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        JCVideoPlayer.C();

        // The adapter is created only in lazyLoad, so it is still null if the page was never
        // loaded.
        if (adapter != null) {
            adapter.stopPlayback();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // viewPager is assigned in onActivityCreated, so visibility hints arriving earlier are not
        // forwarded.
        if (viewPager != null) {
            if (isVisibleToUser) {
                viewPager.setChildNeedScroll(true);
            } else {
                viewPager.setChildNeedScroll(false);
            }


        }
    }

    @Override
    protected void lazyLoad() {
        // The list and adapter must exist before either load starts, since both asynchronous
        // results write into messages and notify the adapter.
        initListView();
        loadCachedMessages();
        loadMessages(false);
    }

    /**
     * The user's own moments (my moments) are kept per user under JsonFileCache.businessCircleKey,
     * the prefix being the user id and "_".
     */
    private boolean isSelf() {
        return getArguments().getString("userId").equals(loginManager.getSelf().getUserId());
    }

    private String cachePrefix() {
        // For a user id of 42, the prefix is "42_".
        return getArguments().getString("userId") + "_";
    }

    /**
     * Shows the first page kept from the last opening until the server answers.
     */
    private void loadCachedMessages() {
        if (!isSelf()) {
            return;
        }
        JsonFileCache.loadListCacheWithPrefix(getActivity(), JsonFileCache.businessCircleKey, cachePrefix(), new ListCallbacks.ListCallback<PublicMessage>() {
            @Override
            public void onResult(ApiResult<PublicMessage> result) {
                // Skips the cache when it holds nothing, when the server's first page already
                // arrived, or when the view is gone.
                if (result == null || result.getData() == null || answered || getView() == null) {
                    return;
                }
                // Appended for now; the server's first page later clears these entries.
                messages.addAll(result.getData());
                adapter.notifyDataSetChanged();
                finishRefresh();
            }
        }, PublicMessage.class);
    }

    private void loadMessages(final boolean isRefresh) {
        // A refresh resets the cursor, empties the shared list in place and reopens paging.
        // Callers reset pageIndex to 1 beforehand.
        if (isRefresh) {
            lastMessageId = null;
            if (messages != null) {
                messages.clear();
                adapter.notifyDataSetChanged();
            }
            hasMore = true;
        }
        // Once the end is reached, only the labels and refresh state are updated.
        if (!hasMore) {
            listView.setReleaseLabel(getString(R.string.tip_last_item));
            listView.setRefreshingLabel(getString(R.string.tip_last_item));
            finishRefresh();
            return;
        }
        Map<String, String> params = new HashMap();
        params.put("access_token", loginManager.getSelfStatus().accessToken);
        params.put("userId", getArguments().getString("userId"));
        params.put("pageSize", "" + PAGE_SIZE);
        // The cursor is sent only after a first page has been received.
        if (lastMessageId != null) {
            params.put("messageId", lastMessageId);
        }
        params.put("pageIndex", pageIndex + "");
        params.put("orderType", "personal");
        // Fixed before the request, so the callback still knows this was a first page even if
        // lastMessageId changes meanwhile.
        final boolean firstPage = lastMessageId == null;
        HttpClient.request()
                .url(loginManager.getConfig().personalMessageListUrl)
                .params(params)
                .build()
                .execute(new ListCallback<PublicMessage>(PublicMessage.class) {
                    @Override
                    public void onResponse(ApiResult<PublicMessage> result) {
                        // Ignores answers that arrive after the view or activity is gone, since
                        // finishRefresh uses getView().
                        if (getView() == null || getActivity() == null) {
                            return;
                        }
                        List<PublicMessage> dataList = result.getData();
                        // Only the user's own first page, and only one with data, is cached.
                        if (firstPage && isSelf() && dataList != null) {
                            JsonFileCache.saveCacheWithPrefix(getActivity(), JsonFileCache.businessCircleKey, cachePrefix(), result);
                        }
                        // The first page replaces the cached list shown meanwhile; an answer
                        // without data (an error) leaves it.
                        if (firstPage && dataList != null) {
                            messages.clear();
                            answered = true;
                        }
                        // With 10 items, the cursor moves to the tenth message's id and paging
                        // continues. With 4 items, or none, hasMore turns false and pageIndex
                        // becomes -1.
                        if (dataList != null && dataList.size() > 0) {
                            messages.addAll(dataList);
                            lastMessageId = dataList.get(dataList.size() - 1).getMessageId();
                            if (dataList.size() == PAGE_SIZE) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                                pageIndex = -1;
                            }
                        } else {
                            hasMore = false;
                            pageIndex = -1;
                        }
                        adapter.notifyDataSetChanged();
                        finishRefresh();
                    }

                    @Override
                    public void onError(Call call, Exception exception) {
                        // On error only the refresh is finished; cursor, hasMore and the list stay
                        // as they were.
                        if (getView() == null) {
                            return;
                        }
                        finishRefresh();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDynamicNotify(MessageEventNotifyDynamic messageEvent) {
        // A dynamic notification reloads the list from page 1, exactly like a pull-down refresh.
        pageIndex = 1;
        loadMessages(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meet_userinfo_circle;
    }
}
