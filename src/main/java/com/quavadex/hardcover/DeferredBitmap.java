/*
 * Supplies a bitmap on demand; callers treat a null result as nothing to show.
 */
package com.quavadex.hardcover;

import android.graphics.Bitmap;

public interface DeferredBitmap {

	Bitmap get();

}
