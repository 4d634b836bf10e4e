/*
 * Checks that the manifest's launch intent names EntryMenuActivity, and that this activity, once
 * set up, shows the new album button with the label "New album".
 */
package com.dormelin.photoapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.dormelin.photoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntryMenuActivityTest {

    @Test
    public void launcherFromManifestShowsNewAlbumButton() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // AppStart launches whatever class this component names, so this assertion ties that class
        // to EntryMenuActivity.
        assertEquals(EntryMenuActivity.class.getName(), launch.getComponent().getClassName());

        EntryMenuActivity activity = Robolectric.buildActivity(EntryMenuActivity.class, launch).setup().get();
        Button button = (Button) activity.findViewById(R.id.entry_menu_new_album_button);
        // isShown holds only when the button and all its ancestors are visible and attached to a
        // window.
        assertTrue(button.isShown());
        assertEquals("New album", button.getText().toString());
    }
}
