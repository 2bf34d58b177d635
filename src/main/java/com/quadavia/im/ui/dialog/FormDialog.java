/*
 * Builds a form dialog on the shared dialog_common layout. It hides the message, shows the input
 * row with optional prefix and suffix labels, relabels the buttons when texts are given, and sizes
 * the window to four fifths of the screen width. The Dialog is made once, in the constructor, and
 * kept in the dialog field, which show() displays.
 */
package com.quadavia.im.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavia.im.R;

/**
 * 表单对话框：标题 + 「前缀 输入框 后缀」一行 + 取消/确定，例如「金额 [    ] 元」。
 * Not a Dialog subclass: it wraps one, so that show() can hand back this FormDialog.
 * Confirm closes the dialog, then passes the input text to the callback. Cancel only closes.
 */
public class FormDialog {

    public interface FormSubmitCallback {
        void onSubmit(String text);
    }

    /**
     * The wrapped dialog, made in the constructor and displayed only through show().
     */
    private final Dialog dialog;

    public FormDialog(Activity activity, String title, String prefix, String suffix,
                      FormSubmitCallback callback) {
        // Null cancel and confirm texts keep the layout's own button labels.
        this(activity, title, prefix, suffix, null, null, callback);
    }

    /**
     * cancel / confirm 为空时按钮使用默认文字「取消」「确定」
     */
    public FormDialog(Activity activity, String title, String prefix, String suffix,
                      String cancel, String confirm, final FormSubmitCallback callback) {
        dialog = new Dialog(activity, R.style.TranslucentDialog);
        dialog.setContentView(R.layout.dialog_common);

        TextView titleView = (TextView) dialog.findViewById(R.id.tv_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        dialog.findViewById(R.id.tv_content).setVisibility(View.GONE);
        View inputRow = dialog.findViewById(R.id.ll_input);
        // Only the top padding changes, to 16dp in pixels, e.g. 32px at density 2.0; the other
        // three sides keep the layout's values.
        inputRow.setPadding(inputRow.getPaddingLeft(),
                (int) (16 * activity.getResources().getDisplayMetrics().density),
                inputRow.getPaddingRight(), inputRow.getPaddingBottom());

        // A null or empty text leaves the prefix or suffix view as the layout set it.
        showIfNotEmpty((TextView) dialog.findViewById(R.id.tv_prefix), prefix);
        showIfNotEmpty((TextView) dialog.findViewById(R.id.tv_suffix), suffix);
        final EditText inputEdit = (EditText) dialog.findViewById(R.id.et_input);

        TextView cancelButton = (TextView) dialog.findViewById(R.id.btn_cancel);
        TextView confirmButton = (TextView) dialog.findViewById(R.id.btn_confirm);
        if (!TextUtils.isEmpty(cancel)) {
            cancelButton.setText(cancel);
        }
        if (!TextUtils.isEmpty(confirm)) {
            confirmButton.setText(confirm);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs; the text is read from the EditText
                // then, and may be empty.
                dialog.dismiss();
                if (callback != null) {
                    callback.onSubmit(inputEdit.getText().toString());
                }
            }
        });

        // Width is four fifths of the screen in pixels with integer division, so 1080px gives
        // 864px; the height follows the content.
        dialog.getWindow().setLayout(activity.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static void showIfNotEmpty(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示对话框并返回当前 FormDialog
     */
    public FormDialog show() {
        // Returning this lets a caller build and show in one expression, new
        // FormDialog(...).show().
        dialog.show();
        return this;
    }
}
