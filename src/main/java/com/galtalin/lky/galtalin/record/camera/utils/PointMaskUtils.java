package com.galtalin.lky.galtalin.record.camera.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.galtalin.lky.galtalin.record.camera.filter.helper.FilterHelper;

/**
 * Masks for point effects.
 */
public class PointMaskUtils {

    /**
     * A transparent width x height bitmap with a white dot at each point (points in pixels;
     * points outside are clipped). The dots' radius is a twentieth of the shorter side.
     */
    public static Bitmap createPointBitmap(int width, int height, PointF[] points, FilterHelper filterHelper) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        if (points == null || points.length == 0) {
            return bitmap;
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        float radius = Math.max(1f, Math.min(width, height) / 20f);
        for (PointF point : points) {
            if (point != null) {
                canvas.drawCircle(point.x, point.y, radius, paint);
            }
        }
        return bitmap;
    }
}
