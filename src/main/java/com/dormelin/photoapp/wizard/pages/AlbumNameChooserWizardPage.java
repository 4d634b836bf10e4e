/*
 * Wizard page that shows the album-name chooser fragment for its key and reports completion from
 * an integer the page data holds under the webservice-completed key.
 */
package com.dormelin.photoapp.wizard.pages;

import android.support.v4.app.Fragment;

import com.dormelin.photoapp.ui.fragment.AlbumNameChooserFragment;
import com.dormelin.photoapp.wizard.ModelCallbacks;
import com.dormelin.photoapp.wizard.WizardPage;

public class AlbumNameChooserWizardPage extends WizardPage {

    public static final String ALBUM_NAME_DATA_KEY = "album_name_chooser_fragment_album_name";
    public static final String ALBUM_NAME_WEBSERVICE_COMPLETED_KEY = "album_name_chooser_fragment_webservice_completed";

    public AlbumNameChooserWizardPage(ModelCallbacks callbacks) {
        // Without a key, the simple class name is passed to the base class as the key.
        super(callbacks, AlbumNameChooserWizardPage.class.getSimpleName());
    }

    public AlbumNameChooserWizardPage(ModelCallbacks callbacks, String key) {
        super(callbacks, key);
    }

    public AlbumNameChooserWizardPage(ModelCallbacks callbacks, String key, int titleId) {
        super(callbacks, key, titleId);
    }

    @Override
    public Fragment createFragment() {
        return AlbumNameChooserFragment.createNewInstance(getKey());
    }

    @Override
    public boolean isCompleted() {
        // An absent entry reads as -1, so the page stays incomplete until a non-negative int is
        // stored; 0 completes it, -1 does not.
        return mData.getInt(ALBUM_NAME_WEBSERVICE_COMPLETED_KEY, -1) >= 0;
    }
}
