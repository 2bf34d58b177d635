/*
 * Builds and shows a non-cancelable prompt that asks the user to add photos, a short video, a post
 * or profile details, with the text chosen by an int type constant. showUploadTips inflates the
 * layout and fills the title and body for the given type. For the post and profile types it also
 * relabels the buttons. The confirm button dismisses the dialog and then calls the caller's
 * OnConfirmListener, while the other button only dismisses. The created dialog is kept in a field
 * that both click handlers read when clicked.
 */
package com.quadavia.im.helper;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.util.ScreenUtils;

/**
 * <pre>
 *     desc   : 上传提示 dialog
 * </pre>
 */
public class UploadTipsDialog {

    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_MOMENT = 3;
    public static final int TYPE_PROFILE = 4;

    private Dialog dialog;


    /**
     * Static and shared by all instances; it is set to true whenever the profile variant is shown,
     * and nothing in this class resets it.
     */
    public static boolean profileIncomplete = false;


    public interface OnConfirmListener{
        void onConfirm();
    }
    /**
     * 展示上传提示dialog，未知类型按相册提示处理
     *
     * @param context
     */
    public void showUploadTips(Context context, int type, OnConfirmListener listener) {

        // With a null context nothing is shown and the listener is never called.
        if(context == null){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.TranslucentDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_upload_tips, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tvCancelAccount = view.findViewById(R.id.btn_cancel_account);
        TextView tvConfirm = view.findViewById(R.id.btn_confirm);
        String title = null;
        String content = null;
        // Any unknown type falls through to the default branch together with TYPE_PHOTO, so it
        // gets the photo text and keeps the layout's own button labels.
        switch (type){
            case TYPE_PHOTO:
            default:
                title = "你还没上传个人相册";
                content = "请上传个人形象照或靓照，这样可增加别人对你的关注度，让更多人关注你，提升约会成功率！并有机会获得首页推荐和约币奖励！";
                break;
            case TYPE_VIDEO:
                title = "你还没上传个人短视频";
                content = "请上传你个人精彩的短视频，可以是记录生活或旅途的短视频，也可是你个人才艺展示的短视频，这样可增加别人对你的关注度和提高成功率，并有机会获得首页推荐和约币奖励。";
                break;
            case TYPE_MOMENT:
                title = "你还没发布动态";
                content = "发布动态，分享生活的点点滴滴，让更多人关注你、了解你、认识你、欣赏你，提高相亲成功率。可发图片、短视频、文字、语音、文章、文件，立即试试吧。";
                tvConfirm.setText("马上发布");
                break;
            case TYPE_PROFILE:
                title = "你还没完善详细资料";
                content = "你的资料还没填写完整，请立即补充完整资料，方便红娘帮你介绍合适对象和他人对你更多了解！";
                tvConfirm.setText("马上完善");
                tvCancelAccount.setText("暂不填写");
                profileIncomplete = true;
                break;
        }
        tvTitle.setText(title);
        tvContent.setText(content);
        // 确认
        tvConfirm.setOnClickListener((View view1) -> {
                dialog.dismiss();
                listener.onConfirm();
                }
        );

        // 取消
        tvCancelAccount.setOnClickListener((View v) -> {
            dialog.dismiss();
        });

        builder.setView(view);
        dialog = builder.create();
        // Outside touches and the back key are both disabled, so only the two buttons can close
        // the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Three quarters of the screen width, multiplied before the integer division; for example
        // 1080 px becomes 810.
        params.width = ScreenUtils.getScreenWidth(context) * 3 / 4;
        dialog.getWindow().setAttributes(params);
    }
}
