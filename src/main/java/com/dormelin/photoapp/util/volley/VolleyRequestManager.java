/*
 * Holds the app-wide Volley RequestQueue and MyLocalImageLoader in static fields. init must run
 * with a non-null Context before the static getters, which throw IllegalStateException until then;
 * calling init again replaces both objects, so loaders fetched earlier keep the old queue.
 */
package com.dormelin.photoapp.util.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dormelin.photoapp.Config;

public class VolleyRequestManager {

	private static final String ERROR_INIT_WITH_NULL = "VolleyRequestManager can not be initialized with null";

    private static final int MAX_IMAGE_CACHE_SIZE = Config.MAX_IMAGE_CACHE_SIZE;

    private static RequestQueue mRequestQueue;
    private static MyLocalImageLoader mImageLoader;

    private static VolleyRequestManager instance;

    /**
     * Lazily creates the single instance, checking again inside a lock on the class.
     */
    public static VolleyRequestManager getInstance() {
        if (instance == null) {
            synchronized (VolleyRequestManager.class) {
                if (instance == null) {
                    instance = new VolleyRequestManager();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if(context == null) {
        	throw new IllegalArgumentException(ERROR_INIT_WITH_NULL);
        }

        mRequestQueue = Volley.newRequestQueue(context);
        // The loader shares the new queue and gets an LRU bitmap cache sized by
        // Config.MAX_IMAGE_CACHE_SIZE.
        mImageLoader = new MyLocalImageLoader(context, mRequestQueue,
                new LruBitmapCache(MAX_IMAGE_CACHE_SIZE));
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public static MyLocalImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }
}
