package com.dormelin.photoapp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.data.soapWS.IWsdl2CodeEvents;
import com.dormelin.photoapp.data.soapWS.VectorStoreCatVO;
import com.dormelin.photoapp.data.soapWS.adb;
import com.dormelin.photoapp.ui.fragment.OrderDetailsFragment;
import com.dormelin.photoapp.ui.fragment.OrderInfoFragment;
import com.dormelin.photoapp.ui.fragment.OrderVouchersFragment;
import com.dormelin.photoapp.util.QuickLogger;
import com.dormelin.photoapp.wizard.CustomerDataModel;

/**
 * The order form (OrderInfoFragment, given this activity's extras), with the order details and
 * vouchers screens on top of it and the store list of a pick-up delivery method.
 */
public class OrderInfoActivity extends ActionBarActivity implements OrderInfoFragment.OnOrderDetailsPressedListener,
        OrderInfoFragment.OnOrderVouchersPressedListener, OrderInfoFragment.OnGetStoresCategoryRequestedListener {

    public static final String TAG = OrderInfoActivity.class.getSimpleName();

    /**
     * Set when the vouchers screen opens: the totals are recomputed once the form shows again.
     */
    private boolean mRefreshCheckoutOnReturn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, OrderInfoFragment.createNewStandAloneInstance(getIntent().getExtras()),
                            OrderInfoFragment.TAG)
                    .commit();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    getSupportActionBar().setTitle(R.string.order_info_wizard_page_title);
                    if (mRefreshCheckoutOnReturn) {
                        mRefreshCheckoutOnReturn = false;
                        getOrderInfoFragment().refreshOrderCheckout();
                    }
                }
            }
        });
    }

    private OrderInfoFragment getOrderInfoFragment() {
        return (OrderInfoFragment) getSupportFragmentManager().findFragmentByTag(OrderInfoFragment.TAG);
    }

    /**
     * The form is hidden, not replaced, so it keeps its view and state until Back shows it again.
     */
    private void showOverOrderInfo(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().hide(getOrderInfoFragment())
                .add(android.R.id.content, fragment, tag).addToBackStack(tag).commit();
    }

    @Override
    public void OnOrderDetailsPressed() {
        showOverOrderInfo(new OrderDetailsFragment(), OrderDetailsFragment.TAG);
    }

    @Override
    public void OnOrderVouchersPressed() {
        mRefreshCheckoutOnReturn = true;
        showOverOrderInfo(new OrderVouchersFragment(), OrderVouchersFragment.TAG);
    }

    /**
     * Lists the stores of the chosen delivery category in the customer's country. The picked store
     * goes to the form, and a cancelled list reverts it to delivery to the address. With no store
     * the form stays as it is, so another delivery method can be chosen.
     */
    @Override
    public void OnGetStoresCategoryRequested(Bundle data) {
        String refCategory = data.getString("selected_delivery_method_category_reference_key");
        new adb(new IWsdl2CodeEvents() {
            @Override
            public void Wsdl2CodeStartedRequest() {
            }

            @Override
            public void Wsdl2CodeFinished(String methodName, Object Data) {
                VectorStoreCatVO stores = (VectorStoreCatVO) Data;
                if (stores != null && stores.size() > 0) {
                    showStores(stores);
                }
            }

            @Override
            public void Wsdl2CodeFinishedWithException(Exception ex) {
                QuickLogger.d(TAG, "GetStoresByCategory exception: " + ex.getMessage());
            }

            @Override
            public void Wsdl2CodeEndedRequest() {
            }
        }).GetStoresByCategoryAsync("a", "b", refCategory, CustomerDataModel.getInstance().getCountry(), 1);
    }

    private void showStores(final VectorStoreCatVO stores) {
        String[] names = new String[stores.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = stores.get(i).name + ", " + stores.get(i).city;
        }
        new AlertDialog.Builder(this).setTitle(R.string.order_shipping_choose_store)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getOrderInfoFragment().onStoreItemClicked(stores.get(which));
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getOrderInfoFragment().onStoreItemClicked(null);
                    }
                }).show();
    }

    /**
     * Back to the entry menu, as a cancelled upload does.
     */
    public void cancelOrder() {
        Intent intent = new Intent(this, EntryMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
