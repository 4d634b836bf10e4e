/*
 * Collects the album name for a wizard page and, the first time the view is built, runs a chain of
 * four web-service requests. The requests fill the shared customer, product and selected-photo
 * models with the caller's country, the product for the album's reference, its types of finish and
 * the quantity discounts for the default finish. Each handler starts the next request only on a
 * usable result, so the steps run in order: country, product, finishes, discounts. The mAsyncTask
 * field holds the current request, and one progress dialog spans the whole chain. Finishing the
 * last step stores a marker in the page data that keeps the chain from running again.
 */
package com.dormelin.photoapp.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.data.model.Album;
import com.dormelin.photoapp.data.soapWS.IWsdl2CodeEvents;
import com.dormelin.photoapp.data.soapWS.Product;
import com.dormelin.photoapp.data.soapWS.TypeOfFinishVO;
import com.dormelin.photoapp.data.soapWS.VectorItemDiscountVO;
import com.dormelin.photoapp.data.soapWS.VectorTypeOfFinishVO;
import com.dormelin.photoapp.data.soapWS.adb;
import com.dormelin.photoapp.util.LanguageLocale;
import com.dormelin.photoapp.util.PriceCurrencyLocaleFormater;
import com.dormelin.photoapp.util.QuickLogger;
import com.dormelin.photoapp.wizard.CustomerDataModel;
import com.dormelin.photoapp.wizard.ProductDataModel;
import com.dormelin.photoapp.wizard.WizardFragment;
import com.dormelin.photoapp.wizard.pages.AlbumNameChooserWizardPage;

public class AlbumNameChooserFragment extends WizardFragment {

    public final static String TAG = AlbumNameChooserFragment.class.getSimpleName();

    /**
     * Maximum album name length, enforced on the name field by an InputFilter.LengthFilter, so
     * typed or pasted text beyond 30 characters is cut off.
     */
    public final static int CHARACTHERS_LIMIT = 30;

    private ProductDataModel mProductDataModel;
    private CustomerDataModel mCustomerDataModel;

    /**
     * Album read from the app's XML data; stays null if the read in onCreate throws, in which case
     * onViewCreated tries again before falling back to a fixed product reference.
     */
    private Album mAlbum;

    private TextView mAlbumNameView;

    /**
     * Product reference sent down the request chain; set in onViewCreated from the album, or from
     * a fixed fallback when the album cannot be read.
     */
    private String productReference;

    /**
     * Created only when the request chain starts, so it is null on later views of the page;
     * showing and hiding go through setProgressBarLayoutVisibility.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * The request currently running; each step overwrites it with its own task, and onDestroyView
     * cancels it.
     */
    protected AsyncTask<?, ?, ?> mAsyncTask;

    /**
     * A convenience factory method for creating a new instance of
     * {@link com.dormelin.photoapp.ui.fragment.AlbumNameChooserFragment}
     *
     * @param key The key pointing to the associated Page object
     * @return A new instance of WizardFragment with arguments supplied in the
     *         bundle
     */
    public static AlbumNameChooserFragment createNewInstance(String key) {
        AlbumNameChooserFragment fragment = new AlbumNameChooserFragment();
        fragment.setArguments(WizardFragment.getWizardFragmentArgs(key));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both models come from getInstance, and the request handlers below write their results
        // into these shared instances.
        mProductDataModel = ProductDataModel.getInstance();
        mCustomerDataModel = CustomerDataModel.getInstance();
        try {
            // A failed read is only logged; mAlbum stays null and onViewCreated retries the read.
            mAlbum = Album.getAlbumDataFromXMLFile(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource
        return inflater
                .inflate(R.layout.fragment_album_name_chooser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAlbumNameView = (TextView) view.findViewById(R.id.album_name_chooser_name);

        // Set the previously saved value (if there is one)
        mAlbumNameView.setText(mPage.getData().getString(AlbumNameChooserWizardPage.ALBUM_NAME_DATA_KEY));
        mAlbumNameView.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(CHARACTHERS_LIMIT)});
        // Added after setText, so restoring the saved name does not echo back into the page data;
        // from here on every edit, including clearing the field, stores the current text under the
        // album name key, notifies the page and copies it to the selected-photo model.
        mAlbumNameView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A null Editable is treated as an empty name.
                String value = editable != null ? editable.toString() : "";
                mPage.getData().putString(AlbumNameChooserWizardPage.ALBUM_NAME_DATA_KEY, value);
                mPage.notifyDataChanged();

                mSelectedPhotoModel.setSelectedAlbumName(value);
            }
        });

        // The completion key holds the chosen finish position (0 or more) once the discount step
        // succeeds; the default -1 means the chain has never finished, so it runs on the first
        // view and again after any earlier failure.
        if (mPage.getData().getInt(AlbumNameChooserWizardPage.ALBUM_NAME_WEBSERVICE_COMPLETED_KEY, -1) < 0) {

            mProgressDialog = new ProgressDialog(getActivity());
            initProgressDialog(mProgressDialog);

            try {
                // Retries the XML read in case onCreate failed; any exception here, including a
                // null album reaching getRef, lands in the fallback below.
                if (mAlbum == null) {
                    mAlbum = Album.getAlbumDataFromXMLFile(getActivity().getApplicationContext());
                }
                productReference = mAlbum.getRef();
            } catch (Exception e) {
                e.printStackTrace();
                // Fixed reference used when the album or its reference cannot be read.
                productReference = "AbookSquare20pages";
            }

            // The default format size is set to the same reference, and the finish handler later
            // reads it back as the product reference for the finish and discount steps.
            mSelectedPhotoModel.setSelectedDefaultPhotoFormatSize(productReference);
            wsGetCountry();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismisses the dialog and cancels the current request, interrupting it if it is running.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before onViewCreated has run, so this check keeps the keyboard code
        // from running without a view.
        if (mAlbumNameView != null) {
            // Show or hide the keyboard.
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!isVisibleToUser) {
                // Hiding uses the window token of the fragment's view; showing asks for the
                // keyboard on the name field with SHOW_IMPLICIT, which the system may decline.
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            } else {
                imm.showSoftInput(mAlbumNameView, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    public void onPhotoAdded(String pathUri) {
        // Do nothing
    }

    @Override
    public void onPhotoRemoved(String pathUri) {
        // Do nothing
    }

    @Override
    public void onPhotoRearranged(int oldIndex, int newIndex) {
        // Do nothing
    }

    @Override
    public void onSelectedPageColorResourceIdReseted(int selectedPageColorResourceId) {
        // Do nothing
    }

    /**
     * Not cancelable, so the spinner stays until the chain ends or fails.
     */
    protected void initProgressDialog(ProgressDialog progressDialog) {
        progressDialog.setTitle("");
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(null);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Showing acts only when the dialog exists; hiding calls cancel inside a try, so a null dialog
     * or a failed cancel is only logged.
     */
    protected void setProgressBarLayoutVisibility(boolean show) {
        if (show) {
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
        } else {
            try {
                mProgressDialog.cancel();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * First step of the chain. Any running request is cancelled first, and the key pair is sent as
     * the request credentials. If starting the request throws, a generic error toast is shown and
     * the chain stops.
     */
    private void wsGetCountry() {

        try {
            String key = "a";
            String secretKey = "b";
            if(mAsyncTask != null) {
                mAsyncTask.cancel(true);
            }
            mAsyncTask = new adb(new GetCountryWSEventHandler()).
                    getCountryAsync(key, secretKey);
        } catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Handles the country response. Its start callback is the only place the progress dialog is
     * shown, and nothing hides it again until a later step fails or the discount request ends.
     */
    protected class GetCountryWSEventHandler implements IWsdl2CodeEvents {
        public void Wsdl2CodeStartedRequest() {
            setProgressBarLayoutVisibility(true);
        }

        public void Wsdl2CodeFinished(String methodName, Object Data) {
            // The result is cast to String; a null or empty country stops the chain with a generic
            // error and hides the dialog. Otherwise it is stored as the customer's country of
            // origin, which the product step reads back as its country ISO code.
            String country = (String) Data;
            if (!TextUtils.isEmpty(country)) {
                mCustomerDataModel.setIP_countryOfOrigin(country);
                wsGetProductByReferenceByPartner(productReference);
            } else {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                setProgressBarLayoutVisibility(false);
            }
        }

        /**
         * Failures post the dialog hide and the toast to the main looper through a Handler, so
         * both run on the main thread whatever thread the callback came from; the other three
         * handlers do the same.
         */
        public void Wsdl2CodeFinishedWithException(final Exception ex) {
            QuickLogger.d(TAG, GetCountryWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
            Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    setProgressBarLayoutVisibility(false);
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            };
            mainHandler.post(myRunnable);
        }

        /**
         * Empty, so the dialog stays up after a successful country step while the product request
         * runs.
         */
        public void Wsdl2CodeEndedRequest() {

        }
    }

    /**
     * Second step. The language falls back to the default locale code when the customer has none,
     * and the country is the one the country handler just stored.
     */
    private void wsGetProductByReferenceByPartner(String product_reference) {

        try {
            String key = "a";
            String secretKey = "b";
            int idPartner = 1;

            String lang = TextUtils.isEmpty(mCustomerDataModel.getLanguage()) ? LanguageLocale.getLangDefaultCode() : mCustomerDataModel.getLanguage();
            String countryIso = mCustomerDataModel.getIP_countryOfOrigin();

            mAsyncTask = new adb(new GetProductByReferenceByPartnerAsyncWSEventHandler(product_reference)).
                    GetProductByReferenceByPartnerAsync(key, secretKey, product_reference, countryIso, lang, idPartner);
        } catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Carries the reference forward, so the finish request uses the same reference that produced
     * this product.
     */
    protected class GetProductByReferenceByPartnerAsyncWSEventHandler implements IWsdl2CodeEvents {

        String product_reference;

        public GetProductByReferenceByPartnerAsyncWSEventHandler(String product_reference) {
            this.product_reference = product_reference;
        }

        public void Wsdl2CodeStartedRequest() {
        }

        public void Wsdl2CodeFinished(String methodName, Object Data) {
            // A product counts as valid only when it is non-null and has a non-empty reference; it
            // is then stored in the product model and the finish step starts. Both failure cases
            // show a generic error and hide the dialog.
            Product mProduct = (Product) Data;
            if (mProduct != null) {
                if (!TextUtils.isEmpty(mProduct.reference)) {
                    mProductDataModel.setmProduct(mProduct);
                    wsGetTypesOfFinishByPartner(product_reference);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                    setProgressBarLayoutVisibility(false);
                }
            } else {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                setProgressBarLayoutVisibility(false);
            }
        }

        public void Wsdl2CodeFinishedWithException(final Exception ex) {
            QuickLogger.d(TAG, GetProductByReferenceByPartnerAsyncWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
            Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    setProgressBarLayoutVisibility(false);
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            };
            mainHandler.post(myRunnable);
        }

        public void Wsdl2CodeEndedRequest() {

        }
    }

    /**
     * Third step. The currency is the customer's currency id, or the device locale's currency code
     * when that is missing or empty; the country is the customer's country or the device's ISO
     * code. Here a failure to start the request also hides the dialog.
     */
    private void wsGetTypesOfFinishByPartner(String product_reference) {

        try {
            String key = "a";
            String secretKey = "b";
            int idPartner = 1;

            String lang = TextUtils.isEmpty(mCustomerDataModel.getLanguage()) ? LanguageLocale.getLangDefaultCode() : mCustomerDataModel.getLanguage();

            String currencyId = mCustomerDataModel.getCurrency() != null ? mCustomerDataModel.getCurrency().id_currency : "";
            if(TextUtils.isEmpty(currencyId)) {
                currencyId = PriceCurrencyLocaleFormater.getLocalCurrencyCode();
            }

            String countryId = TextUtils.isEmpty(mCustomerDataModel.getCountry()) ? LanguageLocale.getCountryISOCode(getActivity().getApplicationContext()) : mCustomerDataModel.getCountry();
            mAsyncTask = new adb(new GetTypesOfFinishByPartnerWSEventHandler()).
                    GetTypesOfFinishByPartnerAsync(key, secretKey, product_reference, countryId, currencyId, lang, idPartner);
        } catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            setProgressBarLayoutVisibility(false);
            e.printStackTrace();
        }
    }

    private class GetTypesOfFinishByPartnerWSEventHandler implements IWsdl2CodeEvents {
        public void Wsdl2CodeStartedRequest() {

        }

        public void Wsdl2CodeFinished(String methodName, Object Data) {
            VectorTypeOfFinishVO mVectorTypeOfFinishVO = (VectorTypeOfFinishVO) Data;
            // A null or empty list stops the chain with a generic error; otherwise the list is
            // stored and the clamped lookup below picks a position that is always valid for it.
            if (mVectorTypeOfFinishVO != null && mVectorTypeOfFinishVO.size() > 0) {
                mProductDataModel.setmVectorTypeOfFinishVO(mVectorTypeOfFinishVO);

                // Default type of finish has id 1, else the first one
                saveTypeOfFinishDataOnTempPhoto(mSelectedPhotoModel.getSelectedDefaultPhotoFormatSize(), Math.max(0, getTypeOfFinishPosition(1, mVectorTypeOfFinishVO)));
            } else {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                setProgressBarLayoutVisibility(false);
            }
        }

        public void Wsdl2CodeFinishedWithException(final Exception ex) {
            QuickLogger.d(TAG, GetTypesOfFinishByPartnerWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
            Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    setProgressBarLayoutVisibility(false);
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            };
            mainHandler.post(myRunnable);
        }

        public void Wsdl2CodeEndedRequest() {

        }
    }

    /**
     * Selects the finish at position and uses its extra_price as the default unit price, then
     * starts the discount step for that finish. The position must be valid for the stored finish
     * list, which the caller ensures by clamping to 0 on a non-empty list.
     */
    synchronized private void saveTypeOfFinishDataOnTempPhoto(String product_reference, int position) {
        mSelectedPhotoModel.setSelectedTypeOfFinish(mProductDataModel.getmVectorTypeOfFinishVO().get(position));

        String currencyId = mCustomerDataModel.getCurrency() != null ? mCustomerDataModel.getCurrency().id_currency : "";
        try {
            if(TextUtils.isEmpty(currencyId)) {
                currencyId = PriceCurrencyLocaleFormater.getLocalCurrencyCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSelectedPhotoModel.setSelectedDefaultPhotoUnitPrice(mSelectedPhotoModel.getSelectedTypeOfFinish().extra_price);
        wsGetQuantityDiscounts(product_reference, position);
    }

    /**
     * Fourth step. Only the chosen finish is sent, wrapped in a one-element VectorTypeOfFinishVO,
     * and any running request is cancelled first.
     */
    private void wsGetQuantityDiscounts(String product_reference, int position) {

        try {
            String key = "a";
            String secretKey = "b";
            int idPartner = 1;

            String countryId = TextUtils.isEmpty(mCustomerDataModel.getCountry()) ? LanguageLocale.getCountryISOCode(getActivity().getApplicationContext()) : mCustomerDataModel.getCountry();
            TypeOfFinishVO mTypeOfFinishVO = mProductDataModel.getmVectorTypeOfFinishVO().get(position);

            VectorTypeOfFinishVO mVectorTypeOfFinishVO = new VectorTypeOfFinishVO();
            mVectorTypeOfFinishVO.add(mTypeOfFinishVO);
            if(mAsyncTask != null) {
                mAsyncTask.cancel(true);
            }
            mAsyncTask = new adb(new GetQuantityDiscountsAsyncWSEventHandler(product_reference, position)).
                    GetQuantityDiscountsAsync(key, secretKey, idPartner, product_reference, countryId, mVectorTypeOfFinishVO);
        } catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Remembers the finish position so it can be saved as the completion marker.
     */
    protected class GetQuantityDiscountsAsyncWSEventHandler implements IWsdl2CodeEvents {

        String product_reference;
        int paperTypePosition;

        public GetQuantityDiscountsAsyncWSEventHandler(String product_reference, int paperTypePosition) {
            this.product_reference = product_reference;
            this.paperTypePosition = paperTypePosition;
        }

        public void Wsdl2CodeStartedRequest() {
        }

        public void Wsdl2CodeFinished(String methodName, Object Data) {
            VectorItemDiscountVO mVectorItemDiscountVO = (VectorItemDiscountVO) Data;
            // Any non-null list is accepted and saved, even an empty one.
            if (mVectorItemDiscountVO != null) {
                saveDefaultDiscount(paperTypePosition, mVectorItemDiscountVO);
            } else {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                setProgressBarLayoutVisibility(false);
            }
        }

        public void Wsdl2CodeFinishedWithException(final Exception ex) {
            QuickLogger.d(TAG, GetQuantityDiscountsAsyncWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
            Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    setProgressBarLayoutVisibility(false);
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
            };
            mainHandler.post(myRunnable);
        }

        public void Wsdl2CodeEndedRequest() {
            // Hides the dialog when the discount request ends; this is the only hide for a chain
            // that succeeded.
            setProgressBarLayoutVisibility(false);
        }
    }

    /**
     * Saves the discounts on the selected-photo model and writes the finish position under the
     * completion key. Because the position is 0 or more, the check in onViewCreated then skips the
     * whole chain on later views.
     */
    private void saveDefaultDiscount(int paperTypePosition, VectorItemDiscountVO mselectedDefaultPhotoFinishItemDiscountVOArrayList) {
        mSelectedPhotoModel.setmSelectedDefaultPhotoFinishItemDiscountVOArrayList(mselectedDefaultPhotoFinishItemDiscountVOArrayList);
        mPage.getData().putInt(AlbumNameChooserWizardPage.ALBUM_NAME_WEBSERVICE_COMPLETED_KEY, paperTypePosition);
        mPage.notifyDataChanged();
    }

    /**
     * Linear search returning the index of the first finish whose id_finish equals typeOfFinishId,
     * or -1 if none matches: for ids [3, 1, 5] and id 1 it returns 1; for ids [2, 4] it returns
     * -1, which the caller clamps to 0.
     */
    private int getTypeOfFinishPosition(int typeOfFinishId, VectorTypeOfFinishVO mVectorTypeOfFinishVO) {
        int pos = -1;
        for (int i = 0; i < mVectorTypeOfFinishVO.size(); i++) {
            if (mVectorTypeOfFinishVO.get(i).id_finish == typeOfFinishId) {
                pos = i;
                break;
            }
        }
        return pos;
    }
}
