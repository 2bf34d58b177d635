package com.quadavia.im.ui.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.king.zxing.util.CodeUtils;
import com.quadavia.im.R;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.base.BaseActivity;

/**
 * 我的二维码 / 群二维码
 * <p>
 * Shows the QR code of a user (extra isgroup=false) or a group (isgroup=true) whose id is the
 * extra userid: the code holds the config's qrCodeUrlPrefix followed by
 * {@link #buildQrContent(String, String)} with the action "UserInfo" or "RoomInfo". The avatar
 * (extra avatarUrl, else the one kept for the id) is shown above the code and drawn in its
 * middle; until it has loaded, or when it cannot load, the grey placeholder face is drawn there.
 */
public class QRcodeActivity extends BaseActivity {
    private static final String ACTION_USER = "UserInfo";
    private static final String ACTION_ROOM = "RoomInfo";

    private ImageView qrImage;
    private String qrContent;
    private int qrSize;

    /**
     * The part of a QR code's content after the config's qrCodeUrlPrefix: "?action=" + action +
     * "&id=" + id, with the id URL-encoded, e.g. "?action=PartySignUp&id=12".
     */
    public static String buildQrContent(String action, String id) {
        return "?action=" + action + "&id=" + Uri.encode(id);
    }

    private void initTitleBar(boolean isGroup) {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(isGroup ? R.string.qr_code_group : R.string.qr_code_mine);
    }

    private void showQrCode(Bitmap logo) {
        qrImage.setImageBitmap(CodeUtils.createQRCode(qrContent, qrSize, logo));
    }

    private void loadAvatarLogo(String avatarUrl) {
        if (TextUtils.isEmpty(avatarUrl)) {
            return;
        }
        Glide.with(this).load(avatarUrl).asBitmap().into(new SimpleTarget<Bitmap>(qrSize / 5, qrSize / 5) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                showQrCode(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // The code keeps the placeholder face.
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        boolean isGroup = getIntent().getBooleanExtra("isgroup", false);
        String id = getIntent().getStringExtra("userid");
        String avatarUrl = getIntent().getStringExtra("avatarUrl");
        if (TextUtils.isEmpty(avatarUrl) && !isGroup) {
            avatarUrl = ImageLoader2.getAvatarUrl(id, false);
        }
        initTitleBar(isGroup);

        ImageView avatarImage = (ImageView) findViewById(R.id.iv_avatar);
        TextView nameText = (TextView) findViewById(R.id.tv_name);
        TextView idText = (TextView) findViewById(R.id.tv_id);
        TextView tipsText = (TextView) findViewById(R.id.tv_qr_tips);
        qrImage = (ImageView) findViewById(R.id.iv_qr_code);

        if (isGroup) {
            ImageLoader2.getInstance().displayImage(avatarUrl, avatarImage);
            nameText.setVisibility(View.GONE);
            idText.setVisibility(View.GONE);
            tipsText.setText(R.string.qr_code_group_tips);
        } else {
            ImageLoader2.getInstance().displayAvatar(id, avatarUrl, avatarImage);
            // Only the logged-in user's nickname is known here.
            User self = coreManager.getSelf();
            if (self != null && id != null && id.equals(self.getUserId())) {
                nameText.setText(self.getNickName());
            } else {
                nameText.setVisibility(View.GONE);
            }
            idText.setText("真约号：" + id);
            tipsText.setText(R.string.qr_code_mine_tips);
        }

        qrContent = coreManager.getConfig().qrCodeUrlPrefix
                + buildQrContent(isGroup ? ACTION_ROOM : ACTION_USER, id == null ? "" : id);
        // The side is the code image's layout height, as on the ticket screen.
        qrSize = qrImage.getLayoutParams().height;
        showQrCode(BitmapFactory.decodeResource(getResources(), R.drawable.ic_avatar_default));
        loadAvatarLogo(avatarUrl);
    }
}
