package com.quadavia.im.ui.me.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavia.im.R;

/**
 * Asks for the 6-digit wallet pay password before a wallet payment. The title, what is paid
 * (action / description) and the amount (money / amount in yuan, shown with "￥"; message shown as
 * given) are set by the caller. On the sixth digit the listener gets the password as typed and the
 * dialog closes; the caller signs its request with it, so the server checks the password. The
 * close button only closes.
 */
public class PayPasswordDialog extends Dialog {

    public static final int PASSWORD_LENGTH = 6;

    /**
     * Called once with the complete password.
     */
    public interface OnInputFinishListener {
        void onInputFinish(String password);
    }

    private final TextView titleText;
    private final TextView actionText;
    private final TextView moneyText;
    private final EditText passwordEdit;

    private OnInputFinishListener listener;
    private boolean finished;

    public PayPasswordDialog(Activity activity) {
        super(activity, R.style.TranslucentDialog);
        setContentView(R.layout.dialog_pay_password);
        setCanceledOnTouchOutside(false);

        titleText = (TextView) findViewById(R.id.tv_title);
        actionText = (TextView) findViewById(R.id.tv_action);
        moneyText = (TextView) findViewById(R.id.tv_money);
        passwordEdit = (EditText) findViewById(R.id.edt_pay_password);

        findViewById(R.id.tv_close).setOnClickListener(v -> dismiss());
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == PASSWORD_LENGTH) {
                    onPasswordComplete(s.toString());
                }
            }
        });

        getWindow().setLayout(activity.getResources().getDisplayMetrics().widthPixels * 5 / 6,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The keyboard comes up with the dialog, the password box has the focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        passwordEdit.requestFocus();
    }

    private void onPasswordComplete(String password) {
        // Only the first complete entry counts; the dialog is closing after it.
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) {
            listener.onInputFinish(password);
        }
        dismiss();
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        titleText.setText(titleId);
    }

    /** What is paid, e.g. "零钱支付". */
    public void setAction(String action) {
        showText(actionText, action);
    }

    /** Same as setAction. */
    public void setDescription(String description) {
        setAction(description);
    }

    /** The amount in yuan, shown as "￥" + money. */
    public void setMoney(String money) {
        showText(moneyText, TextUtils.isEmpty(money) ? null : "￥" + money);
    }

    /** Same as setMoney. */
    public void setAmount(String amount) {
        setMoney(amount);
    }

    /** The amount line shown as given, e.g. a number of coins. */
    public void setMessage(String message) {
        showText(moneyText, message);
    }

    public void setOnInputFinishListener(OnInputFinishListener listener) {
        this.listener = listener;
    }

    /** Same as setOnInputFinishListener. */
    public void setPasswordListener(OnInputFinishListener listener) {
        setOnInputFinishListener(listener);
    }

    private static void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
