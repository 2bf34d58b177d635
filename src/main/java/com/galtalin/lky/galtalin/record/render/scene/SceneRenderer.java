/*
 * GLSurfaceView renderer for the fixed-function GL10 pipeline. Surface creation loads the quad's
 * texture and sets depth, shading and clear state; a resize records the size and sets a 45-degree
 * perspective projection. Each frame clears, moves the scene 5 units back, draws the textured
 * quad, lets the current filter draw over it, then moves the viewport, which therefore shapes the
 * next frame rather than the one just drawn. The filter field is volatile so another thread can
 * swap it while frames are being drawn.
 */
package com.galtalin.lky.galtalin.record.render.scene;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.galtalin.lky.galtalin.record.render.filter.gpu.base.BaseFilter;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SceneRenderer implements GLSurfaceView.Renderer {
    Context context;

    // 绘制纹理的四边形
    private TextureQuad quad;

    Random random = new Random();

    // 保存OpenGL视口宽度，凭此计算动画效果
    private int viewWidth = 0;
    private int viewHeight = 0;
    private long frameCount = 0;
    private int wobbleStep = 0;

    /**
     * Extra pixels added around each edge of the viewport at the start of each 100-frame cycle,
     * shrinking as wobbleStep grows.
     */
    private int wobbleBase = 400;

    // 画在场景上的滤镜，由界面线程选择；null 时不画
    private volatile BaseFilter filter;

    public SceneRenderer(Context context){
        this.context = context;
        quad = new TextureQuad();
    }

    /**
     * The filter drawn over the scene from the next frame on; may be called from any thread.
     */
    public void setFilter(BaseFilter filter) {
        this.filter = filter;
    }

    // 动态改变视口大小的动画
    private void animateViewport(GL10 gl){
        System.out.println("time" + "=" + System.currentTimeMillis());
        // 测试log ，查看方法动作
        frameCount++;

        wobbleStep++;
        // With a base of 400 and step s, the viewport starts at -400+4s and is 800-8s pixels
        // larger than the view: step 1 gives -396 and +792, step 99 gives -4 and +8. Frame 100 of
        // each cycle restores the exact view and resets the step, so steps run 1 to 99 and back.
        if(frameCount % 100 == 0){
            // 每100帧将视口恢复为全屏，并重置步数
            gl.glViewport(0, 0, viewWidth, viewHeight);
            wobbleStep = 0;
        } else {
            gl.glViewport(-wobbleBase + wobbleStep * 4, -wobbleBase + wobbleStep * 4, viewWidth - wobbleStep * 2 * 4 + wobbleBase * 2,
                    viewHeight - wobbleStep * 2 * 4 + wobbleBase * 2);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // 清屏
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glTranslatef(0, 0, -5);

        // 绘制纹理四边形
        quad.draw(gl);
        // Reading the volatile field once means a setFilter call between the null check and the
        // draw cannot hand draw a null filter.
        BaseFilter current = filter;
        if (current != null) {
            current.draw(gl, quad);
        }
        animateViewport(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // A zero height is raised to 1 so the aspect ratio below stays finite.
        if (height == 0){
            height = 1;
        }
        viewWidth = width;
        viewHeight = height;
        gl.glViewport(0, 0, width, height); // 设置OpenGL ES绘制视口的位置和尺寸
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, 45.0f, (float) width / height, 0.1f, 100f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        quad.loadTexture(gl, context); // 加载程序资源中的图片文件，然后将图片变成纹理

        // 初始化OpenGL ES环境
        gl.glEnable(GL10.GL_TEXTURE_2D); // 启用2D纹理映射
        gl.glShadeModel(GL10.GL_SMOOTH); // 启用阴影光滑模式
        gl.glClearColor(0, 0, 0, 0.5f); // 黑色背景
        gl.glClearDepthf(1.0f); // 设置深度缓存
        gl.glEnable(GL10.GL_DEPTH_TEST); // 启用深度测试，实现消隐
        gl.glDepthFunc(GL10.GL_LEQUAL);  // 深度比较函数
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST); // 透视修正使用最高质量
    }
}
