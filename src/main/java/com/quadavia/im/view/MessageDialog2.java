/*
 * Reuses dialog_common with the title, input row, cancel button and divider hidden, leaving only
 * the message text and one confirm button. setMessage fills the text and stores the listener, and
 * the confirm click reads that listener when the button is tapped, so the two may be set in any
 * order before then.
 */
package com.quadavia.im.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavia.im.R;

/**
 * 提示对话框：一条消息 + 一个「确定」按钮。
 * The button closes the dialog, then calls the listener given with the message, if any.
 * Closing with the back key or an outside tap does not call it.
 */
public class MessageDialog2 extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private TextView contentView;
    private OnConfirmListener confirmListener;

    public MessageDialog2(Context context) {
        super(context, R.style.TranslucentDialog);
        setContentView(R.layout.dialog_common);

        findViewById(R.id.tv_title).setVisibility(View.GONE);
        contentView = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.ll_input).setVisibility(View.GONE);

        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        findViewById(R.id.v_button_divider).setVisibility(View.GONE);
        View confirmButton = findViewById(R.id.btn_confirm);
        // Uses the same background that MessageDialog uses for its single-button style.
        confirmButton.setBackgroundResource(R.drawable.bg_dialog_zy_tips_single_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog first. No cancel listener is set, so only this button reaches
                // confirmListener.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });

        // Sets the width to 80% of the screen, as in MessageDialog.
        getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setMessage(String message) {
        setMessage(message, null);
    }

    /**
     * @param listener 点击「确定」后回调，可为 null
     */
    public void setMessage(String message, OnConfirmListener listener) {
        contentView.setText(message);
        // Replaces any earlier listener; the one-argument setMessage clears it by passing null.
        confirmListener = listener;
    }

    /**
     * 同 setMessage(String, OnConfirmListener)
     */
    public void setContent(String message, OnConfirmListener listener) {
        setMessage(message, listener);
    }
}
