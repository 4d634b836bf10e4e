package com.dormelin.photoapp.ui.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.dormelin.photoapp.R;

/**
 * Base of the screens that talk to the web service: the action bar title, toasts, a blocking
 * progress dialog and the request in flight.
 */
public abstract class UiFragment extends Fragment {

    protected ProgressDialog mProgressDialog;
    protected AsyncTask<?, ?, ?> mAsyncTask;

    /**
     * @return the title shown in the action bar
     */
    protected abstract String getTitle();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getTitle());
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog belongs to the current activity; a later call creates a new one.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Not cancelable, so the spinner stays until the request ends or fails.
     */
    protected void initProgressDialog(ProgressDialog progressDialog) {
        progressDialog.setTitle("");
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(null);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    private ProgressDialog getProgressDialog() {
        if (mProgressDialog == null && getActivity() != null) {
            mProgressDialog = new ProgressDialog(getActivity());
            initProgressDialog(mProgressDialog);
        }
        return mProgressDialog;
    }

    /**
     * Shows or hides the blocking progress dialog. Call on the UI thread.
     */
    protected void setProgressBarLayoutVisibility(boolean show) {
        if (show) {
            if (getProgressDialog() != null) {
                mProgressDialog.show();
            }
        } else if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    protected void setProgressBarLayoutMessage(int stringResId) {
        if (getProgressDialog() != null) {
            mProgressDialog.setMessage(getString(stringResId));
        }
    }

    /**
     * Shows a long toast. Call on the UI thread.
     */
    protected void launchToast(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }
}
