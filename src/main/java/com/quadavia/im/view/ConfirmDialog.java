package com.quadavia.im.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavia.im.R;

/**
 * 确认对话框：标题 + 内容 + 取消/确定，内容由 setContent 给出。
 * Either button closes the dialog, then calls the matching callback method, if a callback was
 * given. Closing with the back key or an outside tap calls neither.
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    private TextView titleView;
    private TextView contentView;
    private ConfirmCallback confirmCallback;

    public ConfirmDialog(Context context) {
        super(context, R.style.TranslucentDialog);
        setContentView(R.layout.dialog_common);

        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.ll_input).setVisibility(View.GONE);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmCallback != null) {
                    confirmCallback.onCancel();
                }
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmCallback != null) {
                    confirmCallback.onConfirm();
                }
            }
        });

        getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param title    标题，为空时不显示标题
     * @param content  内容
     * @param callback 按钮回调，可为 null
     */
    public void setContent(String title, String content, ConfirmCallback callback) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        contentView.setText(content);
        confirmCallback = callback;
    }
}
