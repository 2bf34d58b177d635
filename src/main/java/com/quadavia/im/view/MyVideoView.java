package com.quadavia.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView whose size can be fixed from outside (for example from the poster's aspect ratio)
 * instead of following the video as it loads. Until setFixSize is called it measures like a plain
 * VideoView.
 */
public class MyVideoView extends VideoView {

    private int fixWidth;
    private int fixHeight;

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the size in pixels used from the next layout on; call requestLayout() to apply it.
     */
    public void setFixSize(int width, int height) {
        this.fixWidth = width;
        this.fixHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixWidth > 0 && fixHeight > 0) {
            setMeasuredDimension(fixWidth, fixHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
