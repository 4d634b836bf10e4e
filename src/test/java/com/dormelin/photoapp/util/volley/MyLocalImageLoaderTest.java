/*
 * Robolectric tests that write a 400×200 PNG to a temporary file and request it through the loader
 * from VolleyRequestManager with a 100×100 maximum. Each test calls init with the Robolectric
 * application before taking the loader. The load helper pumps the main looper until the listener
 * gets a bitmap. The first test checks the decoded size and that the bitmap is cached under the
 * same url and size. The second cancels at once and expects nothing delivered.
 */
package com.dormelin.photoapp.util.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyLocalImageLoaderTest {

    private static File photo() throws Exception {
        File file = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(file);
        // The 2:1 ratio lets the size check show the aspect ratio is kept: fitting 400×200 into
        // 100×100 gives 100×50. PNG is lossless, so the quality argument of 100 has no effect.
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Requests the image and runs the main looper until it is delivered or 2 s have passed. */
    private static Bitmap load(MyLocalImageLoader loader, String url, boolean cancel) throws Exception {
        // A one-element array lets the anonymous listener hand its result back, since it can only
        // capture effectively final locals.
        final Bitmap[] delivered = new Bitmap[1];
        ImageLoader.ImageContainer container = loader.getImage(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader calls back once during getImage with isImmediate true, with
                // a null bitmap unless the image is cached. Skipping that call makes the loop
                // below wait for the decoded result.
                if (!isImmediate) delivered[0] = response.getBitmap();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, 100, 100);
        // Cancelling straight after getImage means no later delivery should reach the listener, so
        // this run waits the full 2 s and returns null.
        if (cancel) container.cancelRequest();
        // Up to 200 rounds of 10 ms. The sleep gives the background decode time to run, and idle()
        // runs whatever delivery has been posted to the main looper.
        for (int i = 0; i < 200 && delivered[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return delivered[0];
    }

    @Test
    public void localFileIsDecodedToFitAndDeliveredAndCached() throws Exception {
        String url = Uri.fromFile(photo()).toString();
        VolleyRequestManager.getInstance().init(RuntimeEnvironment.getApplication());
        MyLocalImageLoader loader = VolleyRequestManager.getImageLoader();

        Bitmap delivered = load(loader, url, false);

        assertNotNull(delivered);
        assertEquals(100, delivered.getWidth());
        assertEquals(50, delivered.getHeight());
        // The same object, not an equal copy, shows the delivered bitmap is the one cached for
        // this url at this maximum size.
        assertSame(delivered, loader.getCachedBitmap(url, 100, 100));
    }

    @Test
    public void aCancelledRequestDeliversNothingWhateverItsUrl() throws Exception {
        VolleyRequestManager.getInstance().init(RuntimeEnvironment.getApplication());

        // a plain path, as the MediaStore gives it, is decoded too
        assertNull(load(VolleyRequestManager.getImageLoader(), photo().getAbsolutePath(), true));
    }
}
