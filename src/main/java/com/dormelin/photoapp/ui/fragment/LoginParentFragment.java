/*
 * Drives sign-in as a chain of four asynchronous SOAP calls, each started from the success
 * callback of the one before: a partner login, a lookup of the customer's full details by email, a
 * fetch of product categories, and a fetch of the default product by reference. Each handler
 * copies what it receives into the shared CustomerDataModel or ProductDataModel singletons, and
 * later steps read values such as language and country that earlier steps wrote there. Every new
 * request is kept in mAsyncTask, replacing the previous one. Any failure ends the chain with a
 * toast and hides the progress bar, and only the last step's success opens OrderUploadActivity and
 * closes the wizard.
 */
package com.dormelin.photoapp.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dormelin.photoapp.MainApplication;
import com.dormelin.photoapp.R;
import com.dormelin.photoapp.data.model.Album;
import com.dormelin.photoapp.data.soapWS.CategoryProduct;
import com.dormelin.photoapp.data.soapWS.CustomersVO;
import com.dormelin.photoapp.data.soapWS.Detail;
import com.dormelin.photoapp.data.soapWS.IWsdl2CodeEvents;
import com.dormelin.photoapp.data.soapWS.Product;
import com.dormelin.photoapp.data.soapWS.VectorCategoryProduct;
import com.dormelin.photoapp.data.soapWS.VectorcustomerLoginData;
import com.dormelin.photoapp.data.soapWS.adb;
import com.dormelin.photoapp.data.soapWS.customerLoginData;
import com.dormelin.photoapp.ui.OrderUploadActivity;
import com.dormelin.photoapp.ui.WizardActivity;
import com.dormelin.photoapp.util.QuickLogger;
import com.dormelin.photoapp.wizard.CustomerDataModel;
import com.dormelin.photoapp.wizard.ProductDataModel;
import com.dormelin.photoapp.wizard.SelectedPhotoModel;

/**
 * Wizard page whose title comes from a string resource; the work happens in the four inner
 * IWsdl2CodeEvents handlers, one per web-service call, which are meant to run in the order they
 * appear here.
 */
public class LoginParentFragment extends UiFragment {

    public static final String TAG = LoginParentFragment.class.getSimpleName();

    @Override
    protected String getTitle() {
        return getString(R.string.login_container_wizard_page_title);
    }

    /**
     * First step: checks the partner login result and, on success, starts the customer details
     * request.
     */
    protected class customerLoginWithPartnerWSEventHandler implements IWsdl2CodeEvents
    {
        public void Wsdl2CodeStartedRequest()
        {
            setProgressBarLayoutVisibility(true);
        }

        public void Wsdl2CodeFinished(String methodName, Object Data)
        {
            // A null Data falls through to the invalid-login branch below, the same as an empty
            // vector.
            VectorcustomerLoginData mVectorcustomerLoginData = (VectorcustomerLoginData) Data;

            if(mVectorcustomerLoginData == null || mVectorcustomerLoginData.isEmpty())
            {
                launchToast(getString(R.string.login_invalid));
                setProgressBarLayoutVisibility(false);
                return;
            }

            // Only the first entry is examined; any further entries in the vector are ignored.
            customerLoginData mCustomerLoginData = mVectorcustomerLoginData.get(0);
            // The match ignores case, so "ok" or "Ok" also count as success; every other status,
            // including a missing match, is reported as an invalid login.
            if(mCustomerLoginData.status.compareToIgnoreCase("OK") == 0)    //login ok
            {
                //STORE LoginResponse DATA
                CustomerDataModel mCustomerDataModel = CustomerDataModel.getInstance();
                // ID and code are written before the next request is started, so they stay set
                // even if that request later fails.
                mCustomerDataModel.setCustomerID(mCustomerLoginData.customerID);
                mCustomerDataModel.setCustomerCode(mCustomerLoginData.customerCode);

                //user login ok, call the getCustomerDetailsByEmailWithPartnerAsync to retrieve all registered customer datas
                String key = "a";
                String businessCode = "b";
                int idPartner = 1;
                try {
                    // Step two looks the customer up by the email returned from login, not by what
                    // was typed, and sends partner id 1 as the string "1".
                    mAsyncTask = new adb(new getCustomerDetailsByEmailWithPartnerWSEventHandler()).getCustomerDetailsByEmailWithPartnerAsync(key, businessCode, mCustomerLoginData.customerEmail, String.valueOf(idPartner));
                } catch (Exception e) {
                    // Reached only if starting the request throws; the toast and hidden progress
                    // bar end the flow at this point.
                    launchToast(getString(R.string.login_generic_error));
                    setProgressBarLayoutVisibility(false);
                    e.printStackTrace();
                }
            }
            else
            {
                launchToast(getString(R.string.login_invalid));
                setProgressBarLayoutVisibility(false);
            }
        }
        public void Wsdl2CodeFinishedWithException(Exception ex)
        {
            QuickLogger.d(TAG, customerLoginWithPartnerWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());

            // The failure callback may arrive off the main thread, so the UI updates are posted to
            // the main looper; getActivity() must still be non-null here, meaning the fragment
            // must still be attached.
            Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
            Runnable myRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    setProgressBarLayoutVisibility(false);
                    launchToast(getString(R.string.network_error));
                }
            };
            mainHandler.post(myRunnable);
        }

		/**
		 * Left empty because the chain either continues with the next request or a failure branch
		 * has already hidden the progress bar.
		 */
		public void Wsdl2CodeEndedRequest(){}
	}

    /**
     * Second step: validates the customer record, stores the profile, and starts the category
     * request.
     */
    protected class getCustomerDetailsByEmailWithPartnerWSEventHandler implements IWsdl2CodeEvents
    {
        public void Wsdl2CodeStartedRequest()
        {
            setProgressBarLayoutVisibility(true);
        }

        public void Wsdl2CodeFinished(String methodName, Object Data)
        {
            CustomersVO mCustomersVO = (CustomersVO) Data;
            if(mCustomersVO == null)
            {
                // A null record and a record that fails the checks below both end the flow with
                // the same generic error.
                launchToast(getString(R.string.generic_error));
                setProgressBarLayoutVisibility(false);
            }
            else if(TextUtils.isEmpty(mCustomersVO.email) || mCustomersVO.deleted != 0)
            {
                // A record with no email, or with any non-zero deleted value, is treated as a
                // failed login.
                launchToast(getString(R.string.generic_error));
                setProgressBarLayoutVisibility(false);
            }
            else    //SUCCESSFUL LOGIN
            {
                //store login data
                CustomerDataModel mCustomerDataModel = CustomerDataModel.getInstance();
                //-General

                mCustomerDataModel.setPathCliente(mCustomersVO.pathCliente);
                // Copies the whole profile into the singleton; the language and country stored
                // here become the parameters of the category request and the next product request.
                mCustomerDataModel.setCodCliente(mCustomersVO.codCliente);
                mCustomerDataModel.setIdSession(mCustomersVO.idSession);
                mCustomerDataModel.setLanguage(mCustomersVO.language);
                mCustomerDataModel.setCurrency(mCustomersVO.currency);
                mCustomerDataModel.setUrlCliente(mCustomersVO.urlCliente);
                //-Customer address (state, province, sub-province, city, district, address, cap)
                mCustomerDataModel.setNumber(mCustomersVO.number);
                mCustomerDataModel.setBairro(mCustomersVO.bairro);
                mCustomerDataModel.setName(mCustomersVO.name);
                mCustomerDataModel.setLastname(mCustomersVO.lastname);
                mCustomerDataModel.setAddress(mCustomersVO.address);
                mCustomerDataModel.setAddress2(mCustomersVO.address2);
                mCustomerDataModel.setComplement(mCustomersVO.complement);
                mCustomerDataModel.setCity(mCustomersVO.city);
                mCustomerDataModel.setCountry(mCustomersVO.country);
                mCustomerDataModel.setState(mCustomersVO.state_name);
                mCustomerDataModel.setProvince(mCustomersVO.province_name);;
                mCustomerDataModel.setIdState(mCustomersVO.idState);
                mCustomerDataModel.setIdProvince(mCustomersVO.idProvince);
                mCustomerDataModel.setIdSubProvince(mCustomersVO.idSubProvince);
                mCustomerDataModel.setCod_postal(mCustomersVO.cod_postal);
                //-Customer additional data
                mCustomerDataModel.setPhoneNumber(mCustomersVO.phone_number);
                mCustomerDataModel.setCellphone(mCustomersVO.cellphone);
                mCustomerDataModel.setEmail(mCustomersVO.email);
                mCustomerDataModel.setNif(mCustomersVO.nif);

                //call the async task
                String key = "a";
                String businessCode = "b";
                // Read back from the model just filled, so these are the values of
                // mCustomersVO.language and mCustomersVO.country.
                String lang = mCustomerDataModel.getLanguage();
                int idPartner = 1;
                String countryIso = mCustomerDataModel.getCountry();
                int user_type = 1;
                try {
                    // Step three, sending user type 1 and partner id 1 as strings.
                    mAsyncTask = new adb(new GetCategoryProductsUser2AsyncWSEventHandler()).GetCategoryProductsUser2Async(key, businessCode, lang, String.valueOf(user_type), String.valueOf(idPartner), countryIso);
                } catch (Exception e) {
                    launchToast(getString(R.string.generic_error));
                    setProgressBarLayoutVisibility(false);
                    e.printStackTrace();
                }
            }
        }

        public void Wsdl2CodeFinishedWithException(Exception ex)
        {
            QuickLogger.d(TAG, getCustomerDetailsByEmailWithPartnerWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());

            // Same main-thread posting as the login handler, and with the same need for an
            // attached fragment.
            Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
            Runnable myRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    setProgressBarLayoutVisibility(false);
                    launchToast(getString(R.string.network_error));
                }
            };
            mainHandler.post(myRunnable);
        }

        public void Wsdl2CodeEndedRequest(){}
    }

    /**
     * Third step: finds the category id whose products match the album's reference category, then
     * starts the product request.
     */
    protected class GetCategoryProductsUser2AsyncWSEventHandler implements IWsdl2CodeEvents
    {
        public void Wsdl2CodeStartedRequest()
        {
            setProgressBarLayoutVisibility(true);
        }

        public void Wsdl2CodeFinished(String methodName, Object Data)
        {
            VectorCategoryProduct mVectorCategoryProduct = (VectorCategoryProduct) Data;
            // Both a null result and an empty result stop the chain here.
            if(mVectorCategoryProduct == null || mVectorCategoryProduct.size() <= 0)
            {
                launchToast(getString(R.string.generic_error));
                setProgressBarLayoutVisibility(false);
                return;
            }

            // This default is kept when reading the album XML throws; the exception is only
            // printed.
            String refCategory = "photobook";
            try {
                refCategory = Album.getAlbumDataFromXMLFile(getActivity().getApplicationContext()).getRefCategory();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //get category id
            int idCategory = 0;
            // Every detail of every category is scanned. The break exits only the inner loop, so
            // when several categories match, the last one wins: categories id 3 with "Photobook"
            // and id 7 with "photobook" end with idCategory 7, since the match ignores case.
            for(CategoryProduct mCategoryProduct : mVectorCategoryProduct)
            {
                for(Detail mDetail : mCategoryProduct.Details)
                {
                    if(mDetail.product_type.compareToIgnoreCase(refCategory) == 0)
                    {
                        idCategory = mCategoryProduct.IdCategory;
                        break;
                    }
                }
            }

            // Still 0 means no detail matched; a matched category whose id is 0 or negative is
            // rejected the same way.
            if(idCategory <= 0)
            {
                launchToast(getString(R.string.generic_error));
                setProgressBarLayoutVisibility(false);
                return;
            }

            ProductDataModel mProductDataModel = ProductDataModel.getInstance();
            // Stored in the singleton so later screens can read it.
            mProductDataModel.setIdCategory(idCategory);

            CustomerDataModel mCustomerDataModel = CustomerDataModel.getInstance();
            //launch the async task, GetProductByReferenceByPartnerAsync
            try
            {
                String key = "a";
                String businessCode = "b";
                int idPartner = 1;
                String lang = mCustomerDataModel.getLanguage();
                String productReference = SelectedPhotoModel.getInstance().getSelectedDefaultPhotoFormatSize();
                // The IP-derived country is used when it is non-empty, otherwise the profile
                // country; for example, an empty IP country and a profile country of "IT" give
                // "IT".
                String countryIso = !TextUtils.isEmpty(mCustomerDataModel.getIP_countryOfOrigin()) ? mCustomerDataModel.getIP_countryOfOrigin() : mCustomerDataModel.getCountry();
                // Step four; unlike the earlier calls, the partner id is passed here as an int.
                mAsyncTask = new adb(new GetProductByReferenceByPartnerAsyncWSEventHandler()).GetProductByReferenceByPartnerAsync(key, businessCode, productReference, countryIso, lang, idPartner);
            }
            catch (Exception e)
            {
                launchToast(getString(R.string.generic_error));
                setProgressBarLayoutVisibility(false);
                e.printStackTrace();
            }
        }

        public void Wsdl2CodeFinishedWithException(Exception ex)
        {
            QuickLogger.d(TAG, GetCategoryProductsUser2AsyncWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());

            Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run()
                {
                    setProgressBarLayoutVisibility(false);
                    launchToast(getString(R.string.network_error));
                }
            };
            mainHandler.post(myRunnable);
        }

        public void Wsdl2CodeEndedRequest() { /* not useful here */ }
    }

    /**
     * Last step: validates the product, records its data and size, then leaves the wizard for the
     * upload screen.
     */
    protected class GetProductByReferenceByPartnerAsyncWSEventHandler implements IWsdl2CodeEvents
    {
        public void Wsdl2CodeStartedRequest()
        {
            setProgressBarLayoutVisibility(true);
        }

        public void Wsdl2CodeFinished(String methodName, Object Data)
        {
            Product mProduct = (Product) Data;
            if(mProduct == null)
            {
                launchToast(getString(R.string.generic_error));
                setProgressBarLayoutVisibility(false);
            }
            else
            {
                // A product without a reference is treated the same as no product.
                if(TextUtils.isEmpty(mProduct.reference))
                {
                    launchToast(getString(R.string.generic_error));
                    setProgressBarLayoutVisibility(false);
                }
                else
                {
                    ProductDataModel mProductDataModel = ProductDataModel.getInstance();

                    mProductDataModel.setReference(mProduct.reference);
                    mProductDataModel.setRef_category(mProduct.ref_category);
                    mProductDataModel.setDescription(mProduct.description);
                    mProductDataModel.setRevision(mProduct.revision);
                    mProductDataModel.setExtraCode1(mProduct.extraCode1);
                    mProductDataModel.setExtraCode2(mProduct.extraCode2);
                    // The product's print_partner value is stored as the printer id.
                    mProductDataModel.setId_printer(mProduct.print_partner);

                    //datas on inches
                    double cmPerInch = 2.54;
                    // Width is divided by 2.54, so it is taken as centimetres, then multiplied by
                    // dpi to get pixels: 21 cm at 300 dpi gives 21 / 2.54 ≈ 8.27 in × 300 ≈ 2480
                    // px.
                    mProductDataModel.setLeafWidthPx((mProduct.width / cmPerInch) * mProduct.resolution_dpi);
                    mProductDataModel.setLeafHeightPx((mProduct.heigth / cmPerInch) * mProduct.resolution_dpi);

                    // Sets the logged-in flag before the next screen starts.
                    MainApplication.setDemoIsUserLoggedIn(1);
                    Intent i  = new Intent(getActivity(), OrderUploadActivity.class);
                    startActivity(i);
                    // This closes the hosting activity. The broadcast below tells other listeners
                    // on WizardActivity.ACTION_CLOSE to close as well.
                    getActivity().finish();
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(WizardActivity.ACTION_CLOSE));
                }
            }
        }

        public void Wsdl2CodeFinishedWithException(Exception ex)
        {
            QuickLogger.d(TAG, GetProductByReferenceByPartnerAsyncWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());

            Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    setProgressBarLayoutVisibility(false);
                    launchToast(getString(R.string.network_error));
                }
            };
            mainHandler.post(myRunnable);
        }

        /**
         * The only handler in this chain whose end hook hides the progress bar; the other three
         * leave it empty.
         */
        public void Wsdl2CodeEndedRequest() {
            setProgressBarLayoutVisibility(false);
        }
    }
}
