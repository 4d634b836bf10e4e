/*
 * Drives OrderInfoActivity's order form, its voucher and details panels, and order submission
 * against the shop server started by ShopServerSupport. Before each test the customer logs in and
 * the product, finish and project are loaded through adb calls. AsyncTasks go to a paused
 * executor, so nothing runs until settle() drains both that executor and the main looper. Helpers
 * read the screen as newline-joined texts of shown views, find pickers and views by text, and read
 * the newest saved order from the server as an XML Element. Expected amounts are formatted with
 * the customer's currency so they match the screen.
 */
package com.dormelin.photoapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.ShopServerSupport;
import com.dormelin.photoapp.data.soapWS.CouponVO;
import com.dormelin.photoapp.data.soapWS.CustomersVO;
import com.dormelin.photoapp.data.soapWS.IWsdl2CodeEvents;
import com.dormelin.photoapp.data.soapWS.Product;
import com.dormelin.photoapp.data.soapWS.VectorTypeOfFinishVO;
import com.dormelin.photoapp.data.soapWS.VectorcustomerLoginData;
import com.dormelin.photoapp.data.soapWS.adb;
import com.dormelin.photoapp.data.soapWS.createProjectFolderArgs;
import com.dormelin.photoapp.data.soapWS.projectFolder;
import com.dormelin.photoapp.util.PriceCurrencyLocaleFormater;
import com.dormelin.photoapp.wizard.CustomerDataModel;
import com.dormelin.photoapp.wizard.ProductDataModel;
import com.dormelin.photoapp.wizard.ProjectDataModel;
import com.dormelin.photoapp.wizard.SelectedPhotoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.util.List;

/**
 * The order form, sending the order and the payment page, through OrderInfoActivity with a
 * customer logged in through adb against the shop server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderInfoActivityTest {

    /**
     * Passed to the activity as the album price and reused to build every expected total, such as
     * 24.90 + 5 for post within Portugal.
     */
    static final double ALBUM_PRICE = 24.90;
    /**
     * Written only by HANDLER when a call finishes, and read by await; being static and shared, it
     * holds one result at a time.
     */
    private static Object sData;
    /**
     * Keeps only the data of finished calls, so a call that fails leaves sData as await cleared
     * it, null.
     */
    private static final IWsdl2CodeEvents HANDLER = new IWsdl2CodeEvents() {
        public void Wsdl2CodeStartedRequest() {
        }

        public void Wsdl2CodeFinished(String methodName, Object Data) {
            sData = Data;
        }

        public void Wsdl2CodeFinishedWithException(Exception ex) {
        }

        public void Wsdl2CodeEndedRequest() {
        }
    };

    OrderInfoActivity mActivity;

    /** The web-service calls wait here until settle() runs them. */
    private static PausedExecutorService sExecutor;

    /**
     * Gets its result without using the task itself: it clears sData, runs all queued work through
     * settle(), and returns whatever the last finished callback delivered. That is null if the
     * call failed, and the last result if several calls were queued.
     */
    static Object await(AsyncTask<?, ?, ?> task) {
        sData = null;
        settle();
        return sData;
    }

    /** Logs the customer in, loads the album's product and finish, and creates its project on the stand-in. */
    @Before
    public void logInAndPrepareTheAlbum() throws Exception {
        // The server URL property has to be set before any adb call below goes out.
        ShopServerSupport.start();
        // A fresh paused executor per test replaces the AsyncTask executor, so the adb calls below
        // and the activity's requests run only inside settle().
        sExecutor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(sExecutor);
        // Clears singletons left by earlier tests before they are filled again from the server's
        // answers.
        CustomerDataModel.logout();
        SelectedPhotoModel.getInstance().destroyInstance();
        ProductDataModel.getInstance().destroyInstance();
        // The first login entry supplies the customer id and email used by the next calls and the
        // project folder.
        VectorcustomerLoginData login = (VectorcustomerLoginData) await(new adb(HANDLER)
                .customerLoginWithPartnerAsync("a", "b", "ana.silva@example.com", "album2024", "1"));
        CustomersVO c = (CustomersVO) await(new adb(HANDLER).getCustomerDetailsByEmailWithPartnerAsync("a", "b",
                login.get(0).customerEmail, "1"));
        CustomerDataModel m = CustomerDataModel.getInstance();
        m.setCustomerID(login.get(0).customerID);
        m.setCodCliente(c.codCliente);
        m.setCurrency(c.currency);
        m.setLanguage(c.language);
        m.setName(c.name);
        m.setLastname(c.lastname);
        m.setEmail(c.email);
        m.setAddress(c.address);
        m.setCod_postal(c.cod_postal);
        m.setCity(c.city);
        m.setCountry(c.country);
        m.setState(c.state_name);
        m.setIdState(c.idState);
        m.setProvince(c.province_name);
        m.setIdProvince(c.idProvince);
        // The selected default format size doubles as the product reference for the product,
        // finish and project lookups.
        String ref = SelectedPhotoModel.getInstance().getSelectedDefaultPhotoFormatSize();
        Product product = (Product) await(new adb(HANDLER).GetProductByReferenceByPartnerAsync("a", "b", ref, "PT", "pt", 1));
        ProductDataModel.getInstance().setmProduct(product);
        ProductDataModel.getInstance().setReference(product.reference);
        VectorTypeOfFinishVO finishes = (VectorTypeOfFinishVO) await(new adb(HANDLER)
                .GetTypesOfFinishByPartnerAsync("a", "b", ref, "PT", "EUR", "pt", 1));
        // The first finish the shop lists becomes the selected one, and its extra_price is the
        // unit price.
        SelectedPhotoModel.getInstance().setSelectedTypeOfFinish(finishes.get(0));
        SelectedPhotoModel.getInstance().setSelectedDefaultPhotoUnitPrice(finishes.get(0).extra_price);
        createProjectFolderArgs args = new createProjectFolderArgs();
        args.codCliente = c.codCliente;
        args.idCliente = login.get(0).customerID;
        args.nomeAlbum = "Holidays";
        // The created folder's folderAlbum becomes the project code the order refers to.
        ProjectDataModel.getInstance().setProjectCode(((projectFolder) await(new adb(HANDLER)
                .createProjectFolderAsync("a", "b", args))).folderAlbum);
    }

    /** Opens the order form as the upload does, and waits for its requests. */
    void startOrderInfo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class)
                .putExtra("selected_album_price_key", ALBUM_PRICE).putExtra("selected_album_currency_key", "EUR");
        mActivity = Robolectric.buildActivity(OrderInfoActivity.class, intent).setup().get();
        // Settling after setup lets the form's startup requests and their screen updates finish
        // before any assertion.
        settle();
    }

    /** Runs the waiting web-service calls and what they hand to the main looper, until none is left. */
    static void settle() {
        // Idles the looper first, then runs queued calls. The loop repeats while the executor ran
        // anything or new looper messages arrived, because a callback can start another request
        // and a request can post callbacks. It stops only once both are empty.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (sExecutor.runAll() > 0 || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Formats with the logged-in customer's currency, so the strings match the form's own
     * formatting of totals.
     */
    static String money(double value) {
        return PriceCurrencyLocaleFormater.formatCurrency(CustomerDataModel.getInstance().getCurrency(), value);
    }

    /** The texts of the shown views under root, one a line. */
    static String texts(View root) {
        // A view that is not shown drops its whole subtree from the text.
        if (!root.isShown()) {
            return "";
        }
        // Each shown TextView adds its text and a newline, even when empty. Adjacent labels
        // therefore read as "WELCOME5\nRemove voucher".
        if (root instanceof TextView) {
            return ((TextView) root).getText() + "\n";
        }
        String texts = "";
        // The instanceof test in the loop condition makes a plain View contribute an empty string.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts += texts(((ViewGroup) root).getChildAt(i));
        }
        return texts;
    }

    String screen() {
        return texts(mActivity.getWindow().getDecorView());
    }

    TextView field(int id) {
        return (TextView) mActivity.findViewById(id);
    }

    /**
     * Settling after the click lets any request the click starts, and its screen update, finish.
     */
    void click(int id) throws Exception {
        mActivity.findViewById(id).performClick();
        settle();
    }

    /** The last picker list shown (progress dialogs left aside). */
    static AlertDialog picker() {
        // Searches from the newest dialog back. A ProgressDialog is itself an AlertDialog, so it
        // is excluded explicitly, and dismissed dialogs are skipped. The result is null when no
        // picker is showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    static void pick(int index) throws Exception {
        // Clicks the item at index in the showing picker; if no picker is showing, picker()
        // returns null and this throws.
        shadowOf(picker()).clickOnItem(index);
        settle();
    }

    /** The newest order the stand-in holds, or null. */
    static Element lastOrder() {
        // Asks the server for every id from 1 to 4999 and keeps the last one that exists, so the
        // highest saved id counts as newest; ids from 5000 up are outside the scan.
        Element last = null;
        for (int id = 1; id < 5000; id++) {
            last = ShopServerSupport.server().order(id) != null ? ShopServerSupport.server().order(id) : last;
        }
        return last;
    }

    /** The shown view under root whose text is text, or null. */
    static View withText(View root, String text) {
        // Depth first in child order, returning the first shown TextView whose text matches
        // exactly.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        View found = null;
        for (int i = 0; root instanceof ViewGroup && found == null && i < ((ViewGroup) root).getChildCount(); i++) {
            found = withText(((ViewGroup) root).getChildAt(i), text);
        }
        return found;
    }

    void insertVoucher(String code) throws Exception {
        // Opens the voucher entry through the view showing "Add voucher". The picker's view is the
        // text field the code is typed into. Confirming with the positive button sends the lookup,
        // which settle() then completes.
        withText(mActivity.getWindow().getDecorView(), "Add voucher").performClick();
        ((TextView) shadowOf(picker()).getView()).setText(code);
        picker().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    void back() throws Exception {
        // Leaves the open voucher or details panel and returns to the form, as the totals read
        // afterwards show.
        mActivity.onBackPressed();
        settle();
    }

    static String value(Element e, String name) {
        // Reads the trimmed text of the first element with that tag; it throws if the order has no
        // such element.
        return e.getElementsByTagName(name).item(0).getTextContent().trim();
    }

    @Test
    public void formIsPrefilledAndCountryAndStatePickersLoadFromTheShop() throws Exception {
        startOrderInfo();
        assertEquals("Ana Silva", field(R.id.order_info_name).getText().toString());
        assertEquals("ana.silva@example.com", field(R.id.order_info_email).getText().toString());
        assertEquals("PT", field(R.id.order_info_country).getTag());
        assertEquals("Lisboa", field(R.id.order_info_province).getText().toString());
        assertTrue(field(R.id.order_info_province).isShown());

        // The state picker lists what the shop returns; choosing its second entry gives Porto and
        // province 131.
        click(R.id.order_info_state);
        pick(1);
        assertEquals("Porto", field(R.id.order_info_state).getText().toString());
        assertEquals("131", field(R.id.order_info_province).getTag());

        // Choosing the second country reloads the states and provinces, giving Madrid and province
        // 281, and the shipping cost follows the new country.
        click(R.id.order_info_country);
        pick(1);
        assertEquals("España", field(R.id.order_info_country).getText().toString());
        assertEquals("Madrid", field(R.id.order_info_state).getText().toString());
        assertEquals("281", field(R.id.order_info_province).getTag());
        // Post to Spain: 4.50 + 0.50 an album + 6
        assertTrue(screen().contains("Shipping: " + money(11)));
    }

    @Test
    public void aSavedStateWithoutProvinceKeepsTheStateItsProvincesBelongTo() throws Exception {
        // A saved province id of 0 counts as none, so the form keeps state 13 and shows Porto in
        // the province field.
        CustomerDataModel.getInstance().setState("Porto");
        CustomerDataModel.getInstance().setIdState(13);
        CustomerDataModel.getInstance().setIdProvince(0);
        startOrderInfo();
        assertEquals("13", field(R.id.order_info_state).getTag());
        assertEquals("Porto", field(R.id.order_info_province).getText().toString());
    }

    @Test
    public void aFailedCountryLookupStopsTheOrderAndHidesTheProgress() throws Exception {
        startOrderInfo();
        Element before = lastOrder();
        // The order button looks up the country first; refusing that lookup stops the order before
        // saving, and any progress dialog must then be hidden.
        ShopServerSupport.server().refuseOnce("getCountry");
        click(R.id.order_info_order_button);
        assertEquals(before, lastOrder());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(!(dialog instanceof ProgressDialog) || !dialog.isShowing());
        }
    }

    @Test
    public void orderWithAnEmptyNameOrABadEmailIsRefused() throws Exception {
        startOrderInfo();
        Element before = lastOrder();
        // An empty name is refused first; with the name fixed, the bad email is refused next, and
        // neither attempt saves an order or opens another screen.
        field(R.id.order_info_name).setText("");
        click(R.id.order_info_order_button);
        assertNotNull(field(R.id.order_info_name).getError());
        field(R.id.order_info_name).setText("Ana");
        field(R.id.order_info_email).setText("ana@");
        click(R.id.order_info_order_button);
        assertNotNull(field(R.id.order_info_email).getError());
        assertEquals(before, lastOrder());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void deliveryOptionAndMethodShowTheShopsShipmentCostAndTheTotalsFollow() throws Exception {
        startOrderInfo();
        // Post within Portugal: 4.50 + 0.50 an album
        assertTrue(screen().contains("Shipping: " + money(5)));
        // 24.90 for the album plus 5 shipping.
        assertTrue(screen().contains("Total: " + money(ALBUM_PRICE + 5)));
        ((Spinner) mActivity.findViewById(R.id.order_shipping_shipping_method_spinner)).setSelection(1);
        // Settling lets the new method's shipment request finish before the courier total is read.
        settle();
        // Courier: 9 + 1 an album
        assertTrue(screen().contains("Total: " + money(ALBUM_PRICE + 10)));

        // With pick-up at a store, choosing the second method opens a store picker; its first
        // store, Foto Chiado, brings the total to 24.90 + 1.5.
        click(R.id.order_shipping_shipping_address_pick_up_at_store);
        ((Spinner) mActivity.findViewById(R.id.order_shipping_shipping_method_spinner)).setSelection(1);
        settle();
        pick(0);
        assertTrue(screen().contains("Foto Chiado"));
        assertTrue(screen().contains("Total: " + money(ALBUM_PRICE + 1.5)));
    }

    @Test
    public void orderIsSavedOnTheShopThenThePaymentPageLogsOut() throws Exception {
        startOrderInfo();
        click(R.id.order_info_order_button);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(OrderPaymentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
        Element order = lastOrder();
        assertEquals("AbookSquare20pages", value(order, "product_reference"));
        assertEquals("1", value(order, "quantity"));
        assertEquals("Ana Silva", value(order, "invoice_name"));
        assertEquals("1100-053", value(order, "delivery_postal_code"));
        // State 11 is the customer's saved state, and the total is 24.90 plus 5 for post within
        // Portugal.
        assertEquals("11", value(order, "delivery_id_state"));
        assertEquals(ALBUM_PRICE + 5, Double.parseDouble(value(order, "total")), 0.001);

        // Setting up the payment page logs the customer out, which clears the stored email.
        Robolectric.buildActivity(OrderPaymentActivity.class, next).setup();
        assertNull(CustomerDataModel.getInstance().getEmail());
    }

    @Test
    public void cancelReturnsToTheEntryMenu() throws Exception {
        startOrderInfo();
        click(R.id.order_info_order_cancel_button);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(EntryMenuActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP means screens stacked above the entry menu are closed rather than kept.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void aVoucherTheShopKnowsLowersTheTotalAndGoesWithTheOrder() throws Exception {
        startOrderInfo();
        // An unknown code shows a toast and stores no coupon. welcome5 is accepted and shown as
        // WELCOME5. The total becomes 24.90 - 5 + 5 shipping, and the saved order carries the
        // voucher and its discount of 5.
        click(R.id.order_info_order_vouchers);
        insertVoucher("NOPE");
        assertEquals("Unknown voucher.", ShadowToast.getTextOfLatestToast());
        assertTrue(SelectedPhotoModel.getInstance().getSelectedCoupons().isEmpty());
        insertVoucher("welcome5");
        assertTrue(screen().contains("WELCOME5\nRemove voucher"));
        back();
        assertTrue(screen().contains("Total: " + money(ALBUM_PRICE - 5 + 5)));
        click(R.id.order_info_order_button);
        Element order = lastOrder();
        assertEquals("WELCOME5", value(order, "id_voucher"));
        assertEquals(5, Double.parseDouble(value(order, "discount_voucher")), 0);
        assertEquals(ALBUM_PRICE, Double.parseDouble(value(order, "total")), 0.001);
    }

    @Test
    public void detailsShowTheAlbumAndTheVoucherAndRemovingItRestoresTheTotal() throws Exception {
        // Adds the coupon before the form opens, keyed by the reference plus "-1", so the form
        // starts with it applied.
        String ref = SelectedPhotoModel.getInstance().getSelectedDefaultPhotoFormatSize();
        SelectedPhotoModel.getInstance().addCoupon(ref + "-1",
                (CouponVO) await(new adb(HANDLER).GetCouponByVoucherAsync("a", "b", "WELCOME5", ref, 1, 1)));
        startOrderInfo();
        click(R.id.order_info_order_details);
        // The details list shows quantity 1 at the album price. The footer shows a 5 discount
        // leaving 19.90, the total is 24.90, and removing the voucher restores 29.90.
        assertTrue(screen().contains("1\n" + money(ALBUM_PRICE)));
        assertTrue(screen().contains(mActivity.getString(R.string.order_details_footer_text, money(5),
                money(ALBUM_PRICE - 5))));
        back();
        assertTrue(screen().contains("Total: " + money(ALBUM_PRICE)));
        click(R.id.order_info_order_vouchers);
        withText(mActivity.getWindow().getDecorView(), "Remove voucher").performClick();
        settle();
        assertTrue(screen().contains("Add voucher"));
        back();
        assertTrue(screen().contains("Total: " + money(ALBUM_PRICE + 5)));
    }
}
