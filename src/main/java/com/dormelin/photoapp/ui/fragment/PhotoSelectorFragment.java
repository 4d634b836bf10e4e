/*
 * Lists the photos of one media bucket in a grid fed by a LoaderManager cursor. It lets the user
 * toggle their selection in the SelectedPhotoModel that the hosting activity hands over in
 * onAttach. A tap flips the cell's checkbox image from its tag state, forcing it off once the
 * model's limit is reached, then forwards the photo path to the model. The fragment also listens
 * to the model, so a removed photo has its visible checkbox cleared. The unselect-all menu item
 * runs a background task that publishes each path whose selection differs from the target, applies
 * it on the UI thread, then repaints the visible checkboxes and dismisses a progress dialog.
 */
package com.dormelin.photoapp.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.data.DataAccess;
import com.dormelin.photoapp.ui.adapters.PhotoSelectionCursorAdapter;
import com.dormelin.photoapp.wizard.SelectedPhotoModel;
import com.dormelin.photoapp.wizard.WizardFragment;

/**
 * A fragment showing the photos of one media bucket in a grid, letting the
 * user select and unselect photos of the hosting activity's {@link SelectedPhotoModel}.
 */
public class PhotoSelectorFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SelectedPhotoModel.SelectedPhotosModelCallbacks {
	public static final String TAG = PhotoSelectorFragment.class.getSimpleName();

	/**
	 * Key under which createNewInstance stores the bucket id and onCreate reads it back.
	 */
	private static final String ARG_PHOTO_SELECTOR_BUCKET_ID = "photo_selector_fragment_bucket_id";
	/**
	 * Id of the single loader that initLoader starts in onActivityCreated.
	 */
	private static final int PHOTO_LOADER_ID = 1;

	/**
	 * Stays 0 when no arguments are supplied; onCreateLoader passes it to
	 * DataAccess.getMediaPhotos to choose the bucket.
	 */
	private int mBucketId = 0;

	/**
	 * The model for this Fragment
	 */
	protected SelectedPhotoModel mSelectedPhotoModel;

	/**
	 * UI objects
	 */
	private GridView photoGridView;
	/**
	 * Holds no cursor until onLoadFinished swaps one in; it also serves as the grid's scroll
	 * listener.
	 */
	private PhotoSelectionCursorAdapter gridAdapter;

	/**
	 * Task that selects or unselects all photos of the grid
	 */
	private AsyncTask<Boolean, String, Void> mSelectTask;


	/**
	 * Returns a new instance of PhotoSelectorFragment
	 *
	 * @param bucketId The bucket ID of this camera photos gallery.
	 * @return The new PhotoSelectorFragment
	 */
	public static PhotoSelectorFragment createNewInstance(int bucketId) {
		PhotoSelectorFragment fragment = new PhotoSelectorFragment();
		Bundle args = new Bundle();
		// Stored in the arguments, so a fragment recreated by the fragment manager still knows its
		// bucket.
		args.putInt(ARG_PHOTO_SELECTOR_BUCKET_ID, bucketId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public PhotoSelectorFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called, which supplies the unselect-all item.
		setHasOptionsMenu(true);
		if (getArguments() != null) {
			mBucketId = getArguments().getInt(ARG_PHOTO_SELECTOR_BUCKET_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_photo_selector, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// find grid view
		photoGridView = (GridView) view.findViewById(R.id.photo_selector_gridView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The model was set in onAttach, which runs before this, so the adapter receives a
		// non-null model; the cursor starts as null.
		gridAdapter = new PhotoSelectionCursorAdapter(getActivity(), null, mSelectedPhotoModel);
		photoGridView.setAdapter(gridAdapter);
		photoGridView.setOnItemClickListener(new OnGridItemClickListener());
		// The adapter doubles as the scroll listener, so it sees the grid's scroll events.
		photoGridView.setOnScrollListener(gridAdapter);

		// initialise the loader
		getLoaderManager().initLoader(PHOTO_LOADER_ID, Bundle.EMPTY, this);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_photo_selector, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		// menu handling
		final int itemId = item.getItemId();
		if (itemId == R.id.photo_selector_menu_unselectall) {
			// FALSE is the target state: every listed photo that is currently selected is
			// published and sent back to the model.
			mSelectTask = new SelectionAsyncTask().execute(Boolean.FALSE);
		} else {
			// Other items fall back to the default handling, and its result is returned.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onDestroyView() {
		// cancel loading tasks
		if (gridAdapter != null) {
			// Pending loads are cancelled while the grid reference is still set.
			gridAdapter.cancelTasks(photoGridView);
		}

		// remove cyclic references
		photoGridView = null;

		// cancel tasks
		if (mSelectTask != null) {
			// cancel(true) may interrupt the background loop; in that case onCancelled runs
			// instead of onPostExecute and dismisses the dialog.
			mSelectTask.cancel(true);
		}

		super.onDestroyView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser && gridAdapter != null) {
			// Hiding the page cancels pending loads; the null check covers calls made before
			// onActivityCreated.
			gridAdapter.cancelTasks(photoGridView);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Make sure that the hosting activity has a {@link SelectedPhotoModel}
		if (!(activity instanceof WizardFragment.WizardFragmentCallbacks)) {
			throw new ClassCastException("Activity must implement WizardFragment's callbacks");
		}

		mSelectedPhotoModel = ((WizardFragment.WizardFragmentCallbacks) activity).onGetSelectedPhotoModel();
		// Registering routes the model's photo callbacks here; onDetach unregisters so the model
		// stops calling a detached fragment.
		mSelectedPhotoModel.registerListener(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mSelectedPhotoModel.unregisterListener(this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		// Asks DataAccess for a loader over the media photos of mBucketId.
		return DataAccess.getMediaPhotos(getActivity().getApplicationContext(), mBucketId);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor replaces the current cursor with the new one without closing the old one,
		// which stays the loader's to manage.
		gridAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor when the loader resets, so the adapter holds no reference to it.
		gridAdapter.swapCursor(null);
	}

	@Override
	public void onPhotoAdded(String pathUri) {
	}

	@Override
	public void onPhotoRemoved(String pathUri) {
		// Only removal is mirrored here. A tap already sets its own checkbox before notifying the
		// model, so onPhotoAdded has nothing to repaint.
		updateGridViewRowCheckBox(pathUri, false);
	}

	@Override
	public void onPhotoRearranged(int oldIndex, int newIndex) {
		// not needed
	}

	@Override
	public void onSelectedPageColorResourceIdReseted(int selectedPageColorResourceId) {
		// do nothing
	}

	private void updateGridViewRowCheckBox(String photoPath, boolean isSelected) {
		if (!TextUtils.isEmpty(photoPath) && photoGridView != null) {
			int start = photoGridView.getFirstVisiblePosition();
			// Only visible rows have child views, so the scan runs from the first to the last
			// visible position and maps each position to a child index by subtracting start. For
			// example, with rows 12 to 23 visible, position 15 is child 3.
			for (int i = start, j = photoGridView.getLastVisiblePosition(); i <= j; i++) {
				String item = (String) photoGridView.getItemAtPosition(i);
				// Stops at the first visible row whose path matches; rows that are off-screen are
				// not touched.
				if (!TextUtils.isEmpty(item) && item.equals(photoPath)) {
					View view = photoGridView.getChildAt(i - start);

					View checkImageView = view.findViewById(R.id.imageViewCheckBoxSelected);

					PhotoSelectionCursorAdapter.setImageViewCheckBoxSelected(getActivity().getApplicationContext(), view, checkImageView, isSelected);
					break;
				}
			}
		}
	}

	class SelectionAsyncTask extends AsyncTask<Boolean, String, Void> {
		private ProgressDialog mDialog;
		private boolean mSelectAll;

		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(getActivity());
			mDialog.setTitle("");
			mDialog.setMessage(getString(R.string.chosen_photos_progress_select_all));
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(false);
			mDialog.setOnCancelListener(null);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();
		}

		@Override
		protected synchronized Void doInBackground(Boolean... params) {
			// The target selection state. Each item whose current state differs from it is
			// published so the model can change it on the UI thread.
			mSelectAll = params[0];

			if (gridAdapter != null) {
				int itemCount = gridAdapter.getCount();

				for (int i = 0; i < itemCount; i++) {
					String lPhotoPath = gridAdapter.getItem(i);

					boolean lPhotoSelected = mSelectedPhotoModel.selectedPhotosContains(lPhotoPath);

					if (mSelectAll != lPhotoSelected) {
						// Model calls are kept off this background thread and made in
						// onProgressUpdate, one path per call.
						publishProgress(lPhotoPath);
					}
				}
			}

			return null;
		}

		@Override
		protected synchronized void onProgressUpdate(String... paths) {
			String lPhotoPath = paths[0];
			if (!TextUtils.isEmpty(lPhotoPath)) {
				// This is the same model call a tap makes, so listeners registered on the model
				// are notified on the UI thread.
				mSelectedPhotoModel.onPhotoItemSelected(lPhotoPath);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// Sets the checkbox of each existing grid child to the target state, then closes the
			// dialog.
			int lLastPos = photoGridView.getLastVisiblePosition();
			int lFirstPos = photoGridView.getFirstVisiblePosition();

			for (int i = 0; i <= lLastPos; i++) {
				View itemRow = photoGridView.getChildAt(i);
				if (itemRow != null && (i >= lFirstPos || i <= lLastPos)) {
					View checkImageView = photoGridView.getChildAt(i).findViewById(R.id.imageViewCheckBoxSelected);
					PhotoSelectionCursorAdapter.setImageViewCheckBoxSelected(getActivity().getApplicationContext(), itemRow, checkImageView, mSelectAll);
				}
			}

			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}

		@Override
		protected void onCancelled(Void result) {
			// Dismisses the dialog when the task is cancelled, because onPostExecute is not called
			// in that case.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	} // end class

	private final class OnGridItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// update selection status
			View checkImageView = view.findViewById(R.id.imageViewCheckBoxSelected);

			if (checkImageView != null) {
				// determine if the item is selected by checking the checkbox image state
				boolean selected = ((Integer) checkImageView.getTag(R.id.album_photo_selection_tag_key_checkbox_id)).intValue() == 0;

				// Once the model's limit is reached, a tap can only show the checkbox as
				// unchecked.
				if (mSelectedPhotoModel.isNumberOfSelectedPhotosReached()) {
					// we have already obtained the maximum number of allowed photos.
					selected = false;
				}

				PhotoSelectionCursorAdapter.setImageViewCheckBoxSelected(getActivity().getApplicationContext(), view, checkImageView, selected);
			}

			// notify the model of the click
			mSelectedPhotoModel.onPhotoItemSelected(gridAdapter.getItem(position));
		}

	}
}
