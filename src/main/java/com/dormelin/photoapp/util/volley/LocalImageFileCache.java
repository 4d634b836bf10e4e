/*
 * Volley image cache that stores nothing: putBitmap discards bitmaps and getBitmap decodes a local
 * file on every lookup, bounded by 750 by 750 unless other limits are given.
 */
package com.dormelin.photoapp.util.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.volley.toolbox.ImageLoader;
import com.dormelin.photoapp.util.ImageUtils;

public class LocalImageFileCache implements ImageLoader.ImageCache {

    private int mMaxWidth = 750;
    private int mMaxHeight = 750;
    private final Context ctx;

    public LocalImageFileCache(Context ctx) {
        this.ctx = ctx;
    }

    public LocalImageFileCache(Context ctx, int maxWidth, int maxHeight) {
        this.ctx = ctx;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap cachedBitmap = null;

        if (url.contains("file://")) {

            Uri selectedImageUri = Uri.parse(url.substring(url.indexOf("file://")));
            cachedBitmap = ImageUtils.getOrientedBitmap(ctx, selectedImageUri,
                    Bitmap.Config.ARGB_8888, mMaxWidth, mMaxHeight);
        }

        return cachedBitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // do nothing
    }
}
