/*
 * Wizard page that creates the photo selection container fragment for its key and counts as
 * completed only when a boolean flag in the page data is set.
 */
package com.dormelin.photoapp.wizard.pages;

import android.support.v4.app.Fragment;

import com.dormelin.photoapp.ui.fragment.PhotoSelectionContainerFragment;
import com.dormelin.photoapp.wizard.ModelCallbacks;
import com.dormelin.photoapp.wizard.WizardPage;

public class PhotoSelectionContainerWizardPage extends WizardPage {

    /**
     * The page data entry read by isCompleted; whatever writes true here completes the page.
     */
    public static final String COMPLETED_DATA_KEY = "PhotoSelectionContainerWizardPageCompleted";

    public PhotoSelectionContainerWizardPage(ModelCallbacks callbacks) {
        super(callbacks, PhotoSelectionContainerWizardPage.class.getSimpleName());
    }

    public PhotoSelectionContainerWizardPage(ModelCallbacks callbacks, String key) {
        super(callbacks, key);
    }

    public PhotoSelectionContainerWizardPage(ModelCallbacks callbacks, String key, int titleId) {
        super(callbacks, key, titleId);
    }

    @Override
    public Fragment createFragment() {
        return PhotoSelectionContainerFragment.createNewInstance(getKey());
    }

    @Override
    public boolean isCompleted() {
        // A missing entry reads as false, so the page starts incomplete.
        return mData.getBoolean(COMPLETED_DATA_KEY, false);
    }
}
