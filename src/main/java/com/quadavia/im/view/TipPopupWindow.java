package com.quadavia.im.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadavia.im.R;

/**
 * A small bubble with a hint (e.g. "点击上传照片") shown next to an action button. A tap on the
 * bubble goes to the listener set with setOnActionClickListener; a touch outside dismisses it.
 */
public class TipPopupWindow extends PopupWindow {

    private View.OnClickListener actionClickListener;

    public TipPopupWindow(Activity context, String tip) {
        super(LayoutInflater.from(context).inflate(R.layout.popu_tip, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        View contentView = getContentView();
        ((TextView) contentView.findViewById(R.id.tv_tip)).setText(tip);
        contentView.setOnClickListener(v -> {
            if (actionClickListener != null) {
                actionClickListener.onClick(v);
            } else {
                dismiss();
            }
        });

        // A background is what lets an outside touch dismiss the popup on older platforms.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void setOnActionClickListener(View.OnClickListener listener) {
        this.actionClickListener = listener;
    }
}
