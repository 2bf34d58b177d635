/*
 * Fills a downward triangle whose base spans the full top edge and whose tip sits at the bottom
 * centre, rebuilding the path from the current size on each draw.
 */
package com.quadavia.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small arrow under a popup card (ArrowPopupHelper): a triangle pointing down, filled with
 * the card's colour (white unless setColor says otherwise). Left to wrap_content it is 16 x 8 dp.
 */
public class SanJiaoView extends View {

    /**
     * The defaults apply only where the spec allows: resolveSize keeps an EXACTLY size and caps
     * the default at an AT_MOST limit.
     */
    private static final int DEFAULT_WIDTH_DP = 16;
    private static final int DEFAULT_HEIGHT_DP = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public SanJiaoView(Context context) {
        this(context, null);
    }

    public SanJiaoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SanJiaoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds dp to pixels: at density 1.5, 16 dp gives (int)(24 + 0.5) = 24 px and 8 dp gives
        // 12 px.
        int width = resolveSize((int) (DEFAULT_WIDTH_DP * density + 0.5f), widthMeasureSpec);
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density + 0.5f), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The one Path is reused, so it is reset first; without this each draw would append
        // another triangle.
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width / 2f, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
