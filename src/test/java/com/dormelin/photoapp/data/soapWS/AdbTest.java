package com.dormelin.photoapp.data.soapWS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.dormelin.photoapp.ShopServerSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdbTest {

    private final List<String> mEvents = new ArrayList<String>();
    private Object mData;
    private final IWsdl2CodeEvents mHandler = new IWsdl2CodeEvents() {
        @Override
        public void Wsdl2CodeStartedRequest() {
            mEvents.add("started");
        }

        @Override
        public void Wsdl2CodeFinished(String methodName, Object Data) {
            mEvents.add("finished " + methodName);
            mData = Data;
        }

        @Override
        public void Wsdl2CodeFinishedWithException(Exception ex) {
            mEvents.add("exception");
        }

        @Override
        public void Wsdl2CodeEndedRequest() {
            mEvents.add("ended");
        }
    };

    @Before
    public void setUp() {
        ShopServerSupport.start();
    }

    /** Waits for the task and delivers its callbacks; returns the Finished data. */
    private Object await(AsyncTask<?, ?, ?> task) throws Exception {
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return mData;
    }

    @Test
    public void loginChecksPasswordThenGivesCustomerDetails() throws Exception {
        VectorcustomerLoginData login = (VectorcustomerLoginData) await(new adb(mHandler)
                .customerLoginWithPartnerAsync("a", "b", "ana.silva@example.com", "album2024", "1"));
        assertEquals("[started, ended, finished customerLoginWithPartner]", mEvents.toString());
        assertEquals("OK", login.get(0).status);
        assertEquals("1001", login.get(0).customerID);
        CustomersVO customer = (CustomersVO) await(new adb(mHandler)
                .getCustomerDetailsByEmailWithPartnerAsync("a", "b", login.get(0).customerEmail, "1"));
        assertEquals("C1001", customer.codCliente);
        assertEquals(",", customer.currency.decimalSeparatorTo);
        assertEquals(111, customer.idProvince);
        login = (VectorcustomerLoginData) await(new adb(mHandler)
                .customerLoginWithPartnerAsync("a", "b", "ana.silva@example.com", "wrong", "1"));
        assertEquals("INVALID", login.get(0).status);
    }
}
