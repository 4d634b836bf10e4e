package com.quavadex.hardcover;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumViewTest {

    @Test
    public void asksProviderForTheSpreadAroundTheCurrentIndex() {
        final List<Integer> asked = new ArrayList<Integer>();
        AlbumView view = new AlbumView(RuntimeEnvironment.getApplication(), null);
        view.setPageProvider(new AlbumView.PageProvider() {
            @Override
            public int getPageCount() {
                return 5;
            }

            @Override
            public void updatePage(CurlPage page, int width, int height, int index) {
                assertEquals(200, width);
                assertEquals(150, height);
                asked.add(index);
            }
        });
        view.setCurrentIndex(2);
        assertEquals(0, asked.size());

        // The renderer reports the page bitmap size once its surface has one: right page, then left.
        view.onPageSizeChanged(200, 150);
        assertEquals(Arrays.asList(2, 1), asked);

        for (int mode : new int[] { AlbumView.SHOW_ONE_PAGE, AlbumView.SHOW_TWO_PAGES }) {
            asked.clear();
            view.setViewMode(mode);
            view.setCurrentIndex(3);
            assertEquals(Arrays.asList(3, 2), asked);
        }

        // Past the end every page is turned: only the last one shows, on the left.
        asked.clear();
        view.setCurrentIndex(9);
        assertEquals(5, view.getCurrentIndex());
        assertEquals(Arrays.asList(4), asked);
    }
}
