/*
 * Wizard page that creates the photo album fragment for this page's key; it does not override
 * completion, so the base page's rule applies.
 */
package com.dormelin.photoapp.wizard.pages;

import android.support.v4.app.Fragment;

import com.dormelin.photoapp.ui.fragment.PhotoAlbumFragment;
import com.dormelin.photoapp.wizard.ModelCallbacks;
import com.dormelin.photoapp.wizard.WizardPage;

public class PhotoAlbumWizardPage extends WizardPage {
    public PhotoAlbumWizardPage(ModelCallbacks callbacks) {
        // Without a key, the simple class name is passed to the base class as the key.
        super(callbacks, PhotoAlbumWizardPage.class.getSimpleName());
    }

    public PhotoAlbumWizardPage(ModelCallbacks callbacks, String key) {
        super(callbacks, key);
    }

    public PhotoAlbumWizardPage(ModelCallbacks callbacks, String key, int titleId) {
        super(callbacks, key, titleId);
    }

    @Override
    public Fragment createFragment() {
        // The fragment gets the same key the page was built with, which is the simple class name
        // when no key was given.
        return PhotoAlbumFragment.createNewInstance(getKey());
    }
}
