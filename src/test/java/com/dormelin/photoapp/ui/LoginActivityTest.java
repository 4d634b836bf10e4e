/*
 * Drives LoginActivity against the shop server. setUp starts the server and clears the customer
 * and product singletons, so each test begins logged out. The accepted login goes through
 * OrderUploadActivityTest.logIn and checks what it stored in CustomerDataModel and
 * ProductDataModel. submit fills the form and clicks the button for the refused cases, which read
 * the latest toast.
 */
package com.dormelin.photoapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.ShopServerSupport;
import com.dormelin.photoapp.wizard.CustomerDataModel;
import com.dormelin.photoapp.wizard.ProductDataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        ShopServerSupport.start();
        // The data models are static singletons that outlive each test, so a login left by an
        // earlier test is cleared here.
        CustomerDataModel.logout();
        ProductDataModel.getInstance().destroyInstance();
    }

    @Test
    public void rightCredentialsFillTheCustomerAndProductThenOpenTheUpload() throws Exception {
        Intent next = OrderUploadActivityTest.logIn("ana.silva@example.com", "album2024");

        assertEquals(OrderUploadActivity.class.getName(), next.getComponent().getClassName());
        CustomerDataModel customer = CustomerDataModel.getInstance();
        assertEquals("1001", customer.getCustomerID());
        assertEquals("C1001", customer.getCodCliente());
        assertEquals("EUR", customer.getCurrency().id_currency);
        ProductDataModel product = ProductDataModel.getInstance();
        assertEquals("AbookSquare20pages", product.getReference());
        assertEquals(4, product.getIdCategory());
        // The expected size is 20 / 2.54 inches at 300 pixels per inch, about 2362.2 px, on both
        // sides.
        assertEquals(20 / 2.54 * 300, product.getLeafWidthPx(), 0.001);
        assertEquals(20 / 2.54 * 300, product.getLeafHeightPx(), 0.001);
    }

    /**
     * Returns right after the click, so any login request the click started may still be running.
     */
    private LoginActivity submit(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void wrongPasswordIsRefusedAndTheFormStays() throws Exception {
        final LoginActivity login = submit("ana.silva@example.com", "wrong");
        // The refusal arrives only after the server answers, so the check waits until some toast
        // has been shown.
        OrderUploadActivityTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });

        assertEquals(login.getString(R.string.login_invalid), ShadowToast.getTextOfLatestToast());
        // No next activity and no finish means the form stays open for another try.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void invalidEmailSendsNothing() {
        LoginActivity login = submit("ana.silva@", "album2024");

        // The email format is checked before any request, so the toast is there straight after the
        // click, with no waiting.
        assertEquals(login.getString(R.string.login_email_invalid), ShadowToast.getTextOfLatestToast());
        // The login call shows the progress dialog as it starts; none was started.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
