package com.quadavia.im.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadavia.im.R;

/**
 * A tip under the share button of an activity's details: sharing the activity earns the given
 * percent of each ticket bought through the shared link. The tip is 200dp wide; a touch outside
 * dismisses it.
 */
public class CommissionPopup extends PopupWindow {

    /**
     * @param commission the commission, a whole percent of the ticket price
     */
    public CommissionPopup(Activity activity, int commission) {
        super(LayoutInflater.from(activity).inflate(R.layout.popu_commission, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView tipsText = getContentView().findViewById(R.id.tv_commission);
        tipsText.setText(activity.getString(R.string.activities_commission_tips, commission));

        // A background is what lets an outside touch dismiss the popup on older platforms.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
