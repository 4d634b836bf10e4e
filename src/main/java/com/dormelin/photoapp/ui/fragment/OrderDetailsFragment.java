/*
 * Builds a one-column sticky-header grid in code and fills it with the order breakdown. The data
 * comes from the SelectedPhotoModel and CustomerDataModel singletons: the selected photos, their
 * chosen coupons and the customer's currency. These values are read once per view creation, so the
 * grid shows them as they stood at that moment.
 */
package com.dormelin.photoapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.ui.adapters.OrderDetailsStickyHeadersArrayAdapter;
import com.dormelin.photoapp.wizard.CustomerDataModel;
import com.dormelin.photoapp.wizard.SelectedPhotoModel;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

/**
 * Read-only breakdown of the order: the album row and, per format and finish, its discount and
 * subtotal with the coupons chosen on the vouchers screen.
 */
public class OrderDetailsFragment extends UiFragment {

    public static final String TAG = OrderDetailsFragment.class.getSimpleName();
    /**
     * The same value goes to both the grid and the adapter, so the two agree on the column count.
     */
    private static final int NUM_COLUMNS = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StickyGridHeadersGridView mGridView = new StickyGridHeadersGridView(getActivity());
        mGridView.setNumColumns(NUM_COLUMNS);
        mGridView.setAdapter(new OrderDetailsStickyHeadersArrayAdapter(getActivity(), SelectedPhotoModel.getInstance(),
                SelectedPhotoModel.getInstance().getSelectedCoupons(), CustomerDataModel.getInstance().getCurrency(),
                NUM_COLUMNS));
        return mGridView;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.order_details_title);
    }
}
