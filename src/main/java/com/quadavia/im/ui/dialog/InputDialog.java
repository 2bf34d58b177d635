package com.quadavia.im.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavia.im.R;

/**
 * 单输入框对话框：标题 + 输入框 + 取消/确定。
 * Confirm closes the dialog, then calls the listener with the EditText as its view, so the
 * listener reads the input with ((EditText) v).getText(). Cancel only closes.
 */
public class InputDialog extends Dialog {

    private static final int DEFAULT_PADDING_DP = 20;

    public InputDialog(Activity activity) {
        this(activity, null);
    }

    public InputDialog(Activity activity, View.OnClickListener listener) {
        this(activity, null, null, DEFAULT_PADDING_DP, 0, null, listener);
    }

    /**
     * @param padding    输入行左右的内边距，单位 dp
     * @param imeOptions 输入框的 imeOptions，例如 EditorInfo.IME_ACTION_GO (2)
     * @param filters    输入过滤器，可为 null
     */
    public InputDialog(Activity activity, String title, String hint, int padding, int imeOptions,
                       InputFilter[] filters, final View.OnClickListener listener) {
        super(activity, R.style.TranslucentDialog);
        setContentView(R.layout.dialog_common);

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        findViewById(R.id.tv_content).setVisibility(View.GONE);

        View inputRow = findViewById(R.id.ll_input);
        float density = activity.getResources().getDisplayMetrics().density;
        int paddingPx = (int) (padding * density);
        // The row keeps its bottom padding and gets 16dp on top, clear of the title.
        inputRow.setPadding(paddingPx, (int) (16 * density), paddingPx, inputRow.getPaddingBottom());

        final EditText inputEdit = (EditText) findViewById(R.id.et_input);
        inputEdit.setHint(hint);
        inputEdit.setImeOptions(imeOptions);
        if (filters != null) {
            inputEdit.setFilters(filters);
        }

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(inputEdit);
                }
            }
        });

        getWindow().setLayout(activity.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
