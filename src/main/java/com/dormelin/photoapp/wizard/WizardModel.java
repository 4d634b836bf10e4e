/*
 * Builds the wizard's ordered page list once in the constructor and relays page events to
 * registered listeners. Each page receives this model as its ModelCallbacks, so a page's
 * notifyDataChanged reaches onPageDataChanged here and is passed on in registration order. save
 * and load round-trip page data through a Bundle keyed by page key. Which pages exist depends on
 * whether the device counts as a phone.
 */
package com.dormelin.photoapp.wizard;

import android.content.Context;
import android.os.Bundle;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.wizard.pages.AlbumNameChooserWizardPage;
import com.dormelin.photoapp.wizard.pages.PhotoAlbumWizardPage;
import com.dormelin.photoapp.wizard.pages.PhotoRearrangerWizardPage;
import com.dormelin.photoapp.wizard.pages.PhotoSelectionContainerWizardPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the wizard pages and relays page callbacks to registered listeners
 */
public class WizardModel implements ModelCallbacks {

    protected Context mContext;
    private List<ModelCallbacks> mListeners = new ArrayList<ModelCallbacks>();
    /**
     * When this is true, the rearranger page is left out of the page list.
     */
    private boolean mTwoPane;
    private ArrayList<WizardPage> mRootPageList;

    public WizardModel(Context context) {
        mContext = context;

        // Two-pane layout is used on devices that are not phones
        mTwoPane = mContext != null && !mContext.getResources().getBoolean(R.bool.phone_device);

        // This call must come after mTwoPane is set, because getWizardPages reads it.
        mRootPageList = getWizardPages();
    }

    @Override
    public void onPageDataChanged(WizardPage wizardPage) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageDataChanged(wizardPage);
        }
    }

    @Override
    public void onPageTreeChanged() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onPageTreeChanged();
        }
    }

    public WizardPage findByKey(String key) {
        return listFindByKey(key);
    }

    public void load(Bundle savedValues) {
        for (String key : savedValues.keySet()) {
            // Every saved key must match a page. An unknown key yields null, and calling resetData
            // on it throws NullPointerException.
            listFindByKey(key).resetData(savedValues.getBundle(key));
        }
    }

    public WizardPage listFindByKey(String key) {
        WizardPage found = null;
        // The first root page whose findByKey matches wins. The result is null if no page matches.
        for (WizardPage childPage : mRootPageList) {
            found = childPage.findByKey(key);
            if (found != null) {
                break;
            }
        }
        return found;
    }

    public void registerListener(ModelCallbacks listener) {
        mListeners.add(listener);
    }

    public Bundle save() {
        Bundle bundle = new Bundle();
        for (WizardPage page : getCurrentPageSequence()) {
            // Each page's own Bundle is stored under its key, which load later uses to find the
            // page again.
            bundle.putBundle(page.getKey(), page.getData());
        }
        return bundle;
    }

    public ArrayList<WizardPage> getCurrentPageSequence() {
        return mRootPageList;
    }

    public void unregisterListener(ModelCallbacks listener) {
        mListeners.remove(listener);
    }

    private ArrayList<WizardPage> getWizardPages() {
        // Phones get four pages: selection, rearranger, album name and album. Other devices skip
        // the rearranger and get three. Selection and album name are marked required.
        ArrayList<WizardPage> pageList = new ArrayList<WizardPage>(6);

        pageList.add(new PhotoSelectionContainerWizardPage(this, PhotoSelectionContainerWizardPage.class.getSimpleName(),
                R.string.photo_selection_container_wizard_page_title)
                .setRequired(true));
        if (!mTwoPane)
            pageList.add(new PhotoRearrangerWizardPage(this, PhotoRearrangerWizardPage.class.getSimpleName(),
                    R.string.photo_rearranger_wizard_page_title));
        pageList.add(new AlbumNameChooserWizardPage(this, AlbumNameChooserWizardPage.class.getSimpleName(),
                R.string.photo_album_name_wizard_page_title).setRequired(true));
        pageList.add(new PhotoAlbumWizardPage(this, PhotoAlbumWizardPage.class.getSimpleName(),
                R.string.photo_album_wizard_page_title));

        return pageList;
    }
}
