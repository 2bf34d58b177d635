package com.quadavia.im.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadavia.im.R;

/**
 * Shown once the shared content is on its way to a friend: "sending" until onSendSuccess, then
 * "sent". It offers to go back to the app that shared (onExit) or to stay in this app (onGoHome).
 * It cannot be cancelled: one of the two choices closes it.
 */
public class BackAppDialog extends Dialog {

    public interface BackAppCallback {
        /** Back to the app that shared. */
        void onExit();

        /** Stay: open this app's main screen. */
        void onGoHome();
    }

    private TextView stateView;
    private TextView backView;
    private String backText;
    private BackAppCallback callback;

    public BackAppDialog(Context context) {
        super(context, R.style.TranslucentDialog);
    }

    /**
     * @param backText the text of the button back to the sharing app ("返回…")
     */
    public void setup(String backText, BackAppCallback callback) {
        this.backText = backText;
        this.callback = callback;
        if (backView != null) {
            backView.setText(backText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_back_app);
        setCancelable(false);
        stateView = (TextView) findViewById(R.id.tv_state);
        backView = (TextView) findViewById(R.id.btn_back_app);
        backView.setText(backText);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onExit();
                }
            }
        });
        findViewById(R.id.btn_stay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onGoHome();
                }
            }
        });
    }

    /** The message reached the server. */
    public void onSendSuccess() {
        if (stateView != null) {
            stateView.setText(R.string.share_sent);
        }
    }
}
