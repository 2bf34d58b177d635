/*
 * Draws a square with corners at plus or minus 1 in x and y as a four-vertex triangle strip with
 * GL10 client arrays, textured either with the launcher background drawable uploaded by
 * loadTexture or with any texture id passed in. The coordinates are copied once into direct
 * buffers in the constructor. loadTexture must run on the GL thread with a current context before
 * draw(gl), or textureIds[0] is still 0.
 */
package com.galtalin.lky.galtalin.record.render.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.galtalin.lky.galtalin.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

// 绘制纹理的渲染类
public class TextureQuad {
    private FloatBuffer vertexBuffer, texCoordBuffer;
    /**
     * Each (s,t) pair goes with the vertex in the same position: (-1,-1) gets (0,1) and (-1,1)
     * gets (0,0). Since a bitmap's top row is uploaded at t=0, the image's top lands at y=1.
     */
    private float[] texCoords = { 0, 1, 0, 0, 1, 1, 1, 0 };
    private float[] vertices = {
            -1, -1, 0,
            -1, 1, 0,
            1, -1, 0,
            1, 1, 0
    };
    private int[] textureIds = new int[1];

    public TextureQuad(){
        // Four bytes per float; GL pointer calls read these buffers outside the Java heap, so they
        // must be direct and in native byte order.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(vertices);
        // put leaves the position at the end, so it is reset to 0 for GL to read from the first
        // value.
        vertexBuffer.position(0);

        ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
        tbb.order(ByteOrder.nativeOrder());
        texCoordBuffer = tbb.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
    }

    public void loadTexture(GL10 gl, Context context){
        // 从R中获取Bitmap
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_background);

        gl.glGenTextures(1, textureIds, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
        // Nearest sampling when the texture is shrunk, linear blending when it is enlarged.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
        // texImage2D has copied the pixels into the GL texture, so the bitmap can be recycled
        // right away.
        bmp.recycle();
    }

    // 绑定已加载的纹理，指定顶点和纹理坐标数组，并调用OpenGL ES方法进行绘制
    public void draw(GL10 gl){
        draw(gl, textureIds[0]);
    }

    /**
     * Draws the quad with the given texture, such as a filter's, instead of the loaded one.
     */
    public void draw(GL10 gl, int textureId){
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); // 启用了顶点数组
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY); // 启用了纹理坐标数组
        gl.glFrontFace(GL10.GL_CW);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer); // 指定了顶点坐标数组
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer); // 指定了纹理坐标数组
        // Twelve floats at three per vertex give 4 vertices, which the strip turns into two
        // triangles.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);  // 绘制顶点数组
        // Disabling both arrays afterwards leaves the client states as they were before this draw
        // for whatever is drawn next.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }
}
