package com.quavadex.hardcover;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One album page as triangles over its rect (y up, top > bottom). curl rolls the part of the page
 * past the curl line around a cylinder lying on the page; what is rolled past half a turn lies
 * flat on top, upside down. Faces turned to the viewer show the page's front texture, the others
 * its back one (the other way round for a flipped, left-hand page). setRect, reset, curl and
 * resetTexture run on the UI thread and onDrawFrame on the GL thread, so all of them lock the mesh.
 */
public class CurlMesh {

    /** True for a page lying on the left: it shows its back side, mirrored across the spine. */
    public boolean isMeshFlipped = false;

    private final int mCurlSplits;
    private final CurlPage mTexturePage = new CurlPage();
    private final RectF mRect = new RectF();
    private boolean mFlipped;

    /** Triangles: x, y, z and texture x, y (0..1 over the page) and r, g, b, a per vertex. */
    final FloatBuffer mVertices;
    final FloatBuffer mTexCoords;
    private final FloatBuffer mColors;
    int mVertexCount;

    /** Drop shadow of the cylinder on the page below, a strip of inner and outer vertices. */
    private final FloatBuffer mShadowVertices;
    private final FloatBuffer mShadowColors;
    private int mShadowCount;
    private final Utils.ShadowVertex[] mShadows = { new Utils.ShadowVertex(), new Utils.ShadowVertex() };

    private int[] mTextureIds;
    private final Bitmap[] mLoaded = new Bitmap[2];
    private final RectF[] mTexRects = { new RectF(), new RectF() };

    // The curl being built: line through (mPosX, mPosY), unit direction (mDirX, mDirY), radius.
    private double mPosX, mPosY, mDirX, mDirY, mRadius;
    private final double[][] mPolygon = new double[4][8];
    private final Utils.Vertex[] mMapped = new Utils.Vertex[8];

    /**
     * @param maxCurlSplits how many strips approximate the half turn around the cylinder
     */
    public CurlMesh(int maxCurlSplits) {
        mCurlSplits = Math.max(1, maxCurlSplits);
        for (int i = 0; i < mMapped.length; i++) {
            mMapped[i] = new Utils.Vertex();
        }
        // Every strip of the page is a polygon of up to 6 corners, so up to 4 triangles.
        int maxVertices = (mCurlSplits + 2) * 12;
        mVertices = floatBuffer(maxVertices * Utils.COORDS_PER_VERTEX);
        mTexCoords = floatBuffer(maxVertices * 2);
        mColors = floatBuffer(maxVertices * 4);
        mShadowVertices = floatBuffer(4 * Utils.COORDS_PER_VERTEX);
        mShadowColors = floatBuffer(4 * 4);
    }

    private static FloatBuffer floatBuffer(int floats) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(floats * Utils.BYTES_PER_FLOAT);
        buffer.order(ByteOrder.nativeOrder());
        return buffer.asFloatBuffer();
    }

    public CurlPage getTexturePage() {
        return mTexturePage;
    }

    public synchronized void setRect(RectF rect) {
        mRect.set(rect);
    }

    /** Lays the page flat over its rect. */
    public synchronized void reset() {
        build(Math.min(mRect.left, mRect.right), 0, 1, 0, 0);
    }

    /**
     * Rolls the page around a cylinder of the given radius whose axis lies over the line through
     * curlPos, across the unit direction curlDir. The part behind the line (against curlDir) is
     * rolled up toward the viewer and back over the part ahead of it, which stays flat.
     */
    public synchronized void curl(PointF curlPos, PointF curlDir, double radius) {
        build(curlPos.x, curlPos.y, curlDir.x, curlDir.y, radius);
    }

    /** The GL context is new: the texture names are gone, onDrawFrame makes and loads new ones. */
    public synchronized void resetTexture() {
        mTextureIds = null;
    }

    private void build(double posX, double posY, double dirX, double dirY, double radius) {
        mPosX = posX;
        mPosY = posY;
        mDirX = dirX;
        mDirY = dirY;
        mRadius = Math.max(radius, 0);
        mFlipped = isMeshFlipped;
        mVertexCount = 0;
        mShadowCount = 0;
        double curlLength = Math.PI * mRadius;
        addStrip(0, Double.POSITIVE_INFINITY);
        for (int i = 0; i < mCurlSplits; i++) {
            addStrip(-curlLength * (i + 1) / mCurlSplits, -curlLength * i / mCurlSplits);
        }
        addStrip(Double.NEGATIVE_INFINITY, -curlLength);
        addShadow();
    }

    /** Signed distance of a point of the flat page from the curl line, along the curl direction. */
    private double distance(double x, double y) {
        return (x - mPosX) * mDirX + (y - mPosY) * mDirY;
    }

    /** Adds the triangles of the part of the page whose distance lies between from and to. */
    private void addStrip(double from, double to) {
        if (from >= to) {
            return;
        }
        // Page corners counter-clockwise, so its flat front faces the viewer.
        double[] xs = mPolygon[0], ys = mPolygon[1];
        xs[0] = mRect.left;  ys[0] = mRect.bottom;
        xs[1] = mRect.right; ys[1] = mRect.bottom;
        xs[2] = mRect.right; ys[2] = mRect.top;
        xs[3] = mRect.left;  ys[3] = mRect.top;
        int count = 4;
        if (from != Double.NEGATIVE_INFINITY) {
            count = clip(mPolygon[0], mPolygon[1], count, from, 1, mPolygon[2], mPolygon[3]);
            xs = mPolygon[2];
            ys = mPolygon[3];
        }
        if (to != Double.POSITIVE_INFINITY) {
            double[] outX = xs == mPolygon[0] ? mPolygon[2] : mPolygon[0];
            double[] outY = ys == mPolygon[1] ? mPolygon[3] : mPolygon[1];
            count = clip(xs, ys, count, to, -1, outX, outY);
            xs = outX;
            ys = outY;
        }
        for (int i = 0; i < count; i++) {
            map(xs[i], ys[i], mMapped[i]);
        }
        for (int i = 1; i + 1 < count; i++) {
            addVertex(mMapped[0]);
            addVertex(mMapped[i]);
            addVertex(mMapped[i + 1]);
        }
    }

    /** Keeps the part of a convex polygon where side * (distance - bound) >= 0. */
    private int clip(double[] xs, double[] ys, int count, double bound, int side, double[] outX, double[] outY) {
        int out = 0;
        for (int i = 0; i < count; i++) {
            int j = (i + 1) % count;
            double di = side * (distance(xs[i], ys[i]) - bound);
            double dj = side * (distance(xs[j], ys[j]) - bound);
            if (di >= 0) {
                outX[out] = xs[i];
                outY[out++] = ys[i];
            }
            if ((di < 0 && dj > 0) || (di > 0 && dj < 0)) {
                double f = di / (di - dj);
                outX[out] = xs[i] + (xs[j] - xs[i]) * f;
                outY[out++] = ys[i] + (ys[j] - ys[i]) * f;
            }
        }
        return out;
    }

    /** Places the point (x, y) of the flat page where the curl takes it. */
    private void map(double x, double y, Utils.Vertex v) {
        v.x = x;
        v.y = y;
        v.z = 0;
        v.colorFactor = 1f;
        double width = mRect.right - mRect.left;
        double height = mRect.top - mRect.bottom;
        v.texX = width == 0 ? 0 : (x - mRect.left) / width;
        if (mFlipped) {
            v.texX = 1 - v.texX;
        }
        // Bitmap rows run top down.
        v.texY = height == 0 ? 0 : (mRect.top - y) / height;

        double distance = distance(x, y);
        if (distance >= 0) {
            return;
        }
        double rolled = -distance;
        double curlLength = Math.PI * mRadius;
        double along;
        if (rolled >= curlLength) {
            // Past half a turn: flat on top of the cylinder, running back over the page.
            along = rolled - curlLength;
            v.z = 2 * mRadius;
        }
        else {
            double angle = rolled / mRadius;
            along = -mRadius * Math.sin(angle);
            v.z = mRadius * (1 - Math.cos(angle));
            // Darker where the page stands up, away from the light facing it.
            v.colorFactor = (float) (0.6 + 0.4 * Math.abs(Math.cos(angle)));
        }
        v.translate(mDirX * (along - distance), mDirY * (along - distance));
    }

    private void addVertex(Utils.Vertex v) {
        int i = mVertexCount++;
        mVertices.put(i * Utils.COORDS_PER_VERTEX, (float) v.x);
        mVertices.put(i * Utils.COORDS_PER_VERTEX + 1, (float) v.y);
        mVertices.put(i * Utils.COORDS_PER_VERTEX + 2, (float) v.z);
        mTexCoords.put(i * 2, (float) v.texX);
        mTexCoords.put(i * 2 + 1, (float) v.texY);
        for (int c = 0; c < 3; c++) {
            mColors.put(i * 4 + c, v.colorFactor);
        }
        mColors.put(i * 4 + 3, 1f);
    }

    /**
     * The rolled page stands farthest out a quarter turn around the cylinder (or where its edge
     * is, if it is rolled less). There it shades the page below, the more widely the higher it is.
     */
    private void addShadow() {
        double rolled = 0;
        double[] xs = { mRect.left, mRect.right, mRect.right, mRect.left };
        double[] ys = { mRect.bottom, mRect.bottom, mRect.top, mRect.top };
        for (int i = 0; i < 4; i++) {
            rolled = Math.max(rolled, -distance(xs[i], ys[i]));
        }
        rolled = Math.min(rolled, Math.PI * mRadius / 2);
        if (rolled <= 0 || mRadius <= 0) {
            return;
        }
        // Where the line at that rolled length crosses the page's edges.
        int found = 0;
        for (int i = 0; i < 4 && found < 2; i++) {
            int j = (i + 1) % 4;
            double di = distance(xs[i], ys[i]) + rolled;
            double dj = distance(xs[j], ys[j]) + rolled;
            if ((di <= 0) != (dj <= 0)) {
                double f = di / (di - dj);
                Utils.Vertex v = mMapped[found];
                map(xs[i] + (xs[j] - xs[i]) * f, ys[i] + (ys[j] - ys[i]) * f, v);
                Utils.ShadowVertex sv = mShadows[found++];
                sv.mPosX = v.x;
                sv.mPosY = v.y;
                sv.mPosZ = 0;
                sv.mPenumbraX = -mDirX * v.z;
                sv.mPenumbraY = -mDirY * v.z;
                sv.mPenumbraColor = 0.4;
            }
        }
        if (found < 2) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            Utils.ShadowVertex sv = mShadows[i];
            addShadowVertex(sv.mPosX, sv.mPosY, sv.mPosZ, sv.mPenumbraColor);
            addShadowVertex(sv.mPosX + sv.mPenumbraX, sv.mPosY + sv.mPenumbraY, sv.mPosZ, 0);
        }
    }

    private void addShadowVertex(double x, double y, double z, double alpha) {
        int i = mShadowCount++;
        mShadowVertices.put(i * Utils.COORDS_PER_VERTEX, (float) x);
        mShadowVertices.put(i * Utils.COORDS_PER_VERTEX + 1, (float) y);
        mShadowVertices.put(i * Utils.COORDS_PER_VERTEX + 2, (float) z);
        mShadowColors.put(i * 4, 0f);
        mShadowColors.put(i * 4 + 1, 0f);
        mShadowColors.put(i * 4 + 2, 0f);
        mShadowColors.put(i * 4 + 3, (float) alpha);
    }

    public synchronized void onDrawFrame(GL10 gl) {
        loadTextures(gl);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        if (mShadowCount > 0) {
            // The shadow darkens the colour only; the surface keeps its alpha.
            gl.glColorMask(true, true, true, false);
            gl.glVertexPointer(Utils.COORDS_PER_VERTEX, GL10.GL_FLOAT, 0, mShadowVertices);
            gl.glColorPointer(4, GL10.GL_FLOAT, 0, mShadowColors);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, mShadowCount);
            gl.glColorMask(true, true, true, true);
        }
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(Utils.COORDS_PER_VERTEX, GL10.GL_FLOAT, 0, mVertices);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColors);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glFrontFace(GL10.GL_CCW);
        drawFaces(gl, GL10.GL_BACK, mFlipped ? 1 : 0);
        drawFaces(gl, GL10.GL_FRONT, mFlipped ? 0 : 1);
        gl.glDisable(GL10.GL_CULL_FACE);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_BLEND);
        // The colour array leaves the current colour undefined; the covers draw with white.
        gl.glColor4f(1, 1, 1, 1);
    }

    /** Draws the faces that are not culled with texture 0 (front) or 1 (back), white without it. */
    private void drawFaces(GL10 gl, int culledFaces, int texture) {
        gl.glCullFace(culledFaces);
        boolean textured = mLoaded[texture] != null;
        if (textured) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureIds[texture]);
            // Texture coordinates span the page 0..1; the part of the bitmap with content is smaller.
            gl.glMatrixMode(GL10.GL_TEXTURE);
            gl.glLoadIdentity();
            gl.glScalef(mTexRects[texture].right, mTexRects[texture].bottom, 1);
        }
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, mVertexCount);
        if (textured) {
            gl.glLoadIdentity();
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }
    }

    /** Loads each side's bitmap into GL when the page has a new one. */
    private void loadTextures(GL10 gl) {
        if (mTextureIds == null) {
            mTextureIds = new int[2];
            gl.glGenTextures(2, mTextureIds, 0);
            mLoaded[0] = null;
            mLoaded[1] = null;
        }
        for (int i = 0; i < 2; i++) {
            Bitmap bitmap = texture(i == 0 ? CurlPage.SIDE_FRONT : CurlPage.SIDE_BACK, mTexRects[i]);
            if (bitmap != null && bitmap != mLoaded[i]) {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureIds[i]);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            }
            mLoaded[i] = bitmap;
        }
    }

    /**
     * The page's bitmap for a side, or null while it has none. The provider fills the page on the
     * UI thread after a reset, one side at a time, and CurlPage.getTexture throws for a side that
     * is not set yet.
     */
    private Bitmap texture(int side, RectF texRect) {
        if (!mTexturePage.getTexturesChanged()) {
            return null;
        }
        try {
            return mTexturePage.getTexture(texRect, side);
        }
        catch (NullPointerException e) {
            return null;
        }
    }
}
