/*
 * Shows a paged, pull-to-refresh list of activities with a banner carousel, a status filter,
 * keyword search and a "mine" popup menu. onCreate builds the views first, then starts the list,
 * banner and notice requests, then attaches listeners, so every network callback finds its views
 * already set up. pageIndex is shared by the refresh, last-item, filter and event paths; it is 1
 * for a reload, grows by one per extra page, and is set to -1 once a later page comes back empty.
 * The red dot on "mine" reads static flags on ActivityNoticeHelper, refreshed on resume and after
 * notice loads.
 */
package com.quadavia.im.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;
import com.quadavia.im.R;
import com.quadavia.im.adapter.activities.ActivitiesAdapter;
import com.quadavia.im.bean.CommonBanner;
import com.quadavia.im.bean.event.EventActivities;
import com.quadavia.im.bean.meet.activities.Activities;
import com.quadavia.im.helper.ActivityNoticeHelper;
import com.quadavia.im.ui.activities.manage.ActivitiesManageActivity;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.KeyboardUtils;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.MineMenuPopup;
import com.quadavia.im.ui.base.AppContext;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.callback.ListCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.ApiResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 活动列表页
 */
public class ActivitiesActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchInput;//搜索输入框

    private ImageView mineDot;//我的提示小红点
    private Banner bannerView;//Banner广告

    private RadioGroup filterGroup;//状态筛选
    private RadioButton newRadio;//新活动
    private TextView historyText;//最近往期
    private PullToRefreshListView refreshList;//PullToRefreshListView
    private ActivitiesAdapter listAdapter;//适配器
    private FrameLayout emptyView;//空数据页
    private List<Activities.ListBean> activityList = new ArrayList<>();//活动列表
    private int pageIndex = 1;//当前分页页码

    /**
     * Overrides the base-class hook to return false.
     */
    protected boolean initLoginManager() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews creates refreshList and listAdapter, which the callbacks
        // started in loadData use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities);//1.加载布局文件

        initTitleBar();//2.初始化标题栏

        initViews();//3.初始化视图

        loadData();//4.加载数据

        bindListeners();//5.绑定控件监听器
    }

    /**
     * 2.初始化标题栏
     */
    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.ly_mine).setOnClickListener(this);
        findViewById(R.id.ly_manage).setOnClickListener(this);
    }

    /**
     * 3.初始化视图
     */
    private void initViews() {
        searchInput = findViewById(R.id.tv_search);

        mineDot = findViewById(R.id.iv_dot_mine);
        bannerView = findViewById(R.id.banner);

        filterGroup = findViewById(R.id.radioGroup);
        newRadio = findViewById(R.id.rdo_new);
        historyText = findViewById(R.id.rdo_history);

        refreshList = findViewById(R.id.pull_refresh_list);
        emptyView = findViewById(R.id.fl_empty);

        //动态调整Banner高度
        WindowManager windowManager = getWindowManager();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        // The banner height is set to half the screen width on the existing params object, e.g. a
        // 1080px-wide display gives a 540px-high banner.
        lp.height = windowManager.getDefaultDisplay().getWidth() / 2;

        //设置新活动背景色
        if (!AppContext.getAppConfig().isSingle()) {
            newRadio.setBackgroundColor(getResources().getColor(R.color.zy_theme_red));
        }

        setupListView();
    }

    /**
     * 列表配置
     */
    private void setupListView() {
        listAdapter = new ActivitiesAdapter(context, activityList);
        // Only pull-down is enabled; further pages come from the last-item-visible listener below,
        // not from onPullUpToRefresh.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshList.setAdapter(listAdapter);

        //下拉刷新刷新
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // A pull-down always restarts from the first page; showActivities then replaces
                // the list instead of appending.
                pageIndex = 1;
                loadActivities();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

            }
        });

        //上拉加载更多
        refreshList.setOnLastItemVisibleListener(() -> {
            // -1 marks that a later page returned nothing, so scrolling to the bottom stops
            // requesting. Only a reset to 1 (pull-down, filter change or event) lifts it.
            if (pageIndex != -1) {
                pageIndex++;
                loadActivities();
            }
        });
    }

    /**
     * 4.加载数据
     */
    private void loadData() {
        loadActivities();//加载列表
        loadBanners();//加载广告
        ActivityNoticeHelper noticeHelper = new ActivityNoticeHelper(this, loginManager);
        // Both notice requests end by re-reading the flags through updateMineDot, so the dot
        // reflects whichever of them finishes last.
        noticeHelper.loadActivityOrders(() -> updateMineDot());//加载活动订单数据
        noticeHelper.loadPendingCount(() -> updateMineDot());
    }


    /**
     * 加载广告
     */
    private void loadBanners() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getUserStatus().accessToken);
        params.put("code", "party-banner");

        HttpClient.getInstance().url(AppContext.getConfig().commonBannerUrl)
                .params(params)
                .build().execute(new ListCallback<CommonBanner>(CommonBanner.class) {
            @Override
            public void onResponse(ApiResult<CommonBanner> result) {
                // A result code of 1 is treated as success; any other code shows the server
                // message and leaves the banner as it is.
                if (result.getResultCode() == 1) {
                    showBanners(result.getData());
                } else {
                    ToastUtils.showToast(context, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showNetworkError(context);
            }
        });
    }


    /**
     * 加载活动列表
     */
    private void loadActivities() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getUserStatus().accessToken);
        params.put("pageIndex", String.valueOf(pageIndex));
        // The page number is captured at request time because pageIndex can change (reset or
        // incremented) before this response arrives; the clear below uses the page that was
        // actually requested.
        final int requestedPage = pageIndex;
        params.put("status", "1,2");

        HttpClient.getInstance()
                .url(AppContext.getConfig().activityListUrl)
                .params(params).build().execute(new JsonCallback<Activities>(Activities.class) {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showNetworkError(context);
                // Rolling back a failed page lets the next bottom scroll ask for it again, e.g.
                // page 3 fails, pageIndex goes back to 2, and the next scroll increments it to 3.
                // Page 1 and the -1 marker are left untouched.
                if (pageIndex > 1) pageIndex--;
                refreshList.onRefreshComplete();
            }

            @Override
            public void onResponse(ApiResponse<Activities> apiResponse) {
                // Only a result code of 1 reaches showActivities, which is also where a successful
                // load ends the refresh indicator.
                if (apiResponse.getResultCode() == 1) {
                    if (requestedPage == 1) activityList.clear();
                    showActivities(apiResponse.getData().getList());
                } else {
                    ToastUtils.showToast(context, apiResponse.getResultMsg());
                    // Same rollback as in onError, so a rejected page can be requested again.
                    if (pageIndex > 1) pageIndex--;
                    refreshList.onRefreshComplete();
                }
            }
        });
    }


    /**
     * 5.绑定控件监听器
     */
    private void bindListeners() {
        // Registered here and unregistered in onDestroy, matching the activity's lifetime for
        // onActivitiesEvent.
        EventBus.getDefault().register(this);
        historyText.setOnClickListener(this);

        //状态筛选
        filterGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            // Any change of the checked filter button reloads from the first page.
            pageIndex = 1;
            loadActivities();
        });

        //新活动字号大小变化
        newRadio.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                newRadio.setTextSize(16);
            } else {
                newRadio.setTextSize(14);
            }
        });

        //搜索事件
        searchInput.setOnEditorActionListener((textView, i, keyEvent) -> {
            // Only the keyboard's search action is handled and consumed; returning false for other
            // actions leaves them to the default editor handling.
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                //隐藏软键盘
                KeyboardUtils.hideKeyboard(context, searchInput);

                String keyWord = searchInput.getText().toString().trim();

                // The keyword is trimmed first, so input of only spaces counts as empty and shows
                // the toast instead of opening the search screen.
                if (!StringUtils2.isEmpty(keyWord)) {
                    Intent intent = new Intent(context, ActivitiesSearchListActivity.class);
                    intent.putExtra("searchKey", keyWord);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(context, "搜索关键字为空");
                }

                return true;
            }

            return false;
        });
    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View v) {
        // Taps that ClickThrottle reports as duplicates are dropped before any branch runs.
        if (ClickThrottle.isDuplicateCall()) {
            return;
        }

        switch (v.getId()) {
            case R.id.ly_mine:
                // The popup gets this activity as its click listener, so its menu items come back
                // to this same onClick under the ly_mine_order and ly_mine_shared cases.
                mineMenu = new MineMenuPopup(ActivitiesActivity.this, this);

                // measure(0, 0) measures with unspecified size, giving the popup's natural width
                // before it has been shown.
                mineMenu.getContentView().measure(0, 0);//在弹出前调用，主动测量宽度

                //计算弹窗的横向偏移量
                int mineWidth = mineMenu.getContentView().getMeasuredWidth() - (v.getWidth() / 2) - 40;
                mineMenu.showAsDropDown(v, -mineWidth, 0);
                break;
            case R.id.ly_manage:
                startActivity(new Intent(context, ActivitiesManageActivity.class));
                break;
            case R.id.rdo_history:
                startActivity(new Intent(context, ActivitiesOrderActivity.class));
                break;
            case R.id.ly_mine_order:
                startActivity(new Intent(context, ActivitiesOrderActivity.class));
                // mineMenu was assigned in the ly_mine case, which is the only way these popup
                // items can appear.
                mineMenu.dismiss();
                break;
            case R.id.ly_mine_shared:
                startActivity(new Intent(context, ActivitiesSharedListActivity.class));
                mineMenu.dismiss();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the dot from the static flags each time the screen returns, picking up changes
        // made elsewhere, including the orders reload started by onActivitiesEvent for types 2 and
        // 3.
        updateMineDot();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Autoplay follows the visible lifecycle: it runs between onStart and onStop and is paused
        // while the screen is stopped.
        if (bannerView != null) {
            //开始轮播
            bannerView.startAutoPlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bannerView != null) {
            //结束轮播
            bannerView.stopAutoPlay();
        }
    }

    /**
     * 展示Banner广告信息
     */
    private void showBanners(List<CommonBanner> bannerList) {
        // With no banners the whole carousel is hidden rather than shown empty.
        if (StringUtils2.isNullOrEmpty(bannerList)) {
            bannerView.setVisibility(View.GONE);
        } else {
            // 设置指示器样式
            bannerView.setBannerStyle(1);
            //设置图片加载器
            bannerView.setImageLoader(new GlideImageLoader());
            //设置图片集合
            bannerView.setImages(bannerList);
            //设置自动切换的时间
            bannerView.setDelayTime(3000);
            //开始轮播的方法必须调用，否则看不到效果
            bannerView.start();

            bannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int position) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                }
            });
        }
    }

    /**
     * 展示活动列表
     */
    private void showActivities(List<Activities.ListBean> activityList) {
        // Page 1 replaces the current rows. For later pages an empty result sets the end-of-list
        // marker; an empty page 1 never sets it.
        if (pageIndex == 1) this.activityList.clear();//清除列表原有的数据
        else if (StringUtils2.isNullOrEmpty(activityList)) pageIndex = -1;//没有更多了

        this.activityList.addAll(activityList);
        listAdapter.notifyDataSetChanged();

        //空数据界面
        emptyView.setVisibility(StringUtils2.isNullOrEmpty(this.activityList) ? View.VISIBLE : View.GONE);

        //关闭下拉刷新
        refreshList.postDelayed(() -> refreshList.onRefreshComplete(), 200);
    }

    /**
     * 图片加载器
     */
    public class GlideImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // The cast holds because showBanners passes a list of CommonBanner to setImages.
            final CommonBanner banner = (CommonBanner) path;

            Glide.with(context)
                    .load(banner.getImage())
                    .into(imageView);

            // Each banner image opens the details screen for that banner's id, started from the
            // outer activity's context.
            imageView.setOnClickListener((View v) -> {
                Intent intent = new Intent(ActivitiesActivity.this.context, ActivitiesDetailsActivity.class);
                intent.putExtra("id", banner.getId());
                startActivity(intent);
            });
        }

        @Override
        public ImageView createImageView(Context context) {
            ImageView simpleDraweeView = new ImageView(context);
            return simpleDraweeView;
        }
    }

    /**
     * 活动变更事件
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onActivitiesEvent(EventActivities event) {

        // Type 4 events are ignored completely; every other type reloads the first page before the
        // per-type handling below.
        if (event.getType() == 4) {
            return;
        } else {
            // 重新拉取活动列表
            pageIndex = 1;
            loadActivities();
        }

        if (event.getType() == 1){
            // Setting the flag does not redraw the dot here; updateMineDot shows it on the next
            // onResume.
            ActivityNoticeHelper.hasActivityOrders = true;
        }

        if (event.getType() == 2 || event.getType() == 3) {
            ActivityNoticeHelper noticeHelper = new ActivityNoticeHelper(this, loginManager);
            // The empty callback reloads the orders without updating the dot; the new state shows
            // on the next onResume.
            noticeHelper.loadActivityOrders(() -> {
            });
        }
    }

    /**
     * 更新dot的显示与隐藏
     */
    private void updateMineDot() {
        if (ActivityNoticeHelper.hasActivityOrders || ActivityNoticeHelper.hasPendingCount) {
            mineDot.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the dot's space in the layout, so the surrounding views do not shift
            // when it toggles.
            mineDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 我的菜单
     */
    private MineMenuPopup mineMenu;//我的(分享，订单)
}
