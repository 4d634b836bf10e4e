/*
 * Shows the login fragment as the whole content of the activity.
 */
package com.dormelin.photoapp.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.dormelin.photoapp.ui.fragment.LoginFragment;

/**
 * Logs the customer in to the shop (LoginFragment) before the upload.
 */
public class LoginActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores the existing one, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new LoginFragment()).commit();
        }
    }
}
