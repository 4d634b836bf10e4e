package com.dormelin.photoapp.util.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    @Test
    public void localFileIsDecodedToFitAndDeliveredAndCached() throws Exception {
        File file = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String url = Uri.fromFile(file).toString();
        VolleyRequestManager.getInstance().init(RuntimeEnvironment.getApplication());
        MyLocalImageLoader loader = VolleyRequestManager.getImageLoader();
        final Bitmap[] delivered = new Bitmap[1];

        loader.getImage(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (!isImmediate) delivered[0] = response.getBitmap();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, 100, 100);
        for (int i = 0; i < 200 && delivered[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(delivered[0]);
        assertEquals(100, delivered[0].getWidth());
        assertEquals(50, delivered[0].getHeight());
        assertSame(delivered[0], loader.getCachedBitmap(url, 100, 100));
    }
}
