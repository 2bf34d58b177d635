/*
 * Shows a custom tips dialog with one or two buttons, built from a layout and sized to two thirds
 * of the screen width. The three public methods only pick labels, listeners and mode for
 * showTipsDialog: the single-button form can be closed with back, the two-button forms cannot.
 * Each button dismisses the dialog before calling its listener, and a null listener only
 * dismisses.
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

public class TipsDialog {
    /**
     * Holds the most recently shown dialog; the button handlers read it when clicked, and each
     * show replaces it.
     */
    private Dialog dialog;
    private Context context;

    public TipsDialog(Context context) {
        this.context = context;
    }


    /**
     * Single OK button, back key allowed, no listener.
     */
    public void showTips(String content) {
        showTipsDialog(content, "确定", null, null, null, true, false);
    }


    /**
     * The cancel button gets a label but no listener, so it only dismisses.
     */
    public void showConfirmTips(String content, String confirmStr, View.OnClickListener confirmListenr) {
        showTipsDialog(content, confirmStr, confirmListenr, "取消", null, false, false);
    }

    public void showTwoButtonTips(String content, String confirmStr, View.OnClickListener confirmListenr
            , String cancelStr, View.OnClickListener cancelListener) {
        showTipsDialog(content, confirmStr, confirmListenr, cancelStr, cancelListener, false, false);
    }

    private void showTipsDialog(String content, String confirmStr, final View.OnClickListener confirmListener
            , String cancelStr, final View.OnClickListener cancelListener, boolean singleButton, boolean cancelalbe) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.TranslucentDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_zy_tips, null);
        TextView contentTv = (TextView) view.findViewById(R.id.tv_content);
        TextView confirmBT = (TextView) view.findViewById(R.id.btn_confirm);
        TextView cancelBT = (TextView) view.findViewById(R.id.btn_cancel);
        contentTv.setText(content);
        // Single mode hides the cancel button and gives the confirm button the background for a
        // lone button.
        if (singleButton) {
            cancelBT.setVisibility(View.GONE);
            confirmBT.setBackground(context.getResources().getDrawable(R.drawable.bg_dialog_zy_tips_single_confirm));
            confirmBT.setText(confirmStr);
            confirmBT.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (confirmListener != null) {
                        confirmListener.onClick(v);
                    }
                });
        } else {
            confirmBT.setText(confirmStr);
            confirmBT.setOnClickListener(v -> {
                        dialog.dismiss();
                        if (confirmListener != null) {
                            confirmListener.onClick(v);
                        }});
            cancelBT.setText(cancelStr);
            cancelBT.setOnClickListener(v -> {
                        dialog.dismiss();
                        if (cancelListener != null) {
                            cancelListener.onClick(v);
                        }});
        }

        builder.setView(view);
        builder.setOnDismissListener(dialogInterface -> {

        });
        // dialog is assigned before show, so the button lambdas above find it set when they are
        // clicked.
        dialog = builder.create();
        // Touching outside never closes the dialog; the back key does only when cancelalbe is
        // true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelalbe);
        dialog.show();
        WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
        // Integer math multiplies before dividing: a screen 1080 pixels wide gives 1080 * 2 / 3 =
        // 720.
        dialogParams.width = ScreenUtils.getScreenWidth(context) * 2 / 3;
        dialog.getWindow().setAttributes(dialogParams);
    }
}
