/*
 * Volley ImageLoader that decodes images itself on an AsyncTask through
 * ImageUtils.getOrientedBitmap instead of queuing Volley requests. getImage looks up a
 * size-specific key in the cache and answers a hit at once; on a miss it hands the listener a
 * container with no bitmap right away, then fills it and calls the listener again when the task
 * finishes. MyImageContainer keeps its own bitmap and listener so the task can update it after
 * construction, and cancels that task rather than a Volley request.
 */
package com.dormelin.photoapp.util.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.dormelin.photoapp.util.ImageUtils;

public class MyLocalImageLoader extends ImageLoader {

    private final Context context;
    private final ImageCache mLocalCache;

    public MyLocalImageLoader (Context context,
                        RequestQueue queue,
                        ImageCache imageCache) {
        super(queue, imageCache);
        this.mLocalCache = imageCache;
        this.context = context;
    }

    public static boolean isLocalFileSystem(String url) {
        return url.contains("file://");
    }

    public ImageContainer getImage(String requestUrl, ImageListener imageListener, int maxWidth, int maxHeight) {
        String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight);

        // at first try to get the image from the cache
        Bitmap cachedBitmap = mLocalCache.getBitmap(cacheKey);

        // we got something from the cache, return it
        if (cachedBitmap != null) {
            // A hit is delivered synchronously with isImmediate true, and no task is started.
            MyImageContainer container = new MyImageContainer(cachedBitmap, requestUrl, cacheKey, imageListener, null);
            imageListener.onResponse(container, true);
            return container;
        } else {
            // we got nothing from the cache, so start an async task
            GetImageWorkerTask asyncThumbTask = new GetImageWorkerTask(context, cacheKey, requestUrl, imageListener, maxWidth, maxHeight);
            MyImageContainer container = new MyImageContainer(null, requestUrl, cacheKey, imageListener, asyncThumbTask);
            // The container must be attached before execute, since onPostExecute writes its bitmap
            // and calls its listener.
            asyncThumbTask.setImageContainer(container);
            asyncThumbTask.execute();
            // The listener first sees a null bitmap as an immediate response; the decoded result
            // or an error follows from onPostExecute.
            imageListener.onResponse(container, true);
            return container;
        }
    }

    private static String getCacheKey(String url, int maxWidth, int maxHeight) {
        return "#W" + maxWidth + "#H" + maxHeight + "#S" + ImageView.ScaleType.CENTER_INSIDE.ordinal() + url;
    }

    /**
     * Uses the same key as getImage, so it sees what getImage or setCachedBitmap stored for these
     * bounds.
     */
    public Bitmap getCachedBitmap(String requestUrl, int maxWidth, int maxHeight) {
        String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight);
        return mLocalCache.getBitmap(cacheKey);
    }

    public void setCachedBitmap(Bitmap bitmapToCache, String requestUrl, int maxWidth, int maxHeight) {
        if (bitmapToCache != null) {
            String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight);
            mLocalCache.putBitmap(cacheKey, bitmapToCache);
        }
    }

    private class GetImageWorkerTask extends AsyncTask<Void, Void, Bitmap> {

        private Context mContext;
        private MyImageContainer mMyImageContainer;
        private String imageUrl;
        private final String mCacheKey;
        private int maxWidth;
        private int maxHeight;

        public GetImageWorkerTask(Context context, String cacheKey, String requestUrl, ImageListener imageListener, int maxWidth, int maxHeight) {
            this.mContext = context;
            this.imageUrl = requestUrl;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.mCacheKey = cacheKey;
        }

        protected void setImageContainer(MyImageContainer mMyImageContainer) {
            this.mMyImageContainer = mMyImageContainer;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Every cache miss lands here whatever the scheme; the url is parsed as a Uri and the
            // image is scaled to the requested bounds.
            return ImageUtils.getOrientedBitmap(mContext, Uri.parse(imageUrl), Bitmap.Config.ARGB_8888, maxWidth, maxHeight);
        }

        @Override
        protected void onPostExecute(Bitmap cachedBitmap) {
            // A cancelled task neither caches nor notifies.
            if (isCancelled()) return;

            if (cachedBitmap != null) {
                // we got a bitmap, so put it into the cache and let the listener do its thing
                mLocalCache.putBitmap(mCacheKey, cachedBitmap);
                mMyImageContainer.mBitmap = cachedBitmap; // the bitmap has to be set after the container was constructed
                mMyImageContainer.mListener.onResponse(mMyImageContainer, false);
            } else {
                // A failed decode reports a null error to the listener.
                mMyImageContainer.mListener.onErrorResponse(null);
            }
        }
    }

    public class MyImageContainer extends ImageContainer {

        private AsyncTask<Void, Void, Bitmap> mWorkerTask;
        Bitmap mBitmap;
        final ImageListener mListener;

        public MyImageContainer(Bitmap bitmap,
                final String requestUrl,
                final String cacheKey,
                final ImageListener imageListener,
                AsyncTask<Void, Void, Bitmap> workerTask) {
            super(bitmap, requestUrl, cacheKey, imageListener);
            this.mWorkerTask =  workerTask;
            this.mBitmap = bitmap;
            this.mListener = imageListener;
        }

        @Override
        public Bitmap getBitmap() {
            // Returns the field the worker task sets, not the bitmap given to the superclass
            // constructor.
            return mBitmap;
        }

        @Override
        public void cancelRequest() {
            // getImage decodes every URL that misses the cache on an async task, local or not,
            // so that task is what has to be cancelled
            if (isLocalFileSystem(getRequestUrl()) || mWorkerTask != null) {
                if (mWorkerTask != null) {
                    mWorkerTask.cancel(true);
                }
            } else {
                // everything else is handled by superclass
                super.cancelRequest();
            }
        }
    }
}
