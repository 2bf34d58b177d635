/*
 * Sets up dialog_common as a message dialog with two buttons. Each constructor only chooses which
 * texts, listeners and cancel rule go to initViews, which does all the work. btn_cancel is the
 * left button and btn_confirm the right; subclasses such as ConfirmDialog look up these ids after
 * construction to hide or restyle them.
 */
package com.quadavia.im.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavia.im.R;

/**
 * 两个按钮的确认对话框：左边的按钮默认是「取消」，右边的按钮默认是「确定」。
 * Every button closes the dialog first, then calls its listener when one is given.
 */
public class SimpleConfirmDialog extends Dialog {

    /**
     * The one listener goes to the right button; the left button only closes.
     */
    public SimpleConfirmDialog(Activity activity, String title, String message, View.OnClickListener listener) {
        this(activity, title, message, true, listener);
    }

    /**
     * isCancelable 为 false 时只能通过按钮关闭
     */
    public SimpleConfirmDialog(Activity activity, String title, String message, boolean isCancelable,
                               View.OnClickListener listener) {
        super(activity, R.style.TranslucentDialog);
        // Null texts keep the layout's labels, and the null left listener makes the left button
        // only close.
        initViews(title, message, null, null, null, listener, isCancelable);
    }

    /**
     * confirmText 替换右边按钮的文字，例如「去认证」
     */
    public SimpleConfirmDialog(Activity activity, String title, String message, String confirmText,
                               View.OnClickListener listener) {
        super(activity, R.style.TranslucentDialog);
        // Always cancelable; only the right button's text and listener are set.
        initViews(title, message, null, confirmText, null, listener, true);
    }

    /**
     * 两个按钮都有自己的文字和回调。The button texts come before the message:
     * leftText runs leftListener and rightText runs rightListener.
     */
    public SimpleConfirmDialog(Activity activity, String title, String leftText, String rightText,
                               String message, View.OnClickListener leftListener,
                               View.OnClickListener rightListener) {
        super(activity, R.style.TranslucentDialog);
        // A null or empty leftText or rightText keeps that button's default label.
        initViews(title, message, leftText, rightText, leftListener, rightListener, true);
    }

    private void initViews(String title, String message, String leftText, String rightText,
                           final View.OnClickListener leftListener, final View.OnClickListener rightListener,
                           boolean isCancelable) {
        // The content view must be set before any findViewById below, since all these ids belong
        // to this layout.
        setContentView(R.layout.dialog_common);
        // One flag drives both the back key and an outside touch, so they are always enabled or
        // disabled together.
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

        TextView leftButton = (TextView) findViewById(R.id.btn_cancel);
        TextView rightButton = (TextView) findViewById(R.id.btn_confirm);
        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
        }
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, and the listener receives the
                // button itself as v.
                dismiss();
                if (leftListener != null) {
                    leftListener.onClick(v);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order on the right: close first, then call the listener with the button.
                dismiss();
                if (rightListener != null) {
                    rightListener.onClick(v);
                }
            }
        });

        // Four fifths of the screen width with integer division, e.g. 1080px gives 864px; the
        // height wraps the content.
        getWindow().setLayout(getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
