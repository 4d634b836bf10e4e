/*
 * Shows the selected photos in a draggable grid backed by the shared selected-photo model. A long
 * press starts edit mode at the pressed cell, a drop ends it, and each move the adapter reports is
 * written back to the model. Photos added or removed elsewhere arrive through the model callbacks
 * and are mirrored into the adapter. In two-pane mode the activity title also switches between the
 * rearranger and selection titles, depending on whether the required photo count is reached. A
 * hint label fades out until one fade has completed, and the adapter's loading tasks are cancelled
 * when the view goes away or the page is hidden.
 */
package com.dormelin.photoapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.ui.adapters.PhotoRearrangerArrayAdapter;
import com.dormelin.photoapp.ui.widgets.MyDynamicGridView;
import com.dormelin.photoapp.ui.widgets.OnRearrangeListener;
import com.dormelin.photoapp.wizard.WizardFragment;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * A wizard fragment that lets the user rearrange the selected photos.
 * On tablets it is shown in two-pane mode next to the photo selection.
 */
public class PhotoRearrangerFragment extends WizardFragment {
	public static final String TAG = PhotoRearrangerFragment.class.getSimpleName();

	public static final String ARG_SELECTED_PHOTOS_PATH_ARRAY = "photo_rearranger_fragment_selected_photos_path_array";

	/**
	 * Fade-out length of the hint label in milliseconds, passed to setDuration: 3000 gives a
	 * three-second fade.
	 */
	private static final int INFO_EDITPHOTO_TIME_OUT = 3000;

	/**
	 * UI objects
	 */
	private MyDynamicGridView photoGridView;
	/**
	 * Built in onViewCreated from the model's current selection and set to null in onDestroyView;
	 * the add and remove callbacks below update it directly.
	 */
	private PhotoRearrangerArrayAdapter photoGridViewAdapter;
	/**
	 * Hint label. After its first fade completes, its tag under
	 * photo_rearranger_edit_photos_tag_key_show_id is set to 1, and setEditPhotosLabelTimeout
	 * reads that tag to skip any later fade.
	 */
	private View editYourPhotosLabel;

	/**
	 * Whether in two-pane layout mode
	 */
	private boolean mTwoPane;

	/**
	 * Returns an instance of PhotoRearrangerFragment
	 *
	 * @param pageKey The key of the {@link com.dormelin.photoapp.wizard.pages.PhotoRearrangerWizardPage}
	 *                model
	 * @return An instance of PhotoRearrangerFragment
	 */
	public static PhotoRearrangerFragment createNewInstance(String pageKey) {
		PhotoRearrangerFragment fragment = new PhotoRearrangerFragment();
		// The arguments hold only what getWizardFragmentArgs builds from the page key.
		fragment.setArguments(getWizardFragmentArgs(pageKey));
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mTwoPane stays false on phones and is set only when the phone_device resource is false.
		// This runs before any view exists, so the photo callbacks can rely on it.
		super.onCreate(savedInstanceState);

		// check currently viewing device
		if (!getResources().getBoolean(R.bool.phone_device)) {
			// tablet
			mTwoPane = true;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_photo_rearranger, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// find grid view
		photoGridView = (MyDynamicGridView) view.findViewById(R.id.photo_rearranger_gridView);

		// grid preferences
		photoGridView.setWobbleInEditMode(false);

		// get info label
		editYourPhotosLabel = view.findViewById(R.id.photo_rearranger_edit_photos_label_tv);

		// set the adapter up
		photoGridViewAdapter = new PhotoRearrangerArrayAdapter(getActivity(), mSelectedPhotoModel.getSelectedPhotos(), getResources().getInteger(R.integer.dynamic_gridview_num_columns));
		photoGridView.setAdapter(photoGridViewAdapter);

		// upd the model when the items have been rearranged
		photoGridViewAdapter.setOnRearrangeListener(new OnRearrangeListener() {
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				// Applies each move the adapter reports to the model, so the model's order stays
				// in step with what the grid shows.
				mSelectedPhotoModel.rearrangePhoto(oldIndex, newIndex);
			}
		});

		// grid has dropped - called after onDragStopped()
		photoGridView.setOnDropListener(new DynamicGridView.OnDropListener() {
			@Override
			public void onActionDrop() {
				// Leaving edit mode on every drop means each new drag needs a fresh long press.
				photoGridView.stopEditMode();
			}
		});

		photoGridView.setOnDragListener(new DynamicGridView.OnDragListener() {

			@Override
			public void onDragStarted(int position) {
			}

			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition) {
			}
		});

		photoGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so the click listener is not also fired
				// for it.
				photoGridView.startEditMode(position);
				return true;
			}
		});

		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		// instruct the user about possibility to rearrange photos
		setEditPhotosLabelTimeout(INFO_EDITPHOTO_TIME_OUT);
	}

	@Override
	public void onDestroyView() {
		// cancel loading tasks
		if (photoGridViewAdapter != null) {
			// Pending loads are cancelled before the references are cleared, because cancelTasks
			// is given the grid.
			photoGridViewAdapter.cancelTasks(photoGridView);
		}

		// remove cyclic references
		photoGridViewAdapter = null;
		photoGridView = null;

		super.onDestroyView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hiding the page cancels pending loads. The null check covers calls that arrive before
		// onViewCreated or after onDestroyView.
		if (!isVisibleToUser && photoGridViewAdapter != null) {
			photoGridViewAdapter.cancelTasks(photoGridView);
		}
	}

	@Override
	public void onPhotoAdded(String pathUri) {
		photoGridViewAdapter.add(pathUri);
		if (mTwoPane) {
			// Adding a photo can reach or leave the required count, so the shared two-pane title
			// is recomputed.
			toggleRearrangerTitle();
		}
	}

	@Override
	public void onPhotoRemoved(String pathUri) {
		photoGridViewAdapter.remove(pathUri);
		if (mTwoPane) {
			toggleRearrangerTitle();
		}

	}

	@Override
	public void onPhotoRearranged(int oldIndex, int newIndex) {
	}

	@Override
	public void onSelectedPageColorResourceIdReseted(int selectedPageColorResourceId) {
		// do nothing
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Replays the hint each time the menu becomes visible, for example on returning to this
		// page. Once one fade has finished, the tag makes this a no-op.
		if (menuVisible) {
			setEditPhotosLabelTimeout(INFO_EDITPHOTO_TIME_OUT);
		}
	}

	private void setEditPhotosLabelTimeout(long timeout) {
		// instruct the user about possibility to rearrange photos
		boolean lAlreadyShown = false;

		// The tag is set only when a fade reaches its end, so a fade interrupted earlier leaves
		// the label eligible to fade again.
		if (editYourPhotosLabel != null && (Integer) editYourPhotosLabel.getTag(R.id.photo_rearranger_edit_photos_tag_key_show_id) != null) {
			lAlreadyShown = true;
		}

		if (!lAlreadyShown && editYourPhotosLabel != null) {
			Animation fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setInterpolator(new AccelerateInterpolator());
			fadeOut.setDuration(timeout);
			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// AlphaAnimation does not keep its end state by default, so hiding the view
					// stops the label from popping back to full opacity.
					editYourPhotosLabel.setVisibility(View.GONE);
					if (editYourPhotosLabel != null) {
						editYourPhotosLabel.setTag(R.id.photo_rearranger_edit_photos_tag_key_show_id, 1);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

			editYourPhotosLabel.startAnimation(fadeOut);
		}
	}

	private void toggleRearrangerTitle() {
		// Chooses the rearranger title once the model reports the required number of photos, and
		// the selection title otherwise.
		if (isCompleted()) {
			// all photos have been selected
			setActivityTitle(R.string.photo_rearranger_wizard_page_title);
		} else {
			setActivityTitle(R.string.photo_selection_container_wizard_page_title);
		}
	}

	private boolean isCompleted() {
		// With no model the page counts as not completed, so the selection title is used.
		return mSelectedPhotoModel != null ? mSelectedPhotoModel.isNumberOfSelectedPhotosReached() : false;
	}
}
