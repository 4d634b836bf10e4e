/*
 * Checks the order of IWsdl2CodeEvents callbacks adb reports when the shop server refuses a call.
 * The handler records each callback as a short text in mEvents. The test makes the server refuse
 * the next GetPartner once and waits up to 20 seconds on the returned task. It then drains the
 * main looper so callbacks queued there are recorded before the list is compared.
 */
package com.dormelin.photoapp.data.soapWS;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormelin.photoapp.ShopServerSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdbTest {

    private final List<String> mEvents = new ArrayList<String>();
    /**
     * Each callback appends a fixed word, so the list's toString shows the exact sequence of calls
     * the request made.
     */
    private final IWsdl2CodeEvents mHandler = new IWsdl2CodeEvents() {
        @Override
        public void Wsdl2CodeStartedRequest() {
            mEvents.add("started");
        }

        @Override
        public void Wsdl2CodeFinished(String methodName, Object Data) {
            mEvents.add("finished " + methodName);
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

    @Test
    public void aRefusedCallReportsStartedExceptionAndEnded() throws Exception {
        // refuseOnce affects only the next GetPartner request, so later uses of the shared server
        // are untouched.
        ShopServerSupport.server().refuseOnce("GetPartner");
        new adb(mHandler).GetPartnerAsync("a", "b", 1).get(20, TimeUnit.SECONDS);
        // Idling runs any work the request left queued on the main looper, so callbacks delivered
        // there land in mEvents before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[started, exception, ended]", mEvents.toString());
    }
}
