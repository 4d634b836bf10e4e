/*
 * Draws one flat rectangle in OpenGL ES 1.x with a separate texture on each side. setBounds writes
 * the corners twice into the vertex buffer. setBitmaps stores the two bitmap sources and uploads
 * them into two GL texture names. draw renders the first copy with back faces culled and the
 * second with front faces culled, so only the side facing the viewer shows. reset discards the
 * texture names and uploads the stored sources again. The methods that take a GL10 must run where
 * that GL context is current.
 */
package com.quavadex.hardcover;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class FlatMesh {

    private final FloatBuffer mTextureBuffer,mTextureBufferBack;
    /**
     * Four corners for the front face plus the same four for the back face.
     */
    private final int mVerticesCount = 8;
    private FloatBuffer mVerticesBuffer;
    /**
     * Twelve floats are four vertices of x, y and z; the back copy must start where glDrawArrays
     * with first index 4 reads, so this holds only when COORDS_PER_VERTEX is 3.
     */
    private final int mVerticesOffset = 12;
    private int[] mTextures;
    private final Utils.Vertex[] mFrontVertices = new Utils.Vertex[4];
    private final RectF mBoundsRect = new RectF();
    private final float[] mRGBA = new float[4];
    private boolean mDrawColor = false;
    private DeferredBitmap[] mDeferred = new DeferredBitmap[2];
    private boolean mShouldWrapTexture = false;

    // The texture coordinates
    private final float[] texCoords = {

            0.0f, 1.0f, //
            1.0f, 1.0f, //
            0.0f, 0.0f, //
            1.0f, 0.0f, //

            1.0f, 1.0f, //
            0.0f, 1.0f, //
            1.0f, 0.0f, //
            0.0f, 0.0f, //


    };
    /**
     * The front face reads entries 0 to 7 of texCoords and the back face reads entries 8 to 15 of
     * this array, because glDrawArrays' first index applies to every enabled array; those back
     * entries swap u, so the image is not mirrored when the quad is seen from behind.
     */
    private final float[] texCoordsBack = {

            0.0f, 1.0f, //
            1.0f, 1.0f, //
            0.0f, 0.0f, //
            1.0f, 0.0f, //

            1.0f, 1.0f, //
            0.0f, 1.0f, //
            1.0f, 0.0f, //
            0.0f, 0.0f, //


    };

    public FlatMesh() {

        for (int i = 0; i < 4; i++) {
            mFrontVertices[i] = new Utils.Vertex();
        }
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(texCoords.length * Utils.BYTES_PER_FLOAT);
        byteBuf.order(ByteOrder.nativeOrder());
        mTextureBuffer = byteBuf.asFloatBuffer();
        mTextureBuffer.put(texCoords);
        mTextureBuffer.position(0);

        byteBuf = ByteBuffer.allocateDirect(texCoordsBack.length * Utils.BYTES_PER_FLOAT);
        byteBuf.order(ByteOrder.nativeOrder());
        mTextureBufferBack = byteBuf.asFloatBuffer();
        mTextureBufferBack.put(texCoordsBack);
        mTextureBufferBack.position(0);

        byteBuf = ByteBuffer.allocateDirect(mVerticesCount * Utils.COORDS_PER_VERTEX * Utils.BYTES_PER_FLOAT);
        byteBuf.order(ByteOrder.nativeOrder());
        mVerticesBuffer = byteBuf.asFloatBuffer();
        mVerticesBuffer.position(0);

    }

    public void draw(GL10 gl) {

        // Blending is enabled here but the blend function is left to the caller.
        gl.glEnable(GL10.GL_BLEND);

        gl.glFrontFace(GL10.GL_CCW);
        // Enable vertex buffer
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Enable texture coordinates buffer
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(Utils.COORDS_PER_VERTEX, GL10.GL_FLOAT, 0, mVerticesBuffer);

        // Once setColor has been called, every draw tints with that color and then restores white,
        // so later drawing is not tinted.
        if (mDrawColor) {
            gl.glColor4f(mRGBA[0], mRGBA[1], mRGBA[2], mRGBA[3]);
        }

        // Without uploaded textures, texturing stays off and the faces are drawn untextured.
        if (mTextures != null) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
        }


        // draw front textured side
        gl.glEnable(GL10.GL_CULL_FACE);
        // With counter-clockwise front faces, the strip left-bottom, right-bottom, left-top,
        // right-top faces the viewer until the mesh is rotated past 90 degrees; culling back faces
        // hides the front texture from then on.
        gl.glCullFace(GL10.GL_BACK);
        drawFrontFace(gl);
        // draw back textured side
        gl.glCullFace(GL10.GL_FRONT);
        // The same corners drawn with front faces culled appear only when the mesh faces away.
        drawBackFace(gl);
        gl.glDisable(GL10.GL_CULL_FACE);


        if (mTextures != null) {
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }


        if (mDrawColor) {
            gl.glColor4f(1, 1, 1, 1);
        }

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_BLEND);

    }

    private void drawBackFace(GL10 gl) {

        if (mTextures != null) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[1]);
        }
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBufferBack);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
    }

    private void drawFrontFace(GL10 gl) {
        if (mTextures != null) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
        }
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    public RectF getBoundsRect() {
        // Returns the mesh's own rectangle; changing it does not move the vertices, only setBounds
        // does.
        return mBoundsRect;
    }

    public void reset(GL10 gl) {
        // Nulling the names makes loadGLTexture generate fresh ones and upload both stored sources
        // again.
        mTextures = null;
        setBitmaps(gl, mDeferred[0], mDeferred[1]);
    }

    private void loadGLTexture(GL10 gl) {
        // Generate texture.
        if (mTextures == null) {
            mTextures = new int[2];
            // Names are created once and reused on later setBitmaps calls until reset.
            gl.glGenTextures(2, mTextures, 0);
        }

        for (int i = 0; i < mTextures.length; i++) {

            // A null source or a null bitmap leaves that side's texture unchanged; no image is
            // uploaded for it.
            if (mDeferred[i] == null) {
                continue;
            }
            Bitmap texture = mDeferred[i].get();
            if (texture == null) {
                continue;
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[i]);

            // The wrap mode is read only here, so setUVS must come before setBitmaps or reset for
            // repeat to take effect.
            if (mShouldWrapTexture) {
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
            } else {
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            }
            // Linear filtering
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

            // Uploads level 0 only, with no mipmaps, which matches the linear minification filter.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);

        }

    }

    public void setBitmaps(GL10 gl, DeferredBitmap front, DeferredBitmap back) {
        mDeferred[0] = front;
        mDeferred[1] = back;
        loadGLTexture(gl);
    }

    public void setBounds(RectF r) {
        // The order left-bottom, right-bottom, left-top, right-top lets a four-vertex triangle
        // strip cover the rectangle; it also matches the order of the texture coordinates.
        mFrontVertices[0].x = r.left;
        mFrontVertices[0].y = r.bottom;

        mFrontVertices[1].x = r.right;
        mFrontVertices[1].y = r.bottom;

        mFrontVertices[2].x = r.left;
        mFrontVertices[2].y = r.top;

        mFrontVertices[3].x = r.right;
        mFrontVertices[3].y = r.top;

        mBoundsRect.set(r);

        for (int i = 0; i < mFrontVertices.length; i++) {
            addVertexToBuffer(mFrontVertices[i], i * Utils.COORDS_PER_VERTEX);
        }
        // Rewinds the buffer so glVertexPointer reads from the first vertex.
        mVerticesBuffer.position(0);


    }

    protected void setColor(float r, float g, float b, float a) {
        mRGBA[0] = r;
        mRGBA[1] = g;
        mRGBA[2] = b;
        mRGBA[3] = a;

        mDrawColor = true;
    }

    public void setUVS(float[] new_uv) {
        // Switches to repeat wrapping; each array passed in must hold at least 16 values, eight
        // per face.
        mShouldWrapTexture = true;
        for (int i = 0; i < 16; i++) {
            texCoords[i] = new_uv[i];
            mTextureBuffer.put(i, new_uv[i]);
            texCoordsBack[i] = new_uv[i];
            mTextureBufferBack.put(i, new_uv[i]);
        }
    }

    public void setUVS(float[] new_front_uv, float[] new_back_uv) {
        mShouldWrapTexture = true;
        for (int i = 0; i < 16; i++) {
            texCoords[i] = new_front_uv[i];
            mTextureBuffer.put(i, new_front_uv[i]);
            texCoordsBack[i] = new_back_uv[i];
            mTextureBufferBack.put(i, new_back_uv[i]);
        }
    }

    /**
     * Writes the vertex into slot i for the front face and into slot i plus twelve for the back
     * face.
     */
    private void addVertexToBuffer(Utils.Vertex vertex, int i) {
        mVerticesBuffer.put(i, (float) vertex.x);
        mVerticesBuffer.put(i + 1, (float) vertex.y);
        mVerticesBuffer.put(i + 2, (float) vertex.z);

        mVerticesBuffer.put(i + mVerticesOffset, (float) vertex.x);
        mVerticesBuffer.put(i + mVerticesOffset + 1, (float) vertex.y);
        mVerticesBuffer.put(i + mVerticesOffset + 2, (float) vertex.z);
    }
}
