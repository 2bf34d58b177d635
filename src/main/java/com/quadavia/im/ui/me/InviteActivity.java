/*
 * Shows the invite screen, made up of two rule texts, a count of friends already invited and
 * several ways to invite. The count is fetched from the invite list endpoint. Taps on the share
 * buttons, the count, the right menu item and the coin link are all routed through onClick, which
 * drops repeated taps via ClickThrottle before dispatching on the view id. Sharing takes its
 * title, text, image and URLs from the AppSession config. The invite link built by buildInviteUrl
 * is also used by InvitePicActivity.
 */
package com.quadavia.im.ui.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavia.im.AppSession;
import com.quadavia.im.R;
import com.quadavia.im.bean.event.EventTabChange;
import com.quadavia.im.bean.me.InviteList;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.tool.WebViewActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.ShareUtils;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.MergerStatus;

import de.greenrobot.event.EventBus;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 邀请界面
 */
public class InviteActivity extends BaseActivity implements View.OnClickListener {

    private MergerStatus mergerStatus;

    private TextView menuRightText;

    private TextView inviteAmountText;

    private TextView contentText, contentTextTwo;

    private ImageView inviteButton, invitePicButton, inviteSimpleButton;

    private ImageView headerImage, footerImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_invite);
        initActionBar();
        initViews();
        setupRuleTexts();
        bindClickListeners();
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        mergerStatus = (MergerStatus) findViewById(R.id.mergerStatus);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        TextView centerTitle = (TextView) findViewById(R.id.tv_title_center);

        menuRightText = (TextView) findViewById(R.id.tv_menu_right);
        menuRightText.setOnClickListener(this);

        mergerStatus.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    private void initViews() {
        headerImage = (ImageView) findViewById(R.id.iv_header);
        footerImage = (ImageView) findViewById(R.id.iv_footer);
        inviteAmountText = (TextView) findViewById(R.id.tv_invite_amount);
        inviteButton = (ImageView) findViewById(R.id.btn_invite);
        invitePicButton = (ImageView) findViewById(R.id.btn_invite_pic);
        inviteSimpleButton = (ImageView) findViewById(R.id.btn_invite_simple);
        contentText = (TextView) findViewById(R.id.tv_content);
        contentTextTwo = (TextView) findViewById(R.id.tv_content2);
        mergerStatus.setBackground(getResources().getDrawable(R.drawable.bg_meet_video_type));
        // Alpha 0 leaves the title strip fully transparent, whatever background the line above
        // set.
        mergerStatus.setBackgroundColor(Color.argb(0, 255, 255, 255));

        WindowManager wm = this.getWindowManager();
        FrameLayout.LayoutParams headerParams = (FrameLayout.LayoutParams) headerImage.getLayoutParams();
        // Header height follows the screen width at a fixed ratio, so a 1080 px wide display gives
        // 1080 / 1.22 ≈ 885 px. The cast requires the header's parent to be a FrameLayout.
        headerParams.height = (int) (wm.getDefaultDisplay().getWidth() / 1.22);

        WindowManager wmFooter = this.getWindowManager();
        LinearLayout.LayoutParams footerParams = (LinearLayout.LayoutParams) footerImage.getLayoutParams();
        // The footer uses the same approach with ratio 3.85, so 1080 px wide gives 280 px. Its
        // parent must be a LinearLayout for this cast.
        footerParams.height = (int) (wmFooter.getDefaultDisplay().getWidth() / 3.85);

    }

    private void setupRuleTexts() {
        contentText.setText("1、点击上面分享按钮，分享链接、图片或文字到微信朋友圈、微信群、微信好友，新浪微博、QQ好友、QQ空间、支付宝等，如有朋友通过你链接进入注册并下载星聚登录后，你和朋友均获得50约币。");
        // Tapping the first rule posts a tab change event with index 2 on the default EventBus and
        // then closes this screen.
        contentText.setOnClickListener(v -> {
            EventBus.getDefault().post(new EventTabChange(2));
            finish();
        });
        contentTextTwo.setText("2、进入活动-点开一个活动详情，点右上角的“转发赚钱”，把活动链接分享到微信朋友圈、微信群、微信好友，新浪微博、QQ好友、QQ空间、支付宝等，如有新会员通过你的链接报名参加活动，你将获得现金提成。同时，你和朋友均获得50约币。");

        // The count request starts here, after initViews has found inviteAmountText, which the
        // response writes to.
        loadInviteCount();
    }

    private void bindClickListeners() {
        invitePicButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        inviteSimpleButton.setOnClickListener(this);
        inviteAmountText.setOnClickListener(this);
        findViewById(R.id.tv_about_coin).setOnClickListener(this);
    }

    /**
     * 从服务器拉取邀请好友数量
     */
    private void loadInviteCount() {
        // Only the total from the response is used, so just page 1 is requested. The paging
        // parameters match those InviteListActivity sends for its first page.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", appContext.getToken().accessToken);
        params.put("pageIndex", String.valueOf(1));
        params.put("pageSize", "16");

        final AppSession appSession = appContext.getConfig();
        HttpClient.getInstance()
                .url(appSession.inviteListUrl)
                .params(params)
                .build().execute(new JsonCallback<InviteList>(InviteList.class) {
            @Override
            public void onError(Call call, Exception e) {
                // A network failure only shows a toast, and the count text keeps its layout
                // content.
                ToastUtils.showNetworkError(mContext);
            }

            @Override
            public void onResponse(ApiResponse<InviteList> response) {
                // A code of 1 counts as success. Any other code shows the server message, or a
                // generic data error when the message is empty.
                if (response.getCode()==1) {
                    showInviteCount(response.getData().getTotal());
                } else if (TextUtils.isEmpty(response.getMessage())) {
                    ToastUtils.showToast(mContext, R.string.data_exception);
                } else {
                    ToastUtils.showToast(mContext, response.getMessage());
                }
            }
        });
    }

    /**
     * 邀请好友
     */
    private void shareInviteText() {
        AppSession session = appContext.getConfig();
        // The configured share text carries a {{inviteCode}} placeholder. String.replace swaps
        // every occurrence of it for the user's own invite code.
        String sharedText = session.inviteShareText.replace("{{inviteCode}}", appContext.getUser().getMyInviteCode());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "星聚App");
        intent.putExtra(Intent.EXTRA_TEXT, sharedText);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Wrapping the intent in a chooser shows the system app picker, titled 邀请好友, every time.
        startActivity(Intent.createChooser(intent, "邀请好友"));
    }

    /**
     * 显示请求后台的数据
     *
     * @param amount 数量
     */
    private void showInviteCount(int amount) {
        String text = "我已成功邀请" + amount + "位好友（点击查看）";
        SpannableString spannableString = new SpannableString(text);
        // For amount 12 the text is 17 characters long, so this colour span runs from index 6 to
        // 17 - 8 = 9, covering the two digits and the character after them. The end is measured
        // from the back of the text, so it moves with the length of the count.
        spannableString.setSpan(new ForegroundColorSpan(0xFFFB2990), 6, text.length() - 2 - 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        inviteAmountText.setText(spannableString);
        // The last six characters, the bracketed hint, are drawn at 70% of the normal size.
        spannableString.setSpan(new RelativeSizeSpan(0.7f), text.length() - 6, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        inviteAmountText.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickThrottle reports as duplicates return here, before any screen or share
        // sheet opens.
        if (ClickThrottle.isDuplicateCall())
            return;

        switch (v.getId()) {
            case R.id.btn_invite_pic: {
                Intent intent = new Intent(mContext, InvitePicActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.btn_invite_simple:
                shareInviteText();
                break;
            // The right menu item and the count text both open the invited friends list.
            case R.id.tv_menu_right:
            case R.id.tv_invite_amount: {
                Intent intent = new Intent(mContext, InviteListActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.tv_about_coin:
                // 关于约币用途
                WebViewActivity.startWithUrlAndTitle(mContext, appContext.getConfig().coinUsageUrl, "约币用途");
                break;
            case R.id.btn_invite:
                AppSession session = appContext.getConfig();
                String title = session.shareTitle;
                String content = session.shareContent;
                // The shared link is the same one InvitePicActivity hands to its pictures.
                String url = buildInviteUrl(appContext);
                String imageUrl = session.shareImageUrl;
                ShareUtils.showShare(mContext,title,content,url, imageUrl, false);
                break;
            default:
                break;
        }
    }

    public static String buildInviteUrl(AppContext context) {
        // Produces invitePageUrl + "?inviteCode=" + code, for example ".../invite?inviteCode=ABC".
        // The configured URL therefore must not already carry a query. It is static so
        // InvitePicActivity can build the same link from its own AppContext.
        return context.getConfig().invitePageUrl + "?inviteCode=" + context.getUser().getMyInviteCode();
    }
}
