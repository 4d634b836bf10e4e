/*
 * Robolectric tests that drive the order upload screen against the shop server supplied by
 * ShopServerSupport and then inspect what that server received. setUp writes 20 small JPEGs and
 * puts their paths, an album name and a unit price into the shared SelectedPhotoModel singleton
 * before any screen starts. startUpload logs in through LoginActivity and builds
 * OrderUploadActivity from the intent the login screen starts. Because the upload calls finish on
 * other threads, each test polls with waitFor, which keeps draining the main looper. The tests
 * cover a complete upload, a retry after one refused upload, and a cancel that deletes the
 * project.
 */
package com.dormelin.photoapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.ShopServerSupport;
import com.dormelin.photoapp.shopserver.ShopServer;
import com.dormelin.photoapp.wizard.ProjectDataModel;
import com.dormelin.photoapp.wizard.SelectedPhotoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class OrderUploadActivityTest {

    private ShopServer mServer;
    private final ArrayList<String> mPhotos = new ArrayList<String>();

    /** Runs the main looper until the condition holds (the chain's calls run on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls at most 1500 times with a 10 ms sleep each, so it waits about 15 s plus looper
        // work; idling the main looper lets callbacks posted from worker threads run between
        // checks.
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a condition that turns true on the
        // last pass still succeeds.
        assertTrue("timed out", condition.call());
    }

    /** Logs in through the login screen; returns the intent it starts. */
    static Intent logIn(String email, String password) throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are filled in.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued, so the getNextStartedActivity call below can
                // still take it.
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        // Taking the intent removes it from the queue; the callers assert which screen it opens.
        return shadowOf(login).getNextStartedActivity();
    }

    @Before
    public void setUp() throws Exception {
        mServer = ShopServerSupport.server();
        File dir = Files.createTempDirectory("photos").toFile();
        // Each photo is a different size (40+i by 30) and colour (red 10*i, reaching 190 at i =
        // 19), so no two files have the same content.
        for (int i = 0; i < 20; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(10 * i, 100, 200));
            // The %02d format gives photo00.jpg to photo19.jpg; the pages.xml check matches
            // imgName values against these file names in selection order.
            File photo = new File(dir, String.format("photo%02d.jpg", i));
            FileOutputStream out = new FileOutputStream(photo);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            mPhotos.add(photo.getAbsolutePath());
        }
        // These singletons must be filled before the upload screen is built, since it reads them
        // from there.
        SelectedPhotoModel.getInstance().setSelectedPhotos(mPhotos);
        // The name contains a non-ASCII letter, a dollar sign and a backslash, and the last
        // assertion expects it in pages.xml exactly as written.
        SelectedPhotoModel.getInstance().setSelectedAlbumName("Férias $1 \\ 2024");
        SelectedPhotoModel.getInstance().setSelectedDefaultPhotoUnitPrice(24.9);
    }

    private OrderUploadActivity startUpload() throws Exception {
        Intent intent = logIn("ana.silva@example.com", "album2024");
        assertEquals(OrderUploadActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OrderUploadActivity.class, intent).setup().get();
    }

    private void assertUploadedAndOpensOrderInfo(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), next.getComponent().getClassName());
        // The price set in setUp (24.9) must come back as an intent extra, compared with a 0.001
        // tolerance.
        assertEquals(24.9, next.getDoubleExtra("selected_album_price_key", 0), 0.001);
        assertEquals("EUR", next.getStringExtra("selected_album_currency_key"));
        assertTrue(activity.isFinishing());

        // The project code is read from the ProjectDataModel singleton, which is set during the
        // upload.
        ShopServer.Project project = mServer.project(ProjectDataModel.getInstance().getProjectCode());
        assertEquals("uploaded", project.status);
        // Twenty photos plus two more files, one of them pages.xml; every photo must also appear
        // among the published entries.
        assertEquals(22, project.files.size());
        assertEquals(20, project.published.size());
        NodeList names = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(project.files.get("pages.xml")).getElementsByTagName("imgName");
        assertEquals(20, names.getLength());
        // The i-th imgName must end with the i-th selected file name, so pages keep the selection
        // order, and each name must be a published key.
        for (int i = 0; i < 20; i++) {
            String name = names.item(i).getTextContent();
            assertTrue(name, name.endsWith(new File(mPhotos.get(i)).getName()));
            assertTrue(project.published.containsKey(name));
        }
        // The raw bytes are decoded as UTF-8 so the accented letter in the album name compares
        // correctly.
        String pages = new String(Files.readAllBytes(project.files.get("pages.xml").toPath()), "utf-8");
        assertTrue(pages.contains("<plainText>Férias $1 \\ 2024</plainText>"));
    }

    @Test
    public void uploadsAndPublishesThePhotosThenTheXmlFilesAndStatus() throws Exception {
        assertUploadedAndOpensOrderInfo(startUpload());
    }

    @Test
    public void retryAfterARefusedUploadResumesWithoutSendingPhotosTwice() throws Exception {
        final OrderUploadActivity activity = startUpload();
        final View retry = activity.findViewById(R.id.order_upload_retry_upload_button);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ShopServer.Project project = mServer.project(ProjectDataModel.getInstance().getProjectCode());
                // Waiting until at least 5 files are stored makes the refusal hit the upload
                // midway rather than before it starts.
                return project != null && project.files.size() >= 5;
            }
        });
        mServer.refuseOnce(ShopServer.UPLOAD);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return retry.getVisibility() == View.VISIBLE;
            }
        });
        // A failed upload must show Retry and must not move on to the next screen.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // as a user would, press Retry once the calls cancelled by the failure have ended
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The cast works because AsyncTask's shared pool is a ThreadPoolExecutor; an
                // active count of zero means no upload task is still running.
                return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
            }
        });
        // Drains results those tasks posted, so the click below happens on a settled screen.
        shadowOf(Looper.getMainLooper()).idle();

        retry.performClick();

        // After the retry, the same counts as in an uninterrupted run must hold.
        assertUploadedAndOpensOrderInfo(activity);
    }

    @Test
    public void cancelDeletesTheProjectAndReturnsToTheEntryMenu() throws Exception {
        final OrderUploadActivity activity = startUpload();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The project has to exist on the server before cancelling, or there would be
                // nothing to delete.
                return mServer.project(ProjectDataModel.getInstance().getProjectCode()) != null;
            }
        });
        // The code is kept so deletion can still be checked after the upload screen has gone.
        String projectCode = ProjectDataModel.getInstance().getProjectCode();

        activity.findViewById(R.id.order_upload_cancel_upload_button).performClick();
        // Idling lets the confirmation dialog appear; its positive button confirms the cancel.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });

        assertNull(mServer.project(projectCode));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntryMenuActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP is expected so the entry menu replaces the screens stacked above it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }
}
