package com.quadavia.im.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.quadavia.im.R;

/**
 * 标题 + 消息 + 按钮的对话框。
 * The constructors taking the listener last show only the confirm button; the one taking the
 * listener before isCancelable adds a cancel button that only closes the dialog.
 * Confirm closes the dialog first, then calls the listener (may be null) with the clicked button.
 */
public class ConfirmDialog extends SimpleConfirmDialog {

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
        super(activity, title, message, isCancelable, listener);
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        findViewById(R.id.v_button_divider).setVisibility(View.GONE);
        findViewById(R.id.btn_confirm).setBackgroundResource(R.drawable.bg_dialog_zy_tips_single_confirm);
    }

    /**
     * 确认框：取消 + 确定
     */
    public ConfirmDialog(Activity activity, String title, String message, View.OnClickListener listener,
                         boolean isCancelable) {
        super(activity, title, message, isCancelable, listener);
    }
}
