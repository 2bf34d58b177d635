/*
 * Shows a full-screen paged video feed. loadVideos fetches one page from one of two server URLs,
 * chosen by the selected filter. showVideos builds the layout manager, adapter and progress thread
 * on the first result and appends any later page. The page listener releases the player of the
 * outgoing page, starts the first visible child and requests the next page at the bottom.
 * pageIndex, listGeneration and videoList are shared by the filter group, swipe refresh and the
 * network callbacks. EventBus social events update thumbs-up and follow counts on every item of
 * the matching user.
 */
package com.quadavia.im.ui.meet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quadavia.im.R;
import com.quadavia.im.AppConfig;
import com.quadavia.im.adapter.MeetVideoAdapter;
import com.quadavia.im.bean.event.EventSocialAction;
import com.quadavia.im.bean.me.MeetPhotoBean;
import com.quadavia.im.douyin.VideoLayoutManager;
import com.quadavia.im.douyin.VideoPageListener;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.me.photo.MyVideoActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.MergerStatus;
import com.quadavia.im.ui.base.AppContext;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.ListCallback;
import network.http.okhttp.client.result.ApiResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class VideoListActivity extends BaseActivity {
    /**
     * Replaced by whatever list first reaches showVideos, and the adapter is given that same
     * object, so later pages are appended into the list the adapter reads.
     */
    private List<MeetPhotoBean> videoList = new ArrayList<>();
    private MeetVideoAdapter videoAdapter;
    /**
     * Number of the page to request next: 1 after a reset, and -1 once an empty page has arrived,
     * which stops load-more in onPageSelected.
     */
    private int pageIndex = 1;
    /**
     * Bumped on every filter change or refresh; each request captures it and drops its reply if it
     * no longer matches, so a slow answer for the old filter never lands in the new list.
     */
    private int listGeneration = 0;
    /**
     * Set when the intent carries a ready list, so showVideos scrolls to the "position" extra and
     * starts playback there.
     */
    private boolean fromSharedList = false;
    private String listType = "";//newest:最新，friends：朋友，空：推荐，fans：关注
    /**
     * Read from the "singlePersonModel" extra; it hides the filters and upload button, keeps swipe
     * refresh off and blocks load-more.
     */
    private boolean singlePersonMode = false;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private VideoLayoutManager layoutManager;
    private RadioButton recommendRadio;
    private RadioButton newRadio;
    private RadioButton followRadio;
    private RadioButton friendRadio;
    private MergerStatus mergerStatusView;
    private RadioGroup filterGroup;
    /**
     * Last accepted radio id; it stays 0 until a change gets past the throttle, and while 0 a
     * throttled click restores nothing.
     */
    private int selectedFilterId;
    private TextView uploadText;
    /**
     * Created while the activity is built, so it handles playThread's ticks on the main thread.
     * While the list is empty, ticks arriving before any data do nothing.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (StringUtils2.isListEmpty(videoList)) {
                return;
            }
            updatePlayingItem();
            View childView = getFirstChildView();
            if (childView != null) {
                videoAdapter.updateProgress(recyclerView.getChildViewHolder(childView));
            }
        }

    };
    /**
     * Volatile so the write in onDestroy is seen by playThread, which then exits within about one
     * 100 ms sleep.
     */
    private volatile boolean stopped = false;
    //未暂停时每100ms通知刷新当前播放项
    private Thread playThread = new Thread() {
        @Override
        public void run() {
            while (!stopped) {
                try {
                    // An interrupt is only logged; the loop keeps running until stopped is set.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // No ticks are sent while the adapter reports paused, so progress updates pause
                // with playback.
                if (videoAdapter.isPaused()) {
                    continue;
                }
                uiHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * True between onResume and onPause; onSocialAction applies events only while this is false.
     */
    private boolean resumed = true;

    /**
     * The code treats child 0 of the RecyclerView as the page currently playing.
     */
    private View getFirstChildView() {
        return recyclerView.getChildAt(0);
    }

    /**
     * Sends the request for the current pageIndex. An empty listType (recommended) uses
     * videoListUrl. Any other type uses videoListByTypeUrl with a "type" parameter.
     */
    private void loadVideos() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSession().accessToken);
        params.put("pageIndex", pageIndex + "");
        // Captured so onError rolls back only if no other request has moved pageIndex since. For
        // example, page 3 fails while pageIndex is still 3, so it drops to 2 and the next bottom
        // reach asks for page 3 again. Page 1 is never decremented.
        final int requestedPage = pageIndex;
        params.put("pageSize", AppConfig.PAGE_SIZE);
        final int generation = listGeneration;
        String url = null;
        if (StringUtils2.isEmpty(listType)) {
            url = AppContext.getConfig().videoListUrl;
        } else {
            url = AppContext.getConfig().videoListByTypeUrl;
            params.put("type", listType);
        }
        HttpClient.get().url(url).params(params).build().execute(new ListCallback<MeetPhotoBean>(MeetPhotoBean.class) {
            @Override
            public void onResponse(ApiResult<MeetPhotoBean> data) {
                // The filter or refresh changed after this request was sent; the reply belongs to
                // a list that was already cleared.
                if (generation != listGeneration) {
                    return;
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // Result code 1 is success; any other code shows the server message, or the
                // generic data-exception text when that is empty.
                if (data.getResultCode() == 1) {
                    showVideos(data.getData(), false);
                } else {
                    if (TextUtils.isEmpty(data.getResultMsg())) {
                        ToastUtils.showToast(context, R.string.data_exception);
                    } else {
                        ToastUtils.showToast(context, data.getResultMsg());
                    }
                }

            }

            @Override
            public void onError(Call call, Exception e) {
                if (generation != listGeneration) {
                    return;
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (requestedPage > 1 && pageIndex == requestedPage) {
                    pageIndex--;
                }
                ToastUtils.showNetError(context);
            }
        });
    }

    private void initTitleBar() {
        ActionBar actionBar = getSupportActionBar();
        // The platform action bar is hidden; the layout's own bar with its back button takes its
        // place.
        actionBar.hide();
        mergerStatusView = (MergerStatus) findViewById(R.id.mergerStatus);
        filterGroup = (RadioGroup) findViewById(R.id.rdoGroup);
        uploadText = (TextView) findViewById(R.id.tv_upload);
        mergerStatusView.setBackground(getResources().getDrawable(R.drawable.bg_meet_video_type));
        mergerStatusView.setBackgroundColor(Color.argb(0, 255, 255, 255));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * With a "listStr" extra, the JSON array is parsed and shown at once, starting from the
     * "pageIndex" extra, and no request is made. Otherwise page 1 is loaded from the server.
     */
    private void handleIntentData() {
        Intent intent = getIntent();
        if (intent.getStringExtra("listStr") != null) {
            fromSharedList = true;
            pageIndex = intent.getIntExtra("pageIndex", 1);
            showVideos(JSON.parseArray(intent.getStringExtra("listStr"), MeetPhotoBean.class), false);
            //取得了就停止，防止后面再重新加载
        } else {
            loadVideos();
        }
    }

    @SuppressLint("NewApi")
    private void initListeners() {
        uploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isDuplicateCall()) {
                    return;
                }
                startActivity(new Intent(context, MyVideoActivity.class));
            }
        });
        // On an accepted change, the radio id is mapped to listType, and the generation, list and
        // page are reset before reloading.
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //点击过快时恢复之前的选中项
                if (ClickThrottle.isDuplicateCall()) {
                    // Zero means no change has been accepted yet, so there is nothing to restore.
                    if (selectedFilterId == 0)
                        return;
                    if (selectedFilterId == R.id.rdo_recommend) {
                        recommendRadio.setChecked(true);
                    } else if (selectedFilterId == R.id.rdo_new) {
                        newRadio.setChecked(true);
                    } else if (selectedFilterId == R.id.rdo_friend) {
                        friendRadio.setChecked(true);
                    } else {
                        followRadio.setChecked(true);
                    }
                    return;
                }
                selectedFilterId = checkedId;
                if (checkedId == R.id.rdo_recommend) {
                    listType = "";
                } else if (checkedId == R.id.rdo_new) {
                    listType = "newest";
                } else if (checkedId == R.id.rdo_friend) {
                    listType = "friends";
                } else {
                    listType = "fans";
                }
                // Incremented before clearing so that replies still in flight for the previous
                // filter are ignored.
                listGeneration++;
                videoList.clear();
                // The adapter stays null until the first showVideos call builds it.
                if (videoAdapter != null) {
                    videoAdapter.notifyDataSetChanged();
                }
                pageIndex = 1;
                loadVideos();
            }
        });
        // Pull-to-refresh applies the same reset as a filter change but keeps the current
        // listType.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listGeneration++;
                videoList.clear();
                videoAdapter.notifyDataSetChanged();
                pageIndex = 1;
                loadVideos();
            }
        });
        // Registered here and unregistered in onDestroy; events arrive through onSocialAction.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.purple,
                R.color.btn_live_2);
        recommendRadio = (RadioButton) findViewById(R.id.rdo_recommend);
        newRadio = (RadioButton) findViewById(R.id.rdo_new);
        followRadio = (RadioButton) findViewById(R.id.rdo_follow);
        friendRadio = (RadioButton) findViewById(R.id.rdo_friend);
        // In single-person mode the radios are made invisible rather than gone, so the bar keeps
        // its layout.
        if (singlePersonMode) {
            refreshLayout.setEnabled(false);
            recommendRadio.setVisibility(View.INVISIBLE);
            newRadio.setVisibility(View.INVISIBLE);
            followRadio.setVisibility(View.INVISIBLE);
            friendRadio.setVisibility(View.INVISIBLE);
            uploadText.setVisibility(View.INVISIBLE);
        }
    }

    private void updatePlayingItem() {
        View view = getFirstChildView();
        if (view == null) {
            return;
        }
        videoAdapter.updateProgress(recyclerView.getChildViewHolder(view));
    }

    /**
     * Updates every item whose userId matches, not one video. For example, two videos by the same
     * user with 5 and 0 likes become 6 and 1, and each changed row is rebound.
     */
    private void addThumbsUp(String uid) {
        for (int i = 0; i < videoList.size(); i++) {
            if (uid.equals(videoList.get(i).getUserId())) {
                MeetPhotoBean.AssetBean asset = videoList.get(i).getAsset();
                int curUps = asset.getTotal_thumbs_up() + 1;
                asset.setHas_thumbs_up(true);
                asset.setTotal_thumbs_up(curUps);
                videoAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
        // Pauses the first child's playback after super; onResume resumes it the same way.
        updatePlaying(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updatePlaying(true);
    }

    /**
     * Decrements the fan count and clears the follow flag on every item by that user.
     */
    private void removeConcern(String uid) {
        for (int i = 0; i < videoList.size(); i++) {
            if (uid.equals(videoList.get(i).getUserId())) {
                MeetPhotoBean.AssetBean asset = videoList.get(i).getAsset();
                int curCount = asset.getFansCount() - 1;
                asset.setHas_concerned(false);
                asset.setFansCount(curCount);
                videoAdapter.notifyItemChanged(i);
            }
        }
    }

    private void removeThumbsUp(String uid) {
        for (int i = 0; i < videoList.size(); i++) {
            if (uid.equals(videoList.get(i).getUserId())) {
                MeetPhotoBean.AssetBean asset = videoList.get(i).getAsset();
                int curUps = asset.getTotal_thumbs_up() - 1;
                asset.setHas_thumbs_up(false);
                asset.setTotal_thumbs_up(curUps);
                videoAdapter.notifyItemChanged(i);
            }
        }
    }

    private void addConcern(String uid) {
        for (int i = 0; i < videoList.size(); i++) {
            if (uid.equals(videoList.get(i).getUserId())) {
                MeetPhotoBean.AssetBean asset = videoList.get(i).getAsset();
                int fansCount = asset.getFansCount() + 1;
                asset.setHas_concerned(true);
                asset.setFansCount(fansCount);
                videoAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting stopped ends the tick thread; the EventBus registration from initListeners is
        // removed.
        stopped = true;
        EventBus.getDefault().unregister(this);
    }

    /**
     * On the first call it builds the pager, adapter and tick thread from this result; later calls
     * append a page.
     */
    private void showVideos(List<MeetPhotoBean> result, boolean shuffle) {
        // Both callers in this class pass false, so results keep the server order.
        if (shuffle)
            Collections.shuffle(result);
        // An empty page sets pageIndex to -1, so onPageSelected stops requesting more.
        if (StringUtils2.isListEmpty(result)) {
            pageIndex = -1;//没有数据了，不用再滑动加载了
        }
        // The layout manager is null only before the first result, so this branch runs once.
        if (this.layoutManager == null) {
            this.videoList = result;
            layoutManager = new VideoLayoutManager(this, 1, false);
            layoutManager.setOnPageListener(new VideoPageListener() {
                @Override
                public void onPageRelease(boolean isNext, int position) {
                    if (isNext) {
                        stopItem(0);
                    } else {
                        stopItem(1);
                    }
                }

                @Override
                public void onInitComplete() {
                }

                @Override
                public void onPageSelected(int position, boolean isBottom) {
                    // Starts the newly selected page, now child 0, and unpauses so playThread's
                    // ticks resume.
                    startItem(0);
                    videoAdapter.setPaused(false);
                    if (isBottom && pageIndex != -1) {//滑动加载，当前类型不是我的视频

                        if (singlePersonMode) {
                            return;
                        }
                        pageIndex++;
                        loadVideos();
                    }

                }
            });
            // The adapter gets the same videoList object that later pages are added to in the else
            // branch.
            videoAdapter = new MeetVideoAdapter(this, videoList, loginManager, uploadText);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(videoAdapter);
            // Started once, because this branch cannot run again after layoutManager is set.
            playThread.start();
            //点击滑动的
            if (fromSharedList) {
                int position = getIntent().getIntExtra("position", 0);
                layoutManager.scrollToPosition(position);
                // Posted so the start runs after layout has placed the scrolled-to item as child
                // 0.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        startItem(0);
                        videoAdapter.setPaused(false);
                    }
                });
            }
        } else {//追加下一页视频数据
            this.videoList.addAll(result);
            videoAdapter.notifyDataSetChanged();
        }
        // One second after each page is shown, scrolling is re-enabled on the layout manager, and
        // refresh too unless in single-person mode.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!singlePersonMode) {
                    refreshLayout.setEnabled(true);
                }
                layoutManager.setScrollEnabled(true);
            }
        }, 1000);
        // The empty view follows the whole list, not the page just received.
        findViewById(R.id.fl_empty).setVisibility(StringUtils2.isListEmpty(videoList) ? View.VISIBLE : View.GONE);
    }

    /**
     * Index is a child position among laid-out views; nothing happens when that child doesn't
     * exist.
     */
    @TargetApi(17)
    private void startItem(int index) {
        View view = recyclerView.getChildAt(index);
        if (view == null) {
            return;
        }
        videoAdapter.setupPlayer(recyclerView.getChildViewHolder(view));
    }

    private void stopItem(int index) {
        View view = recyclerView.getChildAt(index);
        if (view == null) {
            return;
        }
        videoAdapter.releasePlayer(recyclerView.getChildViewHolder(view));
    }

    /**
     * Passes start to the adapter to resume or pause the first child; used by onResume and
     * onPause.
     */
    private void updatePlaying(boolean start) {
        View view = getFirstChildView();
        if (view == null) {
            return;
        }
        videoAdapter.updatePlayback(recyclerView.getChildViewHolder(view), start);
    }

    /**
     * Runs on the main thread. Events are applied only while this screen is not resumed. Types 1
     * to 4 map to like, unlike, follow and unfollow; any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSocialAction(EventSocialAction event) {
        if (resumed) {
            return;
        }
        String uid = event.getUserId();
        int type = event.getType();
        switch (type) {
            case 1:
                addThumbsUp(uid);
                break;
            case 2:
                removeThumbsUp(uid);
                break;
            case 3:
                addConcern(uid);
                break;
            case 4:
                removeConcern(uid);
                break;
        }
    }

    /**
     * Order matters: singlePersonMode is read before initViews uses it, and initTitleBar finds
     * uploadText before initViews may hide it. handleIntentData may start a load before
     * initListeners registers the refresh and EventBus listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_video_list);
        singlePersonMode = getIntent().getBooleanExtra("singlePersonModel", false);
        initTitleBar();
        initViews();
        handleIntentData();
        initListeners();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A toast appears only when a connected network is not Wi-Fi; with no active network
        // nothing is shown.
        if (info != null && info.isConnected()) {
            if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                ToastUtils.showToast(context, getString(R.string.tips_not_wifi));
            }
        }
    }
}
