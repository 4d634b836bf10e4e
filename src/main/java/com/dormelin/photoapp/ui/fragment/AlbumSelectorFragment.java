/*
 * Shows the device's media albums in a list and reports the tapped album's bucket id to the parent
 * fragment. A loader supplies a Cursor that is swapped into the cursor adapter when loading
 * finishes and swapped out when the loader resets. The adapter and click listener are attached in
 * onActivityCreated, after onViewCreated has found the list view, and only then is the loader
 * started. The parent fragment receives clicks through OnFragmentInteractionListener.
 */
package com.dormelin.photoapp.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.data.DataAccess;
import com.dormelin.photoapp.ui.adapters.AlbumSelectionCursorAdapter;

public class AlbumSelectorFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public final static String TAG = AlbumSelectorFragment.class.getSimpleName();
    private final static int ALBUM_LOADER_ID = 1;

    private ListView albumListView;
    private AlbumSelectionCursorAdapter listAdapter;

    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent must implement the listener; a parent of the wrong type is rethrown with a
        // clearer message, while a null parent casts without error and leaves mListener null,
        // which the click handler checks.
        try {
            mListener = (OnFragmentInteractionListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        return inflater
                .inflate(R.layout.fragment_album_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get list view
        albumListView = ((ListView) view.findViewById(R.id.album_selector_list));

        // The empty view is shown while the adapter has no rows, including before the first cursor
        // arrives.
        albumListView.setEmptyView(view.findViewById(R.id.album_selector_list_empty));
    }

    @Override
    public void onDestroyView() {
        albumListView = null;

        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Create and set adapter
        listAdapter = new AlbumSelectionCursorAdapter(getActivity(), null);
        // The adapter starts with no cursor; rows appear once onLoadFinished swaps in the loaded
        // one.
        albumListView.setAdapter(listAdapter);

        // Set on item click listener to album list
        albumListView.setOnItemClickListener(new OnAlbumItemClickListener());

        // Setup loader to populate the list
        getLoaderManager().initLoader(ALBUM_LOADER_ID, Bundle.EMPTY, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        /**
         * Get media loader
         */
        return DataAccess.getMediaAlbuns(getActivity().getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor replaces the adapter's cursor without closing the old one; the loader keeps
        // ownership of its cursors.
        listAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the reference here keeps the adapter from using a cursor the loader is about to
        // close.
        listAdapter.swapCursor(null);
    }

    private final class OnAlbumItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

            if (mListener != null) {
                // Get the album bucket id and pass it to the interaction listener
                int bucketId = listAdapter.getItemBucketId(position);
                mListener.onAlbumSelectorItemSelected(bucketId);
            }
        }
    }

    /**
     * Interface with requisites to host implementation of this fragment
     */
    public interface OnFragmentInteractionListener {
        public void onAlbumSelectorItemSelected(int bucketId);
    }
}
