package com.dormelin.photoapp.wizard.pages;

import android.support.v4.app.Fragment;

import com.dormelin.photoapp.ui.fragment.PhotoRearrangerFragment;
import com.dormelin.photoapp.wizard.ModelCallbacks;
import com.dormelin.photoapp.wizard.WizardPage;

/**
 * Wizard page showing a PhotoRearrangerFragment for this page's key; it leaves isCompleted to
 * WizardPage.
 */
public class PhotoRearrangerWizardPage extends WizardPage {
    public PhotoRearrangerWizardPage(ModelCallbacks callbacks) {
        // Without a title, the simple class name is passed to the base class as the title.
        super(callbacks, PhotoRearrangerWizardPage.class.getSimpleName());
    }

    public PhotoRearrangerWizardPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    public PhotoRearrangerWizardPage(ModelCallbacks callbacks, String title, int resId) {
        super(callbacks, title, resId);
    }

    @Override
    public Fragment createFragment() {
        return PhotoRearrangerFragment.createNewInstance(getKey());
    }
}
