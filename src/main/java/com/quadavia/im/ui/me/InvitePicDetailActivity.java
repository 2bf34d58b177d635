/*
 * Shows an invite poster sized to the screen width, with a QR code for the logged-in user's invite
 * URL placed at its bottom right. Sharing and saving both snapshot the root layout into a bitmap,
 * write it as a JPEG under the app's Download folder, and then either share it through a
 * FileProvider URI or insert it into the system gallery. The fields picPath and saved carry this
 * state across calls. The share button reuses the file at picPath, long press checks saved, and
 * onDestroy deletes an unsaved file. onCreate must run findViews before setupLayout and
 * setupLongClick, because both read the view fields.
 */
package com.quadavia.im.ui.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.king.zxing.util.CodeUtils;
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.helper.TipsDialog;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.ScreenUtils;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class InvitePicDetailActivity extends BaseActivity {

    private FrameLayout rootLayout;
    private ImageView picView;
    private LinearLayout qrCodeLayout;
    private ImageView qrCodeView;
    private TextView tipsView;

    private Bitmap logoBitmap, qrCodeBitmap;

    /**
     * Absolute path of the most recently written JPEG; stays null until saveBitmap succeeds once.
     */
    private String picPath;
    /**
     * Becomes true only after a gallery insert returns a result; it switches long press to a toast
     * and keeps onDestroy from deleting the file.
     */
    private boolean saved = false;

    /**
     * Hides the action bar and drives the layout's own title bar through findViewById, so it does
     * not depend on the fields set by findViews.
     */
    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("");
        TextView sendView = findViewById(R.id.tv_menu_right);
        sendView.setText("分享图片");
        Drawable sendDra = getResources().getDrawable(R.drawable.ic_activities_detail_resend);
        sendDra.setBounds(0, 0, sendDra.getMinimumWidth(), sendDra.getMinimumHeight());
        sendView.setCompoundDrawables(sendDra, null, null, null);
        sendView.setCompoundDrawablePadding(10);
        // The share button reuses the existing JPEG when picPath still names a regular file;
        // otherwise it snapshots the layout again and saves with save=false, which shares right
        // after writing.
        sendView.setOnClickListener(v -> {
            if (ClickThrottle.isDuplicateCall()) return;
            if (StringUtils2.isEmpty(picPath)) {
                saveBitmap(createViewBitmap(rootLayout), false);
            } else {
                File file = new File(picPath);
                if (file.isFile() && file.exists()) {
                    shareImage(file);
                } else {
                    saveBitmap(createViewBitmap(rootLayout), false);
                }
            }
        });
    }

    private void setupLayout() {
        int pW = ScreenUtils.getScreenWidth(context);
        // The poster keeps a fixed 1.77 height-to-width ratio; for example, a width of 1080 gives
        // (int) 1911.6 = 1911.
        int pH = (int) (pW * 1.77);
        // The QR size and margins scale with the width; at 1080 the size is 216, the right margin
        // 120 and the bottom margin 38 after integer division.
        int qrCodeSize = pW / 5;
        int qrCodeMarginRight = pW / 9;
        int qrCodeMarginBottom = pW / 28;

        logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_invite_pic_logo);
        // The logo bitmap is passed to the QR generator, so it has to be decoded first; both
        // bitmaps are recycled in onDestroy.
        qrCodeBitmap = CodeUtils.createQRCode(InviteActivity.buildInviteUrl(loginUser), qrCodeSize, logoBitmap);

        FrameLayout.LayoutParams pParams = (FrameLayout.LayoutParams) picView.getLayoutParams();
        pParams.width = pW;
        pParams.height = pH;
        picView.setLayoutParams(pParams);
        // The caller picks the poster through the "resourceId" extra; without it the first invite
        // picture is shown.
        picView.setImageResource(getIntent().getIntExtra("resourceId", R.drawable.ic_invite_pic1));

        FrameLayout.LayoutParams qrCodeParams = (FrameLayout.LayoutParams) qrCodeLayout.getLayoutParams();
        qrCodeParams.setMargins(0, 0, qrCodeMarginRight, qrCodeMarginBottom);
        qrCodeLayout.setLayoutParams(qrCodeParams);

        LinearLayout.LayoutParams qrParams = (LinearLayout.LayoutParams) qrCodeView.getLayoutParams();
        qrParams.width = qrCodeSize;
        qrParams.height = qrCodeSize;
        qrCodeView.setLayoutParams(qrParams);
        qrCodeView.setImageBitmap(qrCodeBitmap);
    }

    private void setupLongClick() {
        rootLayout.setOnLongClickListener(v -> {
            if (!saved) {
                new TipsDialog(context)
                        .showConfirmTips("将图片保存到本地？", "保存", btn -> {
                            saveBitmap(createViewBitmap(rootLayout), true);
                        });
            } else {
                ToastUtils.show(context, "图片已保存至相册~");
            }
            // Returning true consumes the long press, so no regular click fires after it.
            return true;
        });
    }

    private void findViews() {
        rootLayout = findViewById(R.id.ly_root);
        picView = findViewById(R.id.iv_pic);
        qrCodeLayout = findViewById(R.id.ly_qr_code);
        qrCodeView = findViewById(R.id.iv_qr_code);
        tipsView = findViewById(R.id.tv_tips);
    }

    /**
     * Copies the drawing cache with createBitmap, so the returned bitmap stays valid after the
     * cache is destroyed on the next lines.
     */
    private Bitmap createViewBitmap(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap b1 = Bitmap.createBitmap(v.getDrawingCache());
        v.destroyDrawingCache();
        v.setDrawingCacheEnabled(false);
        return b1;
    }

    @Override
    public boolean deleteFile(String pathJson) {
        boolean result = false;
        File file = new File(pathJson);
        if (file.isFile() && file.exists()) {
            result = file.delete();
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_invite_pic_detail);
        initTitleBar();
        findViews();
        setupLayout();
        setupLongClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A file written only for sharing is removed when the screen closes; once it has been
        // inserted into the gallery it is kept.
        if (!StringUtils2.isEmpty(picPath) && !saved) {
            deleteFile(picPath);
        }
        if (logoBitmap != null && !logoBitmap.isRecycled()) {
            logoBitmap.recycle();
            logoBitmap = null;
        }
        if (qrCodeBitmap != null && !qrCodeBitmap.isRecycled()) {
            qrCodeBitmap.recycle();
            qrCodeBitmap = null;
        }
    }

    public void saveBitmap(Bitmap bm, boolean save) {
        if (bm == null) {
            ToastUtils.show(context, getString(R.string.creating_qr_code));
        }
        File f = new File(MyApplication.getInstance().basePath + "/Download/");
        if (!f.exists()) {
            f.mkdir();
        }
        // Naming the file by the current time makes each call write a new file, and picPath then
        // points at the newest one.
        String alName = System.currentTimeMillis() + ".jpg";
        File ff = new File(f, alName);
        //创建一个文件去保存这个图片
        try {
            //打开这个文件的输出流
            FileOutputStream out = new FileOutputStream(ff);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // picPath is set before sharing, so later share clicks can reuse this file instead of
            // writing another.
            picPath = ff.getAbsolutePath();
            if (!save) {
                shareImage(ff);
            }
        } catch (Exception e) {
            ToastUtils.show(context, e.getMessage());
            e.printStackTrace();
            // Returning here skips the gallery step when writing the JPEG failed.
            return;
        }
        if (save) {
            try {
                //把图片插入到系统相册
                if (MediaStore.Images.Media.insertImage(getContentResolver(), ff.getAbsolutePath(), alName, null) != null) {
                    Toast.makeText(this, "图片已保存至相册~", Toast.LENGTH_SHORT).show();
                    // Set only when insertImage returned a result, so a failed insert still lets long
                    // press offer saving again.
                    saved = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            //通知媒体扫描该文件,是为了让图库软件能在相册中显示该图片
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + ff.getAbsolutePath())));
        }
    }

    private void shareImage(File cameraFile) {
        // The authority is the package name plus ".fileprovider", which must match a provider
        // declared in the manifest or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "邀请好友"));
    }

}
