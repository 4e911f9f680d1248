/*
 * Tests the IXLETEC context's PAY function end to end against the in-memory InAppBillingStandIn.
 * Each test opens the pay activity with a shop item id, an order id and a key. It then runs the
 * main looper until the activity finishes, asks Play's screen for a purchase, or shows a dialog. A
 * paid purchase must reach the game as one PaySuccess event carrying the purchase JSON and
 * signature, and must then be consumed, so the billing service owns nothing afterwards.
 */
package com.ixletec.pokewar;

import static com.ixletec.pokewar.AirHost.call;
import static com.ixletec.pokewar.AirHost.createContext;
import static com.ixletec.pokewar.AirHost.events;
import static com.ixletec.pokewar.AirHost.installBilling;
import static com.ixletec.pokewar.AirHost.runLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.android.vending.billing.InAppBillingStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private FREContext context;

    @Before
    public void setUp() {
        context = createContext("IXLETEC", Robolectric.buildActivity(Activity.class).setup().get());
    }

    private Activity pay(String shopId) throws Exception {
        // The arguments are the shop item id, the order id and the key. The order id must come
        // back as the purchase's developerPayload.
        Activity pay = call(context, "PAY", shopId, "order-42", "KEY");
        // The three stop conditions mean, in order: the flow ended, the buy screen was requested,
        // or a notice dialog appeared.
        runLooper(5000, () -> pay.isFinishing() || shadowOf(pay).getLastIntentSenderRequest() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        return pay;
    }

    private static List<String> owned(InAppBillingStandIn billing) {
        // Reads InAppBillingStandIn directly to see what is still unconsumed. It lists every owned
        // purchase whatever the package and type arguments are.
        return billing.getPurchases(3, "com.ixletec.pokewar", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    @Test
    public void unpaidPurchaseFails() throws Exception {
        installBilling();
        Activity pay = pay("com.mst.diamond_60");
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // When the buy is refused unpaid, nothing is sent to the game; only the toast and the
        // finish show it.
        assertEquals(List.of(), events());
    }

    @Test
    public void paidPurchaseIsConsumedAndSentToTheGame() throws Exception {
        InAppBillingStandIn billing = installBilling();
        // From here on, getBuyIntent creates a signed purchase.
        billing.setPaid(true);
        Activity pay = pay("com.mst.diamond_315");
        IntentSenderRequest buy = shadowOf(pay).getLastIntentSenderRequest();
        // Firing the buy intent starts, on the application, the result intent that Play's screen
        // would return.
        buy.send();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // That intent is handed back to the pay activity as RESULT_OK under the request code it
        // used, just as the screen's answer would arrive.
        shadowOf(pay).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, screen);
        runLooper(5000, pay::isFinishing);

        String json = screen.getStringExtra("INAPP_PURCHASE_DATA");
        assertEquals("com.mst.diamond_315", new JSONObject(json).getString("productId"));
        assertEquals("order-42", new JSONObject(json).getString("developerPayload"));
        // A status event is "code level". The level is PaySuccess, the purchase JSON and the
        // signature, joined by '&'.
        assertEquals(List.of("com.ixletec.PlatformSDK.function.Pay PaySuccess&" + json + "&"
                + screen.getStringExtra("INAPP_DATA_SIGNATURE")), events());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(owned(billing).isEmpty());
    }

    @Test
    public void earlierPurchaseIsConsumedFirst() throws Exception {
        InAppBillingStandIn billing = installBilling();
        billing.setPaid(true);
        // A purchase owned before PAY starts, with the payload "old".
        billing.getBuyIntent(3, "com.ixletec.pokewar", "com.mst.diamond_yueka", "inapp", "old");
        Activity pay = pay("com.mst.diamond_60");
        assertTrue(pay.isFinishing());
        // The older purchase is delivered and consumed, and the pay activity finishes without ever
        // launching the buy screen.
        assertNull(shadowOf(pay).getLastIntentSenderRequest());
        assertTrue(events().get(0).contains("PaySuccess&") && events().get(0).contains("com.mst.diamond_yueka"));
        assertTrue(owned(billing).isEmpty());
    }

    @Test
    public void noBillingServiceShowsTheNotice() throws Exception {
        // Without installBilling, nothing answers as the billing service, and the activity must
        // show a dialog titled "提示".
        pay("com.mst.diamond_60");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle());
    }

    @Test
    public void missingArgumentsFail() throws Exception {
        installBilling();
        // With only the shop item id, no activity opens and the failure event is logged during the
        // call itself.
        assertNull(call(context, "PAY", "com.mst.diamond_60"));
        assertEquals(List.of("com.ixletec.PlatformSDK.function.Pay PayFail&Fail"), events());
    }
}
