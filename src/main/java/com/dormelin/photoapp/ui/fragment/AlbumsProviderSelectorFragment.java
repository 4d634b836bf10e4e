/*
 * Shows a one-entry list of album sources. When the entry is tapped, it passes a new
 * AlbumSelectorFragment to the parent fragment, which must implement
 * OnFragmentInteractionListener. The listener is taken from the parent in onCreate and cleared in
 * onDestroy, and each click checks it for null first.
 */
package com.dormelin.photoapp.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dormelin.photoapp.R;

/**
 * Lists where albums come from (the device gallery) and hands the picked source's album list to
 * the parent fragment.
 */
public class AlbumsProviderSelectorFragment extends Fragment {

    public final static String TAG = AlbumsProviderSelectorFragment.class.getSimpleName();

    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A null parent fragment casts without error and leaves mListener null, so taps do
            // nothing. A parent of another type fails here, with a message naming that parent.
            mListener = (OnFragmentInteractionListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_albums_provider_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView providerListView = (ListView) view.findViewById(R.id.albums_provider_selector_list);
        // The list holds only the device-gallery label, so position is always 0.
        providerListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.albums_provider_device_gallery)}));
        providerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the device gallery is the only source
                if (mListener != null) {
                    // A fresh AlbumSelectorFragment is built for each tap.
                    mListener.onAlbumsProviderSelectorItemSelected(new AlbumSelectorFragment());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that no click arriving after destroy reaches the parent.
        mListener = null;
    }

    /**
     * Interface with requisites to host implementation of this fragment
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the fragment for the chosen source.
         */
        void onAlbumsProviderSelectorItemSelected(Fragment newFragment);
    }
}
