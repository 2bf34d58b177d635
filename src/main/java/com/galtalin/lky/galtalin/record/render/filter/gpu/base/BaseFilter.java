package com.galtalin.lky.galtalin.record.render.filter.gpu.base;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.galtalin.lky.galtalin.record.camera.utils.TextureUtils;
import com.galtalin.lky.galtalin.record.render.scene.TextureQuad;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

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
        deleteTextureOnDraw();
    }

    private void deleteTextureOnDraw() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (textureId != -1) {
                    GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                    textureId = -1;
                }
            }
        });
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
     * Runs the queued work, uploads the bitmap when it has no texture yet, and draws the texture
     * over what is drawn already, blended by its alpha, with the given quad. Call on the GL thread;
     * draws nothing while the filter has no bitmap.
     */
    public void draw(GL10 gl, TextureQuad quad) {
        runPendingOnDrawTasks();
        // a queued upload may have made another texture unit active
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        Bitmap bitmap = textureBitmap;
        if (textureId == -1 && bitmap != null) {
            textureId = TextureUtils.loadTexture(bitmap, -1, false);
        }
        if (textureId == -1) {
            return;
        }
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        quad.draw(gl, textureId);
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Drops the bitmap and the queued work, and deletes the texture at the next draw.
     */
    public void release() {
        synchronized (runOnDraw) {
            runOnDraw.clear();
        }
        textureBitmap = null;
        deleteTextureOnDraw();
    }
}
