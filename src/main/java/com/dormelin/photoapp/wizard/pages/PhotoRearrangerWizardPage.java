/*
 * Wizard page that creates the photo rearranger fragment bound to this page's key, with no
 * completion rule of its own beyond the base page's.
 */
package com.dormelin.photoapp.wizard.pages;

import android.support.v4.app.Fragment;

import com.dormelin.photoapp.ui.fragment.PhotoRearrangerFragment;
import com.dormelin.photoapp.wizard.ModelCallbacks;
import com.dormelin.photoapp.wizard.WizardPage;

public class PhotoRearrangerWizardPage extends WizardPage {
    public PhotoRearrangerWizardPage(ModelCallbacks callbacks) {
        // Without a key, the simple class name is passed to the base class as the key.
        super(callbacks, PhotoRearrangerWizardPage.class.getSimpleName());
    }

    public PhotoRearrangerWizardPage(ModelCallbacks callbacks, String key) {
        super(callbacks, key);
    }

    public PhotoRearrangerWizardPage(ModelCallbacks callbacks, String key, int titleId) {
        super(callbacks, key, titleId);
    }

    @Override
    public Fragment createFragment() {
        // Passing getKey() ties the fragment to this page, so both use the key chosen in the
        // constructor.
        return PhotoRearrangerFragment.createNewInstance(getKey());
    }
}
