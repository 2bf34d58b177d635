/*
 * Shows the matchmaker screen for a video date with one target user and submits the date request.
 * The target's nickname, avatar and verification status come from the launching intent. When the
 * nickname is missing, they come instead from a user lookup on the server. showTargetInfo then
 * draws the avatars, animations and texts, and only then arms the confirm button. Confirming
 * requires the current user to be ID-verified and then to hold at least 100 coins, checked in that
 * order, before sendMatchRequest posts the application. On success a pending-review dialog
 * appears, and it closes the screen.
 */
package com.quadavia.im.ui.date;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.bean.message.MucRoom;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.FriendManager;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.helper.MessageSender;
import com.quadavia.im.ui.account.auth.AuthActivity;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.me.coin.MyZYCoinActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.ui.base.AppContext;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 视频约会红娘
 */
public class VideoMatchmakerActivity extends BaseActivity {
    private RoundedImageView matchmakerAvatar;
    private RoundedImageView selfAvatar;
    private RoundedImageView targetAvatar;
    private TextView unAuthTips;
    private TextView contentText;
    private TextView tipsText;
    private TextView confirmButton;
    /**
     * Set only from the intent; both start methods put it. Both the profile lookup and the date
     * request send it.
     */
    private String targetUserId;
    private String nickname;
    private String targetAvatarUrl;
    /**
     * Verification status of the target, not of the current user. It only chooses the wording of
     * unAuthTips.
     */
    private boolean idcardAudited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_matchmaker_video);

        initTitleBar();
        bindViews();
        readIntentExtras();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("视频约见");
    }

    private void bindViews() {
        matchmakerAvatar = findViewById(R.id.avatar_matchmaker);
        selfAvatar = findViewById(R.id.avatar1);
        targetAvatar = findViewById(R.id.avatar2);
        unAuthTips = findViewById(R.id.tv_un_auth_tips);
        contentText = findViewById(R.id.tv_content);
        tipsText = findViewById(R.id.tv_tips);
        confirmButton = findViewById(R.id.btn_date_confirm);
    }

    private void readIntentExtras() {
        targetUserId = getIntent().getStringExtra("targetUserId");
        nickname = getIntent().getStringExtra("targetNickname");
        targetAvatarUrl = getIntent().getStringExtra("targetAvatar");
        idcardAudited = getIntent().getBooleanExtra("targetIsAuth", false);


        // start passes only the user id, so launches through it take the server path.
        // startWithDetails supplies the nickname, so the target is shown straight away.
        if (StringUtils2.isEmpty(nickname)) {
            loadTargetUser();
        } else {
            showTargetInfo();
        }
    }

    private void loadTargetUser() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSelfStatus().accessToken);
        params.put("userId", targetUserId);
        params.put("myself", "0");

        HttpClient.get().url(AppContext.getConfig().userGetUrl)
                .params(params).build()
                .execute(new JsonCallback<User>(User.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On failure only a toast appears. showTargetInfo never runs, so the
                        // confirm button stays without a listener.
                        ToastUtils.showNetworkError(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<User> response) {
                        if (response.getResultCode() == 1) {
                            User user = response.getData();

                            nickname = user.getNickName();
                            targetAvatarUrl = user.getAvatarUrl();
                            idcardAudited = user.isIdcardAudit();

                            showTargetInfo();
                        } else {
                            // Falls back to a generic message string when the server gives no
                            // reason.
                            if (TextUtils.isEmpty(response.getResultMsg())) {
                                ToastUtils.showToast(context, R.string.data_exception);
                            } else {
                                ToastUtils.showToast(context, response.getResultMsg());
                            }
                        }
                    }
                });
    }

    private void showTargetInfo() {
        ImageLoader2.getInstance().displayAvatar(AppContext.getSelf().getUserId(), AppContext.getSelf().getAvatarUrl(), selfAvatar);
        ImageLoader2.getInstance().displayAvatar(targetUserId, targetAvatarUrl, targetAvatar);

        //动画
        TranslateAnimation animationLeft = (TranslateAnimation) AnimationUtils.loadAnimation(context, R.anim.translate_date_avatarlr);
        selfAvatar.startAnimation(animationLeft);

        TranslateAnimation animationRight = (TranslateAnimation) AnimationUtils.loadAnimation(context, R.anim.translate_date_avatarrl);
        targetAvatar.startAnimation(animationRight);

        // Only this animation keeps its end state through setFillAfter. The matchmaker avatar
        // stays where it lands, while the two user avatars snap back to their laid-out positions
        // when their animations end.
        TranslateAnimation animationMiddle = (TranslateAnimation) AnimationUtils.loadAnimation(context, R.anim.translate_date_avatarrm);
        animationMiddle.setFillAfter(true);
        matchmakerAvatar.startAnimation(animationMiddle);
        // Example: with targetIsAuth false, the tip names the target as unverified and asks for
        // confirmation; with true, it only asks whether to start the date.
        if (!idcardAudited) {
            unAuthTips.setText("“" + nickname + "”" + "是非认证会员，你是否确定视频约见她？");
        } else {
            unAuthTips.setText("你是否要视频约见“" + nickname + "”？");
        }

        //约见内容
        String content = "当“" + nickname + "”不在线时，红娘会电话通知“" + nickname
                + "”上线，或约好某个时间段让你们在线视频语音交流、了解，初次见面从视频开始，此服务需要100约币。";
        SpannableString spannableString = new SpannableString(content);
        // The red span starts at the first occurrence of the price text and runs 5 characters,
        // which is its exact length (1, 0, 0 and the two-character coin word). Changing the price
        // text means changing this length too.
        spannableString.setSpan(new ForegroundColorSpan(Color.RED),
                content.indexOf("100约币"),
                content.indexOf("100约币") + 5,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        contentText.setText(spannableString);

        //温馨提示
        String tips = "温馨提示：为了提高约见成功率，请尽量约年龄相符、条件相当的认证会员。当你发起约见时红娘会竭诚为你服务，但不保证一定可以约见成功。";
        SpannableString spannableStringTips = new SpannableString(tips);
        // These underline ranges are fixed character offsets into tips, with exclusive ends. Any
        // edit to the tips text shifts what they cover.
        spannableStringTips.setSpan(new UnderlineSpan(), 19, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringTips.setSpan(new UnderlineSpan(), 29, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringTips.setSpan(new UnderlineSpan(), 52, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText.setText(spannableStringTips);

        // The listener is attached only here, after the target data is known, so no request can go
        // out before the target has been shown.
        setConfirmClickListener();
    }

    private void setConfirmClickListener() {
        confirmButton.setOnClickListener(view -> {
            // Checks the current user's own verification; the target's status does not block the
            // request.
            if (AppContext.getSelf().isIdcardAudit()) {//已实名认证
                checkCoinAndMatch();
            } else {
                DialogHelper.showTripleTextDialog((Activity) context,
                        context.getString(R.string.dialog_tittle_tips),
                        "你还没认证，不能使用约见功能",
                        "去认证",
                        view1 -> {
                            // Going to verification also finishes this screen, so the user must
                            // open it again afterwards.
                            context.startActivity(new Intent(context, AuthActivity.class));
                            finish();
                        });
            }
        });
    }

    /**
     * 检查约币，充值或发送请求
     */
    private void checkCoinAndMatch() {
        FriendManager.getInstance().loadCoinBalance(balance -> {
            // Requires at least 100. A balance of 99 opens the recharge dialog, and a balance of
            // 100 goes on to send the request. The recharge button only opens the coin screen and
            // does not retry the request.
            if (balance < 100) {
                DialogHelper.showAlertDialog(this,
                        context.getString(R.string.dialog_tittle_tips),
                        "真约币不足100个\n马上去充值?",
                        view -> context.startActivity(new Intent(context, MyZYCoinActivity.class)));
            } else {
                sendMatchRequest();
            }
        });
    }

    private void sendMatchRequest() {
        // The wait dialog is dismissed in every callback branch, before any result dialog is
        // shown.
        DialogHelper.showWaitDialog(this);

        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSelfStatus().accessToken);
        params.put("targetUserId", targetUserId);

        HttpClient.get().url(AppContext.getConfig().videoDateApplyUrl)
                .params(params).build()
                .execute(new JsonCallback<MucRoom>(MucRoom.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtils.showNetworkError(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<MucRoom> response) {
                        if (response.getResultCode() == 1) {
                            DialogHelper.dismissProgressDialog();
                            // Success means an application under review, not a booked date. The
                            // screen closes when the dialog's button is clicked.
                            DialogHelper.showMessageDialog(VideoMatchmakerActivity.this,
                                    getString(R.string.dialog_tittle_tips),
                                    "您的约见申请正在审核中，请耐心等待",
                                    view -> finish());
                        } else {
                            DialogHelper.dismissProgressDialog();
                            // Casting null selects the showTipDialog overload that takes a
                            // View.OnClickListener. The screen stays open with the confirm button
                            // still armed.
                            DialogHelper.showTipDialog((Activity) context, response.getResultMsg(), (View.OnClickListener) null);
                        }
                    }
                });
    }

    /**
     * 等待好友可聊天，再发送约见问候语
     */
    private void waitForFriendAndChat(MucRoom mucRoom) {
        Friend friend = FriendDao.getInstance().getFriend(AppContext.getSelf().getUserId(), mucRoom.getJid());
        if (friend == null)
            new Handler().postDelayed(() -> waitForFriendAndChat(mucRoom), 500);
        else {
            sendGreeting(mucRoom, friend);
        }
    }

    /**
     * 发送约见问候语，关闭约见界面
     */
    private void sendGreeting(MucRoom response, Friend friend) {
        DialogHelper.dismissProgressDialog();
        FriendDao.getInstance().updateFriendStatus(AppContext.getSelf().getUserId(), response.getJid(), 300);

        ChatMessage chatMsg = new ChatMessage();
        chatMsg.setType(1);
        chatMsg.setFromUserId(AppContext.getSelf().getUserId());
        chatMsg.setFromUserName(AppContext.getSelf().getNickName());
        chatMsg.setContent("大家好！我是" + AppContext.getSelf().getNickName() + "，很高兴认识你们。");
        chatMsg.setObjectId(response.getJid());

        MessageSender messageSender = new MessageSender(context, loginManager);
        messageSender.sendMessage(chatMsg, friend);

        FriendManager.getInstance().openGroupChat(response.getJid(), response.getNickName());
        finish();
    }

    /**
     * 启动约见红娘界面
     *
     * @param targetUserId 约见目标用户id
     */
    public static void start(Context context, String targetUserId) {
        // Passes only the id, so the screen loads the target's profile from the server.
        Intent intent = new Intent(context, VideoMatchmakerActivity.class);
        intent.putExtra("targetUserId", targetUserId);

        context.startActivity(intent);
    }

    /**
     * 启动约见红娘界面
     *
     * @param targetUserId  约见目标用户id
     * @param targetName    约见目标用户昵称
     * @param targetAvatar  约见目标用户头像
     * @param targetIsAuth  约见目标用户实名认证状态
     */
    public static void startWithDetails(Context context, String targetUserId,
                                        String targetName, String targetAvatar, boolean targetIsAuth) {
        // readIntentExtras reads all four extras, and a non-empty targetName skips the profile
        // lookup.
        Intent intent = new Intent(context, VideoMatchmakerActivity.class);
        intent.putExtra("targetUserId", targetUserId);
        intent.putExtra("targetNickname", targetName);
        intent.putExtra("targetAvatar", targetAvatar);
        intent.putExtra("targetIsAuth", targetIsAuth);

        context.startActivity(intent);
    }
}
