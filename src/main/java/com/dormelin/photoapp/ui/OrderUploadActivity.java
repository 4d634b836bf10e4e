/*
 * Hosts the upload fragment as the whole screen and hands the Back key to it rather than closing
 * the activity directly.
 */
package com.dormelin.photoapp.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.dormelin.photoapp.ui.fragment.OrderUploadFragment;

/**
 * Uploads and publishes the project (OrderUploadFragment); Back asks before cancelling it.
 */
public class OrderUploadActivity extends ActionBarActivity {

    private OrderUploadFragment mOrderUploadFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mOrderUploadFragment = OrderUploadFragment.createNewInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, mOrderUploadFragment).commit();
        } else {
            // After a recreation the restored fragment is found in the content container, so the
            // field refers to the live instance and not a new, unattached one.
            mOrderUploadFragment = (OrderUploadFragment) getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never finishes the activity by itself; what happens is left
        // to the fragment's confirmation.
        mOrderUploadFragment.confirmCancelUpload();
    }
}
