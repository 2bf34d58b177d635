/*
 * Builds on the shared dialog_common layout. The constructor finds its views, hides the title and
 * wires the buttons; setContent later fills the texts and stores the callback, and setButtonStyle
 * switches the input row on or off. The callback is read only when a button fires, so it may be
 * set any time before the user taps. The confirm click checks the input row's visibility to choose
 * between the typed text and an empty string.
 */
package com.quadavia.im.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavia.im.R;

/**
 * 消息对话框：标题 + 消息 + 输入框 + 取消/发送，用于快捷回复。
 * Send closes the dialog, then hands the input text to DialogCallback.send. Cancel, the back key
 * and an outside tap close it and call DialogCallback.cancel.
 * With setButtonStyle(2) it is a plain message: no input and one button, whose
 * click calls send with an empty string.
 */
public class MessageDialog extends Dialog {

    /**
     * 无输入框，只有一个按钮
     */
    private static final int BUTTON_STYLE_SINGLE = 2;

    public interface DialogCallback {
        void send(String content);

        void cancel();
    }

    private TextView titleView;
    private TextView contentView;
    private View inputRow;
    private EditText inputEdit;
    private TextView cancelButton;
    private TextView confirmButton;
    private DialogCallback callback;

    public MessageDialog(Context context) {
        super(context, R.style.TranslucentDialog);
        setContentView(R.layout.dialog_common);

        titleView = (TextView) findViewById(R.id.tv_title);
        // Stays hidden until setContent passes a non-empty title.
        titleView.setVisibility(View.GONE);
        contentView = (TextView) findViewById(R.id.tv_content);
        inputRow = findViewById(R.id.ll_input);
        inputEdit = (EditText) findViewById(R.id.et_input);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        confirmButton.setText(R.string.dialog_send);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling cancel() rather than dismiss() sends this button through the same
                // OnCancelListener as the back key and an outside tap.
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.cancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not fire the OnCancelListener, so sending never also calls
                // callback.cancel.
                dismiss();
                if (callback != null) {
                    // In the single-button style the input row is gone, so send gets an empty
                    // string even if the field still holds text.
                    String content = inputRow.getVisibility() == View.VISIBLE
                            ? inputEdit.getText().toString() : "";
                    callback.send(content);
                }
            }
        });

        // Sets the width to 80% of the screen, for example 1080 * 4 / 5 = 864 pixels; the integer
        // division drops any fraction.
        getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setContent(String content, DialogCallback callback) {
        setContent(null, content, callback);
    }

    /**
     * @param title 为空时不显示标题
     */
    public void setContent(String title, String content, DialogCallback callback) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        contentView.setText(content);
        // Replaces any earlier callback; with null, both buttons just close the dialog.
        this.callback = callback;
    }

    /**
     * 设置确认按钮（默认「发送」）的文字
     */
    public void setButtonText(int resId) {
        confirmButton.setText(resId);
    }

    /**
     * @param style 2 为无输入框的单按钮样式，其他值为默认的输入框 + 取消/发送
     */
    public void setButtonStyle(int style) {
        // Any value other than 2 brings back the input row, the cancel button and the divider.
        boolean single = style == BUTTON_STYLE_SINGLE;
        inputRow.setVisibility(single ? View.GONE : View.VISIBLE);
        cancelButton.setVisibility(single ? View.GONE : View.VISIBLE);
        findViewById(R.id.v_button_divider).setVisibility(single ? View.GONE : View.VISIBLE);
        if (single) {
            confirmButton.setBackgroundResource(R.drawable.bg_dialog_zy_tips_single_confirm);
        } else {
            // Passing 0 clears the background that an earlier single-button call set.
            confirmButton.setBackgroundResource(0);
        }
    }
}
