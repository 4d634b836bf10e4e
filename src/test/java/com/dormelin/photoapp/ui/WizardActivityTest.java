/*
 * Robolectric tests of WizardActivity's pages: choosing photos from a device album, rearranging
 * them, naming the album with prices from the shop, previewing it, and moving between pages.
 * MediaProvider stands behind the MediaStore authority with an in-memory SQLite table, and setUp
 * fills it with 22 PNGs (21 in a "Camera" bucket, 1 in "Holidays") before opening the wizard from
 * the entry menu. The helpers click list items and poll the main looper, because album loading and
 * shop calls finish asynchronously. The selection is carried between pages by the
 * SelectedPhotoModel and ProductDataModel singletons, which tearDown destroys so that tests do not
 * share state.
 */
package com.dormelin.photoapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore.Images.Media;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.ShopServerSupport;
import com.dormelin.photoapp.ui.fragment.PhotoAlbumFragment;
import com.dormelin.photoapp.wizard.ProductDataModel;
import com.dormelin.photoapp.wizard.SelectedPhotoModel;
import com.quavadex.hardcover.AlbumView;
import com.quavadex.hardcover.CurlMesh;
import com.quavadex.hardcover.CurlPage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h1600dp")
public class WizardActivityTest {

    /** The device's MediaStore images: one table, queried as the app asks. */
    public static class MediaProvider extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) gives a database held only in memory, so it is rebuilt for
         * each test.
         */
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            // The column names match the MediaStore keys setUp inserts under, so the app's
            // projections and selections resolve against this table.
            mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored and the app's projection, selection, arguments and sort order go
            // to SQLite unchanged, so the app's real queries decide what is returned.
            return mDb.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned URI ends in the new row id, or -1 if SQLite rejects the insert.
            return Uri.withAppendedPath(uri, String.valueOf(mDb.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The JUnit rule deletes the photo files after each test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** The photos of the "Camera" album, newest first: 21, each of its own colour. */
    private ArrayList<String> mPaths = new ArrayList<String>();
    private WizardActivity mActivity;
    private ViewPager mPager;

    @Before
    public void setUp() throws Exception {
        // the album-name page, made when its neighbour is shown, loads the product from the shop
        ShopServerSupport.start();
        // Registering under the "media" authority makes MediaStore content URIs resolve to
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Of the 22 files, indices 0 to 20 go to bucket 7 ("Camera") and index 21 alone to bucket
        // 8 ("Holidays"), giving the two albums openCameraAlbum waits for.
        for (int i = 0; i < 22; i++) {
            File file = mFolder.newFile("photo" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            // A distinct colour per photo lets the preview test tell from one pixel which photo a
            // page shows; PNG is lossless, so that colour survives exactly.
            bitmap.eraseColor(colour(i));
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            ContentValues values = new ContentValues();
            values.put(Media.DATA, file.getPath());
            values.put(Media.BUCKET_ID, i < 21 ? 7 : 8);
            values.put(Media.BUCKET_DISPLAY_NAME, i < 21 ? "Camera" : "Holidays");
            // Date taken falls as i rises (1000 for photo0, 980 for photo20), so newest first puts
            // photo i at grid position i.
            values.put(Media.DATE_TAKEN, 1000 - i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
            if (i < 21) {
                mPaths.add(file.getPath());
            }
        }

        // The new-album button must start the wizard; its intent is taken from the queue and used
        // to build WizardActivity.
        EntryMenuActivity entryMenu = Robolectric.setupActivity(EntryMenuActivity.class);
        entryMenu.findViewById(R.id.entry_menu_new_album_button).performClick();
        Intent intent = shadowOf(entryMenu).getNextStartedActivity();
        assertEquals(WizardActivity.class.getName(), intent.getComponent().getClassName());
        mActivity = Robolectric.buildActivity(WizardActivity.class, intent).setup().get();
        mPager = (ViewPager) mActivity.findViewById(R.id.wizard_pager);
    }

    @After
    public void tearDown() {
        // The singletons outlive the activity, so they are reset here to keep one test's selection
        // out of the next.
        SelectedPhotoModel.getInstance().destroyInstance();
        ProductDataModel.getInstance().destroyInstance();
    }

    private static int colour(int i) {
        // For i from 0 to 21, red runs 0 to 252 and green 255 to 3, so every channel stays in
        // 0..255 and each photo's colour is distinct.
        return Color.rgb(i * 12, 255 - i * 12, 100);
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // At most 500 passes of 10 ms, so about 5 s before the assertion fails.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    private void clickItem(int listId, int position) {
        AbsListView list = (AbsListView) view(listId);
        // getChildAt takes an index among the visible children, so the adapter position is shifted
        // by the first visible position.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Device gallery, then the "Camera" album: its photos grid. */
    private AbsListView openCameraAlbum() throws Exception {
        // Position 0 of the provider list opens the device gallery; the album list must then show
        // two entries, Camera and Holidays.
        clickItem(R.id.albums_provider_selector_list, 0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.album_selector_list) != null && ((ListView) view(R.id.album_selector_list)).getChildCount() == 2;
            }
        });
        clickItem(R.id.album_selector_list, 0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // All 21 Camera photos must be laid out as children at once, which the tall screen
                // qualifier on the class leaves room for.
                return view(R.id.photo_selector_gridView) != null && ((AbsListView) view(R.id.photo_selector_gridView)).getChildCount() == 21;
            }
        });
        return (AbsListView) view(R.id.photo_selector_gridView);
    }

    private void selectPhotos(int from, int to) {
        // from is included and to is excluded, so selectPhotos(0, 20) clicks positions 0 to 19.
        for (int i = from; i < to; i++) {
            clickItem(R.id.photo_selector_gridView, i);
        }
    }

    private int checkMark(AbsListView grid, int position) {
        // The check-mark view carries a tag that these tests read as 1 for selected and 0 for not
        // selected.
        return (Integer) grid.getChildAt(position).findViewById(R.id.imageViewCheckBoxSelected)
                .getTag(R.id.album_photo_selection_tag_key_checkbox_id);
    }

    @Test
    public void albumsAreListedAndOneOpensItsPhotos() throws Exception {
        AbsListView grid = openCameraAlbum();
        assertEquals(mPaths.get(0), grid.getItemAtPosition(0));
        assertEquals(mPaths.get(20), grid.getItemAtPosition(20));

        // Back returns to the album list
        mActivity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ListView albums = (ListView) view(R.id.album_selector_list);
        assertNotNull(albums);
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void twentyPhotosCompleteTheSelectionAndUnselectingClearsIt() throws Exception {
        AbsListView grid = openCameraAlbum();
        selectPhotos(0, 19);
        // Nineteen photos are not enough to enable Next.
        assertFalse(view(R.id.wizard_next_button).isEnabled());
        // Clicks positions 19 and 20: the 20th photo is accepted, while the 21st stays unchecked
        // and the count stays at 20, so 20 is the limit.
        selectPhotos(19, 21);
        assertEquals(20, SelectedPhotoModel.getInstance().getSelectedPhotosSize());
        assertEquals(0, checkMark(grid, 20));
        assertEquals(1, checkMark(grid, 19));
        assertTrue(view(R.id.wizard_next_button).isEnabled());

        // Unselecting one photo drops the count to 19, which takes the photo out of the model and
        // disables Next again.
        clickItem(R.id.photo_selector_gridView, 3);
        assertEquals(0, checkMark(grid, 3));
        assertFalse(SelectedPhotoModel.getInstance().selectedPhotosContains(mPaths.get(3)));
        assertFalse(view(R.id.wizard_next_button).isEnabled());
    }

    @Test
    public void unselectAllFromTheMenuClearsEveryPhoto() throws Exception {
        final AbsListView grid = openCameraAlbum();
        selectPhotos(0, 20);

        // A MenuBuilder is filled through onCreatePanelMenu so the unselect-all item exists before
        // it is selected.
        MenuBuilder menu = new MenuBuilder(mActivity);
        mActivity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.photo_selector_menu_unselectall));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Polled because clearing may finish after the menu call returns; the model count
                // and the first check mark are both required.
                return SelectedPhotoModel.getInstance().getSelectedPhotosSize() == 0 && checkMark(grid, 0) == 0;
            }
        });
        for (int i = 0; i < 21; i++) {
            assertEquals(0, checkMark(grid, i));
        }
        assertFalse(view(R.id.wizard_next_button).isEnabled());
    }

    private void touch(View view, int action, View at) {
        long now = SystemClock.uptimeMillis();
        // getLeft and getTop are relative to the parent, so the event lands at the centre of the
        // target child in the grid's own coordinates.
        MotionEvent event = MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2, at.getTop() + at.getHeight() / 2, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingAPhotoInTheRearrangerChangesTheOrder() throws Exception {
        openCameraAlbum();
        selectPhotos(0, 20);
        view(R.id.wizard_next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mPager.getCurrentItem());

        AbsListView grid = (AbsListView) view(R.id.photo_rearranger_gridView);
        // long press on the first photo, drag it onto the fifth, drop
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        // Advancing time 200 ms past the long-press timeout lets the long press fire, which starts
        // the drag before the move.
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() + 200, java.util.concurrent.TimeUnit.MILLISECONDS);
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(4));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(4));

        // Dropping photo0 on the fifth cell shifts photos 1 to 4 up one place and puts photo0 at
        // index 4, while photo5 stays at index 5; the grid must show the same order.
        ArrayList<String> order = SelectedPhotoModel.getInstance().getSelectedPhotos();
        assertEquals(mPaths.get(1), order.get(0));
        assertEquals(mPaths.get(0), order.get(4));
        assertEquals(mPaths.get(5), order.get(5));
        assertEquals(mPaths.get(0), grid.getItemAtPosition(4));
    }

    /** Selects 20 photos and goes to the album-name page, which completes with the shop's data. */
    private void completeAlbumNamePage() throws Exception {
        openCameraAlbum();
        selectPhotos(0, 20);
        // The first Next leads to the rearranger and the second to the album-name page, index 2.
        view(R.id.wizard_next_button).performClick();
        view(R.id.wizard_next_button).performClick();
        assertEquals(2, mPager.getCurrentItem());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Next becomes enabled only once the shop's data has filled in the page.
                return view(R.id.wizard_next_button).isEnabled();
            }
        });
    }

    @Test
    public void albumNamePageGetsFinishPriceAndDiscountsFromTheShop() throws Exception {
        completeAlbumNamePage();
        SelectedPhotoModel model = SelectedPhotoModel.getInstance();
        assertEquals("AbookSquare20pages", ProductDataModel.getInstance().getmProduct().reference);
        assertEquals(1, model.getSelectedTypeOfFinish().id_finish);
        // finish 1 costs 24.90 EUR, asked in the device's currency (USD, rate 1.10)
        assertEquals(27.39, model.getSelectedDefaultPhotoUnitPrice(), 0.001);
        assertEquals(2, model.getmSelectedDefaultPhotoFinishItemDiscountVOArrayList().size());
        assertEquals(10, model.getmSelectedDefaultPhotoFinishItemDiscountVOArrayList().get(1).discount_percent, 0.001);

        ((EditText) view(R.id.album_name_chooser_name)).setText("Summer");
        assertEquals("Summer", model.getSelectedAlbumName());
    }

    @Test
    public void aDeviceLocaleWithoutACurrencyEndsTheShopCallsAndHidesTheProgress() throws Exception {
        // Latin American Spanish: its region 419 has no currency of its own
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("es", "419"));
        try {
            openCameraAlbum();
            selectPhotos(0, 20);
            // One Next press, to the rearranger, is enough, since the album-name page beside it
            // makes the shop calls that fail here.
            view(R.id.wizard_next_button).performClick();
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return mActivity.getString(R.string.generic_error).equals(ShadowToast.getTextOfLatestToast());
                }
            });
            // After the generic error toast, the progress dialog must no longer be showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Locale.setDefault(before);
        }
    }

    private CurlPage page(AlbumView.PageProvider provider, int index) throws Exception {
        final CurlPage page = new CurlPage();
        // Asks the provider to draw page index at 256 by 256 pixels, then polls until its textures
        // change.
        provider.updatePage(page, 256, 256, index);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return page.getTexturesChanged();
            }
        });
        return page;
    }

    @Test
    public void previewShowsTheCoverWithTheAlbumNameAndThePhotosInOrder() throws Exception {
        completeAlbumNamePage();
        // the preview page already exists beside the album-name page and has drawn its pages
        AlbumView albumView = (AlbumView) view(R.id.curl);
        // Setting the page size lets the preview pages render at 256 pixels.
        albumView.onPageSizeChanged(256, 256);
        ((EditText) view(R.id.album_name_chooser_name)).setText("Summer");
        view(R.id.wizard_next_button).performClick();
        assertEquals(3, mPager.getCurrentItem());

        AlbumView.PageProvider provider = ReflectionHelpers.getField(albumView, "mPageProvider");
        // Eleven pages hold the 20 photos; page 1 shows photo1 on its front and photo2 on its
        // back.
        assertEquals(11, provider.getPageCount());
        final CurlPage coverPage = ((CurlMesh) ReflectionHelpers.getField(albumView, "mPageRight")).getTexturePage();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return coverPage.getTexturesChanged();
            }
        });
        Bitmap cover = coverPage.getTexture(new RectF(), CurlPage.SIDE_FRONT);
        boolean titleDrawn = false;
        for (int x = 0; x < 256; x++) {
            // Scans the middle row for any pixel with red below 60, which counts as the title
            // having been drawn.
            titleDrawn |= Color.red(cover.getPixel(x, 128)) < 60;
        }
        assertTrue(titleDrawn);
        CurlPage second = page(provider, 1);
        assertEquals(colour(1), second.getTexture(new RectF(), CurlPage.SIDE_FRONT).getPixel(128, 128));
        assertEquals(colour(2), second.getTexture(new RectF(), CurlPage.SIDE_BACK).getPixel(128, 128));

        // a page asked for again drops the task that was still making it
        Object preview = null;
        for (Object fragment : mActivity.getSupportFragmentManager().getFragments()) {
            // The last PhotoAlbumFragment found is kept; its page-task table is read by
            // reflection.
            preview = fragment instanceof PhotoAlbumFragment ? fragment : preview;
        }
        Hashtable<CurlPage, AsyncTask<?, ?, ?>> tasks = ReflectionHelpers.getField(preview, "mPageTasks");
        // Drawing index 2 into a page starts a task stored under that page; asking the same page
        // for index 3 must cancel that task.
        provider.updatePage(second, 256, 256, 2);
        AsyncTask<?, ?, ?> superseded = tasks.get(second);
        provider.updatePage(second, 256, 256, 3);
        assertTrue(superseded.isCancelled());

        // Next on the last page goes on to the login
        view(R.id.wizard_next_button).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextAndPreviousFollowCompletion() throws Exception {
        assertFalse(view(R.id.wizard_prev_button).isEnabled());
        assertFalse(view(R.id.wizard_next_button).isEnabled());
        // a swipe cannot pass the incomplete selection page
        mPager.setCurrentItem(1);
        assertEquals(0, mPager.getCurrentItem());

        openCameraAlbum();
        selectPhotos(0, 20);
        view(R.id.wizard_next_button).performClick();
        assertEquals(1, mPager.getCurrentItem());
        // The window title follows the current page.
        assertEquals(mActivity.getString(R.string.photo_rearranger_wizard_page_title), mActivity.getTitle().toString());
        assertTrue(view(R.id.wizard_prev_button).isEnabled());
        // the album-name page is required and not completed yet
        view(R.id.wizard_next_button).performClick();
        assertEquals(2, mPager.getCurrentItem());
        assertFalse(view(R.id.wizard_next_button).isEnabled());
        // A jump past the incomplete, required album-name page is refused, so the pager stays at
        // 2.
        mPager.setCurrentItem(3);
        assertEquals(2, mPager.getCurrentItem());
        view(R.id.wizard_prev_button).performClick();
        assertEquals(1, mPager.getCurrentItem());

        // The ACTION_CLOSE local broadcast finishes the wizard.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(WizardActivity.ACTION_CLOSE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.isFinishing());
    }
}
