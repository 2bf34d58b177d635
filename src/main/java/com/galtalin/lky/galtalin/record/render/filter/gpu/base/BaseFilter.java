package com.galtalin.lky.galtalin.record.render.filter.gpu.base;

import android.graphics.Bitmap;

import java.util.LinkedList;

/**
 * The base of the GPU filters that draw a bitmap texture: the bitmap, the id of its texture once
 * uploaded, and the GL work queued from other threads to run at the next draw, on the GL thread.
 */
public class BaseFilter {

    /** The bitmap the filter draws; null when none. */
    protected Bitmap textureBitmap;
    /** The GL texture of textureBitmap; -1 until one is uploaded. */
    protected int textureId = -1;

    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();

    public BaseFilter() {
    }

    public void setBitmap(Bitmap bitmap) {
        textureBitmap = bitmap;
    }

    /**
     * Queues GL work (such as a texture upload) for the next draw.
     */
    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    /**
     * Runs the queued work; the drawing code calls this on the GL thread before it draws.
     */
    protected void runPendingOnDrawTasks() {
        while (true) {
            Runnable task;
            synchronized (runOnDraw) {
                if (runOnDraw.isEmpty()) {
                    return;
                }
                task = runOnDraw.removeFirst();
            }
            task.run();
        }
    }

    /**
     * Drops the bitmap and the queued work.
     */
    public void release() {
        synchronized (runOnDraw) {
            runOnDraw.clear();
        }
        textureBitmap = null;
    }
}
