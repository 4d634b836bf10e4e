/*
 * Shows the order payment page, with a provider image, a status image and a status text, and
 * clears the stored customer session through CustomerDataModel as soon as its view is created.
 */
package com.dormelin.photoapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.wizard.CustomerDataModel;

public class OrderPaymentFragment extends UiFragment {

    //CONSTANTS
    public static final String TAG = OrderPaymentFragment.class.getSimpleName();
    private static final String ARG_KEY = "key";

    //DECLARATIONS
    private ImageView providerIV;
    private ImageView statusIV;
    private TextView statusTV;

    /**
     * @return an instance of OrderPaymentFragment
     */
    public static OrderPaymentFragment createNewInstance() {
        // The arguments bundle is empty, but setArguments is still called, so getArguments()
        // returns a bundle rather than null.
        OrderPaymentFragment fragment = new OrderPaymentFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attaching because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_order_payment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        providerIV = (ImageView) view.findViewById(R.id.order_payment_provider);
        statusIV = (ImageView) view.findViewById(R.id.order_payment_status_img);
        statusTV = (TextView) view.findViewById(R.id.order_payment_status_txt);

        //call logout
        logout();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.order_payment_container_title);
    }

    /**
     * Reset all the data stored in the models
     */
    private void logout()
    {
        CustomerDataModel.logout();
    }
}
