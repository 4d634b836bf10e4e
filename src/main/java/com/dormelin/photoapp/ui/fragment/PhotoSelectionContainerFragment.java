package com.dormelin.photoapp.ui.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.wizard.WizardFragment;
import com.dormelin.photoapp.wizard.pages.PhotoRearrangerWizardPage;
import com.dormelin.photoapp.wizard.pages.PhotoSelectionContainerWizardPage;

import java.util.List;

/**
 * Hosts the album and photo pickers in a child back stack and, on tablets, the rearranger in a
 * second pane, all sharing one wizard model.
 */
public class PhotoSelectionContainerFragment extends WizardFragment implements
		AlbumSelectorFragment.OnFragmentInteractionListener, AlbumsProviderSelectorFragment.OnFragmentInteractionListener {
	public static final String TAG = PhotoSelectionContainerFragment.class.getSimpleName();

	private boolean mTwoPane;

	/**
	 * Returns an instance of PhotoSelectionContainerFragment
	 *
	 * @param pageKey The key of the wizard page model
	 * @return An instance of PhotoSelectionContainerFragment
	 */
	public static PhotoSelectionContainerFragment createNewInstance(String pageKey) {
		PhotoSelectionContainerFragment fragment = new PhotoSelectionContainerFragment();
		fragment.setArguments(getWizardFragmentArgs(pageKey));
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// check currently viewing device
		if (!getResources().getBoolean(R.bool.phone_device)) {
			// tablet
			mTwoPane = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_photo_selection_container, container, false);

		// Add the child fragments; the rearranger is only added in two-pane mode
		if (savedInstanceState == null) {
			// Children are added only on first creation; after a restore the child fragment
			// manager brings them back, and adding them again would duplicate them.
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.add(R.id.photo_selection_container, new AlbumsProviderSelectorFragment());

			if (mTwoPane) {
				// The rearranger page gets this page's model callbacks, so both panes work on the
				// same selection.
				Fragment fragment = new PhotoRearrangerWizardPage(mPage.getModelCallbacks(), PhotoRearrangerWizardPage.class.getSimpleName(), R.string.empty).createFragment();
				transaction.add(R.id.photo_selection_rearranger_container, fragment);
			}

			transaction.commit();
		}

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// This fixed entry is never read in this class; it makes sure the saved state holds at
		// least one key before the superclass saves into it.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	private boolean isCompleted() {
		return mSelectedPhotoModel != null ? mSelectedPhotoModel.isNumberOfSelectedPhotosReached() : false;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onPhotoAdded(String pathUri) {
		// Checked after the add, so it fires when the photo that reaches the limit is picked.
		if (isCompleted()) {
			// let the user know that all photos have been picked
			Vibrator vibrator = (Vibrator) getActivity().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				try {
					// 300 ms of vibration; any failure is only logged, so the page is still marked
					// completed below.
					vibrator.vibrate(300);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// This flag is what completes the page; notifyDataChanged then runs on every add so
			// the wizard refreshes.
			mPage.getData().putBoolean(PhotoSelectionContainerWizardPage.COMPLETED_DATA_KEY, true);
		}

		mPage.notifyDataChanged();

	}

	@Override
	public void onPhotoRemoved(String pathUri) {
		// It is important to set the wizard as not completed
		// again once all photos have been picked!
		if (mPage.isCompleted()) {
			// Clears the flag as soon as the count drops below the limit again.
			mPage.getData().putBoolean(PhotoSelectionContainerWizardPage.COMPLETED_DATA_KEY, false);
		}

		mPage.notifyDataChanged();
	}

	@Override
	public void onPhotoRearranged(int oldIndex, int newIndex) {
		// do nothing
	}

	@Override
	public void onSelectedPageColorResourceIdReseted(int selectedPageColorResourceId) {
		// do nothing
	}

	@Override
	public void onAlbumSelectorItemSelected(int bucketId) {
		addPhotoSelectorFragmentToStack(bucketId);
	}

	@Override
	public void onAlbumsProviderSelectorItemSelected(Fragment newFragment) {
		addAlbumSelectorFragmentToStack(newFragment);
	}

	private void addAlbumSelectorFragmentToStack(Fragment newFragment) {
		if (newFragment != null) {
			// Replace whatever is in the container view with this fragment,
			// and add the transaction to the back stack so the user can navigate back
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.replace(R.id.photo_selection_container, newFragment);
			ft.addToBackStack(null);

			// Commit the transaction
			ft.commit();
		}
	}

	private void addPhotoSelectorFragmentToStack(int bucketId) {
		// Create fragment and give it an argument specifying the bucket it should show
		Fragment newFragment = PhotoSelectorFragment.createNewInstance(bucketId);

		// Replace whatever is in the container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.photo_selection_container, newFragment);
		ft.addToBackStack(null);

		// Commit the transaction
		ft.commit();
	}

	/**
	 * Returns true when a pop was scheduled (popBackStack is asynchronous), false when the child
	 * stack is empty, so the caller can fall back to normal back handling.
	 */
	public boolean popFragmentBackStack() {
		boolean lValue = false;

		FragmentManager mChildFragmentManager = getChildFragmentManager();
		if (mChildFragmentManager.getBackStackEntryCount() > 0) {
			mChildFragmentManager.popBackStack();
			lValue = true;
		}

		return lValue;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Child menus follow this page's visibility, which also re-triggers the rearranger's hint
		// through its setMenuVisibility.
		showChildFragmentsMenu(isVisibleToUser);
	}

	private void showChildFragmentsMenu(boolean value) {
		// Can be called before the fragment is attached, when there is no activity.
		if (getActivity() == null || getChildFragmentManager() == null) return;

		List<Fragment> lListFrags = getChildFragmentManager().getFragments();
		if (lListFrags != null && !lListFrags.isEmpty()) {
			for (Fragment lFrag : lListFrags) {
				if (lFrag != null) {
					lFrag.setMenuVisibility(value);
				}
			}
		}
	}

}
