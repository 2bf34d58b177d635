/*
 * A party tab that shows a banner, a paged list of activities, a search box and a "mine" menu with
 * a red dot. lazyLoad builds everything once: it binds views, starts the list, banner and notice
 * requests, registers with EventBus, and sets hasInited. onHiddenChanged also calls lazyLoad if it
 * has not run yet. The list's paging state is pageIndex, which is shared by loadActivities,
 * onActivitiesLoaded, pull-to-refresh, the last-item listener, the tab listener and EventBus
 * events; -1 marks that the last page has been reached. The dot mirrors static flags on
 * ActivityNoticeHelper. Banner autoplay starts and stops with resume, pause and hidden changes.
 */
package com.quadavia.im.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.adapter.activities.ActivitiesAdapter;
import com.quadavia.im.bean.CommonBanner;
import com.quadavia.im.bean.event.EventActivities;
import com.quadavia.im.bean.meet.activities.Activities;
import com.quadavia.im.helper.ActivityNoticeHelper;
import com.quadavia.im.ui.activities.ActivitiesDetailsActivity;
import com.quadavia.im.ui.activities.ActivitiesOrderActivity;
import com.quadavia.im.ui.activities.ActivitiesSearchListActivity;
import com.quadavia.im.ui.activities.ActivitiesSharedListActivity;
import com.quadavia.im.ui.activities.manage.ActivitiesManageActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.Constants;
import com.quadavia.im.util.KeyboardUtils;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.util.ScreenUtils;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.MineMenuPopup;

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
import java.util.Map;

import okhttp3.Call;

/**
 * 约会 - 派对
 */
public class ActivitiesFragment extends LazyLoadFragment implements View.OnClickListener {

    /**
     * Set from getActivity() at the start of lazyLoad and null before then, so any code that uses
     * it must run after lazy loading.
     */
    private Context context;

    private Banner banner;

    private RadioGroup tabGroup;
    private RadioButton newRadio;
    private TextView historyView;

    private PullToRefreshListView listView;
    private FrameLayout emptyLayout;

    private ActivitiesAdapter adapter;

    private ImageView mineDotView;

    private EditText searchEdit;

    /**
     * Becomes true at the end of lazyLoad; onHiddenChanged checks it so that the first time the
     * fragment is shown, the screen is built exactly once.
     */
    private boolean hasInited = false;

    private List<Activities.ListBean> activities = new ArrayList<>();

    // 分页索引
    private int pageIndex = 1;

    /**
     * Kept in a field so that the confirm button's listener can dismiss the dialog it belongs to.
     */
    private Dialog shareTipsDialog;

    /**
     * Assigned only when ly_mine is tapped; the ly_mine_order and ly_mine_shared cases dismiss
     * this instance.
     */
    private MineMenuPopup popupMenu;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activities;
    }

    @Override
    protected void lazyLoad() {
        // Must be set first, because findViews, initListView and the request callbacks all use
        // context.
        context = getActivity();

        bindMineEntries();

        // findViews must run before loadAll, since loadActivities and its callbacks use listView,
        // adapter and emptyLayout.
        findViews();

        loadAll();

        bindEvents();

        hasInited = true;

        // The tips dialog appears on each lazy load until its confirm button stores the preference
        // flag as true.
        if (!PreferenceUtil.getBoolean(getActivity(), Constants.KEY_ACTIVITIES_SHARE_TIPS)) {
            showShareTips();
        }
    }

    private void bindMineEntries() {
        View rootView = getView();
        rootView.findViewById(R.id.ly_mine).setOnClickListener(this);
        rootView.findViewById(R.id.ly_manage).setOnClickListener(this);
    }

    /**
     * Starts four requests that run independently. Both notice callbacks call updateDotVisibility,
     * so the dot is correct whichever request finishes last.
     */
    private void loadAll() {
        loadActivities();
        loadBanners();
        ActivityNoticeHelper noticeHelper = new ActivityNoticeHelper(getActivity(), loginManager);
        noticeHelper.loadActivityOrders(() -> updateDotVisibility());
        noticeHelper.loadPendingCount(() -> updateDotVisibility());
    }

    private void bindEvents() {
        EventBus.getDefault().register(this);
        historyView.setOnClickListener(this);

        // Any tab change resets paging to page 1 before reloading, so the list is replaced rather
        // than appended.
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            pageIndex = 1;
            loadActivities();
        });

        // The checked "new" tab grows to text size 16 and returns to 14 when it is unchecked.
        newRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                newRadio.setTextSize(16);
            } else {
                newRadio.setTextSize(14);
            }
        });

        // Only the search action is handled and consumed with true; other actions return false so
        // the default handling still runs. An empty keyword shows a toast instead of opening the
        // search list.
        searchEdit.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(context, searchEdit);
                String searchKey = searchEdit.getText().toString().trim();
                if (!StringUtils2.isEmpty(searchKey)) {
                    Intent intent = new Intent(context, ActivitiesSearchListActivity.class);
                    intent.putExtra("searchKey", searchKey);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(context, "搜索关键字为空");
                }
                return true;
            }
            return false;
        });
    }

    private void findViews() {
        View rootView = getView();

        searchEdit = (EditText) rootView.findViewById(R.id.tv_search);
        mineDotView = (ImageView) rootView.findViewById(R.id.iv_dot_mine);
        banner = (Banner) rootView.findViewById(R.id.banner);

        tabGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        newRadio = (RadioButton) rootView.findViewById(R.id.rdo_new);
        historyView = (TextView) rootView.findViewById(R.id.rdo_history);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_empty);

        WindowManager wm = getActivity().getWindowManager();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
        // The banner height is half the display width; for example, a 1080px-wide screen gives a
        // 540px banner. It is written into the existing layout params before the first layout
        // pass.
        layoutParams.height = wm.getDefaultDisplay().getWidth() / 2;

        if (!AppContext.getUser().isSingle()) {
            newRadio.setBackgroundColor(getResources().getColor(R.color.zy_theme_red));
        }

        initListView();

    }

    /**
     * Returns early because onResume and onHiddenChanged can run before lazyLoad has bound the
     * views. INVISIBLE keeps the dot's space in the layout.
     */
    private void updateDotVisibility() {
        if (mineDotView == null) {
            return;
        }
        // The flags are static, so values set by any helper instance or by onEventActivities show
        // here.
        if (ActivityNoticeHelper.hasActivityOrders || ActivityNoticeHelper.hasPendingCount) {
            mineDotView.setVisibility(View.VISIBLE);
        } else {
            mineDotView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Only pull-down refreshes; the next page is loaded by the last-item listener, and the pull-up
     * callback is empty.
     */
    private void initListView() {
        adapter = new ActivitiesAdapter(context, activities);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                pageIndex = 1;
                loadActivities();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            }

        });

        listView.setOnLastItemVisibleListener(() -> {
            // A pageIndex of -1 means the last page has been reached, and it stops paging. The
            // index is raised before the request, and loadActivities rolls it back if the request
            // fails.
            if (pageIndex != -1) {
                pageIndex++;
                loadActivities();
            }
        });
    }

    /**
     * Hides the banner when the list is null or empty; otherwise the banner uses style 1 and waits
     * 3000 ms between pages.
     */
    private void showBanners(List<CommonBanner> lsit) {
        if (StringUtils2.isEmptyList(lsit)) {
            banner.setVisibility(View.GONE);
            return;
        }
        banner.setBannerStyle(1);
        banner.setImageLoader(new GlideImageLoader());
        banner.setImages(lsit);
        banner.setDelayTime(3000);
        banner.start();
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }

    /**
     * Renders each banner item as a CommonBanner with Glide; tapping an image opens the details
     * screen with that banner's id, built from the fragment's context field.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object obj, ImageView imageView) {
            final CommonBanner banner = (CommonBanner) obj;
            Glide.with(context).load(banner.getImage()).into(imageView);
            imageView.setOnClickListener(v -> {
                Intent intent = new Intent(ActivitiesFragment.this.context, ActivitiesDetailsActivity.class);
                intent.putExtra("id", banner.getId());
                startActivity(intent);
            });
        }

        @Override
        public ImageView createImageView(Context context) {
            ImageView imageView = new ImageView(context);
            return imageView;
        }
    }

    private void showShareTips() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.TranslucentDialog);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_activities_share_tips, null);

        TextView confirmView = (TextView) v.findViewById(R.id.btn_confirm);
        confirmView.setOnClickListener(v1 -> {
            shareTipsDialog.dismiss();
            PreferenceUtil.putBoolean(MyApplication.getInstance(), Constants.KEY_ACTIVITIES_SHARE_TIPS, true);
        });

        dialogBuilder.setView(v);
        shareTipsDialog = dialogBuilder.create();

        // The dialog cannot be cancelled or closed by touching outside it, so confirm is the only
        // way out, and confirm is what sets the preference flag.
        shareTipsDialog.setCanceledOnTouchOutside(false);
        shareTipsDialog.setCancelable(false);
        shareTipsDialog.show();

        WindowManager.LayoutParams params = shareTipsDialog.getWindow().getAttributes();
        // Applied after show(), once the dialog window is set up; for example, a 1080px screen
        // gives an 810px-wide dialog.
        params.width = ScreenUtils.getScreenWidth(context) * 3 / 4;  // 设置宽度为屏幕的3/4

        shareTipsDialog.getWindow().setAttributes(params);
    }

    /**
     * Page 1 replaces the list. A later page that comes back empty sets pageIndex to -1; for
     * example, an empty page 3 stops further loading. An empty page 1 leaves pageIndex at 1 and
     * shows the empty layout.
     */
    private void onActivitiesLoaded(List<Activities.ListBean> data) {
        if (pageIndex == 1) {
            activities.clear();
        } else if (StringUtils2.isEmptyList(data)) {
            pageIndex = -1;
        }
        if (data != null) {
            activities.addAll(data);
        }
        adapter.notifyDataSetChanged();

        if (StringUtils2.isEmptyList(activities)) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        // The refresh indicator is completed after a 200 ms delay, posted on the list view.
        listView.postDelayed(() -> listView.onRefreshComplete(), 200);
    }

    private void loadActivities() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getToken().accessToken);
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("status", 1 + "," + 2);
        // Captured so that a failure rolls back only if pageIndex has not changed since the
        // request was sent. For example, if page 3 fails while pageIndex is still 3, it drops to 2
        // and the next scroll retries page 3. Page 1 is never rolled back.
        final int requestedPage = pageIndex;
        HttpClient.post().url(AppContext.getConfig().activitiesListUrl).params(params).build().execute(new JsonCallback<Activities>(Activities.class) {

            @Override
            public void onError(Call call, Exception e) {
                if (requestedPage > 1 && pageIndex == requestedPage) {
                    pageIndex--;
                }
                listView.onRefreshComplete();
                ToastUtils.showNetworkError(context);
            }

            @Override
            public void onResponse(ApiResponse<Activities> response) {
                if (response.getCode() == 1) {
                    onActivitiesLoaded(response.getData().getList());
                } else {
                    if (requestedPage > 1 && pageIndex == requestedPage) {
                        pageIndex--;
                    }
                    listView.onRefreshComplete();
                    ToastUtils.showToast(context, response.getMessage());
                }
            }
        });
    }

    // banner
    private void loadBanners() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getToken().accessToken);
        // Asks the banner service for the "party-banner" group.
        params.put("code", "party-banner");
        HttpClient.post().url(AppContext.getConfig().bannerListUrl).params(params).build().execute(new ListCallback<CommonBanner>(CommonBanner.class) {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showNetworkError(context);
            }

            @Override
            public void onResponse(ApiResult<CommonBanner> result) {
                if (result.getCode() == 1) {
                    showBanners(result.getData());
                } else {
                    ToastUtils.showToast(context, result.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.rdo_history:
                startActivity(new Intent(context, ActivitiesOrderActivity.class));
                break;
            case R.id.ly_manage:
                startActivity(new Intent(context, ActivitiesManageActivity.class));
                break;
            case R.id.ly_mine:
                popupMenu = new MineMenuPopup((BaseActivity) getActivity(), ActivitiesFragment.this);
                popupMenu.getContentView().measure(0,0);
                // Shifts the popup left so that its right part lines up near the anchor's centre;
                // for example, a 300px-wide menu under a 100px anchor gives an x offset of -(300 -
                // 50 - 40) = -210.
                popupMenu.showAsDropDown(v, -(popupMenu.getContentView().getMeasuredWidth() - v.getWidth()/2 - 40), 0);
                break;
            case R.id.ly_mine_order:
                startActivity(new Intent(context, ActivitiesOrderActivity.class));
                popupMenu.dismiss();
                break;
            case R.id.ly_mine_shared:
                startActivity(new Intent(context, ActivitiesSharedListActivity.class));
                popupMenu.dismiss();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register call in bindEvents.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (banner != null) {
            banner.startAutoPlay();
        }

        updateDotVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    /**
     * Type 4 is ignored. Every other type reloads page 1. Type 1 also sets the static order flag,
     * and types 2 and 3 refetch orders with an empty callback, so the dot updates at the next
     * onResume or show.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventActivities(EventActivities event) {
        if (event.getType() == 4) {
            return;
        }
        pageIndex = 1;
        loadActivities();

        if (event.getType() == 1) {
            ActivityNoticeHelper.hasActivityOrders = true;
        }

        if (event.getType() == 2 || event.getType() == 3) {
            new ActivityNoticeHelper(context, loginManager).loadActivityOrders(() -> {});
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (banner != null) {
                banner.stopAutoPlay();
            }
        } else {
            // Showing the fragment runs lazyLoad if it has not run yet, then refreshes the dot and
            // restarts the banner.
            if (!hasInited) {
                lazyLoad();
            }
            updateDotVisibility();
            if (banner != null) {
                banner.startAutoPlay();
            }
        }
    }
}
