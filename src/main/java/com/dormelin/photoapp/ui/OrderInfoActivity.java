package com.dormelin.photoapp.ui;

import android.support.v7.app.ActionBarActivity;

/**
 * The order form; opened with the album's price and currency when the upload has finished.
 */
public class OrderInfoActivity extends ActionBarActivity {
}
