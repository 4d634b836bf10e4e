/*
 * Drives the checkout page of the order wizard. It fills a delivery form from CustomerDataModel,
 * lets the user choose shipping to an address or pick-up at a store, prices the shipment through
 * web-service calls, and submits the order. Each remote call goes through an adb object built with
 * one of the inner IWsdl2CodeEvents handlers, and the success path of one handler starts the next
 * call: partner, then shipment categories, then shipment report for pricing; and payments, then
 * optionally country, then save order, copy products, upload status, discounts and get order for
 * submission. The handlers share fragment state (mStoreCatVO, mShipmentCategoryVO, the shipment
 * totals, the cached state and province vectors) that the form code and the order builders read
 * back. Country, state and province views keep a display name as text and, in their tag, the code
 * or id sent to the services.
 */
package com.dormelin.photoapp.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormelin.photoapp.MainApplication;
import com.dormelin.photoapp.R;
import com.dormelin.photoapp.data.model.Album;
import com.dormelin.photoapp.data.model.FormatFinish;
import com.dormelin.photoapp.data.model.OrderValues;
import com.dormelin.photoapp.data.soapWS.FrameVO;
import com.dormelin.photoapp.data.soapWS.IWsdl2CodeEvents;
import com.dormelin.photoapp.data.soapWS.OrderDetailsVO;
import com.dormelin.photoapp.data.soapWS.OrderProductVO;
import com.dormelin.photoapp.data.soapWS.Partners;
import com.dormelin.photoapp.data.soapWS.PaymentsConfigVO;
import com.dormelin.photoapp.data.soapWS.Product;
import com.dormelin.photoapp.data.soapWS.ReportShipmentResult;
import com.dormelin.photoapp.data.soapWS.ShipmentAddressVO;
import com.dormelin.photoapp.data.soapWS.ShipmentCategoryVO;
import com.dormelin.photoapp.data.soapWS.StoreCatVO;
import com.dormelin.photoapp.data.soapWS.StoreVO;
import com.dormelin.photoapp.data.soapWS.VectorItemCouponVO;
import com.dormelin.photoapp.data.soapWS.VectorItemDiscountVO;
import com.dormelin.photoapp.data.soapWS.VectorOrderProductVO;
import com.dormelin.photoapp.data.soapWS.VectorServiceVO;
import com.dormelin.photoapp.data.soapWS.VectorShipmentCategoryVO;
import com.dormelin.photoapp.data.soapWS.VectorcopyProductsToBuyArgs;
import com.dormelin.photoapp.data.soapWS.VectorworldCountries;
import com.dormelin.photoapp.data.soapWS.VectorworldProvinces;
import com.dormelin.photoapp.data.soapWS.VectorworldStates;
import com.dormelin.photoapp.data.soapWS.adb;
import com.dormelin.photoapp.data.soapWS.copyProductsToBuyArgs;
import com.dormelin.photoapp.data.soapWS.worldCountries;
import com.dormelin.photoapp.data.soapWS.worldProvinces;
import com.dormelin.photoapp.data.soapWS.worldStates;
import com.dormelin.photoapp.ui.OrderInfoActivity;
import com.dormelin.photoapp.ui.OrderPaymentActivity;
import com.dormelin.photoapp.ui.adapters.CountriesAlertDialogArrayAdapter;
import com.dormelin.photoapp.ui.adapters.DeliveryMethodSpinnerArrayAdapter;
import com.dormelin.photoapp.ui.adapters.ProvincesAlertDialogArrayAdapter;
import com.dormelin.photoapp.ui.adapters.StatesAlertDialogArrayAdapter;
import com.dormelin.photoapp.ui.widgets.OrderInfoCommonView;
import com.dormelin.photoapp.util.LanguageLocale;
import com.dormelin.photoapp.util.PriceCurrencyLocaleFormater;
import com.dormelin.photoapp.util.QuickLogger;
import com.dormelin.photoapp.util.Utils;
import com.dormelin.photoapp.util.VerificationUtils;
import com.dormelin.photoapp.wizard.CustomerDataModel;
import com.dormelin.photoapp.wizard.OrderTotalCalculator;
import com.dormelin.photoapp.wizard.ProductDataModel;
import com.dormelin.photoapp.wizard.ProjectDataModel;
import com.dormelin.photoapp.wizard.SelectedPhotoModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class OrderInfoFragment extends UiFragment {
	public static final String TAG = OrderInfoFragment.class.getSimpleName();

	/**
	 * Shared literals. NONE is the placeholder reference written into many order fields and is
	 * also the ref_category of DEFAULT_SHIPPING_METHOD; ZERO fills numeric order fields that have
	 * no value yet.
	 */
	public static final String EMPTY = "";
	public static final String NONE = "none";
	public static final int ZERO = 0;
	/**
	 * Wizard-wide singletons fetched in onCreate; the form is prefilled from the customer model,
	 * and the product, project and selected-photo models feed every OrderProductVO built in
	 * getOrderProductVOList.
	 */
	private CustomerDataModel mCustomerDataModel;
	private ProductDataModel mProductDataModel;
	private ProjectDataModel mProjectDataModel;
	private SelectedPhotoModel mSelectedPhotoModel;

	private Album mAlbum;

	/**
	 * Caches of the last states and provinces loaded for the current country and state. A null
	 * value means "load again"; the country and state dialogs set them back to null whenever the
	 * parent selection changes, so stale lists are never shown for a new parent.
	 */
	private VectorworldStates mVectorWorldStates;
	private VectorworldProvinces mVectorWorldProvinces;

	/**
	 * Callbacks into the host activity, assigned in onAttach; the two click handlers and
	 * selectedShipmentCategory call them without null checks, so they rely on onAttach having run
	 * first.
	 */
	private OnOrderDetailsPressedListener mOrderDetailsListener;
	private OnOrderVouchersPressedListener mOrderVouchersListener;

	private OnGetStoresCategoryRequestedListener mOnGetStoresCategoryListener;

	/**
	 * Implemented by the host activity to open the order details screen when the details view is
	 * tapped.
	 */
	public interface OnOrderDetailsPressedListener {
		void OnOrderDetailsPressed();
	}

	/**
	 * Implemented by the host activity to open the vouchers screen when the vouchers view is
	 * tapped.
	 */
	public interface OnOrderVouchersPressedListener {
		void OnOrderVouchersPressed();
	}

	/**
	 * Implemented by the host activity; selectedShipmentCategory calls it in pick-up mode with a
	 * Bundle holding the chosen category reference under
	 * "selected_delivery_method_category_reference_key".
	 */
	public interface OnGetStoresCategoryRequestedListener {
		void OnGetStoresCategoryRequested(Bundle data);
	}

	/**
	 * Builds the fragment with the given arguments; onCreate reads the album price and currency
	 * keys from this Bundle.
	 */
	public static OrderInfoFragment createNewStandAloneInstance(Bundle data) {
		OrderInfoFragment fragment = new OrderInfoFragment();
		fragment.setArguments(data);
		return fragment;
	}

	/**
	 * Inflated view kept across view recreations; because the instance is retained, this reference
	 * survives and onCreateView hands the same view back instead of inflating again.
	 */
	private View _rootView;
	/**
	 * True only when onCreateView has just inflated _rootView, so onViewCreated knows whether it
	 * must find views and wire listeners or can skip all of that for a reused view.
	 */
	private boolean _loadOnViewCreated;

	/**
	 * Unit price written into every order line. It stays Double.MAX_VALUE when the
	 * "selected_album_price_key" argument is absent; the currency likewise falls back to "EUR" and
	 * is sent as the order currency.
	 */
	private double albumPrice = Double.MAX_VALUE;
	private String albumCurrency = "EUR";

	/**
	 * Reads the optional price and currency arguments, grabs the model singletons and prepares the
	 * total calculator before any view exists, because onViewCreated and every pricing call use
	 * them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null && !args.isEmpty()) {
			if (args.containsKey("selected_album_price_key")) {
				albumPrice = args.getDouble("selected_album_price_key");
			}
			if (args.containsKey("selected_album_currency_key")) {
				albumCurrency = args.getString("selected_album_currency_key");
			}
		}
		mCustomerDataModel = CustomerDataModel.getInstance();
		mProductDataModel = ProductDataModel.getInstance();
		mProjectDataModel = ProjectDataModel.getInstance();
		mSelectedPhotoModel = SelectedPhotoModel.getInstance();
		mOrderTotalCalculator = new OrderTotalCalculator();
		// If the album XML cannot be read the exception is only printed and mAlbum stays null;
		// checkoutWsCopyProductsToBuy tries the load again and falls back to a fixed category when
		// it still fails.
		try {
			mAlbum = Album.getAlbumDataFromXMLFile(getActivity().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Starts with the shared default whose ref_category is "none", so pricing calls made
		// before any category is chosen still pass a non-null reference.
		mShipmentCategoryVO= DEFAULT_SHIPPING_METHOD;
		// The fragment object survives configuration changes, which keeps the fields, including
		// the cached _rootView and the loaded vectors, across activity recreation.
		setRetainInstance(true);
	}

	/**
	 * One shared default category for every instance; only its ref_category is set here, and
	 * GetShipmentCategoriesWSEventHandler falls back to it when no category passes its filter.
	 */
	static ShipmentCategoryVO DEFAULT_SHIPPING_METHOD= new ShipmentCategoryVO();
	static{
		 DEFAULT_SHIPPING_METHOD.ref_category= NONE;
	
	}
	/**
	 * Returns the cached view when one exists. On reuse it resets the action bar title and
	 * detaches the view from its old parent, because Android refuses to add a view that still has
	 * a parent to the new container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// get cached view
		if (_rootView == null) {
			// if there is no cached view, inflate it
			_rootView = inflater.inflate(R.layout.fragment_order_info, container, false);
			_loadOnViewCreated = true;
		} else {
			// if there is cached view, skip view re-inflating and view-related
			// initializations inside onViewCreated(View view, Bundle
			// savedInstanceState) method
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getTitle());
			((ViewGroup) _rootView.getParent()).removeView(_rootView);
			// Tells onViewCreated that the view is already wired, so listeners and form values are
			// not set a second time.
			_loadOnViewCreated = false;
		}
		return _rootView;
	}

	private Button mOrderButton;
	private Button mOrderCancelButton;

	private OrderInfoCommonView mOrderInfoCommonView;

	private RadioGroup mShippingAddressShippingAddressGroup;
	private RadioButton mShippingAddressShippingAddressRB;
	private RadioButton mShippingAddressPickUpStoreRB;
	private LinearLayout mShippingAddressShippingAddressLayout;
	private LinearLayout mShippingAddressPickUpStoreLayout;
	private TextView mShippingAddressLabel;

	private TextView mDeliveryName;
	private TextView mDeliveryEmail;
	private TextView mDeliveryPhone;
	private TextView mDeliveryCellPhone;
	private TextView mDeliveryAddress1;
	private TextView mDeliveryAddress2;
	private TextView mDeliveryPostalCode;
	private TextView mDeliveryCity;
	private TextView mDeliveryCountry;
	private TextView mDeliveryState;
	private TextView mDeliveryStateLabel;
	private TextView mDeliveryProvince;
	private TextView mDeliveryProvinceLabel;
	private TextView mDeliveryNeighborhood;
	private TextView mDeliveryNIF;

	private Spinner mSpinnerDeliveryMethod;
	private DeliveryMethodSpinnerArrayAdapter mSpinnerDeliveryMethodArrayAdapter;

	/**
	 * Delivery category currently applied: the spinner selection, or DEFAULT_SHIPPING_METHOD. Its
	 * ref_category is sent with every shipment calculation and the whole object goes into the
	 * saved order.
	 */
	private ShipmentCategoryVO mShipmentCategoryVO;

	/**
	 * Shipment cost and shipment discount from the last successful shipment report; both start at
	 * 0 and feed the displayed total and the saved order total.
	 */
	private double mShipmentTotal = 0;
	private double mShipmentDiscount = 0;

	private TextView mStoreDeliveryName;
	private TextView mStoreDeliveryAddress1;
	private TextView mStoreDeliveryCity;
	private TextView mStoreDeliveryCountry;
	private TextView mStoreDeliveryState;
	private TextView mStoreDeliveryCellPhoneNumber;

	private OrderTotalCalculator mOrderTotalCalculator;

	/**
	 * Store chosen for pick-up; null means delivery to the address typed in the form.
	 * getShipmentAddressVO and checkoutWsSaveOrder branch on this value.
	 */
	private StoreCatVO mStoreCatVO = null;

	private boolean loadDefaultUserLocationSettings = true;

	/**
	 * Only a freshly inflated view is wired here: buttons, the form prefilled from the customer
	 * model, the pickers for country, state and province, and the delivery-method spinner. The
	 * method then starts the partner request, which drives the shipment flow.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (_loadOnViewCreated) {
			super.onViewCreated(view, savedInstanceState);

			mOrderButton = (Button) view.findViewById(R.id.order_info_order_button);
			mOrderButton.setOnClickListener(mOrderButtonOnCLickListener);
			mOrderCancelButton = (Button) view.findViewById(R.id.order_info_order_cancel_button);
			mOrderCancelButton.setOnClickListener(mOrderCancelButtonOnCLickListener);
			mOrderInfoCommonView = (OrderInfoCommonView) view.findViewById(R.id.order_info_items_list);

			view.findViewById(R.id.order_info_order_details).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mOrderDetailsListener.OnOrderDetailsPressed();
				}
			});

			view.findViewById(R.id.order_info_order_vouchers).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mOrderVouchersListener.OnOrderVouchersPressed();
				}
			});

			// Shows the totals at once with zero shipment; CalculateReportShipmentsWSEventHandler
			// calls this again after the shipment cost arrives.
			setOrderInfoCommonView();

			// Changing the checked button switches the form mode and reloads the categories,
			// because the categories on offer depend on the delivery type.
			mShippingAddressShippingAddressGroup = (RadioGroup) view.findViewById(R.id.order_shipping_shipping_address_group);
			mShippingAddressShippingAddressGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);

			mShippingAddressShippingAddressRB = (RadioButton) view.findViewById(R.id.order_shipping_shipping_address_to_shipping_address);

			mShippingAddressPickUpStoreRB = (RadioButton) view.findViewById(R.id.order_shipping_shipping_address_pick_up_at_store);
			// This click listener also fires when the pick-up button is tapped while it is already
			// checked, a case in which the group listener stays silent, so the pick-up layout and
			// the categories are refreshed then too.
			mShippingAddressPickUpStoreRB.setOnClickListener(mShippingAddressTypeOnCLickListener);

			mShippingAddressShippingAddressLayout = (LinearLayout) view.findViewById(R.id.order_info_delivery_address_shipping_address);
			mShippingAddressLabel = (TextView) view.findViewById(R.id.order_shipping_shipping_address_label);
			mShippingAddressPickUpStoreLayout = (LinearLayout) view.findViewById(R.id.order_info_delivery_address_store_pick_up);

			mDeliveryName = (TextView) view.findViewById(R.id.order_info_name);
			mDeliveryEmail = (TextView) view.findViewById(R.id.order_info_email);
			mDeliveryPhone = (TextView) view.findViewById(R.id.order_info_phone);
			mDeliveryCellPhone = (TextView) view.findViewById(R.id.order_info_cellphone);
			mDeliveryAddress1 = (TextView) view.findViewById(R.id.order_info_address1);
			mDeliveryAddress2 = (TextView) view.findViewById(R.id.order_info_address2);
			mDeliveryPostalCode = (TextView) view.findViewById(R.id.order_info_postalcode);
			mDeliveryCity = (TextView) view.findViewById(R.id.order_info_city);
			mDeliveryCountry = (TextView) view.findViewById(R.id.order_info_country);
			mDeliveryState = (TextView) view.findViewById(R.id.order_info_state);
			mDeliveryStateLabel = (TextView) view.findViewById(R.id.order_info_state_label);
			mDeliveryProvince = (TextView) view.findViewById(R.id.order_info_province);
			mDeliveryProvinceLabel = (TextView) view.findViewById(R.id.order_info_province_label);
			mDeliveryNeighborhood = (TextView) view.findViewById(R.id.order_info_neighborhood);
			mDeliveryNIF = (TextView) view.findViewById(R.id.order_info_nif);

			// Joins first and last name with a space only when both are present; e.g. "Ana" and
			// "Silva" give "Ana Silva", and a lone last name "Silva" gives "Silva" with no leading
			// space.
			mDeliveryName.setText((!TextUtils.isEmpty(mCustomerDataModel.getName()) ? mCustomerDataModel.getName() + " "
					: EMPTY)
					+ (!TextUtils.isEmpty(mCustomerDataModel.getLastname()) ? mCustomerDataModel.getLastname() : EMPTY));
			mDeliveryEmail.setText(mCustomerDataModel.getEmail());
			mDeliveryPhone.setText(mCustomerDataModel.getPhoneNumber());
			mDeliveryCellPhone.setText(mCustomerDataModel.getCellphone());
			mDeliveryAddress1.setText(mCustomerDataModel.getAddress());
			mDeliveryAddress2.setText(mCustomerDataModel.getAddress2());
			mDeliveryPostalCode.setText(mCustomerDataModel.getCod_postal());
			mDeliveryCity.setText(mCustomerDataModel.getCity());
			String countryName = LanguageLocale.getCountryDisplayName(mCustomerDataModel.getCountry());
			// Shows the localized country name when LanguageLocale finds one, else the raw code;
			// the tag always keeps the raw code, which is what shipment and order calls send.
			mDeliveryCountry.setText(TextUtils.isEmpty(countryName) ? mCustomerDataModel.getCountry() : countryName);
			mDeliveryCountry.setTag(mCustomerDataModel.getCountry());
			mDeliveryState.setText(mCustomerDataModel.getState());
			// State and province ids are stored as strings in the tags because every reader parses
			// them back with Integer.valueOf((String) tag).
			mDeliveryState.setTag(String.valueOf(mCustomerDataModel.getIdState()));
			mDeliveryProvince.setText(mCustomerDataModel.getProvince());
			mDeliveryProvince.setTag(String.valueOf(mCustomerDataModel.getIdProvince()));
			mDeliveryNeighborhood.setText(mCustomerDataModel.getBairro());
			mDeliveryNIF.setText(mCustomerDataModel.getNif());

			// The country picker opens on gaining focus and on a click, so it opens both when the
			// field is first reached and when it is tapped while already focused.
			mDeliveryCountry.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						wsGetCountries();
					}
				}
			});

			mDeliveryCountry.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					wsGetCountries();
				}
			});

			// The state picker needs a country code in the country tag; callGetStatesByCountryISO
			// shows an error on the country field when that tag is empty.
			mDeliveryState.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						callGetStatesByCountryISO();
					}
				}
			});

			mDeliveryState.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					callGetStatesByCountryISO();
				}
			});

			// The province picker needs a positive state id in the state tag;
			// callGetProvincesByStateId shows an error on the state field otherwise.
			mDeliveryProvince.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						callGetProvincesByStateId();
					}
				}
			});

			mDeliveryProvince.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					callGetProvincesByStateId();
				}
			});

			mSpinnerDeliveryMethod = (Spinner) view.findViewById(R.id.order_shipping_shipping_method_spinner);
			// Starts with an empty category list; GetShipmentCategoriesWSEventHandler fills it
			// through replaceAll once the service replies.
			mSpinnerDeliveryMethodArrayAdapter = new DeliveryMethodSpinnerArrayAdapter(getActivity(),
					new VectorShipmentCategoryVO(), EMPTY);
			mSpinnerDeliveryMethod.setAdapter(mSpinnerDeliveryMethodArrayAdapter);
			// Each selection stores the category and either asks the activity for stores or
			// reprices shipment, depending on the checked delivery mode.
			mSpinnerDeliveryMethod.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					selectedShipmentCategory(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			mStoreDeliveryName = (TextView) view.findViewById(R.id.store_shipping_address_name);
			mStoreDeliveryAddress1 = (TextView) view.findViewById(R.id.store_shipping_address_address1);
			mStoreDeliveryCity = (TextView) view.findViewById(R.id.store_shipping_address_city);
			mStoreDeliveryCountry = (TextView) view.findViewById(R.id.store_shipping_address_country);
			mStoreDeliveryState = (TextView) view.findViewById(R.id.store_shipping_address_state);
			mStoreDeliveryCellPhoneNumber = (TextView) view.findViewById(R.id.store_shipping_address_cellphone);

			// Starts the shipment chain: the partner reply decides which delivery options are
			// visible, then loads the categories.
			wsGetPartner();
			// Runs alongside the partner chain and fills a missing state or province from the
			// first entries the service returns for the customer's country.
			setCountryDefaultValues(mCustomerDataModel.getCountry(), mCustomerDataModel.getIdState(),
					mCustomerDataModel.getIdProvince());
		}
	}

	/**
	 * Checking either delivery button switches the form layout and reloads the categories with no
	 * store (idStore 0, deliveryInStore false).
	 */
	RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.order_shipping_shipping_address_to_shipping_address) {
				showToShippingAddress();
				wsGetShipmentCategories(0, false);
			} else if (checkedId == R.id.order_shipping_shipping_address_pick_up_at_store) {
				showPickUpAtStore();
				wsGetShipmentCategories(0, false);
			}

		}
	};

	/**
	 * Reacts only to the pick-up button and only while it is checked; the switch has no other
	 * case.
	 */
	OnClickListener mShippingAddressTypeOnCLickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			RadioButton rdButton = (RadioButton) v;

			switch (id) {
			case R.id.order_shipping_shipping_address_pick_up_at_store:
				if (rdButton != null && rdButton.isChecked()) {
					showPickUpAtStore();
					wsGetShipmentCategories(0, false);
				}
				break;
			}

		}
	};

	/**
	 * Validation runs first and the order chain starts only when every mandatory field passed.
	 */
	OnClickListener mOrderButtonOnCLickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean cancel = false;
			if (!isMandatoryDataFilled()) {
				cancel = true;
			}

			if (!cancel) {
				confirmSendOrder();
			}
		}
	};

	private boolean isMandatoryDataFilled() {
		boolean isFilled = true;

		if (mDeliveryName.getEditableText() == null || mDeliveryName.getEditableText().length() < 1) {
			mDeliveryName.setError(getString(R.string.order_info_invalid_data));
			mDeliveryName.requestFocus();
			isFilled = false;
		}

		// The e-mail text is judged by VerificationUtils.verifyEmail rather than by a length
		// check.
		if (!VerificationUtils.verifyEmail(mDeliveryEmail.getEditableText().toString())) {
			mDeliveryEmail.setError(getString(R.string.order_info_invalid_data));
			mDeliveryEmail.requestFocus();
			isFilled = false;
		}

		if (mDeliveryAddress1.getEditableText() == null || mDeliveryAddress1.getEditableText().length() < 1) {
			mDeliveryAddress1.setError(getString(R.string.order_info_invalid_data));
			mDeliveryAddress1.requestFocus();
			isFilled = false;
		}

		if (mDeliveryPostalCode.getEditableText() == null || mDeliveryPostalCode.getEditableText().length() < 1) {
			mDeliveryPostalCode.setError(getString(R.string.order_info_invalid_data));
			mDeliveryPostalCode.requestFocus();
			isFilled = false;
		}

		if (mDeliveryCity.getEditableText() == null || mDeliveryCity.getEditableText().length() < 1) {
			mDeliveryCity.setError(getString(R.string.order_info_invalid_data));
			mDeliveryCity.requestFocus();
			isFilled = false;
		}

		return isFilled;
	}

	/**
	 * Attaching fails fast with a ClassCastException unless the activity is an OrderInfoActivity
	 * that also implements the three listener interfaces; the cancel button later casts
	 * getActivity() to OrderInfoActivity as well.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof OrderInfoActivity)) {
			throw new ClassCastException("Activity must be an instance of OrderInfoActivity");
		}

		try {
			mOrderDetailsListener = (OnOrderDetailsPressedListener) activity;
			mOrderVouchersListener = (OnOrderVouchersPressedListener) activity;
			mOnGetStoresCategoryListener = (OnGetStoresCategoryRequestedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnOrderDetailsPressedListener, OnOrderVouchersPressedListener and OnGetStoresCategoryRequestedListener");
		}
	}

	@Override
	protected String getTitle() {
		return getString(R.string.order_info_wizard_page_title);
	}

	/**
	 * Leaves cancellation to the host activity.
	 */
	OnClickListener mOrderCancelButtonOnCLickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			((OrderInfoActivity) getActivity()).cancelOrder();
		}
	};

	/**
	 * Receives the store chosen for pick-up. A store fills the store views and reprices shipment
	 * for it, with delivery in store only when shop_id is not 0. A null store returns to address
	 * delivery and checks the address button only if the partner enabled it.
	 */
	public void onStoreItemClicked(StoreCatVO mStoreCatVO) {
		this.mStoreCatVO = mStoreCatVO;
		if (this.mStoreCatVO != null) {
			fillStoreDeliveryViewData(this.mStoreCatVO);
			boolean lDeliveryAtStore = this.mStoreCatVO.shop_id == 0 ? false : true;
			wsCalculateReportShipments(this.mStoreCatVO.shop_id, lDeliveryAtStore, mOrderTotalCalculator.getOrderTotal(),
					mShipmentCategoryVO.ref_category);
		} else {
			// The address button is visible only when the partner reply allowed client delivery,
			// so it is not checked otherwise.
			if (mShippingAddressShippingAddressRB.getVisibility() == View.VISIBLE) {
				mShippingAddressShippingAddressRB.setChecked(true);
			}
			showToShippingAddress();
		}
	}

	/**
	 * Null clears all store views; otherwise each missing field shows as empty text, and the
	 * country code is shown as its localized name when one is found.
	 */
	private void fillStoreDeliveryViewData(StoreCatVO mStoreCatVO) {
		if (mStoreCatVO == null) {
			mStoreDeliveryName.setText(EMPTY);
			mStoreDeliveryAddress1.setText(EMPTY);
			mStoreDeliveryCity.setText(EMPTY);
			mStoreDeliveryCountry.setText(EMPTY);
			mStoreDeliveryState.setText(EMPTY);
			mStoreDeliveryCellPhoneNumber.setText(EMPTY);
		} else {
			mStoreDeliveryName.setText(mStoreCatVO.name != null ? mStoreCatVO.name : EMPTY);
			mStoreDeliveryAddress1.setText(mStoreCatVO.address != null ? mStoreCatVO.address : EMPTY);
			mStoreDeliveryCity.setText(mStoreCatVO.city != null ? mStoreCatVO.city : EMPTY);
			if (mStoreCatVO.country != null) {
				String countryName = LanguageLocale.getCountryDisplayName(mStoreCatVO.country);
				mStoreDeliveryCountry.setText(TextUtils.isEmpty(countryName) ? mStoreCatVO.country : countryName);
			} else {
				mStoreDeliveryCountry.setText(EMPTY);
			}
			mStoreDeliveryState.setText(mStoreCatVO.state_name != null ? mStoreCatVO.state_name : EMPTY);
			mStoreDeliveryCellPhoneNumber.setText(mStoreCatVO.cellphone != null ? mStoreCatVO.cellphone : EMPTY);
		}
	}

	/**
	 * Reprices shipment with the current store (shop_id 0 and no in-store delivery when none is
	 * chosen), the current category reference and the order total.
	 */
	public void refreshOrderCheckout() {
		boolean lDeliveryAtStore = mStoreCatVO != null && mStoreCatVO.shop_id != 0 ? true : false;
		wsCalculateReportShipments(mStoreCatVO != null ? mStoreCatVO.shop_id : 0, lDeliveryAtStore, mOrderTotalCalculator.getOrderTotal(),
				mShipmentCategoryVO.ref_category);
	}

	/**
	 * Recomputes photo totals from the selected photos and writes formatted photo total,
	 * discounts, shipment cost, shipment discount and grand total. The grand total is the
	 * discounted order total plus shipment minus shipment discount; e.g. 30.00 + 5.00 − 2.00 =
	 * 33.00.
	 */
	private void setOrderInfoCommonView() {
		mOrderTotalCalculator.calculateValues(mSelectedPhotoModel.getSelectedPhotoByFormatFinish());
		String lTotalDiscountValue = PriceCurrencyLocaleFormater.formatCurrency(mCustomerDataModel.getCurrency(),
				mOrderTotalCalculator.getDiscountsTotal());
		mOrderInfoCommonView.setTotalPhotos(PriceCurrencyLocaleFormater.formatCurrency(mCustomerDataModel.getCurrency(),
				mOrderTotalCalculator.getOrderTotal()));
		mOrderInfoCommonView.setDiscountValue(lTotalDiscountValue);
		mOrderInfoCommonView.setShipmentTotal(PriceCurrencyLocaleFormater.formatCurrency(mCustomerDataModel.getCurrency(),
				mShipmentTotal));
		double lTotalWithShip = mOrderTotalCalculator.getOrderTotalWithDiscounts() + mShipmentTotal - mShipmentDiscount;
		String lTotalWithShipStr = PriceCurrencyLocaleFormater.formatCurrency(mCustomerDataModel.getCurrency(),
				lTotalWithShip);
		String lShipDisconTotalStr = PriceCurrencyLocaleFormater.formatCurrency(mCustomerDataModel.getCurrency(),
				mShipmentDiscount);
		mOrderInfoCommonView.setOrderTotal(lTotalWithShipStr);
		mOrderInfoCommonView.setShipmentDiscount(lShipDisconTotalStr);
	}

	/**
	 * Shows the progress bar with the ordering message and hides the keyboard before starting the
	 * chain; the bar is hidden again on any failure in the chain or by the final get-order step.
	 */
	public void confirmSendOrder() {
		setProgressBarLayoutMessage(R.string.order_info_progress_do_order);
		setProgressBarLayoutVisibility(true);
		Utils.Android.hideSoftKeyboard(getActivity());
		checkoutWsGetPayments();
	}

	/**
	 * Builds the destination sent to the shipment services. With a store chosen, location fields
	 * come from the store; otherwise from the form, where the country code and the state and
	 * province ids are read from the view tags (a tag "12" gives 12, a null tag gives 0) and the
	 * sub-province is always 0.
	 */
	private ShipmentAddressVO getShipmentAddressVO(int idStore, boolean deliveryInStore) {
		ShipmentAddressVO shipAddress = new ShipmentAddressVO();
		if (mStoreCatVO != null) {
			shipAddress.iso = mStoreCatVO.country != null ? mStoreCatVO.country : EMPTY;
			shipAddress.id_state = mStoreCatVO.idState;
			shipAddress.id_province = mStoreCatVO.idProvince;
			shipAddress.id_sub_province = mStoreCatVO.idSubProvince;
			shipAddress.postal_code = mStoreCatVO.cod_postal;
			shipAddress.idStore = idStore;
			shipAddress.deliveryInStore = deliveryInStore;
			shipAddress.city = mStoreCatVO.city;
		} else {
			// A tag that is present but not a numeric string makes Integer.valueOf throw; the ws
			// callers catch it and show the generic error toast.
			shipAddress.iso = mDeliveryCountry.getTag() != null ? (String) mDeliveryCountry.getTag() : EMPTY;
			shipAddress.id_state = mDeliveryState.getTag() != null ? Integer.valueOf((String) mDeliveryState.getTag()) : 0;
			shipAddress.id_province = mDeliveryProvince.getTag() != null ? Integer.valueOf((String) mDeliveryProvince.getTag())
					: 0;
			shipAddress.id_sub_province = 0;
			shipAddress.postal_code = mDeliveryPostalCode.getEditableText().toString();
			shipAddress.idStore = idStore;
			shipAddress.deliveryInStore = deliveryInStore;
			shipAddress.city = mDeliveryCity.getEditableText().toString();
		}
		return shipAddress;
	}

	/**
	 * Builds one order line per entry of the selected-photo map keyed by format and finish.
	 * Passing null is for shipment queries; passing an OrderValues also adds each line's amounts
	 * into it, which checkoutWsSaveOrder uses for the order totals.
	 */
	private VectorOrderProductVO getOrderProductVOList(OrderValues mOrderValues) {
		VectorOrderProductVO mVectorOrderProductVO = new VectorOrderProductVO();
		Map<String, FormatFinish> mMap;

		Product mProduct = mProductDataModel.getmProduct();
		// Cover reference and revision come from the product's first cover, and stay "none" and 0
		// when there is no product or it has no covers.
		String prodCoverReference = "none";
		int prodRevisionCover = 0;
		if (mProduct != null && mProduct.covers.size() > 0) {
			prodCoverReference = mProduct.covers.get(0).reference;
			prodRevisionCover = mProduct.covers.get(0).revision;
		}

		mMap = mSelectedPhotoModel.getSelectedPhotoByFormatFinish();

		// Every line uses the same product reference, finish id and unit price; only quantity,
		// discounts, coupon and subtotal come from the entry.
		for (Map.Entry<String, FormatFinish> mEntry : mMap.entrySet()) {
			FormatFinish mFormatFinish = mEntry.getValue();
			OrderProductVO mOrderProductVO = new OrderProductVO();
			mOrderProductVO.mask_entry_id = EMPTY;
			mOrderProductVO.order_data_id = ZERO;
			mOrderProductVO.product_reference = mProductDataModel.getReference();
			int idFinishProduct = mSelectedPhotoModel.getSelectedTypeOfFinish().id_finish;
			int idFinishCover = 1;
			String refCat = mProduct != null ? mProduct.ref_category : NONE;
			mOrderProductVO.categoryName = refCat;
			mOrderProductVO.pages_album = 22;
			mOrderProductVO.pages_album_extra = ZERO;
			mOrderProductVO.cover_reference = prodCoverReference;
			mOrderProductVO.window_reference = "none";
			mOrderProductVO.window_name = EMPTY;
			mOrderProductVO.colour_reference = "none";
			mOrderProductVO.colour_name = EMPTY;
			mOrderProductVO.texture_reference = "none";
			// Price, start price and partner price all equal albumPrice, so a line with quantity 3
			// at 10.0 adds 30.0 to the order price.
			mOrderProductVO.quantity = mFormatFinish.getTotalQuantity();
			mOrderProductVO.unitary_price = albumPrice;
			mOrderProductVO.start_price = mOrderProductVO.unitary_price;
			mOrderProductVO.extra_product = 0;
			mOrderProductVO.extra_product_page = 0;
			mOrderProductVO.extra_cover = 0;

			FrameVO mFrameVO = new FrameVO();
			mFrameVO.reference = "none";
			mOrderProductVO.frameVO = mFrameVO;

			mOrderProductVO.page_price = 0;
			mOrderProductVO.price = mOrderProductVO.unitary_price;
			mOrderProductVO.pricePartner = mOrderProductVO.price;
			mOrderProductVO.discount_quantity = mFormatFinish.getQuantityDiscount();
			// With a shipment discount the voucher becomes coupon − |subtotal − coupon|; e.g.
			// coupon 12, subtotal 10 gives 12 − 2 = 10. Without one it is the coupon discount
			// unchanged.
			double lDiscountVoucher = mFormatFinish.hasShipmentsDiscount() ? Math.abs(mFormatFinish.getSubTotal()
					- mFormatFinish.getCouponDiscount())
					: mFormatFinish.getCouponDiscount();
			lDiscountVoucher = mFormatFinish.hasShipmentsDiscount() ? mFormatFinish.getCouponDiscount() - lDiscountVoucher
					: mFormatFinish.getCouponDiscount();
			mOrderProductVO.discount_voucher = lDiscountVoucher;
			// The shipment discount is looked up by the same map key that setShipmentDiscounts
			// filled from the last shipment report.
			mOrderProductVO.discount_shipments = mSelectedPhotoModel.getShipmentDiscount(mEntry.getKey());
			mOrderProductVO.group_discount = 0;
			mOrderProductVO.voucher = EMPTY;
			String discountRef = "none";
			// Only the first item discount's reference is recorded here; the full list is copied
			// into the discounts field further down.
			if (mFormatFinish.getmItemDiscountVOArrayList().size() > 0) {
				discountRef = mFormatFinish.getmItemDiscountVOArrayList().get(0).reference;
			}
			mOrderProductVO.discount_quantity_ref = discountRef;
			mOrderProductVO.discount_on_payment = false;
			mOrderProductVO.subtotal = Utils.roundDoubleToDouble(mFormatFinish.getSubTotalWithDiscounts(), 2);
			mOrderProductVO.cod_product = mProjectDataModel.getProjectCode();
			mOrderProductVO.cod_cliente = mCustomerDataModel.getCodCliente();
			mOrderProductVO.process = 0;
			mOrderProductVO.download = 0;
			mOrderProductVO.upload_status = 0;
			mOrderProductVO.revision_product = mProductDataModel.getRevision();
			mOrderProductVO.revision_cover = prodRevisionCover;
			mOrderProductVO.revision_calendar = -1;
			mOrderProductVO.project_name = OrderUploadFragment.getAlbumName(false, SelectedPhotoModel.getInstance());
			mOrderProductVO.description = mProductDataModel.getDescription();
			mOrderProductVO.thumbnail = "none";
			// The coupon's integer flags are true only when exactly 1, and all three are false
			// when the entry has no coupon.
			mOrderProductVO.include_shipments = mFormatFinish.getCouponVO() != null
					&& mFormatFinish.getCouponVO().include_shipments == 1 ? true : false;
			mOrderProductVO.discount_on_payment = mFormatFinish.getCouponVO() != null
					&& mFormatFinish.getCouponVO().discount_on_payment == 1 ? true : false;
			mOrderProductVO.allow_with_quantity_discounts = mFormatFinish.getCouponVO() != null
					&& mFormatFinish.getCouponVO().allow_with_quantity_discount == 1 ? true : false;
			mOrderProductVO.available_to_group = false;
			mOrderProductVO.totalPages = 0;
			mOrderProductVO.idFinishProduct = idFinishProduct;
			mOrderProductVO.idFinishCover = idFinishCover;
			VectorItemDiscountVO mVectorItemDiscountVO = new VectorItemDiscountVO();
			mVectorItemDiscountVO.addAll(mFormatFinish.getmItemDiscountVOArrayList());
			mOrderProductVO.discounts = mVectorItemDiscountVO;
			mOrderProductVO.clustered = false;
			VectorItemCouponVO mVectorItemCouponVO = new VectorItemCouponVO();
			if (mFormatFinish.getCouponVO() != null) {
				mVectorItemCouponVO.add(mFormatFinish.getCouponVO());
			}
			mOrderProductVO.coupons_applied = mVectorItemCouponVO;
			mOrderProductVO.extraCode1 = mProductDataModel.getExtraCode1();
			mOrderProductVO.extraCode2 = mProductDataModel.getExtraCode2();
			mOrderProductVO.description_finish_product = "none";
			mOrderProductVO.description_finish_cover = "none";
			mOrderProductVO.path_cliente = mCustomerDataModel.getPathCliente();
			mOrderProductVO.url_cliente = mCustomerDataModel.getUrlCliente();
			mOrderProductVO.obs_item = EMPTY;
			mOrderProductVO.id_printer = mProductDataModel.getId_printer();
			mOrderProductVO.havePrapaid = false;
			mOrderProductVO.encodeQuality = 100;
			mOrderProductVO.scaleCover = 1.0d;
			mOrderProductVO.scaleProduct = 1.0d;
			mOrderProductVO.scalePrice = 1.0d;

			// Only the price, subtotal and total discount grow; credit, tax and user discount add
			// 0, so they keep the values a new OrderValues starts with.
			if (mOrderValues != null) {
				mOrderValues.setOrderPrice(mOrderValues.getOrderPrice() + (mOrderProductVO.quantity * mOrderProductVO.price));
				mOrderValues.setOrderSubTotal(mOrderValues.getOrderSubTotal()
						+ (mOrderProductVO.quantity * mOrderProductVO.price));
				mOrderValues.setOrderCreditValue(mOrderValues.getOrderCreditValue() + 0);
				mOrderValues.setOrderTaxValue(mOrderValues.getOrderTaxValue() + 0);
				mOrderValues.setOrderTaxUserDiscount(mOrderValues.getOrderTaxUserDiscount() + 0);
				mOrderValues.setOrderTotalDiscount(mOrderValues.getOrderTotalDiscount() + mFormatFinish.getTotalDiscounts());
			}

			mVectorOrderProductVO.add(mOrderProductVO);
		}
		return mVectorOrderProductVO;
	}

	/**
	 * Clearing mStoreCatVO makes later shipment addresses and the saved order use the form fields,
	 * and the store views are emptied.
	 */
	private void showToShippingAddress() {
		mStoreCatVO = null;
		fillStoreDeliveryViewData(mStoreCatVO);
		mShippingAddressLabel.setText(R.string.order_shipping_shipping_address);
		mShippingAddressPickUpStoreLayout.setVisibility(View.GONE);

	}

	/**
	 * In pick-up mode the form is relabelled as the invoice address while the store layout is
	 * shown; mStoreCatVO is set only when a store is clicked.
	 */
	private void showPickUpAtStore() {
		mShippingAddressLabel.setText(R.string.order_shipping_invoice_address);
		mShippingAddressPickUpStoreLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores the chosen category. In pick-up mode it asks the activity for stores of that
	 * category, and pricing waits for onStoreItemClicked; otherwise it prices shipment to the form
	 * address right away.
	 */
	private void selectedShipmentCategory(int position) {
		mShipmentCategoryVO = mSpinnerDeliveryMethodArrayAdapter.getItem(position);
		if (mShippingAddressPickUpStoreRB.isChecked()) {
			Bundle mBundle = new Bundle();
			mBundle.putString("selected_delivery_method_category_reference_key", mShipmentCategoryVO.ref_category);
			mOnGetStoresCategoryListener.OnGetStoresCategoryRequested(mBundle);
		} else {
			wsCalculateReportShipments(0, false, mOrderTotalCalculator.getOrderTotal(), mShipmentCategoryVO.ref_category);
		}
	}

	/**
	 * Fetches states and provinces off the main thread. When the customer already has country,
	 * state and province, only the views are made visible; otherwise the first state (if none was
	 * stored) and the first province are filled in. Any exception, including an empty state list,
	 * ends in the generic error toast.
	 */
	private void setCountryDefaultValues(final String customerCountry, final int customerIdState, final int customerIdProvince) {
		AsyncTask<Void, Void, Boolean> defaultsTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				// show loading progresbar
				setProgressBarLayoutVisibility(true);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// call webservice to get states and provinces information from default country
				try {
					String credential1 = "a";
					String credential2 = "b";
					// These are blocking service calls, safe here because doInBackground runs on a
					// worker thread.
					mVectorWorldStates = new adb().getStatesByCountryISO(credential1, credential2, customerCountry);

					int idState = customerIdState;
					// With no stored state, the provinces are loaded for the first state the
					// service returned.
					if (customerIdState == 0) {
						worldStates mworldStates = mVectorWorldStates.firstElement();
						idState = Integer.parseInt(mworldStates.idState);
					}
					mVectorWorldProvinces = new adb().getProvincesByStateId(credential1, credential2, idState);
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The views are made visible only on success; on failure they keep whatever
				// visibility the layout gave them.
				if (result) {
					// set user default data if available
					if (!TextUtils.isEmpty(customerCountry) && customerIdState != 0 && customerIdProvince != 0) {
						// User Default
						// Country is already set
					} else {
						// The tag receives the service's idState as is, a string, as the parsing
						// readers expect.
						if (customerIdState == 0) {
							worldStates mworldStates = mVectorWorldStates.firstElement();
							mDeliveryState.setText(mworldStates.state_name);
							mDeliveryState.setTag(mworldStates.idState);
						}
						// The province is taken from the first entry even when a province was
						// stored but the state was not.
						worldProvinces mworldProvinces = mVectorWorldProvinces.firstElement();
						mDeliveryProvince.setText(mworldProvinces.procince_name);
						mDeliveryProvince.setTag(mworldProvinces.idProvince);
					}
					mDeliveryState.setVisibility(View.VISIBLE);
					mDeliveryStateLabel.setVisibility(View.VISIBLE);
					mDeliveryProvince.setVisibility(View.VISIBLE);
					mDeliveryProvinceLabel.setVisibility(View.VISIBLE);
				} else {
					launchToast(getString(R.string.order_info_generic_error));
				}
				// remove loading progresbar
				setProgressBarLayoutVisibility(false);
			}
		};
		defaultsTask.execute();
	}

	/**
	 * Requests the partner settings for partner id 1; the reply picks which delivery buttons show
	 * and starts the category load.
	 */
	private void wsGetPartner() {
		try {
			String credential1 = "a";
			String credential2 = "b";
			int idPartner = 1;
			adb mAdb = new adb(new GetPartnerWSEventHandler());
			mAsyncTask = mAdb.GetPartnerAsync(credential1, credential2, idPartner);
		} catch (Exception e) {
			launchToast(getString(R.string.order_info_generic_error));
			setProgressBarLayoutVisibility(false);
			e.printStackTrace();
		}
	}

	/**
	 * Sends the current order lines and destination so the service returns the categories valid
	 * for them. Locale falls back to LanguageLocale's default code and currency to the local
	 * currency code when the customer has none.
	 */
	private void wsGetShipmentCategories(int idStore, boolean deliveryInStore) {
		try {
			String credential1 = "a";
			String credential2 = "b";
			// Null: this call only needs the order lines, not accumulated order values.
			VectorOrderProductVO mVectorOrderProductVO = getOrderProductVOList(null);
			ShipmentAddressVO shipAddress = getShipmentAddressVO(idStore, deliveryInStore);
			String locale = TextUtils.isEmpty(mCustomerDataModel.getLanguage()) ? LanguageLocale.getLangDefaultCode()
					: mCustomerDataModel.getLanguage();
			String currencyId = mCustomerDataModel.getCurrency() != null ? mCustomerDataModel.getCurrency().id_currency
					: PriceCurrencyLocaleFormater.getLocalCurrencyCode();
			adb mAdb = new adb(new GetShipmentCategoriesWSEventHandler());
			mAsyncTask = mAdb.GetShipmentCategoriesAsync(credential1, credential2, mVectorOrderProductVO, shipAddress, currencyId, locale);
		} catch (Exception e) {
			launchToast(getString(R.string.order_info_generic_error));
			setProgressBarLayoutVisibility(false);
			e.printStackTrace();
		}
	}

	/**
	 * Prices shipment for one category. sub_total is the value the callers pass, the order total
	 * before discounts, and the reply sets mShipmentTotal and mShipmentDiscount.
	 */
	private void wsCalculateReportShipments(int idStore, boolean deliveryInStore, double sub_total, String ref_category) {
		try {
			String credential1 = "a";
			String credential2 = "b";
			VectorOrderProductVO mVectorOrderProductVO = getOrderProductVOList(null);
			ShipmentAddressVO shipAddress = getShipmentAddressVO(idStore, deliveryInStore);
			String currencyId = mCustomerDataModel.getCurrency() != null ? mCustomerDataModel.getCurrency().id_currency
					: PriceCurrencyLocaleFormater.getLocalCurrencyCode();
			adb mAdb = new adb(new CalculateReportShipmentsWSEventHandler());
			mAsyncTask = mAdb.CalculateReportShipmentsAsync(credential1, credential2, mVectorOrderProductVO, currencyId, sub_total,
					shipAddress, ref_category);
		} catch (Exception e) {
			launchToast(getString(R.string.order_info_generic_error));
			setProgressBarLayoutVisibility(false);
			e.printStackTrace();
		}
	}

	/**
	 * First step of order submission: the payment configuration for the customer's country gives
	 * the iva and cin values the saved order needs.
	 */
	private void checkoutWsGetPayments() {
		try {
			String credential1 = "a";
			String credential2 = "b";
			adb mAdb = new adb(new GetPaymentsWSEventHandler());
			mAsyncTask = mAdb.GetPaymentsAsync(credential1, credential2, mCustomerDataModel.getCountry());
		} catch (Exception e) {
			launchToast(getString(R.string.order_info_generic_error));
			setProgressBarLayoutVisibility(false);
			e.printStackTrace();
		}
	}

	/**
	 * Carries iva and cin through the country lookup so the handler can save the order once the
	 * country of origin is known.
	 */
	private void wsGetCountry(double paymentsConfigVOIva, int paymentsConfigVOCin) {
		try {
			String credential1 = "a";
			String credential2 = "b";
			adb mAdb = new adb(new GetCountryWSEventHandler(paymentsConfigVOIva, paymentsConfigVOCin));
			mAsyncTask = mAdb.getCountryAsync(credential1, credential2);
		} catch (Exception e) {
			launchToast(getString(R.string.generic_error));
			setProgressBarLayoutVisibility(false);
			e.printStackTrace();
		}
	}

	/**
	 * Always opens the country dialog once the list arrives, since the handler is built with
	 * showData true.
	 */
	private void wsGetCountries() {
		try {
			String credential1 = "a";
			String credential2 = "b";
			adb mAdb = new adb(new GetCountriesWSEventHandler(true));
			mAsyncTask = mAdb.getCountriesAsync(credential1, credential2);
		} catch (Exception e) {
			launchToast(getString(R.string.order_info_generic_error));
			setProgressBarLayoutVisibility(false);
			e.printStackTrace();
		}
	}

	/**
	 * Uses the cached states when present and shows their dialog at once without a network call.
	 * Without a cache it only loads the states silently, so a second tap is needed to open the
	 * picker. An empty country tag marks the country field instead.
	 */
	private void callGetStatesByCountryISO() {
		String country_ISO = null;
		try {
			country_ISO = (String) mDeliveryCountry.getTag();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(country_ISO)) {
			if (mVectorWorldStates != null) {
				// We have data
				IWsdl2CodeEvents mIWsdl2CodeEvents = new GetStatesByCountryISOWSEventHandler(true);
				// Feeds the cached vector into a handler directly, reusing the same dialog and
				// default-state logic as a network reply.
				mIWsdl2CodeEvents.Wsdl2CodeFinished("forcedGetStatesByCountryISO", mVectorWorldStates);
			} else {
				// We don't have data, load states of the selected country
				wsGetStatesByCountryISO(country_ISO, false);
			}
		} else {
			// The country must be chosen first because the states are looked up by its code.
			mDeliveryCountry.setError(getString(R.string.order_info_invalid_data));
			mDeliveryCountry.requestFocus();
		}
	}

	/**
	 * showData decides whether the handler shows the progress bar and opens the state dialog;
	 * silent loads pass false.
	 */
	private void wsGetStatesByCountryISO(String country_ISO, boolean showData) {
		try {
			String credential1 = "a";
			String credential2 = "b";
			adb mAdb = new adb(new GetStatesByCountryISOWSEventHandler(showData));
			mAsyncTask = mAdb.getStatesByCountryISOAsync(credential1, credential2, country_ISO);
		} catch (Exception e) {
			launchToast(getString(R.string.order_info_generic_error));
			setProgressBarLayoutVisibility(false);
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as the state picker: cached provinces open the dialog at once, a missing cache
	 * triggers a silent load, and a state id that is missing or not positive marks the state
	 * field.
	 */
	private void callGetProvincesByStateId() {
		int idState = 0;
		try {
			// A null or non-numeric tag leaves idState at 0, which leads to the error branch
			// below.
			idState = Integer.valueOf((String) mDeliveryState.getTag());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (idState > 0) {
			if (mVectorWorldProvinces != null) {
				// We have data
				IWsdl2CodeEvents mIWsdl2CodeEvents = new GetProvincesByStateIdWSEventHandler(true);
				mIWsdl2CodeEvents.Wsdl2CodeFinished("forcedGetProvincesByStateId", mVectorWorldProvinces);
			} else {
				wsGetProvincesByStateId(idState, false);
			}
		} else {
			mDeliveryState.setError(getString(R.string.order_info_invalid_data));
			mDeliveryState.requestFocus();
		}
	}

	/**
	 * showData decides whether the province dialog opens when the reply arrives.
	 */
	private void wsGetProvincesByStateId(int idState, boolean showData) {
		try {
			String credential1 = "a";
			String credential2 = "b";
			adb mAdb = new adb(new GetProvincesByStateIdWSEventHandler(showData));
			mAsyncTask = mAdb.getProvincesByStateIdAsync(credential1, credential2, idState);
		} catch (Exception e) {
			launchToast(getString(R.string.order_info_generic_error));
			setProgressBarLayoutVisibility(false);
			e.printStackTrace();
		}
	}

	/**
	 * Assembles the full order from the form, the chosen store, the order lines and the shipment
	 * totals, then saves it with the customer id. Delivery fields copy the invoice fields. A
	 * non-numeric customer id or state or province tag throws and ends in the generic error toast.
	 */
	private void checkoutWsSaveOrder(double paymentsConfigVOIva, int paymentsConfigVOCin) {
		try {
			OrderValues mOrderValues = new OrderValues();
			String orderDate = "";
			// The order date uses the device's default time zone and has no zone suffix, e.g.
			// 2-digit month and day with a literal T before the time.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			orderDate = df.format(Calendar.getInstance().getTime());

			String credential1 = "a";
			String credential2 = "b";
			OrderDetailsVO mOrderDetailsVO = new OrderDetailsVO();
			mOrderDetailsVO.id_partner = 1;
			mOrderDetailsVO.order_number = EMPTY;
			mOrderDetailsVO.id_order = 0;
			mOrderDetailsVO.id_mask_order = 0;
			mOrderDetailsVO.invoice = 0;
			mOrderDetailsVO.invoice_name = mDeliveryName.getEditableText().toString();
			mOrderDetailsVO.invoice_address = mDeliveryAddress1.getEditableText().toString();
			mOrderDetailsVO.invoice_address2 = mDeliveryAddress2.getEditableText().toString();
			mOrderDetailsVO.invoice_complement = EMPTY;
			mOrderDetailsVO.invoice_bairro = mDeliveryNeighborhood.getEditableText().toString();
			mOrderDetailsVO.invoice_number = EMPTY;
			mOrderDetailsVO.invoice_postal_code = mDeliveryPostalCode.getEditableText().toString();
			mOrderDetailsVO.invoice_city = mDeliveryCity.getEditableText().toString();
			// Same tag parsing as getShipmentAddressVO: a null tag gives 0, a numeric string its
			// value.
			mOrderDetailsVO.invoice_id_state = mDeliveryState.getTag() != null ? Integer.valueOf((String) mDeliveryState
					.getTag()) : 0;
			mOrderDetailsVO.invoice_id_province = mDeliveryProvince.getTag() != null ? Integer.valueOf((String) mDeliveryProvince
					.getTag()) : 0;
			mOrderDetailsVO.invoice_id_sub_province = 0;
			mOrderDetailsVO.invoice_country = mDeliveryCountry.getTag() != null ? String.valueOf(mDeliveryCountry
					.getTag()) : EMPTY;
			mOrderDetailsVO.invoice_celphone = mDeliveryCellPhone.getEditableText().toString();
			mOrderDetailsVO.invoice_phone = mDeliveryPhone.getEditableText().toString();
			mOrderDetailsVO.invoice_nif = mDeliveryNIF.getEditableText().toString();
			mOrderDetailsVO.invoice_state_name = mDeliveryState.getEditableText().toString();
			mOrderDetailsVO.invoice_province_name = mDeliveryProvince.getEditableText().toString();
			mOrderDetailsVO.invoice_sub_province_name = EMPTY;
			mOrderDetailsVO.countryOrder = mCustomerDataModel.getIP_countryOfOrigin();
			// Invoice and delivery data are the same form values; only e-mail, fax and delivery
			// type are set separately.
			mOrderDetailsVO.delivery_person_name = mOrderDetailsVO.invoice_name;
			mOrderDetailsVO.delivery_adress = mOrderDetailsVO.invoice_address;
			mOrderDetailsVO.delivery_adress2 = mOrderDetailsVO.invoice_address2;
			mOrderDetailsVO.delivery_complement = mOrderDetailsVO.invoice_complement;
			mOrderDetailsVO.delivery_bairro = mOrderDetailsVO.invoice_bairro;
			mOrderDetailsVO.delivery_number = mOrderDetailsVO.invoice_number;
			mOrderDetailsVO.delivery_postal_code = mOrderDetailsVO.invoice_postal_code;
			mOrderDetailsVO.delivery_city = mOrderDetailsVO.invoice_city;
			mOrderDetailsVO.delivery_id_state = mOrderDetailsVO.invoice_id_state;
			mOrderDetailsVO.delivery_id_province = mOrderDetailsVO.invoice_id_province;
			mOrderDetailsVO.delivery_id_sub_province = mOrderDetailsVO.invoice_id_sub_province;
			mOrderDetailsVO.delivery_country = mOrderDetailsVO.invoice_country;
			mOrderDetailsVO.delivery_celphone = mOrderDetailsVO.invoice_celphone;
			mOrderDetailsVO.delivery_phone = mOrderDetailsVO.invoice_phone;
			mOrderDetailsVO.delivery_fax = EMPTY;
			mOrderDetailsVO.delivery_email = mDeliveryEmail.getEditableText().toString();
			// Delivery type 1 means address delivery (no store) and 2 store pick-up.
			mOrderDetailsVO.delivery_type = (mStoreCatVO == null) ? 1 : 2;
			mOrderDetailsVO.delivery_state_name = mOrderDetailsVO.invoice_state_name;
			mOrderDetailsVO.delivery_province_name = mOrderDetailsVO.invoice_province_name;
			mOrderDetailsVO.delivery_sub_province_name = mOrderDetailsVO.invoice_sub_province_name;
			// Without a store, a StoreVO with shop_id 0 is sent so the store field is never null.
			if (mStoreCatVO != null) {
				mOrderDetailsVO.store = mStoreCatVO;
			} else {
				StoreVO mStoreVO = new StoreVO();
				mStoreVO.shop_id = 0;
				mOrderDetailsVO.store = mStoreVO;
			}
			// Passing mOrderValues here fills the price, subtotal and discount totals used a few
			// lines below.
			mOrderDetailsVO.products = getOrderProductVOList(mOrderValues);
			mOrderDetailsVO.date_order = EMPTY;
			mOrderDetailsVO.date_order_noFormat = orderDate;
			mOrderDetailsVO.date_processing = EMPTY;
			mOrderDetailsVO.date_payment = EMPTY;
			mOrderDetailsVO.date_payment_noFormat = orderDate;
			mOrderDetailsVO.date_delivery = EMPTY;
			mOrderDetailsVO.date_sent = EMPTY;
			mOrderDetailsVO.code_payment_type = 5;
			mOrderDetailsVO.service_value = 0;
			mOrderDetailsVO.servicesToSave = new VectorServiceVO();
			mOrderDetailsVO.total_shipment_price = mShipmentTotal;
			mOrderDetailsVO.total_discount_value = Utils.roundDoubleToDouble(mOrderValues.getOrderTotalDiscount(), 2);
			mOrderDetailsVO.total_discount_shipment = mShipmentDiscount;
			// Order total is subtotal minus item discounts plus shipment minus shipment discount;
			// e.g. 50 − 5 + 4 − 1 = 48.
			mOrderDetailsVO.total = mOrderValues.getOrderSubTotal() - mOrderValues.getOrderTotalDiscount() + mShipmentTotal
					- mShipmentDiscount;
			mOrderDetailsVO.price = mOrderValues.getOrderPrice();
			mOrderDetailsVO.subtotal = mOrderValues.getOrderSubTotal();
			mOrderDetailsVO.credit_value = mOrderValues.getOrderCreditValue();
			mOrderDetailsVO.tax_value = mOrderValues.getOrderTaxValue();
			mOrderDetailsVO.user_discount = mOrderValues.getOrderTaxUserDiscount();
			// The currency comes from the fragment arguments, not from the customer model that
			// formats the displayed prices.
			mOrderDetailsVO.currency = albumCurrency;
			mOrderDetailsVO.order_state = 0;
			mOrderDetailsVO.software_version = "Android"
					+ Utils.Android.getAppVersionName(getActivity());
			mOrderDetailsVO.upload_status = 0;
			mOrderDetailsVO.payment_state = 0;
			mOrderDetailsVO.payment_date = EMPTY;
			mOrderDetailsVO.iva = paymentsConfigVOIva;
			mOrderDetailsVO.cin = paymentsConfigVOCin;
			mOrderDetailsVO.observations = EMPTY;
			mOrderDetailsVO.gateway_payment_id = EMPTY;
			mOrderDetailsVO.gateway_payment_status = EMPTY;
			mOrderDetailsVO.gateway_payment_amount = 0;
			mOrderDetailsVO.pdf = 0;
			mOrderDetailsVO.pdf_order_file = EMPTY;
			mOrderDetailsVO.cancel_reason = EMPTY;
			mOrderDetailsVO.code_version_type = 5;
			mOrderDetailsVO.shipment_category = mShipmentCategoryVO;

			adb mAdb = new adb(new SaveOrderWSEventHandler());
			// The customer id is parsed as an int here; the reply's id_order drives the
			// copy-products step.
			mAsyncTask = mAdb.SaveOrderAsync(credential1, credential2, mOrderDetailsVO,
					Integer.parseInt(mCustomerDataModel.getCustomerID()));
		} catch (Exception e) {
			launchToast(getString(R.string.order_info_generic_error));
			setProgressBarLayoutVisibility(false);
			e.printStackTrace();
		}
	}

	/**
	 * Sends the project to the order by its id. The category sent defaults to "photobook" when the
	 * album data cannot be loaded or read, while refCategory itself comes from the product model.
	 */
	private void checkoutWsCopyProductsToBuy(int order_id) {
		try {
			String credential1 = "a";
			String credential2 = "b";
			// Kept if the album load below throws, so the request still carries a category.
			String refCategory = "photobook";
			try {
				if (mAlbum == null) {
					mAlbum = Album.getAlbumDataFromXMLFile(getActivity().getApplicationContext());
				}
				refCategory = mAlbum.getRefCategory();
			} catch (Exception e) {
				e.printStackTrace();
			}
			copyProductsToBuyArgs mCopyProductsToBuyArgs = new copyProductsToBuyArgs();
			mCopyProductsToBuyArgs.refCategory = mProductDataModel.getRef_category();
			mCopyProductsToBuyArgs.pathCliente = mCustomerDataModel.getPathCliente();
			mCopyProductsToBuyArgs.codCliente = mCustomerDataModel.getCodCliente();
			mCopyProductsToBuyArgs.codProduct = mProjectDataModel.getProjectCode();
			mCopyProductsToBuyArgs.category = refCategory;
			VectorcopyProductsToBuyArgs mVectorcopyProductsToBuyArgs = new VectorcopyProductsToBuyArgs();
			mVectorcopyProductsToBuyArgs.add(mCopyProductsToBuyArgs);

			adb mAdb = new adb(new copyProductsToBuyWSEventHandler(order_id));
			// The order id travels as a string here and is matched against the reply text in
			// copyProductsToBuyWSEventHandler.
			mAsyncTask = mAdb.copyProductsToBuyAsync(credential1, credential2, String.valueOf(order_id),
					mVectorcopyProductsToBuyArgs);
		} catch (Exception e) {
			launchToast(getString(R.string.order_info_generic_error));
			setProgressBarLayoutVisibility(false);
			e.printStackTrace();
		}
	}

	/**
	 * After the copy step, records the upload status of the order; the handler goes on to the
	 * discount update.
	 */
	private void checkoutWsSetUploadStatus(int order_id) {
		try {
			String credential1 = "a";
			String credential2 = "b";
			adb mAdb = new adb(new SetUploadStatusWSEventHandler(order_id));
			mAsyncTask = mAdb.SetUploadStatusAsync(credential1, credential2, order_id);
		} catch (Exception e) {
			launchToast(getString(R.string.order_info_generic_error));
			setProgressBarLayoutVisibility(false);
			e.printStackTrace();
		}
	}

	/**
	 * Asks the service to re-apply discounts to the saved order; the handler warns when the order
	 * was changed by a coupon.
	 */
	private void checkoutWsUpdateDiscounts(int order_id) {
		try {
			String credential1 = "a";
			String credential2 = "b";
			adb mAdb = new adb(new UpdateDiscountsWSEventHandler(order_id));
			mAsyncTask = mAdb.UpdateDiscountsAsync(credential1, credential2, order_id);
		} catch (Exception e) {
			launchToast(getString(R.string.order_info_generic_error));
			setProgressBarLayoutVisibility(false);
			e.printStackTrace();
		}
	}

	/**
	 * Last step: re-reads the saved order and, on a valid id, moves on to payment.
	 */
	private void checkoutWsGetOrder(int order_id) {
		try {
			String credential1 = "a";
			String credential2 = "b";
			adb mAdb = new adb(new GetOrderWSEventHandler());
			mAsyncTask = mAdb.GetOrderAsync(credential1, credential2, order_id);
		} catch (Exception e) {
			launchToast(getString(R.string.order_info_generic_error));
			setProgressBarLayoutVisibility(false);
			e.printStackTrace();
		}
	}

	/**
	 * Ends the submission chain. A returned order with a positive id updates the MainApplication
	 * flags, opens OrderPaymentActivity and finishes the current activity; any other reply shows
	 * the generic error.
	 */
	private class GetOrderWSEventHandler implements IWsdl2CodeEvents {
		public GetOrderWSEventHandler() {
		}

		@Override
		public void Wsdl2CodeStartedRequest() {
			setProgressBarLayoutVisibility(true);
		}

		@Override
		public void Wsdl2CodeFinished(String methodName, Object Data) {
			OrderDetailsVO mOrderDetailsVO = (OrderDetailsVO) Data;
			if (mOrderDetailsVO != null) {
				// A null order or an id of 0 or less counts as failure and hides the progress bar.
				if (mOrderDetailsVO.id_order > 0) {
					// Update user data
					MainApplication.setDemoIsUserLoggedIn(1);
					MainApplication.setDemoIsDataUploaded(false);
					// Open payment activity
					Intent i = new Intent(getActivity(), OrderPaymentActivity.class);
					startActivity(i);
					// Finishing the activity removes this checkout page from the back stack, so
					// back from payment does not return to it.
					getActivity().finish();
				} else {
					launchToast(getString(R.string.order_info_generic_error));
					setProgressBarLayoutVisibility(false);
				}
			} else {
				launchToast(getString(R.string.order_info_generic_error));
				setProgressBarLayoutVisibility(false);
			}
		}

		/**
		 * The error toast and progress change are posted to the main looper through a Handler, so
		 * the UI is touched on the main thread.
		 */
		@Override
		public void Wsdl2CodeFinishedWithException(Exception ex) {
			QuickLogger.d(TAG,
					SetUploadStatusWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
			Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					launchToast(getString(R.string.network_error));
					setProgressBarLayoutVisibility(false);
				}
			};
			mainHandler.post(myRunnable);
		}

		/**
		 * Unlike the mid-chain handlers, this one hides the progress bar when its request ends,
		 * because nothing follows it.
		 */
		@Override
		public void Wsdl2CodeEndedRequest() {
			setProgressBarLayoutVisibility(false);
		}
	}

	/**
	 * Continues the chain after the discount update; the order id is kept so the next call can
	 * fetch the same order.
	 */
	private class UpdateDiscountsWSEventHandler implements IWsdl2CodeEvents {
		private int order_id;

		public UpdateDiscountsWSEventHandler(int order_id) {
			this.order_id = order_id;
		}

		@Override
		public void Wsdl2CodeStartedRequest() {
			setProgressBarLayoutVisibility(true);
		}

		@Override
		public void Wsdl2CodeFinished(String methodName, Object Data) {
			// Integer.MIN_VALUE stays as the reply when the data is not an Integer, which then
			// fails the 0-or-1 check below.
			int mReply = Integer.MIN_VALUE;
			try {
				mReply = ((Integer) Data);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only 0 (unchanged) and 1 (changed by a coupon) continue; with 1 a warning toast is
			// posted to the main thread before the order is fetched.
			if (mReply == 0 || mReply == 1) {
				if (mReply == 1) {
					// Toast informing order altered
					Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
					Runnable myRunnable = new Runnable() {
						@Override
						public void run() {
							launchToast(getString(R.string.order_info_warning_order_altered_by_coupon));
						}
					};
					mainHandler.post(myRunnable);
				}
				// Both accepted replies go on to fetch the order, which leads to payment.
				checkoutWsGetOrder(order_id);
			} else {
				launchToast(getString(R.string.order_info_generic_error));
				setProgressBarLayoutVisibility(false);
			}
		}

		@Override
		public void Wsdl2CodeFinishedWithException(Exception ex) {
			QuickLogger.d(TAG,
					SetUploadStatusWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
			Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					launchToast(getString(R.string.network_error));
					setProgressBarLayoutVisibility(false);
				}
			};
			mainHandler.post(myRunnable);
		}

		/**
		 * Left empty so the progress bar stays up while the next call in the chain runs.
		 */
		@Override
		public void Wsdl2CodeEndedRequest() {
		}
	}

	/**
	 * Accepts any integer reply as success and moves on to the discount update for the same order.
	 */
	private class SetUploadStatusWSEventHandler implements IWsdl2CodeEvents {
		private int order_id;

		public SetUploadStatusWSEventHandler(int order_id) {
			this.order_id = order_id;
		}

		@Override
		public void Wsdl2CodeStartedRequest() {
			setProgressBarLayoutVisibility(true);
		}

		@Override
		public void Wsdl2CodeFinished(String methodName, Object Data) {
			// Integer.MIN_VALUE marks a reply that could not be read as an Integer.
			int mReply = Integer.MIN_VALUE;
			try {
				mReply = ((Integer) Data).intValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The reply's value is not checked; only a failed cast stops the chain.
			if (mReply != Integer.MIN_VALUE) {
				checkoutWsUpdateDiscounts(order_id);
			} else {
				launchToast(getString(R.string.order_info_generic_error));
				setProgressBarLayoutVisibility(false);
			}
		}

		@Override
		public void Wsdl2CodeFinishedWithException(Exception ex) {
			QuickLogger.d(TAG,
					SetUploadStatusWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
			Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					launchToast(getString(R.string.network_error));
					setProgressBarLayoutVisibility(false);
				}
			};
			mainHandler.post(myRunnable);
		}

		/**
		 * Left empty so the progress bar stays up while the discount update runs.
		 */
		@Override
		public void Wsdl2CodeEndedRequest() {
		}
	}

	/**
	 * Checks that the copy reply names this order before recording the upload status.
	 */
	private class copyProductsToBuyWSEventHandler implements IWsdl2CodeEvents {
		private int order_id;

		public copyProductsToBuyWSEventHandler(int order_id) {
			this.order_id = order_id;
		}

		@Override
		public void Wsdl2CodeStartedRequest() {
			setProgressBarLayoutVisibility(true);
		}

		@Override
		public void Wsdl2CodeFinished(String methodName, Object Data) {
			String mStringReply = (String) Data;
			// A substring test: the reply only has to contain the decimal order id somewhere, e.g.
			// "57" anywhere in the text for order 57; a null or empty reply fails.
			if (!TextUtils.isEmpty(mStringReply) && mStringReply.contains(String.valueOf(order_id))) {
				checkoutWsSetUploadStatus(order_id);
			} else {
				launchToast(getString(R.string.order_info_generic_error));
				setProgressBarLayoutVisibility(false);
			}
		}

		@Override
		public void Wsdl2CodeFinishedWithException(Exception ex) {
			QuickLogger.d(TAG,
					copyProductsToBuyWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
			Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					launchToast(getString(R.string.network_error));
					setProgressBarLayoutVisibility(false);
				}
			};
			mainHandler.post(myRunnable);
		}

		@Override
		public void Wsdl2CodeEndedRequest() {
		}
	}

	/**
	 * Reads the saved order from the reply and, when it has a positive id, starts copying the
	 * project to that order.
	 */
	private class SaveOrderWSEventHandler implements IWsdl2CodeEvents {
		@Override
		public void Wsdl2CodeStartedRequest() {
			setProgressBarLayoutVisibility(true);
		}

		@Override
		public void Wsdl2CodeFinished(String methodName, Object Data) {
			OrderDetailsVO mOrderDetailsVO = (OrderDetailsVO) Data;
			if (mOrderDetailsVO != null) {
				// An id of 0 or less means the order was not created, so the chain stops with the
				// generic error.
				if (mOrderDetailsVO.id_order > 0) {
					checkoutWsCopyProductsToBuy(mOrderDetailsVO.id_order);
				} else {
					launchToast(getString(R.string.order_info_generic_error));
					setProgressBarLayoutVisibility(false);
				}
			} else {
				launchToast(getString(R.string.order_info_generic_error));
				setProgressBarLayoutVisibility(false);
			}
		}

		@Override
		public void Wsdl2CodeFinishedWithException(Exception ex) {
			QuickLogger.d(TAG,
					SaveOrderWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
			Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					launchToast(getString(R.string.network_error));
					setProgressBarLayoutVisibility(false);
				}
			};
			mainHandler.post(myRunnable);
		}

		/**
		 * Left empty so the progress bar stays up while the copy step runs.
		 */
		@Override
		public void Wsdl2CodeEndedRequest() {
		}
	}

	/**
	 * Gates submission on a valid payment configuration and decides whether the country of origin
	 * must be fetched before the order is saved.
	 */
	private class GetPaymentsWSEventHandler implements IWsdl2CodeEvents {
		@Override
		public void Wsdl2CodeStartedRequest() {
			setProgressBarLayoutVisibility(true);
		}

		@Override
		public void Wsdl2CodeFinished(String methodName, Object Data) {
			PaymentsConfigVO mPaymentsConfigVO = (PaymentsConfigVO) Data;
			if (mPaymentsConfigVO != null) {
				// Both iva and cin must be zero or more; a negative value stops the chain with the
				// generic error.
				if (mPaymentsConfigVO.iva >= 0 && mPaymentsConfigVO.cin >= 0) {
					// The country of origin is written into the saved order, so it is fetched
					// first when the customer model has none.
					if (TextUtils.isEmpty(mCustomerDataModel.getIP_countryOfOrigin())) {
						// Data valid but we don't have user country data
						wsGetCountry(mPaymentsConfigVO.iva, mPaymentsConfigVO.cin);
					} else {
						checkoutWsSaveOrder(mPaymentsConfigVO.iva, mPaymentsConfigVO.cin);
					}
				} else {
					launchToast(getString(R.string.order_info_generic_error));
					setProgressBarLayoutVisibility(false);
				}
			} else {
				launchToast(getString(R.string.order_info_generic_error));
				setProgressBarLayoutVisibility(false);
			}

		}

		@Override
		public void Wsdl2CodeFinishedWithException(Exception ex) {
			QuickLogger.d(TAG,
					GetPaymentsWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
			Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					launchToast(getString(R.string.network_error));
					setProgressBarLayoutVisibility(false);
				}
			};
			mainHandler.post(myRunnable);
		}

		@Override
		public void Wsdl2CodeEndedRequest() {
		}
	}

	/**
	 * Holds the payment values across the country lookup, saves the country into the customer
	 * model, then saves the order with those values.
	 */
	private class GetCountryWSEventHandler implements IWsdl2CodeEvents {
		double paymentsConfigVOIva;
		int paymentsConfigVOCin;

		public GetCountryWSEventHandler(double paymentsConfigVOIva, int paymentsConfigVOCin) {
			this.paymentsConfigVOIva = paymentsConfigVOIva;
			this.paymentsConfigVOCin = paymentsConfigVOCin;
		}

		@Override
		public void Wsdl2CodeStartedRequest() {
		}

		@Override
		public void Wsdl2CodeFinished(String methodName, Object Data) {
			String country = (String) Data;
			// A null or empty country stops the chain with the generic error toast.
			if (!TextUtils.isEmpty(country)) {
				// store the country of origin and save the order
				mCustomerDataModel.setIP_countryOfOrigin(country);
				checkoutWsSaveOrder(paymentsConfigVOIva, paymentsConfigVOCin);
			} else {
				launchToast(getString(R.string.generic_error));
				setProgressBarLayoutVisibility(false);
			}
		}

		@Override
		public void Wsdl2CodeFinishedWithException(Exception ex) {
			QuickLogger.d(TAG,
					GetCountryWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
			Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					launchToast(getString(R.string.network_error));
					setProgressBarLayoutVisibility(false);
				}
			};
			mainHandler.post(myRunnable);
		}

		@Override
		public void Wsdl2CodeEndedRequest() {
		}
	}

	/**
	 * Turns the partner's payment flags into the delivery choices and then always loads the
	 * categories for address delivery with no store.
	 */
	private class GetPartnerWSEventHandler implements IWsdl2CodeEvents {
		@Override
		public void Wsdl2CodeStartedRequest() {
		}

		@Override
		public void Wsdl2CodeFinished(String methodName, Object Data) {
			Partners mPartners = (Partners) Data;
			if (mPartners != null) {
				// Client delivery wins as the default. Calling setChecked here also fires
				// mOnCheckedChangeListener when the check state changes, which requests categories
				// on its own.
				if (mPartners.clientPayment == 1) {
					mShippingAddressShippingAddressRB.setVisibility(View.VISIBLE);
					// Set default values and selections
					mShippingAddressShippingAddressRB.setChecked(true);
					showToShippingAddress();
				}
				// Pick-up becomes the default only when client delivery was not enabled; with both
				// enabled it is shown but left unchecked.
				if (mPartners.storePayment == 1) {
					mShippingAddressPickUpStoreRB.setVisibility(View.VISIBLE);
					// Set default values and selections
					if (mPartners.clientPayment != 1) {
						mShippingAddressPickUpStoreRB.setChecked(true);
						showPickUpAtStore();
					}
				}
				// Get shipment categories, we use idStore = 0 and deliveryInStore = false
				wsGetShipmentCategories(0, false);
			} else {
				launchToast(getString(R.string.order_info_fetching_data_error));
				setProgressBarLayoutVisibility(false);
			}

		}

		@Override
		public void Wsdl2CodeFinishedWithException(Exception ex) {
			QuickLogger.d(TAG,
					GetPartnerWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
			Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					launchToast(getString(R.string.network_error));
					setProgressBarLayoutVisibility(false);
				}
			};
			mainHandler.post(myRunnable);
		}

		@Override
		public void Wsdl2CodeEndedRequest() {
		}
	}

	/**
	 * Applies a shipment report: stores cost and discount, redraws the totals and hands the
	 * per-product shipment discounts to the selected-photo model for later order lines.
	 */
	private class CalculateReportShipmentsWSEventHandler implements IWsdl2CodeEvents {
		@Override
		public void Wsdl2CodeStartedRequest() {
			setProgressBarLayoutVisibility(true);
		}

		@Override
		public void Wsdl2CodeFinished(String methodName, Object Data) {
			ReportShipmentResult mReportShipmentResult = (ReportShipmentResult) Data;
			// A null report or a negative cost or discount is treated as a fetch error and leaves
			// the previous shipment values in place.
			if (mReportShipmentResult != null && mReportShipmentResult.portesTotal >= 0
					&& mReportShipmentResult.discountTotal >= 0) {
				mShipmentTotal = mReportShipmentResult.portesTotal;
				mShipmentDiscount = mReportShipmentResult.discountTotal;
				setOrderInfoCommonView();
				// These discounts are read back by getOrderProductVOList through the same map
				// keys.
				mSelectedPhotoModel.setShipmentDiscounts(mReportShipmentResult.products);
			} else {
				launchToast(getString(R.string.order_info_fetching_data_error));
				setProgressBarLayoutVisibility(false);
			}
		}

		@Override
		public void Wsdl2CodeFinishedWithException(Exception ex) {
			QuickLogger.d(TAG,
					GetShipmentCategoriesWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
			Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					launchToast(getString(R.string.network_error));
					setProgressBarLayoutVisibility(false);
				}
			};
			mainHandler.post(myRunnable);
		}

		/**
		 * Hides the progress bar after every shipment request, success or not.
		 */
		@Override
		public void Wsdl2CodeEndedRequest() {
			setProgressBarLayoutVisibility(false);
		}
	}

	/**
	 * Filters the returned categories by the checked delivery mode, fills the spinner and applies
	 * the first one.
	 */
	private class GetShipmentCategoriesWSEventHandler implements IWsdl2CodeEvents {
		@Override
		public void Wsdl2CodeStartedRequest() {
			setProgressBarLayoutVisibility(true);
		}

		@Override
		public void Wsdl2CodeFinished(String methodName, Object Data) {
			VectorShipmentCategoryVO wsData = (VectorShipmentCategoryVO) Data;
			if (wsData != null && wsData.size() > 0) {
				VectorShipmentCategoryVO mVectorShipmentCategoryVO = new VectorShipmentCategoryVO();
				// Only enabled categories are kept. Type 1 fits any mode, 2 only address delivery
				// and 3 only pick-up; e.g. types [1, 3] with address delivery checked keep just
				// the type 1 entry. Other types are dropped.
				for (ShipmentCategoryVO shipmentCategoryVO : wsData) {
					if (shipmentCategoryVO.enable == 1) {
						switch (shipmentCategoryVO.deliveryType) {
						case 1:// available for any delivery option
							mVectorShipmentCategoryVO.add(shipmentCategoryVO);
							break;
						case 2:// delivery to shipping addess
							if (mShippingAddressShippingAddressRB.isChecked()) {
								mVectorShipmentCategoryVO.add(shipmentCategoryVO);
							}
							break;
						case 3:// pick up at store
							if (mShippingAddressPickUpStoreRB.isChecked()) {
								mVectorShipmentCategoryVO.add(shipmentCategoryVO);
							}
							break;
						default:
							break;
						}
					}
				}
				// When nothing survives the filter, the spinner keeps its old items but the
				// applied category falls back to the default, whose reference is "none".
				if (mVectorShipmentCategoryVO.size() > 0) {
					mSpinnerDeliveryMethodArrayAdapter.replaceAll(mVectorShipmentCategoryVO);
					// selectedShipmentCategory is called directly because setSelection(0) does not
					// notify the listener when position 0 is already selected.
					mSpinnerDeliveryMethod.setSelection(0);
					selectedShipmentCategory(0);
				} else {
					mShipmentCategoryVO= DEFAULT_SHIPPING_METHOD;
				}
			} else {
				launchToast(getString(R.string.order_info_fetching_data_error));
				setProgressBarLayoutVisibility(false);
			}

		}

		@Override
		public void Wsdl2CodeFinishedWithException(Exception ex) {
			QuickLogger.d(TAG,
					GetShipmentCategoriesWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
			Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					launchToast(getString(R.string.network_error));
					setProgressBarLayoutVisibility(false);
				}
			};
			mainHandler.post(myRunnable);
		}

		@Override
		public void Wsdl2CodeEndedRequest() {
			setProgressBarLayoutVisibility(false);
		}
	}

	/**
	 * Handles state lists from the network or from the cache. It stores them, shows the state
	 * views, opens the picker when showData is set, fills in the first state when none is set, and
	 * then loads provinces silently. An empty result clears and hides state and province.
	 */
	private class GetStatesByCountryISOWSEventHandler implements IWsdl2CodeEvents {
		private boolean showData;

		public GetStatesByCountryISOWSEventHandler(boolean showData) {
			this.showData = showData;
		}

		@Override
		public void Wsdl2CodeStartedRequest() {
			// Silent loads do not show the progress bar here.
			if (showData) {
				setProgressBarLayoutVisibility(true);
			}
		}

		@Override
		public void Wsdl2CodeFinished(String methodName, Object Data) {
			VectorworldStates states = (VectorworldStates) Data;
			if (states != null && states.size() > 0) {
				// Becomes the cache that callGetStatesByCountryISO reuses on the next tap.
				mVectorWorldStates = states;

				// Show state layout information
				mDeliveryState.setVisibility(View.VISIBLE);
				mDeliveryStateLabel.setVisibility(View.VISIBLE);

				// The dialog is non-blocking, so the default-state and province-load steps below
				// run right away, before the user picks.
				if (showData) {
					final StatesAlertDialogArrayAdapter mStatesAlertDialogArrayAdapter = new StatesAlertDialogArrayAdapter(
							getActivity(), states);
					AlertDialog dialog = new AlertDialog.Builder(getActivity())
							.setAdapter(mStatesAlertDialogArrayAdapter, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Set selected text in UI
									worldStates mworldStates = mStatesAlertDialogArrayAdapter.getItem(which);
									mDeliveryState.setText(mworldStates.state_name);
									mDeliveryState.setTag(mworldStates.idState);
									// Clear errors on text forms
									mDeliveryProvince.setText(null);
									mDeliveryProvince.setTag(null);
									mDeliveryProvince.setError(null);

									// Dismiss dialog
									dialog.dismiss();

									// Clear previous data
									mVectorWorldProvinces = null;
									// The province cache was cleared just before, so this only
									// loads provinces for the new state, silently, without opening
									// their dialog.
									callGetProvincesByStateId();
								}
							}).create();
					dialog.show();
				}
				// check if user had state already selected
				int idState = 0;
				// A missing or non-numeric state tag leaves idState at 0, which picks the first
				// state below.
				try {
					idState = Integer.valueOf((String) mDeliveryState.getTag());
				} catch (Exception e) {
				}
				// if idState is not set, use first state
				if (idState == 0) {
					// The first entry is used as the default; the list is known to be non-empty
					// here.
					worldStates mworldStates = states.firstElement();
					mDeliveryState.setText(mworldStates.state_name);
					mDeliveryState.setTag(mworldStates.idState);
					idState = Integer.parseInt(mworldStates.idState);
				}
				// Provinces are always reloaded for the resulting state, even when the states came
				// from the cache.
				wsGetProvincesByStateId(idState, false);
			} else {
				// No states for this country: state and province are cleared, errors removed and
				// both fields hidden, so the order is sent with ids 0.
				mDeliveryState.setText(null);
				mDeliveryState.setTag(null);
				mDeliveryState.setError(null);
				mDeliveryProvince.setText(null);
				mDeliveryProvince.setTag(null);
				mDeliveryProvince.setError(null);

				// Hide state layout information
				mDeliveryState.setVisibility(View.GONE);
				mDeliveryStateLabel.setVisibility(View.GONE);
				mDeliveryProvince.setVisibility(View.GONE);
				mDeliveryProvinceLabel.setVisibility(View.GONE);

				// Hide progress bar
				setProgressBarLayoutVisibility(false);
			}
		}

		@Override
		public void Wsdl2CodeFinishedWithException(Exception ex) {
			QuickLogger.d(TAG,
					GetStatesByCountryISOWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
			Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					launchToast(getString(R.string.network_error));
					setProgressBarLayoutVisibility(false);
				}
			};
			mainHandler.post(myRunnable);
		}

		@Override
		public void Wsdl2CodeEndedRequest() {
			setProgressBarLayoutVisibility(false);
		}
	}

	/**
	 * Like the state handler but one level down: it stores and shows provinces, opens the picker
	 * when requested, and fills in the first province when none is set.
	 */
	private class GetProvincesByStateIdWSEventHandler implements IWsdl2CodeEvents {
		private boolean showData;

		/**
		 * The field starts false, so assigning only when showData is true leaves the same value as
		 * a plain assignment.
		 */
		public GetProvincesByStateIdWSEventHandler(boolean showData) {
			if (showData)
				this.showData = showData;
		}

		@Override
		public void Wsdl2CodeStartedRequest() {
			setProgressBarLayoutVisibility(true);
		}

		@Override
		public void Wsdl2CodeFinished(String methodName, Object Data) {
			VectorworldProvinces provinces = (VectorworldProvinces) Data;
			if (provinces != null && provinces.size() > 0) {
				// Becomes the cache that callGetProvincesByStateId reuses on the next tap.
				mVectorWorldProvinces = provinces;

				// Show province layout information
				mDeliveryProvince.setVisibility(View.VISIBLE);
				mDeliveryProvinceLabel.setVisibility(View.VISIBLE);
				// The dialog is non-blocking, so the default-province step below runs before the
				// user picks.
				if (showData) {
					final ProvincesAlertDialogArrayAdapter mProvincesAlertDialogArrayAdapter = new ProvincesAlertDialogArrayAdapter(
							getActivity(), provinces);
					AlertDialog dialog = new AlertDialog.Builder(getActivity())
							.setAdapter(mProvincesAlertDialogArrayAdapter, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Set selected text in UI
									worldProvinces mworldProvinces = mProvincesAlertDialogArrayAdapter.getItem(which);
									mDeliveryProvince.setText(mworldProvinces.procince_name);
									mDeliveryProvince.setTag(mworldProvinces.idProvince);
									// Dismiss dialog
									dialog.dismiss();
								}
							}).create();
					dialog.show();
				}
				// A missing or non-numeric tag leaves idProvince at 0, and then the first province
				// is filled in.
				int idProvince = 0;
				try {
					idProvince = Integer.valueOf((String) mDeliveryProvince.getTag());
				} catch (Exception e) {
				}

				// if idProvince is not set, use first province
				if (idProvince == 0) {
					worldProvinces mworldProvinces = provinces.firstElement();
					mDeliveryProvince.setText(mworldProvinces.procince_name);
					mDeliveryProvince.setTag(mworldProvinces.idProvince);
				}

			} else {
				// No provinces for this state: the province is cleared and hidden, so the order is
				// sent with province id 0.
				mDeliveryProvince.setText(null);
				mDeliveryProvince.setTag(null);
				mDeliveryProvince.setError(null);

				// Hide province layout information
				mDeliveryProvince.setVisibility(View.GONE);
				mDeliveryProvinceLabel.setVisibility(View.GONE);

				// Hide progress bar
				setProgressBarLayoutVisibility(false);
			}
		}

		@Override
		public void Wsdl2CodeFinishedWithException(Exception ex) {
			QuickLogger.d(TAG,
					GetProvincesByStateIdWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
			Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					launchToast(getString(R.string.network_error));
					setProgressBarLayoutVisibility(false);
				}
			};
			mainHandler.post(myRunnable);
		}

		@Override
		public void Wsdl2CodeEndedRequest() {
			setProgressBarLayoutVisibility(false);
		}
	}

	/**
	 * Shows the country picker and then loads the states of the country set in the tag when the
	 * reply arrives. A choice in the dialog resets state, province and both caches, reloads states
	 * for the new country and reloads the categories, whose offer depends on the country.
	 */
	private class GetCountriesWSEventHandler implements IWsdl2CodeEvents {
		boolean showData;

		public GetCountriesWSEventHandler(boolean showData) {
			this.showData = showData;
		}

		@Override
		public void Wsdl2CodeStartedRequest() {
			if (showData) {
				setProgressBarLayoutVisibility(true);
			}
		}

		@Override
		public void Wsdl2CodeFinished(String methodName, Object Data) {
			VectorworldCountries mVectorworldCountries = (VectorworldCountries) Data;
			if (mVectorworldCountries != null && mVectorworldCountries.size() > 0) {
				// The dialog does not block, so the state load further down runs at once for the
				// country that was set before any choice.
				if (showData) {
					final CountriesAlertDialogArrayAdapter mCountriesAlertDialogArrayAdapter = new CountriesAlertDialogArrayAdapter(
							getActivity(), mVectorworldCountries);
					AlertDialog dialog = new AlertDialog.Builder(getActivity())
							.setAdapter(mCountriesAlertDialogArrayAdapter, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Set selected text in UI
									worldCountries mworldCountries = mCountriesAlertDialogArrayAdapter.getItem(which);
									// The visible name and the ISO code in the tag are set
									// together; the code is what getShipmentAddressVO and the
									// saved order read.
									mDeliveryCountry.setText(mworldCountries.country_name);
									mDeliveryCountry.setTag(mworldCountries.country_iso);

									// Clear errors on text forms
									mDeliveryState.setText(null);
									mDeliveryState.setTag(null);
									mDeliveryState.setError(null);
									mDeliveryProvince.setText(null);
									mDeliveryProvince.setTag(null);
									mDeliveryProvince.setError(null);

									// Dismiss dialog
									dialog.dismiss();

									// Clear previous data
									mVectorWorldStates = null;
									mVectorWorldProvinces = null;
									// Both caches were just cleared, so this silently loads the
									// new country's states without opening their dialog.
									callGetStatesByCountryISO();
									// The delivery methods and their cost depend on the country
									wsGetShipmentCategories(0, false);
								}
							}).create();
					dialog.show();
				}

				// Load the states of the country currently set
				String country_ISO = null;
				// A null tag is passed on as is to the state request.
				try {
					country_ISO = (String) mDeliveryCountry.getTag();
				} catch (Exception e) {
				}
				// Loads the states of the current country silently, so the state cache matches the
				// country shown.
				wsGetStatesByCountryISO(country_ISO, false);

			} else {
				// A null or empty country list shows the fetch error and hides the progress bar.
				launchToast(getString(R.string.order_info_fetching_data_error));
				setProgressBarLayoutVisibility(false);
			}
		}

		@Override
		public void Wsdl2CodeFinishedWithException(Exception ex) {
			QuickLogger.d(TAG,
					GetCountriesWSEventHandler.class.getSimpleName() + " exception: " + ex.getMessage());
			Handler mainHandler = new Handler(getActivity().getApplicationContext().getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					launchToast(getString(R.string.network_error));
					setProgressBarLayoutVisibility(false);
				}
			};
			mainHandler.post(myRunnable);
		}

		@Override
		public void Wsdl2CodeEndedRequest() {
			setProgressBarLayoutVisibility(false);
		}
	}

}
