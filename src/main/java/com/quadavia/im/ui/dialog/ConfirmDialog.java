package com.quadavia.im.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavia.im.R;

/**
 * 标题 + 消息 + 按钮的对话框。
 * The constructors taking the listener last show only the confirm button; the one taking the
 * listener before isCancelable adds a cancel button that only closes the dialog.
 * Confirm closes the dialog first, then calls the listener (may be null) with the clicked button.
 */
public class ConfirmDialog extends Dialog {

    /**
     * 单按钮消息框，可取消
     */
    public ConfirmDialog(Activity activity, String title, String message, View.OnClickListener listener) {
        this(activity, title, message, true, listener);
    }

    /**
     * 单按钮提示框，isCancelable 为 false 时返回键和点击外部都不能关闭
     */
    public ConfirmDialog(Activity activity, String title, String message, boolean isCancelable,
                         View.OnClickListener listener) {
        super(activity, R.style.TranslucentDialog);
        initViews(title, message, false, isCancelable, listener);
    }

    /**
     * 确认框：取消 + 确定
     */
    public ConfirmDialog(Activity activity, String title, String message, View.OnClickListener listener,
                         boolean isCancelable) {
        super(activity, R.style.TranslucentDialog);
        initViews(title, message, true, isCancelable, listener);
    }

    private void initViews(String title, String message, boolean showCancel, boolean isCancelable,
                           final View.OnClickListener listener) {
        setContentView(R.layout.dialog_common);
        setCancelable(isCancelable);
        setCanceledOnTouchOutside(isCancelable);

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) findViewById(R.id.tv_content)).setText(message);
        findViewById(R.id.ll_input).setVisibility(View.GONE);

        TextView cancelButton = (TextView) findViewById(R.id.btn_cancel);
        TextView confirmButton = (TextView) findViewById(R.id.btn_confirm);
        if (showCancel) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE);
            findViewById(R.id.v_button_divider).setVisibility(View.GONE);
            confirmButton.setBackgroundResource(R.drawable.bg_dialog_zy_tips_single_confirm);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        // 80% of the screen width, e.g. 1080 px gives 864 px.
        getWindow().setLayout(getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
