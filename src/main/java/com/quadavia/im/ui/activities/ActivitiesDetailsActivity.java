/*
 * Shows one event's details. The event is taken from the launching intent or fetched by id. Its
 * page is then loaded in a WebView, and the apply button, enrolment count and share menu are set
 * from the event's status and the user's order. onCreate must run initViews before loadActivity,
 * because the no-id path binds data at once and needs every view found, while the network path
 * binds later in the callback. The activity field is used by the binder, the share action, the
 * contact click and the button handlers, so none of them may run before it is set.
 */
package com.quadavia.im.ui.activities;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.event.EventActivities;
import com.quadavia.im.bean.meet.activities.Activities;
import com.quadavia.im.helper.FriendManager;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.Constants;
import com.quadavia.im.util.DensityUtil;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.util.ShareUtils;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.log.AppLog;
import com.quadavia.im.view.CommissionPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 活动详情
 */
public class ActivitiesDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Share action in the title bar; it stays hidden until bindActivityData finds an open event
     * that still allows sign-up.
     */
    private TextView menuRight;
    private WebView webView;
    private TextView appliedNumText;
    private TextView collectButton;
    private TextView reportButton;
    private LinearLayout contactLayout;
    private TextView contactText;
    private TextView applyButton;

    /**
     * The event being shown; null until loadActivity takes it from the intent or from the detail
     * response.
     */
    private Activities.ListBean activity;
    /**
     * Kept so onDestroy can dismiss the commission popup if it is still showing.
     */
    private CommissionPopup commissionPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_details);
        initTitleBar();
        initViews();
        loadActivity();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only showPromoteTip creates the popup, so it may still be null here.
        if (commissionPopup != null) commissionPopup.dismiss();
        // Pairs with the register call in bindClickListeners.
        EventBus.getDefault().unregister(this);
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("活动详情");

        menuRight = findViewById(R.id.tv_menu_right);
        menuRight.setText("转发");
        menuRight.setOnClickListener(this);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_activities_detail_resend);
        // setCompoundDrawables draws only within the drawable's bounds, so they are set to its
        // minimum size first; showPromoteTip does the same for the yellow icon.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        menuRight.setCompoundDrawables(drawable, null, null, null);
        menuRight.setCompoundDrawablePadding(10);
        menuRight.setVisibility(View.GONE);
    }

    /**
     * 请求活动详情
     */
    private void loadActivity() {
        // A missing id extra defaults to 0, which selects the local-data path below.
        int id = getIntent().getIntExtra("id", 0);
        // 没有 id 时直接使用传入的活动数据
        if (id == 0) {
            // The caller must then pass the event as the Serializable extra "data"; it is bound at
            // once, still inside onCreate.
            activity = (Activities.ListBean) getIntent().getExtras().getSerializable("data");
            bindActivityData();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // The detail request sends the login token and the event id as params.
        params.put("access_token", appSession.getLoginStatus().accessToken);
        params.put("id", String.valueOf(id));
        HttpClient.request()
                .url(appSession.getConfig().activityDetailUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<Activities.ListBean>(Activities.ListBean.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showNetworkError(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<Activities.ListBean> apiResponse) {
                        // Code 1 is success; any other code shows the server's message and leaves
                        // the page unbound.
                        if (apiResponse.getCode() == 1) {
                            activity = apiResponse.getData();
                            bindActivityData();
                        } else ToastUtils.showToast(context, apiResponse.getMessage());
                    }
                });
    }

    private void bindClickListeners() {
        // Registered here and released in onDestroy; the subscriber below runs on the main thread.
        EventBus.getDefault().register(this);
        collectButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
    }

    private void initViews() {
        webView = findViewById(R.id.webView);
        appliedNumText = findViewById(R.id.tv_applied_num);
        collectButton = findViewById(R.id.btn_collect);
        reportButton = findViewById(R.id.btn_report);
        contactLayout = findViewById(R.id.ly_contact);
        contactText = findViewById(R.id.tv_contact);
        applyButton = findViewById(R.id.btn_apply);
    }

    private void initWebView() {
        // Ties the WebView to the activity lifecycle; an observer added while the activity is
        // already resumed is brought up to that state, so resume() may run as soon as it is added.
        getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void destroy() {
                AppLog.debug("destroy: ");
                webView.destroy();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            void pause() {
                AppLog.debug("pause: ");
                webView.onPause();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            void resume() {
                AppLog.debug("resume: ");
                webView.onResume();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);                   // 开启 JavaScript 执行权限
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 允许 js 自动打开窗口
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启 DOM 存储，允许页面的 js 在本地存储数据
        webView.getSettings().setDomStorageEnabled(true);
        // 支持 viewport，与 setLoadWithOverviewMode 结合使用
        webView.getSettings().setUseWideViewPort(true);
        // 缩放至屏幕大小，使html界面自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        // 设置是否支持缩放
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置是否开启定位功能
        webView.getSettings().setGeolocationEnabled(true);
        // 允许文件访问
        webView.getSettings().setAllowFileAccess(true);

        // 注册供页面 js 调用的接口，名称为 AppJs
        webView.addJavascriptInterface(new AppJsInterface(), "AppJs");

        // 允许混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // 加载页面
        webView.loadUrl(activity.getSiteUrl());
    }

    /**
     * AppJs：js调用方法标记
     */
    public class AppJsInterface {
        @JavascriptInterface
        public boolean isQuadaViaApp() {
            return true;
        }
    }

    /**
     * 绑定活动数据
     */
    private void bindActivityData() {
        // 首次打开时写入该活动的标记
        if (!PreferenceUtil.getBoolean(context, Constants.KEY_ACTIVITY_VIEWED + activity.getId(), false)) {
            PreferenceUtil.putBoolean(context, Constants.KEY_ACTIVITY_VIEWED + activity.getId(), true);
        }

        // Set up here, once per bind, because the page URL is only known after the event data
        // arrives.
        initWebView();

        // The shown count adds real and virtual enrolments, e.g. 12 real and 30 virtual give
        // "已报名42人".
        int applied = activity.getCount().getRealEnrollment() + activity.getCount().getVirtualEnrollment();
        appliedNumText.setText("已报名" + applied + "人");

        // Statuses -5, -4, -1, 0 and 2 only grey out the button with a label; 1 is the open case
        // that can make it clickable; any other value leaves the button as the layout defines it.
        int status = activity.getStatus();
        if (status == -5) {
            applyButton.setText("等待审核");
            applyDisabledStyle();
        } else if (status == -4) {
            applyButton.setText("审核不通过");
            applyDisabledStyle();
        } else if (status == -1) {
            applyButton.setText("等待开始");
            applyDisabledStyle();
        } else if (status == 0) {
            applyButton.setText("活动暂停");
            applyDisabledStyle();
        } else if (status == 1) {
            // Sharing and the commission tip are offered only while sign-up is allowed.
            if (activity.isAllowSignUp()) {
                menuRight.setVisibility(View.VISIBLE);
                showPromoteTip();
            }

            // The user counts as having an order only when buyerOrder exists and its orderId is
            // positive.
            if (activity.getBuyerOrder() != null && activity.getBuyerOrder().getOrderId() > 0) {
                // Check-in is tested before the order's own status, so a checked-in order always
                // shows as signed in.
                if (activity.getBuyerOrder().getCheckInStatus() == 1) {
                    applyButton.setText("已签到");
                    applyDisabledStyle();
                } else if (activity.getBuyerOrder().getStatus() == -9) {
                    if (activity.isAllowSignUp()) {
                        applyButton.setText("等待支付");
                        bindContactClick();
                        applyButton.setBackground(context.getResources().getDrawable(R.color.zy_green));
                        applyButton.setOnClickListener(v -> {
                            // The throttle is checked here too, because this listener does not go
                            // through onClick.
                            if (!ClickThrottle.isDuplicateCall()) {
                                Intent intent = new Intent(context, ActivitiesApplyActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", activity);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    } else {
                        applyButton.setText("截止报名");
                        applyDisabledStyle();
                    }
                } else {
                    // Any other order status opens the ticket screen for that order id.
                    applyButton.setText("电子门票");
                    bindContactClick();
                    applyButton.setBackground(context.getResources().getDrawable(R.color.zy_pink_dark));
                    applyButton.setOnClickListener(v -> {
                        if (!ClickThrottle.isDuplicateCall()) {
                            Intent intent = new Intent(context, ActivitiesTicketDetailActivity.class);
                            intent.putExtra("id", activity.getBuyerOrder().getOrderId());
                            startActivity(intent);
                        }
                    });
                }
            } else {
                // No order yet: the button starts sign-up while it is allowed, otherwise it shows
                // closed.
                if (activity.isAllowSignUp()) {
                    applyButton.setText("马上报名");
                    bindContactClick();
                    applyButton.setBackground(context.getResources().getDrawable(R.color.zy_green));
                    applyButton.setOnClickListener(v -> {
                        if (!ClickThrottle.isDuplicateCall()) {
                            Intent intent = new Intent(context, ActivitiesApplyActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", activity);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                } else {
                    applyButton.setText("截止报名");
                    applyDisabledStyle();
                }
            }
        } else if (status == 2) {
            // An ended event with an order shows signed in or expired; without an order it shows
            // ended.
            if (activity.getBuyerOrder() != null && activity.getBuyerOrder().getOrderId() > 0) {
                if (activity.getBuyerOrder().getCheckInStatus() == 1) {
                    applyButton.setText("已签到");
                    applyDisabledStyle();
                } else {
                    applyButton.setText("已过期");
                    applyDisabledStyle();
                }
            } else {
                applyButton.setText("已经结束");
                applyDisabledStyle();
            }
        }
    }

    /**
     * Greys the button and the contact text; in these cases the contact row gets no listener,
     * since only the enabled branches call bindContactClick.
     */
    private void applyDisabledStyle() {
        applyButton.setBackground(context.getResources().getDrawable(R.color.zy_text_sec));
        contactText.setTextColor(getResources().getColor(R.color.zy_text_sec));
    }

    private void bindContactClick() {
        // Routes the contact row to onClick, which opens the chat.
        contactLayout.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are passed on unchanged; the result is the superclass's.
        if (super.dispatchTouchEvent(ev)) {
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // One shared throttle guards every click routed here.
        if (ClickThrottle.isDuplicateCall()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ly_contact:
                // Opens a chat between the signed-in user and the event's contact user, whose id
                // is passed as a string.
                FriendManager.getInstance().openChatWithUser(appSession.getUser().getUserId(), String.valueOf(activity.getBody().getContactUserId()));
                break;
            case R.id.tv_menu_right:
                shareActivity();
                break;
        }
    }

    private void shareActivity() {
        String title = activity.getBody().getTitle();
        String descText = activity.getActivityTimeTips();
        // The user's invite code is added to the shared link as an extra inviteCode parameter
        // after an '&'.
        String url = activity.getSiteUrl() + "&inviteCode=" + appSession.getUser().getMyInviteCode();
        String favicon = activity.getBody().getPoster();
        // The event poster is used as the share image.
        ShareUtils.showShare(context, title, descText, url, favicon, true);
    }

    private void showPromoteTip() {
        // A zero or negative commission gives no colour change and no popup, so the share button
        // keeps its plain look.
        if (activity.getPromoteCommission() <= 0) {
            return;
        }

        menuRight.setText("转发赚钱");
        menuRight.setTextColor(getResources().getColor(R.color.zy_yellow));
        // 切换为黄色转发图标
        Drawable drawable = getResources().getDrawable(R.drawable.ic_activities_detail_resend_yellow);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        menuRight.setCompoundDrawables(drawable, null, null, null);
        menuRight.setCompoundDrawablePadding(10);

        // Also stored in the field so onDestroy can dismiss it.
        CommissionPopup popup = new CommissionPopup(this, activity.getPromoteCommission());
        commissionPopup = popup;
        // Measured with unspecified size specs so its content size is known before it is shown.
        popup.getContentView().measure(0, 0);

        // 根据分享图标计算
        findViewById(R.id.tv_menu_right).post(() -> {
            // Posted so menuRight is laid out and getWidth is real. The x offset moves the popup
            // left: at 2 px per dp, 200dp is 400px, so a 120px-wide button gives -(400 - 60 - 60)
            // = -280px, and y is 10px down.
            popup.showAsDropDown(menuRight, -(DensityUtil.dpToPx(context, 200.0F) - menuRight.getWidth() / 2 - 60), 10);
            // Closes the popup by itself after 8 seconds.
            menuRight.postDelayed(popup::dismiss, 8000);
        });
    }

    /******************************** Event Subscribe *****************************************/
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onActivityEvent(EventActivities event) {
        // Only type 1 closes this screen; other types are ignored here.
        if (event.getType() == 1) {
            finish();
        }
    }
}
