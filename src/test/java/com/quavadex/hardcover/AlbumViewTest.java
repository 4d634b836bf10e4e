/*
 * Robolectric tests of AlbumView, using a fake provider with five pages that records every index
 * it is asked to draw. The first test shows that nothing is requested until the view knows its
 * page size. After that the view asks for the page at the current index and the one before it, and
 * an index past the end is clamped to the page count. The second test drives AlbumRenderer's
 * surface callbacks with a GL that draws nothing, then feeds touch events. A drag lifts the curl
 * mesh off the page plane, and a released drag advances the index by one.
 */
package com.quavadex.hardcover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class AlbumViewTest {

    /**
     * Indexes passed to updatePage, in call order; each step clears it before checking what it
     * caused.
     */
    private final List<Integer> mAsked = new ArrayList<Integer>();
    private AlbumView mView;

    @Before
    public void setUp() {
        mView = new AlbumView(RuntimeEnvironment.getApplication(), null);
        mView.setPageProvider(new AlbumView.PageProvider() {
            @Override
            public int getPageCount() {
                return 5;
            }

            @Override
            public void updatePage(CurlPage page, int width, int height, int index) {
                // Every request must also come with a positive bitmap size.
                assertTrue(width > 0 && height > 0);
                mAsked.add(index);
            }
        });
    }

    @Test
    public void asksProviderForTheSpreadAroundTheCurrentIndex() {
        mView.setCurrentIndex(2);
        assertEquals(0, mAsked.size());

        // The renderer reports the page bitmap size once its surface has one: right page, then left.
        mView.onPageSizeChanged(200, 150);
        assertEquals(Arrays.asList(2, 1), mAsked);

        mAsked.clear();
        mView.setViewMode(AlbumView.SHOW_ONE_PAGE);
        mView.setCurrentIndex(3);
        assertEquals(Arrays.asList(3, 2), mAsked);

        // Past the end every page is turned: only the last one shows, on the left.
        mAsked.clear();
        mView.setCurrentIndex(9);
        // Nine is past the five pages, so the index is clamped to 5, the page count.
        assertEquals(5, mView.getCurrentIndex());
        assertEquals(Arrays.asList(4), mAsked);
    }

    @Test
    public void draggingAPageCurlsAndTurnsIt() throws Exception {
        // The GL thread's calls, made here with a GL that draws nothing.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Every GL10 call is a no-op returning null, so the renderer's surface
                        // setup runs without a real GL context.
                        return null;
                    }
                });
        // The renderer is a private field of the view, reached through reflection.
        AlbumRenderer renderer = (AlbumRenderer) field("mRenderer");
        renderer.onSurfaceCreated(gl, null);
        // A 1080×1920 surface; the touch helper always uses y 960, the surface's vertical middle.
        renderer.onSurfaceChanged(gl, 1080, 1920);
        // Runs anything the renderer's callbacks posted to the main looper before the test goes
        // on.
        ShadowLooper.idleMainLooper();
        mView.isFirstCoverFlipped = true;
        mView.setCurrentIndex(1);
        mAsked.clear();

        // Pressing near the right edge and moving 400 px left, 50 ms later, makes the view request
        // only index 2.
        touch(MotionEvent.ACTION_DOWN, 1000, 0);
        touch(MotionEvent.ACTION_MOVE, 600, 50);
        assertEquals(Arrays.asList(2), mAsked);
        assertTrue(lifted((CurlMesh) field("mPageCurl")));
        touch(MotionEvent.ACTION_MOVE, 100, 400);
        touch(MotionEvent.ACTION_UP, 100, 450);
        // The test relies on the released page finishing its turn within 400 ms of real time, so
        // one drawn frame then leaves the index at 2.
        Thread.sleep(400);
        mView.onDrawFrame();
        assertEquals(2, mView.getCurrentIndex());

        // The turned page lies on the left now, and curls back from there.
        mAsked.clear();
        // Dragging from x 100 to the right curls the left page back, which asks for index 0.
        touch(MotionEvent.ACTION_DOWN, 100, 1000);
        touch(MotionEvent.ACTION_MOVE, 400, 1050);
        assertEquals(Arrays.asList(0), mAsked);
        assertTrue(lifted((CurlMesh) field("mPageCurl")));
    }

    private void touch(int action, float x, long time) {
        // The time argument is the event time while the down time stays 0, so all events of a drag
        // share one gesture start.
        mView.onTouch(mView, MotionEvent.obtain(0, time, action, x, 960, 0));
    }

    private Object field(String name) throws Exception {
        Field field = AlbumView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(mView);
    }

    /**
     * mVertices holds x, y, z for each vertex, so index i * 3 + 2 is a z value. Any z above 0
     * means part of the mesh is curled off the flat page.
     */
    private static boolean lifted(CurlMesh mesh) {
        for (int i = 0; i < mesh.mVertexCount; i++) {
            if (mesh.mVertices.get(i * 3 + 2) > 0) {
                return true;
            }
        }
        return false;
    }
}
