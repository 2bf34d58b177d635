/*
 * Shows a web page in an in-app WebView, tracks loading with an animated progress bar and lets the
 * user share the page through ShareUtils. onCreate reads a WebShareBean from the intent extra data
 * and may hand off to the activity detail screen. It then sets up the title bar, the WebView and
 * the WebView's clients. checkUrlType decides for each URL whether to load it, hand it to another
 * app, or load downloadUrl instead. When a page finishes, injected script reports its image URLs
 * through JavaScriptInterface, filling pageImages and the bean's image, which the share button
 * then uses.
 */
package com.quadavia.im.ui.tool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.WebShareBean;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.db.dao.ChatMessageManager;
import com.quadavia.im.ui.activities.ActivitiesDetailsActivity;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.message.InstantMessageActivity;
import com.quadavia.im.util.JsonUtil;
import com.quadavia.im.util.ShareUtils;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.log.AppLog;
import com.quadavia.im.ui.base.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebViewActivity extends BaseActivity {

    private WebView webView;

    private String url;
    private String downloadUrl;
    private boolean isChat;
    private String toUserId;
    private String packetId;
    private WebShareBean shareBean;
    private TextView titleView;
    private TextView shareButton;
    /** The page's pictures fit to share (.jpg, .png), as its script hands them over. */
    private final List<String> pageImages = new CopyOnWriteArrayList<>();

    private ProgressBar progressBar;
    /**
     * lastProgress holds the bar's value at the start of the latest progress callback and is where
     * the next 300 ms animation begins. progressDone marks a finish animation in flight.
     */
    private int lastProgress;
    private boolean progressDone = false;

    public static final String NO_LOGIN_REQUIRED_KEY = "'noLoginRequired";

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 设置title
        titleView = (TextView) findViewById(R.id.tv_title_left_right_of_back);
        // The bean title may be empty here; onReceivedTitle can fill it later from the page.
        titleView.setText(shareBean.getTitle());

        shareButton = (TextView) findViewById(R.id.tv_menu_right);
        shareButton.setText("发给朋友");

        shareButton.setOnClickListener(view -> {
            // The dialog gets a copy of pageImages, so later script reports don't change its grid.
            // With zero or one image, share() uses whatever image URL the bean already holds.
            if (pageImages.size() > 1) {
                // More than one picture: the user picks the one the share shows.
                new ImageSelectDialog(context, new ArrayList<>(pageImages), image -> {
                    shareBean.setImageUrl(image);
                    share();
                }).show();
                return;
            }
            share();
        });


        if (getIntent().getBooleanExtra(NO_LOGIN_REQUIRED_KEY, false)) {
            shareButton.setVisibility(View.GONE);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar); // 网页加载的进度条
        // 设置 The LayoutParams for this ProgressBar
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        // The cast needs the bar's parent to be a RelativeLayout; 50 is a margin in pixels.
        layoutParams.leftMargin = 50;
        progressBar.setLayoutParams(layoutParams);
    }

    /**
     * Reads every field from the bean at tap time, so a title filled in from the page and an image
     * set by the script or the dialog are included.
     */
    private void share() {
        String title = shareBean.getTitle();
        String description = shareBean.getSubTitle();
        String sharedUrl = shareBean.getUrl();
        String imageUrl = shareBean.getImageUrl();
        ShareUtils.showShare(context, title, description, sharedUrl, imageUrl, true);
    }

    private void setWebViewListeners() {

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Cleared on every finished load, so images from an earlier page don't stay before
                // the script reports the current ones. The script calls window.imagelistener, the
                // name given to addJavascriptInterface.
                pageImages.clear();
                // Pass every image URL of the page to the JS interface
                view.loadUrl("javascript:(function(){"
                        + "var objs = document.getElementsByTagName(\"img\"); "
                        + " var array=new Array(); "
                        + " for(var j=0;j<objs.length;j++){"
                        + "    array[j]=objs[j].src;" + "    window.imagelistener.setImage(objs[j].src); }" + "})()");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Alpha is reset because finishProgressAnimation fades the bar to 0 and hides it.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setAlpha(1f);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AppLog.debug("onReceivedError");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Type 1 means another app already took the URL, so the WebView stays where it is.
                // Type 2 loads downloadUrl instead. Types 0, 3 and 4 return false, so the WebView
                // loads the URL itself.
                int type = checkUrlType(url);
                if (type == 1) {
                    return true;
                }else if (type==2){
                    view.loadUrl(downloadUrl);
                } else {
                    // 使用WebView 而不使用系统 浏览器去打开url
                    return false;
                }
                return true;
            }

        });

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to whatever app views the URL; if startActivity throws, a
                // toast reports it.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.show(WebViewActivity.this, R.string.download_error);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                lastProgress = progressBar.getProgress();

                // The first callback at 100 sets the bar and starts the fade. Until the fade ends,
                // progressDone stays true, so any further 100s go to animateProgress. The bar is
                // set before it is read, so a bar that reads 100 passes increment 0 and the
                // animation only fades.
                if (newProgress >= 100 && !progressDone) {
                    progressDone = true;
                    progressBar.setProgress(newProgress);
                    finishProgressAnimation(progressBar.getProgress());
                } else {
                    animateProgress(newProgress);

                }

            }

            @Override
            public void onReceivedTitle(WebView arg0, String arg1) {
                // Only an empty bean title is filled, so a title the caller set wins. A page title
                // that begins with http is ignored, and the label stays as it was.
                super.onReceivedTitle(arg0, arg1);
                // 如果title为空，用网页的标题代替
                if (StringUtils2.isEmpty(shareBean.getTitle())) {
                    // 网页标题以http开头时不使用
                    if (!arg1.startsWith("http")) {
                        shareBean.setTitle(arg1);
                        titleView.setText(arg1);
                    }

                }

            }
        });
    }



    private void initWebView() {
        webView = (WebView) findViewById(R.id.mWebView);
        // Observe the webView lifecycle
        getLifecycle().addObserver(new LifecycleObserver() {
            // The WebView follows the activity's pause and resume and is destroyed with it.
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

        // Important: work around to obtain the image url
        JavaScriptInterface jsInterface = new JavaScriptInterface();
        // Page script reaches this object as window.imagelistener, the name used by the script
        // injected in onPageFinished.
        webView.addJavascriptInterface(jsInterface, "imagelistener");

        webView.getSettings().setJavaScriptEnabled(true); // 设置支持js
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式
        webView.getSettings().setDomStorageEnabled(true); // 开启 DOM storage API 功能

        webView.getSettings().setUseWideViewPort(true); //设置此属性，可任意比例缩放
        webView.getSettings().setLoadWithOverviewMode(true); //适应webview
        webView.getSettings().setBuiltInZoomControls(false); //不显示缩放按钮
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染优先级
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        // 原网页加载（如是https与http混合，则无图）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21. Compatibility mode lets an HTTPS page
            // load some HTTP content, such as images.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Type 1 closes this screen because another app has opened the URL. Type 2 loads
        // downloadUrl, and the other types load url.
        int type = checkUrlType(url);
        if (type == 1) {
            finish();
        }else if (type==2){
            webView.loadUrl(downloadUrl);
        }else {
            webView.loadUrl(url);
        }
    }

    /**
     * Finds the stored message for the current user, toUserId and packetId, which are set only for
     * chat launches. It turns that message into a share card: share JSON from the shown title, the
     * page url and shareContent, type 82, and a fresh packet id. The message is then saved in the
     * conversation with 10010.
     */
    private void sendToService(String shareContent){
        String imUserId = AppContext.getCurrentUser().getUserId();
        ChatMessage imMessage1 = ChatMessageManager.getInstance().findMessage(imUserId,toUserId,packetId);
        String extra1 = JsonUtil.buildShareJson(titleView.getText().toString().trim(),url,shareContent);
        imMessage1.setType(82);
        imMessage1.setContent(extra1);
        // A UUID without its four hyphens leaves 32 hex characters.
        String pakcetId = UUID.randomUUID().toString().replaceAll("-","");
        imMessage1.setPacketId(pakcetId);
        ChatMessageManager.getInstance().saveNewMessage(imUserId, "10010", imMessage1);

        // 打开与 10010 的会话并定位到这条消息
        Intent intent = new Intent(this, InstantMessageActivity.class);
        intent.putExtra("fromUserId", "10010");
        intent.putExtra("messageId",pakcetId);
        startActivity(intent);
        finish();
    }

    /**
     * 接口 检测类型
     *
     */
    private int checkUrlType(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        try {
            if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
                return 4;
            } else {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                String scheme = uri.getScheme();
                if (TextUtils.isEmpty(host) || TextUtils.isEmpty(scheme)) {
                    return 4;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if(canHandleIntent(intent)){
                    startActivity(intent);
                    return 1;
                }
                return 2;
            }
        } catch (Exception e) {
            return 3;
        }
    }

    /**
     * 完整的加速进度动画
     *
     * @param progress 已加载进度
     */
    private void finishProgressAnimation(int progress) {
        // Runs the bar from progress up to 100 while it fades out over 1.5 s. For example,
        // progress 70 gives increment 30, and at fraction 0.5 the bar shows 85. At the end the bar
        // is set to 0 and hidden, and progressDone is cleared so the next page can finish.
        int increment = 100 - progress;
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 0f);
        alphaAnimator.setDuration(1500);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                progressBar.setProgress((int) (progress + increment * fraction));
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                progressDone = false;
            }

        });
        alphaAnimator.start();
    }

    /**
     * 带过度效果的horizontal progressbar 进度动画
     *
     * @param newProgress 当前已经加载进度
     */
    private void animateProgress(int newProgress) {
        // Each call starts a new 300 ms animation from lastProgress to newProgress.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(progressBar, "progress", lastProgress, newProgress);
        objectAnimator.setDuration(300);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.start();
    }

    public class JavaScriptInterface {
        /**
         * Page script calls this on a WebView thread rather than the UI thread. A
         * CopyOnWriteArrayList lets that thread add while the UI thread clears or copies the list.
         * The suffix test is case-sensitive, so a URL with text after the extension is not
         * accepted. The first accepted image becomes the share image only if the bean has none.
         */
        @JavascriptInterface
        public void setImage(String imgUrl) {
            AppLog.debugWithTag("DebugDB", "imgUrl:" + imgUrl);
            if (imgUrl.endsWith(".jpg") || imgUrl.endsWith(".png")) {
                pageImages.add(imgUrl);
                if (StringUtils2.isEmpty(shareBean.getImageUrl())) {
                    shareBean.setImageUrl(imgUrl);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These calls come before super.onCreate, so they are in place before the base activity's
        // own creation runs.
        if (getIntent().getBooleanExtra(NO_LOGIN_REQUIRED_KEY, false)) {
            disableLoginRequired();
            disableAutoRefresh();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);


        if (getIntent() != null) {
            // Needs the bean under key data, which every start helper below supplies.
            shareBean = (WebShareBean) getIntent().getExtras().getSerializable("data");

            url = shareBean.getUrl();
            downloadUrl = shareBean.getDownloadUrl();
            isChat = shareBean.isChat();
            // toUserId and packetId are read only for chat launches, and sendToService uses them.
            if(isChat){
                toUserId = shareBean.getToUserId();
                packetId = shareBean.getPacketId();
            }
            // 做个特殊处理，跳转到活动详情
            if (url.contains("statics/activities/index.html")) {
                // An activity page opens ActivitiesDetailsActivity with its numeric id query
                // parameter. A missing or non-numeric id throws NumberFormatException, which is
                // logged, and the page loads here instead. finish() does not return, so the setup
                // below still runs either way.
                Intent intent = new Intent(context,ActivitiesDetailsActivity.class);
                Uri uri = Uri.parse(url);
                String id = uri.getQueryParameter("id");
                try {
                    intent.putExtra("id",Integer.valueOf(id));
                    context.startActivity(intent);
                    finish();
                } catch (NumberFormatException e) {
                    AppLog.debug("invalid activity id");
                }
            }

            // initTitleBar comes first because it assigns titleView and progressBar, which the
            // WebView callbacks use.
            initTitleBar();

            initWebView();

            setWebViewListeners();

            initExtras();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean canHandleIntent(Intent intent) {
        // True when at least one activity matches under MATCH_DEFAULT_ONLY, the flag startActivity
        // uses for implicit intents.
        return getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size()>0;
    }

    private void initExtras() {
    }

    //region tools

    /** Convenient static methods */

    public static void startNoLogin(Context c, String url, String title) {
        // Marks the launch as needing no login, which also hides the share button. The other
        // helpers build a bean and go through startWithShareBean.
        WebShareBean shareBean = new WebShareBean();
        shareBean.setUrl(url);
        shareBean.setTitle(title);
        Intent intent = new Intent(c, WebViewActivity.class);
        intent.putExtra(NO_LOGIN_REQUIRED_KEY, true);

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", shareBean);
        intent.putExtras(bundle);

        c.startActivity(intent);
    }

    public static void startWithUrl(Context c, String url){
        WebShareBean shareBean = new WebShareBean();
        shareBean.setUrl(url);

        startWithShareBean(c, shareBean);
    }

    public static void startWithUrlAndTitle(Context c, String url, String title){
        WebShareBean shareBean = new WebShareBean();
        shareBean.setUrl(url);
        shareBean.setTitle(title);

        startWithShareBean(c, shareBean);
    }

    public static void startWithShareBean(Context c, WebShareBean shareBean){
        Intent intent = new Intent(c, WebViewActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", shareBean);
        intent.putExtras(bundle);

        c.startActivity(intent);
    }
    //endregion
}
