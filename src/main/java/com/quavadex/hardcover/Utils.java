/*
 * Gathers small shared helpers: rounding up to a power of two, mutable vertex records whose rotate
 * and translate methods change coordinates in place, a generic list with fixed capacity that
 * throws instead of growing, a DeferredBitmap that returns a bitmap held from construction, and a
 * listener interface taking a cover and a float. The nested types share no state and need no call
 * order.
 */
package com.quavadex.hardcover;

import android.graphics.Bitmap;

public class Utils {

    /**
     * Doubles from 1 until it reaches n, so n of 1 or less gives 1, 5 gives 8 (1, 2, 4, 8) and 8
     * gives 8. Traced for n up to 2^30.
     */
    public static int nextPowerOf2(int n) {
        int np = 1;
        while (np < n) {
            np <<= 1;
        }
        return np;
    }

    /**
     * Size in bytes of a Java float.
     */
    public static final int BYTES_PER_FLOAT = 4;
    /**
     * Matches the three position fields x, y and z of Vertex.
     */
    public static final int COORDS_PER_VERTEX = 3;

    public static class Vertex {
        public double x;
        public double y;
        public double z;
        public double texX;
        public double texY;
        public boolean corner;
        public double penumbraX;
        public double penumbraY;
        public int color;
        public float colorFactor;

        public Vertex() {
            // Starts at 1 while every other field starts at zero or false.
            colorFactor = 1f;
        }

        /**
         * Applies the matrix [c s; -s c] to both the position and the penumbra offset, so theta of
         * pi/2 maps (1, 0) to (0, -1). z and the texture coordinates stay unchanged.
         */
        public void rotateZ(double theta) {
            double c = Math.cos(theta);
            double s = Math.sin(theta);
            double tX = c * x + s * y;
            double tY = -s * x + c * y;
            x = tX;
            y = tY;
            tX = c * penumbraX + s * penumbraY;
            tY = -s * penumbraX + c * penumbraY;
            penumbraX = tX;
            penumbraY = tY;
        }

        /**
         * Copy all primitives values from the one provided.
         *
         * @param vertex the original vertex to be copied
         */
        @SuppressWarnings("UnusedDeclaration")
        public void set(Vertex vertex) {
            x = vertex.x;
            y = vertex.y;
            z = vertex.z;
            texX = vertex.texX;
            texY = vertex.texY;
            corner = vertex.corner;
            penumbraX = vertex.penumbraX;
            penumbraY = vertex.penumbraY;
            color = vertex.color;
            colorFactor = vertex.colorFactor;
        }

        @Override
        public String toString() {
            return "Vertex [ x=" + x + ", y=" + y + ", z=" + z +
                    ", penumbraX=" + penumbraX + ", penumbraY=" + penumbraY + ", color=" + color
                    + ", colorFactor=" + colorFactor +
                    ", texX=" + texX + ", texY=" + texY + "]";
        }

        /**
         * Moves only x and y. z and the penumbra offset keep their values.
         */
        public void translate(double dx, double dy) {
            x += dx;
            y += dy;
        }
    }

    public static class ShadowVertex {
        public boolean mCorner;
        public double mPenumbraColor;
        public double mPenumbraX;
        public double mPenumbraY;
        public double mPosX;
        public double mPosY;
        public double mPosZ;

        ShadowVertex() {
        }

        @SuppressWarnings("UnusedDeclaration")
        public void set(ShadowVertex sv) {
            mCorner = sv.mCorner;
            mPenumbraColor = sv.mPenumbraColor;
            mPenumbraX = sv.mPenumbraX;
            mPenumbraY = sv.mPenumbraY;
            mPosX = sv.mPosX;
            mPosY = sv.mPosY;
            mPosZ = sv.mPosZ;
        }

        @Override
        public String toString() {
            return "ShadowVertex [mPenumbraColor=" + mPenumbraColor + ", mPenumbraX=" + mPenumbraX +
                    ", mPenumbraY=" + mPenumbraY + ", mPosX=" + mPosX + ", mPosY=" + mPosY +
                    ", mPosZ=" + mPosZ + "]";
        }
    }

    /**
     * List of at most the capacity given at construction. Each add throws
     * IndexOutOfBoundsException when full, so callers must size it up front.
     */
    public static class Array<T> {
        private Object[] mArray;
        private int mCapacity;
        private int mSize;

        public Array(int capacity) {
            this.mCapacity = capacity;
            this.mArray = new Object[capacity];
        }

        /**
         * Shifts from the end down so no element is overwritten before it moves. With size 3 and
         * index 1, slot 2 moves to 3, then slot 1 to 2. An index equal to the size appends.
         */
        public void add(int index, T element) {
            if (index < 0 || index > mSize) {
                throw new IndexOutOfBoundsException();
            }
            if (mSize >= mCapacity) {
                throw new IndexOutOfBoundsException();
            }
            for (int i = mSize; i > index; i--) {
                mArray[i] = mArray[i - 1];
            }
            mArray[index] = element;
            mSize++;
        }

        public void add(T element) {
            if (mSize >= mCapacity) {
                throw new IndexOutOfBoundsException();
            }
            mArray[mSize++] = element;
        }

        public void addAll(Array<T> array) {
            // Checks the combined size before copying, so on failure this list is unchanged.
            if ((mSize + array.size()) > mCapacity) {
                throw new IndexOutOfBoundsException();
            }
            for (int i = 0; i < array.size(); i++) {
                mArray[mSize++] = array.get(i);
            }
        }

        @SuppressWarnings("UnusedDeclaration")
        public void clear() {
            mSize = 0;
        }

        @SuppressWarnings("unchecked")
        public T get(int index) {
            // Bounds are checked against the size, not the capacity, so slots past the last added
            // element are unreachable.
            if (index < 0 || index >= mSize) {
                throw new IndexOutOfBoundsException();
            }
            return (T) mArray[index];
        }

        @SuppressWarnings({"unchecked", "UnusedDeclaration"})
        public T remove(int index) {
            if (index < 0 || index >= mSize) {
                throw new IndexOutOfBoundsException();
            }
            T removed = (T) mArray[index];
            // Shifts later elements one slot left to close the gap, keeping order.
            for (int i = index; i < mSize - 1; i++) {
                mArray[i] = mArray[i + 1];
            }
            mSize--;
            return removed;
        }

        public int size() {
            return mSize;
        }

    }

    public static class DeferredBitmapImp implements DeferredBitmap {
        final Bitmap mBitmap;

        public DeferredBitmapImp(Bitmap bitmap) {
            this.mBitmap = bitmap;
        }

        @Override
        public Bitmap get() {
            // Returns the same instance passed to the constructor on every call.
            return mBitmap;
        }
    }

    public interface OnCoverMovedListener {
        public void onCoverMoved(final AlbumRendererEnums.Cover cover, final float normalOfCover);
    }

}
