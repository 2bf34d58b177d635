/*
 * Shows a set of drawable resources as the filter's texture, decoding them all up front and, when
 * the helper's interval is non-zero, cycling through them on a background thread until release.
 * Each frame change goes through setBitmap, which stores the bitmap at once and queues the GL
 * upload with runOnDraw so the texture is rebuilt on the render thread. applyPoints swaps in a
 * point mask bitmap built from the given points; a running cycle thread replaces it again on its
 * next tick.
 */
package com.galtalin.lky.galtalin.record.render.filter.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.galtalin.lky.galtalin.record.camera.filter.helper.FilterHelper;
import com.galtalin.lky.galtalin.record.camera.utils.PointMaskUtils;
import com.galtalin.lky.galtalin.record.camera.utils.TextureUtils;
import com.galtalin.lky.galtalin.record.render.filter.gpu.base.BaseFilter;
import com.galtalin.lky.galtalin.utils.AppContextHolder;

import java.util.ArrayList;

/**
 * 图片滤镜，按固定间隔循环切换多张图片
 */
public class AnimatedBitmapFilter extends BaseFilter {

    private ArrayList<Bitmap> frames = new ArrayList<>();

    // 提供帧间隔，点效中也会用到
    private FilterHelper filterHelper;

    // 播放每一帧通过循环来实现
    private volatile boolean released;
    private int frameIndex;

    /**
     * resIds must hold at least one id, since frames.get(0) below throws on an empty list.
     */
    public AnimatedBitmapFilter(Context context, int[] resIds, final FilterHelper filterHelper) {
        for (int i = 0; i < resIds.length; i++) {
            frames.add(BitmapFactory.decodeResource(AppContextHolder.getContext().getResources(), resIds[i]));
        }

        textureBitmap = frames.get(0);

        this.filterHelper = filterHelper;

        // An interval of 0 leaves the first frame showing for good and starts no thread.
        if (filterHelper.getInterval() == 0) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop stops either when released is set or when release has nulled or emptied
                // the list; the check inside the lock catches a release that lands between the
                // sleep and the frame lookup.
                while (!released) {
                    SystemClock.sleep(filterHelper.getInterval());
                    // The first frame is already showing, so the first tick moves to index 1; with
                    // three frames the order is 1, 2, 0, 1 and so on.
                    frameIndex++;

                    Bitmap frame;
                    synchronized (AnimatedBitmapFilter.this) {
                        if (frames == null || frames.size() <= 0) break;

                        if (frameIndex >= frames.size()) {
                            frameIndex = 0;
                        }
                        frame = frames.get(frameIndex);
                    }
                    // Called outside the lock, so queuing the upload does not hold this object's
                    // monitor.
                    setBitmap(frame);
                }
            }
        }).start();
    }

    @Override
    public void release() {
        super.release();

        // Clearing under the same lock the cycle thread uses makes that thread see null and break;
        // released is volatile, so the thread sees the flag without locking.
        synchronized (this) {
            if (frames != null) {
                frames.clear();
                frames = null;
            }
        }

        released = true;
    }

    @Override
    public void setBitmap(final Bitmap bitmap) {
        // A recycled bitmap is ignored and the current texture stays; null clears textureBitmap
        // but queues no upload.
        if (bitmap != null && bitmap.isRecycled()) return;

        textureBitmap = bitmap;

        if (textureBitmap == null) return;

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null && !bitmap.isRecycled()) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    // The previous texture is deleted before the new one is loaded, so each frame
                    // change keeps one texture alive; -1 means none has been loaded yet.
                    if (textureId != -1) GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                    textureId = TextureUtils.loadTexture(bitmap, -1, false);
                }
            }
        });
    }

    /**
     * 更新点效数据
     */
    public void applyPoints(int width, int height, PointF[] points) {
        Bitmap bitmap = PointMaskUtils.createPointBitmap(width, height, points, filterHelper);
        setBitmap(bitmap);
    }
}
