/*
 * Checks a User's status and, for a frozen or closed account, shows a blocking notice that can
 * close the hosting activity. checkUserStatus turns status -1, or status 2 or -4, into a notice
 * text and returns true for those cases. showTipsDialog gives a friend a delete-or-cancel choice
 * and gives others a single confirm button. finishActivity closes the activity once and then drops
 * the reference, so later calls from the button and dismiss handlers do nothing.
 */
package com.quadavia.im.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.ScreenUtils;
import com.quadavia.im.util.StringUtils2;

/**
 * 用户状态异常检测dialog
 */
public class UserStatusDialog {
    private BaseActivity activity;
    private Dialog dialog;

    public UserStatusDialog(BaseActivity activity){
        this.activity = activity;
    }


    /**
     * 检测用户状态
     * @param user
     * @return 用户为空或帐号已冻结、已关闭时返回 true
     */
    public boolean checkUserStatus(User user, boolean keepActivity){
        // A null user counts as stopped and returns true without showing any dialog.
        if(user == null){
            return true;
        }

        boolean isStopUser = false;
        // 状态异常提示
        String tips = null;
        String userId = user.getUserId();
        // Friendship mode 2 decides whether the dialog offers to remove the friend.
        boolean isFriend = user.getFriend_ship_mode() == 2;
        if(user.getStatus() == -1){
            tips = "该用户（真约号：" + userId + "）的帐号已被系统冻结";
            isStopUser = true;
        } else if(user.getStatus() == 2 || user.getStatus() == -4){
            tips = "该用户（真约号："+userId+"）的帐号已关闭";
            isStopUser = true;
        }

        // tips is only set in the two abnormal branches, so any other status shows nothing and
        // returns false.
        if(!StringUtils2.isEmpty(tips)){
            showTipsDialog(tips, user.getUserId(), isFriend, keepActivity);
        }

        return isStopUser;
    }

    private void showTipsDialog(String tips, String userId, boolean isFriend, boolean keepActivity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.TranslucentDialog);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_zy_tips, null);
        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tvConfirm = view.findViewById(R.id.btn_confirm);
        TextView tvCancel = view.findViewById(R.id.btn_cancel);

        if(isFriend){
            tips += "，是否删除该好友？";
            tvConfirm.setText("删除好友");
            // Removes the friend and finishes the activity whatever keepActivity is.
            tvConfirm.setOnClickListener((View) -> {
                FriendManager.getInstance().removeFriend(userId, (Context) null);
                dialog.dismiss();
                finishActivity();
            });
            tvCancel.setOnClickListener((View) -> {
                dialog.dismiss();
                // Cancel closes the activity only when keepActivity is false.
                if(!keepActivity) {
                    finishActivity();
                }
            });
        } else{
            // Non-friends get one button with the single-confirm background, and confirming always
            // finishes the activity.
            tvCancel.setVisibility(View.GONE);
            tvConfirm.setBackground(activity.getResources().getDrawable(R.drawable.bg_dialog_zy_tips_single_confirm));
            tvConfirm.setText("确定");
            tvConfirm.setOnClickListener((View) -> {
                dialog.dismiss();
                finishActivity();
            });
        }
        tvContent.setText(tips);



        builder.setView(view);
        // This runs on every dismissal, including those from the button handlers, and finishes the
        // activity unless keepActivity is true.
        builder.setOnDismissListener((DialogInterface arg0)->{
            if(!keepActivity) {
                finishActivity();
            }
        });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Two thirds of the screen width; for example 1080 px becomes 720.
        params.width = ScreenUtils.getScreenWidth(activity) * 2 / 3;
        dialog.getWindow().setAttributes(params);
    }

    private void finishActivity() {
        // Setting the reference to null after finishing makes any repeated call a no-op.
        if (activity != null && !activity.isDestroyed()) {
            activity.finish();
            activity = null;
        }
    }
}
