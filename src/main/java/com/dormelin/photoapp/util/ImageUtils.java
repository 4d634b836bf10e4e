package com.dormelin.photoapp.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Decoding, resizing and EXIF helpers for the photos on the device.
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * EXIF orientation as a clockwise rotation in degrees (0, 90, 180 or 270) applied after an
     * optional horizontal flip.
     */
    public static class ExifInfo {
        public int rotation;
        public boolean flipHorizontal;

        public ExifInfo(int rotation, boolean flipHorizontal) {
            this.rotation = rotation;
            this.flipHorizontal = flipHorizontal;
        }
    }

    /**
     * Decodes the image sub-sampled to fit maxWidth x maxHeight (0 = no limit) and turned upright
     * as its EXIF says. Returns null when the image can't be decoded.
     */
    public static Bitmap getOrientedBitmap(Context context, Uri uri, Bitmap.Config config, int maxWidth, int maxHeight) {
        try {
            String path = getPath(context, uri);
            Bitmap bitmap = decodeScaled(path, config, maxWidth, maxHeight);
            if (bitmap == null) {
                return null;
            }
            ExifInfo exif = defineExifOrientation(path);
            if (exif.rotation == 0 && !exif.flipHorizontal) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            if (exif.flipHorizontal) {
                matrix.postScale(-1, 1);
            }
            matrix.postRotate(exif.rotation);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            QuickLogger.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Writes a copy of src whose longest side is at most maxSize into outDirPath/outFileName and
     * returns it; returns src itself when it is already small enough or can't be resized.
     */
    public static File resizeImageFile(Context context, File src, String outDirPath, String outFileName, int maxSize) {
        try {
            BitmapFactory.Options options = decodeBounds(src.getAbsolutePath());
            if (options.outWidth <= 0 || Math.max(options.outWidth, options.outHeight) <= maxSize) {
                return src;
            }
            Bitmap bitmap = decodeScaled(src.getAbsolutePath(), Bitmap.Config.ARGB_8888, maxSize, maxSize);
            File out = new File(outDirPath, outFileName);
            OutputStream os = new FileOutputStream(out);
            try {
                boolean png = outFileName.toLowerCase().endsWith(".png");
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
            } finally {
                os.close();
            }
            return out;
        } catch (Exception e) {
            QuickLogger.e(TAG, e.getMessage());
            return src;
        }
    }

    /**
     * @return the longest side of the full-size image in pixels, 0 when it can't be read
     */
    public static int getBitmapMaxDimension(Context context, Uri uri) {
        BitmapFactory.Options options = decodeBounds(getPath(context, uri));
        return Math.max(options.outWidth, options.outHeight);
    }

    /**
     * Scales one side of a rectangle to fit within the max box, keeping its aspect ratio (as
     * Volley's ImageRequest does). A max of 0 means that side has no limit.
     */
    public static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary) {
        if (maxPrimary == 0 && maxSecondary == 0) {
            return actualPrimary;
        }
        if (maxPrimary == 0) {
            double ratio = (double) maxSecondary / (double) actualSecondary;
            return (int) (actualPrimary * ratio);
        }
        if (maxSecondary == 0) {
            return maxPrimary;
        }
        double ratio = (double) actualSecondary / (double) actualPrimary;
        int resized = maxPrimary;
        if (resized * ratio > maxSecondary) {
            resized = (int) (maxSecondary / ratio);
        }
        return resized;
    }

    /**
     * @return true for a JPEG file, the only kind that carries EXIF here
     */
    public static boolean canDefineExifParams(String imageUri, String mimeType) {
        return imageUri != null && imageUri.startsWith("file://") && "image/jpeg".equals(mimeType);
    }

    /**
     * @return the EXIF orientation of the file; no rotation and no flip when it has none
     */
    public static ExifInfo defineExifOrientation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: return new ExifInfo(0, true);
                case ExifInterface.ORIENTATION_ROTATE_180: return new ExifInfo(180, false);
                case ExifInterface.ORIENTATION_FLIP_VERTICAL: return new ExifInfo(180, true);
                case ExifInterface.ORIENTATION_TRANSPOSE: return new ExifInfo(270, true);
                case ExifInterface.ORIENTATION_ROTATE_90: return new ExifInfo(90, false);
                case ExifInterface.ORIENTATION_TRANSVERSE: return new ExifInfo(90, true);
                case ExifInterface.ORIENTATION_ROTATE_270: return new ExifInfo(270, false);
                default: return new ExifInfo(0, false);
            }
        } catch (Exception e) {
            return new ExifInfo(0, false);
        }
    }

    /**
     * @return the file system path of a file:// Uri, or of a MediaStore content:// Uri
     */
    public static String getPath(Context context, Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    private static Bitmap decodeScaled(String path, Bitmap.Config config, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = decodeBounds(path);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        int desiredWidth = getResizedDimension(maxWidth, maxHeight, width, height);
        int desiredHeight = getResizedDimension(maxHeight, maxWidth, height, width);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config;
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= desiredWidth && height / (options.inSampleSize * 2) >= desiredHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || (bitmap.getWidth() <= desiredWidth && bitmap.getHeight() <= desiredHeight)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, desiredWidth), Math.max(1, desiredHeight), true);
    }
}
