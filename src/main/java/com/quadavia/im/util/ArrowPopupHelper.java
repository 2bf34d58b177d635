/*
 * Shows a content view as a popup just above an anchor view, centred horizontally on it, and
 * attaches one click listener to whichever groups of known child views the layout contains.
 * showPopup keeps the new PopupWindow and its Context in static fields. setWindowAlpha reads that
 * Context to change the host window's transparency. The dismiss listener resets the alpha to
 * opaque and clears both fields, so only one popup is tracked at a time and a later showPopup call
 * replaces the earlier references.
 */
package com.quadavia.im.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.view.SanJiaoView;

public class ArrowPopupHelper {

    /**
     * Holds the popup last created by showPopup; it is set back to null when that popup is
     * dismissed.
     */
    public static PopupWindow popupWindow;
    /**
     * Must be an Activity, because setWindowAlpha casts it. It is non-null only between showPopup
     * and dismissal, so setWindowAlpha works only in that span.
     */
    private static Context context;

    /*显示popu*/
    public static PopupWindow showPopup(Context mContext, View contentView, View v, int yOff, final View.OnClickListener onClick) {
        context = mContext;
        // The popup is created focusable (last argument true) and sized to wrap its content.
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // 设置点击弹窗外隐藏自身
        popupWindow.setOutsideTouchable(true);

        SanJiaoView sanjiaoView = contentView.findViewById(R.id.sanjiaoView);
        LinearLayout ll_item = contentView.findViewById(R.id.sanJiao_card);


        //设置是否可以接触  默认true
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        int[] location_share = new int[2];
        ll_item.getLocationOnScreen(location_share);
        v.getLocationOnScreen(location);

        // Unspecified measure specs let the views report their natural size before anything is
        // shown, which the position maths below depends on.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(width, height);
        int shareWidth = contentView.getMeasuredWidth();
        int shareHeight = contentView.getMeasuredHeight();

        v.measure(width, height);
        int locationWidth = v.getMeasuredWidth();

//        三角形自定义view测量
        sanjiaoView.measure(width, height);
        int sanjiaoHeight = sanjiaoView.getMeasuredHeight();

        TextView pop_b = contentView.findViewById(R.id.pop_b);
        ImageView pop_t = contentView.findViewById(R.id.pop_t);
        ImageView pop_u = contentView.findViewById(R.id.pop_u);
        LinearLayout pop_point = contentView.findViewById(R.id.pop_point);
        TextView pop_line = contentView.findViewById(R.id.pop_line);
        ImageView pop_h1 = contentView.findViewById(R.id.pop_h1);
        ImageView pop_h2 = contentView.findViewById(R.id.pop_h2);
        ImageView pop_h3 = contentView.findViewById(R.id.pop_h3);
        ImageView pop_zw = contentView.findViewById(R.id.pop_zw);

        LinearLayout pop_red = contentView.findViewById(R.id.pop_red);
        LinearLayout pop_orange = contentView.findViewById(R.id.pop_orange);
        LinearLayout pop_yellow = contentView.findViewById(R.id.pop_yellow);
        LinearLayout pop_violet = contentView.findViewById(R.id.pop_violet);
        LinearLayout pop_blue = contentView.findViewById(R.id.pop_blue);
        LinearLayout pop_black = contentView.findViewById(R.id.pop_black);

        // 布局中可能只包含其中一组按钮，按组判断是否存在
        if (pop_b != null) {
            pop_b.setOnClickListener(onClick);
            pop_t.setOnClickListener(onClick);
            pop_u.setOnClickListener(onClick);
            pop_point.setOnClickListener(onClick);
            pop_line.setOnClickListener(onClick);
        }
        if (pop_h1 != null) {
            pop_h1.setOnClickListener(onClick);
            pop_h2.setOnClickListener(onClick);
            pop_h3.setOnClickListener(onClick);
            pop_zw.setOnClickListener(onClick);
        }
        if (pop_red != null) {
            pop_red.setOnClickListener(onClick);
            pop_orange.setOnClickListener(onClick);
            pop_yellow.setOnClickListener(onClick);
            pop_violet.setOnClickListener(onClick);
            pop_blue.setOnClickListener(onClick);
            pop_black.setOnClickListener(onClick);
        }

        //设置窗体显示位置：锚点View上方居中
        int x = location[0] + locationWidth / 2 - shareWidth / 2;
        int y = location[1] - shareHeight - sanjiaoHeight;
        Log.e(x + " ", y + "");
        popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, x, y);

        //添加弹窗消失监听事件
        popupWindow.setOnDismissListener(new PopupDismissListener());

        return popupWindow;
    }

    public static void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(params);
    }

    /*弹窗消失时恢复窗口透明度*/
    static class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Full opacity is restored before the context is cleared, because setWindowAlpha needs
            // that context.
            setWindowAlpha(1.0f);
            // Clearing the static fields lets the Activity be released once the popup is gone.
            popupWindow = null;
            context = null;
        }
    }
}
