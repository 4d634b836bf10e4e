package com.dormelin.photoapp.wizard;

import com.dormelin.photoapp.MainApplication;
import com.dormelin.photoapp.data.soapWS.CurrencyVO;

/**
 * Process-wide holder of the logged-in customer: the login's ids, the profile from the web
 * service and the photo domain of the upload. Strings start null, ids 0; {@link #logout()} forgets
 * them all.
 */
public class CustomerDataModel {
    public static final String TAG = CustomerDataModel.class.getSimpleName();
    private static CustomerDataModel instance = null;
    private String mCustomerID;
    private String mCustomerCode;
    private String mPathCliente;
    private String mCodCliente;
    private String mIdSession;
    private String mLanguage;
    private CurrencyVO mCurrency;
    private String mUrlCliente;
    private String mNumber;
    private String mBairro;
    private String mName;
    private String mLastname;
    private String mAddress;
    private String mAddress2;
    private String mComplement;
    private String mCity;
    private String mCountry;
    private String mState;
    private String mProvince;
    private int mIdState;
    private int mIdProvince;
    private int mIdSubProvince;
    private String mCod_postal;
    private String mPhoneNumber;
    private String mCellphone;
    private String mEmail;
    private String mNif;
    private String mIP_countryOfOrigin;
    private int mIdUrl;
    private String mUrl;
    private String mStoragePath;

    private CustomerDataModel() {
    }

    public static synchronized CustomerDataModel getInstance() {
        if (instance == null) {
            instance = new CustomerDataModel();
        }
        return instance;
    }

    /**
     * Forgets the customer: the next getInstance returns an empty model, and the app is marked
     * logged out.
     */
    public static synchronized void logout() {
        instance = null;
        MainApplication.setDemoIsUserLoggedIn(0);
    }

    public String getCustomerID() {
        return mCustomerID;
    }

    public void setCustomerID(String customerID) {
        mCustomerID = customerID;
    }

    public String getCustomerCode() {
        return mCustomerCode;
    }

    public void setCustomerCode(String customerCode) {
        mCustomerCode = customerCode;
    }

    public String getPathCliente() {
        return mPathCliente;
    }

    public void setPathCliente(String pathCliente) {
        mPathCliente = pathCliente;
    }

    public String getCodCliente() {
        return mCodCliente;
    }

    public void setCodCliente(String codCliente) {
        mCodCliente = codCliente;
    }

    public String getIdSession() {
        return mIdSession;
    }

    public void setIdSession(String idSession) {
        mIdSession = idSession;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public CurrencyVO getCurrency() {
        return mCurrency;
    }

    public void setCurrency(CurrencyVO currency) {
        mCurrency = currency;
    }

    public String getUrlCliente() {
        return mUrlCliente;
    }

    public void setUrlCliente(String urlCliente) {
        mUrlCliente = urlCliente;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public String getBairro() {
        return mBairro;
    }

    public void setBairro(String bairro) {
        mBairro = bairro;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getLastname() {
        return mLastname;
    }

    public void setLastname(String lastname) {
        mLastname = lastname;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getAddress2() {
        return mAddress2;
    }

    public void setAddress2(String address2) {
        mAddress2 = address2;
    }

    public void setComplement(String complement) {
        mComplement = complement;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        mState = state;
    }

    public String getProvince() {
        return mProvince;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    public int getIdState() {
        return mIdState;
    }

    public void setIdState(int idState) {
        mIdState = idState;
    }

    public int getIdProvince() {
        return mIdProvince;
    }

    public void setIdProvince(int idProvince) {
        mIdProvince = idProvince;
    }

    public void setIdSubProvince(int idSubProvince) {
        mIdSubProvince = idSubProvince;
    }

    public String getCod_postal() {
        return mCod_postal;
    }

    public void setCod_postal(String cod_postal) {
        mCod_postal = cod_postal;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getCellphone() {
        return mCellphone;
    }

    public void setCellphone(String cellphone) {
        mCellphone = cellphone;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getNif() {
        return mNif;
    }

    public void setNif(String nif) {
        mNif = nif;
    }

    public String getIP_countryOfOrigin() {
        return mIP_countryOfOrigin;
    }

    public void setIP_countryOfOrigin(String countryOfOrigin) {
        mIP_countryOfOrigin = countryOfOrigin;
    }

    public int getIdUrl() {
        return mIdUrl;
    }

    public void setIdUrl(int idUrl) {
        mIdUrl = idUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getStoragePath() {
        return mStoragePath;
    }

    public void setStoragePath(String storagePath) {
        mStoragePath = storagePath;
    }
}
