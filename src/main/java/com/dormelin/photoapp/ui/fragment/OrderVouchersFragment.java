/*
 * Shows the order's photos grouped by format and finish in a one-column sticky-header grid, where
 * each group's row offers insert and remove buttons for a voucher. Insert asks for a code in a
 * dialog and checks it with the GetCouponByVoucher call. On success it stores the coupon in
 * SelectedPhotoModel under the format/finish key and updates that group in the adapter. Remove
 * deletes the stored coupon and rebuilds the adapter from the model. The request is kept in
 * mAsyncTask, so UiFragment cancels it in onDestroy.
 */
package com.dormelin.photoapp.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.data.model.FormatFinish;
import com.dormelin.photoapp.data.soapWS.CouponVO;
import com.dormelin.photoapp.data.soapWS.IWsdl2CodeEvents;
import com.dormelin.photoapp.data.soapWS.TypeOfFinishVO;
import com.dormelin.photoapp.data.soapWS.adb;
import com.dormelin.photoapp.ui.adapters.OrderVouchersStickyHeadersArrayAdapter;
import com.dormelin.photoapp.util.QuickLogger;
import com.dormelin.photoapp.wizard.CustomerDataModel;
import com.dormelin.photoapp.wizard.SelectedPhotoModel;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

/**
 * One voucher per format and finish of the order: a code is checked with the shop and kept in
 * SelectedPhotoModel under the format/finish key, where the order totals read it.
 */
public class OrderVouchersFragment extends UiFragment {

    public static final String TAG = OrderVouchersFragment.class.getSimpleName();

    /**
     * Called by the rows' insert and remove buttons.
     */
    public interface OnOrderVouchersChangedListener {
        void OnOrderVouchersInserted(String formatName, TypeOfFinishVO typeOfFinish);

        void OnOrderVouchersRemove(String formatFinishKey, String voucherId);
    }

    /**
     * Set in onCreateView; the listener's callbacks use it, so they rely on the view having been
     * built.
     */
    private OrderVouchersStickyHeadersArrayAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StickyGridHeadersGridView mGridView = new StickyGridHeadersGridView(getActivity());
        mGridView.setNumColumns(1);
        mAdapter = new OrderVouchersStickyHeadersArrayAdapter(getActivity(),
                SelectedPhotoModel.getInstance().getSelectedPhotoByFormatFinish(),
                CustomerDataModel.getInstance().getCurrency(), mOnOrderVouchersChangedListener);
        mGridView.setAdapter(mAdapter);
        return mGridView;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.order_vouchers_title);
    }

    /**
     * A field initializer runs at construction, so the listener already exists when onCreateView
     * hands it to the adapter.
     */
    private OnOrderVouchersChangedListener mOnOrderVouchersChangedListener = new OnOrderVouchersChangedListener() {

        @Override
        public void OnOrderVouchersInserted(final String formatName, final TypeOfFinishVO typeOfFinish) {
            final EditText mCodeEditText = new EditText(getActivity());
            mCodeEditText.setHint(R.string.order_voucher_code_hint);
            // Cancel closes the dialog without sending anything; the code is trimmed before it is
            // sent.
            new AlertDialog.Builder(getActivity()).setView(mCodeEditText)
                    .setPositiveButton(R.string.order_voucher_item_footer_insert_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            wsGetCoupon(mCodeEditText.getText().toString().trim(), formatName, typeOfFinish);
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        }

        @Override
        public void OnOrderVouchersRemove(String formatFinishKey, String voucherId) {
            // The coupon is removed by its format/finish key. The adapter is then reloaded with
            // the model's current grouping, so the row loses its voucher.
            SelectedPhotoModel.getInstance().removeCoupon(formatFinishKey);
            mAdapter.replaceAll(SelectedPhotoModel.getInstance().getSelectedPhotoByFormatFinish());
        }
    };

    private void wsGetCoupon(String code, final String formatName, final TypeOfFinishVO typeOfFinish) {
        mAsyncTask = new adb(new IWsdl2CodeEvents() {
            @Override
            public void Wsdl2CodeStartedRequest() {
                // The progress dialog stays up for the whole request and is hidden in
                // Wsdl2CodeEndedRequest.
                setProgressBarLayoutVisibility(true);
            }

            @Override
            public void Wsdl2CodeFinished(String methodName, Object Data) {
                CouponVO mCouponVO = (CouponVO) Data;
                // A null result is treated as an invalid code: nothing is stored and a toast is
                // shown.
                if (mCouponVO != null) {
                    // The key is built from the format name and the finish id as a string, so a
                    // later OnOrderVouchersRemove with that key finds this coupon.
                    SelectedPhotoModel.getInstance().addCoupon(FormatFinish.Utils.createFormatFinishKey(formatName,
                            String.valueOf(typeOfFinish.id_finish)), mCouponVO);
                    // Only this format and finish group in the adapter is updated, rather than
                    // reloading all rows.
                    mAdapter.setCouponForFormatFinish(formatName, typeOfFinish.id_finish, mCouponVO);
                } else {
                    launchToast(getString(R.string.order_voucher_invalid));
                }
            }

            @Override
            public void Wsdl2CodeFinishedWithException(Exception ex) {
                QuickLogger.d(TAG, "GetCouponByVoucher exception: " + ex.getMessage());
                // Posted to the main looper so the toast is made on the UI thread, whatever thread
                // reports the exception.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        launchToast(getString(R.string.network_error));
                    }
                });
            }

            @Override
            public void Wsdl2CodeEndedRequest() {
                setProgressBarLayoutVisibility(false);
            }
        }).GetCouponByVoucherAsync("a", "b", code, formatName, typeOfFinish.id_finish, 1);
    }
}
