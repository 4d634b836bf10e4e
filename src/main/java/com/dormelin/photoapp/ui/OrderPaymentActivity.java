package com.dormelin.photoapp.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.dormelin.photoapp.ui.fragment.OrderPaymentFragment;

/**
 * Shows the payment result page once the order is saved. Back returns to the entry menu below it.
 */
public class OrderPaymentActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, OrderPaymentFragment.createNewInstance(), OrderPaymentFragment.TAG)
                    .commit();
        }
    }
}
