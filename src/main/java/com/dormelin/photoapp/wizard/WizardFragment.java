package com.dormelin.photoapp.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the wizard's page fragments: gets the selected photos model and its wizard page from the
 * hosting activity, and listens to the model while attached.
 */
public abstract class WizardFragment extends Fragment implements SelectedPhotoModel.SelectedPhotosModelCallbacks {

    private static final String ARG_KEY = "key";

    /**
     * The model of the selected photos (a singleton), set from onAttach on.
     */
    protected SelectedPhotoModel mSelectedPhotoModel;

    /**
     * The wizard page of the key in the arguments, set from onAttach on; null when the key is not a
     * page of the wizard (the rearranger pane next to the selection on tablets).
     */
    protected WizardPage mPage;

    /**
     * Implemented by the activity hosting the wizard fragments
     */
    public interface WizardFragmentCallbacks {
        SelectedPhotoModel onGetSelectedPhotoModel();

        /**
         * @return the wizard page of the key, or null when no page has it
         */
        WizardPage onGetPage(String key);
    }

    /**
     * @param pageKey the key of the fragment's wizard page
     * @return the fragment arguments, which hold only the page key
     */
    public static Bundle getWizardFragmentArgs(String pageKey) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, pageKey);
        return args;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof WizardFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement WizardFragment's callbacks");
        }

        WizardFragmentCallbacks callbacks = (WizardFragmentCallbacks) activity;
        mPage = callbacks.onGetPage(getArguments().getString(ARG_KEY));
        mSelectedPhotoModel = callbacks.onGetSelectedPhotoModel();
        mSelectedPhotoModel.registerListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mSelectedPhotoModel.unregisterListener(this);
    }

    protected void setActivityTitle(int stringResId) {
        getActivity().setTitle(stringResId);
    }
}
