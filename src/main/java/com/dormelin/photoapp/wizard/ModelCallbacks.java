/*
 * Callbacks a wizard model uses to report a page's data change or a change to the page list.
 */
package com.dormelin.photoapp.wizard;

public interface ModelCallbacks {
    void onPageDataChanged(WizardPage wizardPage);

    void onPageTreeChanged();
}
