package com.dormelin.photoapp;

import android.app.Application;
import android.content.Context;

import com.dormelin.photoapp.util.volley.VolleyRequestManager;

/**
 * The application: keeps the application context for code that has no other, and the
 * app-state flags of the order flow.
 */
public class MainApplication extends Application {

    private static Context mAppContext;
    private static int mDemoIsUserLoggedIn;
    private static boolean mDemoIsDataUploaded;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
        VolleyRequestManager.getInstance().init(this);
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public static void setDemoIsUserLoggedIn(int isUserLoggedIn) {
        mDemoIsUserLoggedIn = isUserLoggedIn;
    }

    public static void setDemoIsDataUploaded(boolean isDataUploaded) {
        mDemoIsDataUploaded = isDataUploaded;
    }
}
