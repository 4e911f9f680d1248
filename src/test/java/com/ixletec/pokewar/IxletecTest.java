/*
 * Tests the IXLETEC context's WEB and MARKET functions, the null answer for an unknown context
 * name, and the GetVersionCode tool. WEB must trim its URL and load it with JavaScript on in a
 * WebView of an in-app activity. That activity must close on the bridge's startFunction or on
 * Back. Calls missing their argument must show a toast naming ArrayIndexOutOfBounds.
 */
package com.ixletec.pokewar;

import static com.ixletec.pokewar.AirHost.call;
import static com.ixletec.pokewar.AirHost.createContext;
import static com.ixletec.pokewar.AirHost.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.adobe.fre.FREContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IxletecTest {
    private Activity host;
    private FREContext context;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        context = createContext("IXLETEC", host);
    }

    @Test
    public void webLoadsThePageAndClosesByBridgeOrBack() throws Exception {
        // The spaces around the URL must be trimmed before loading.
        Activity web = call(context, "WEB", " https://pay.example/order?id=7 ");
        WebView view = web.findViewById(R.id.webView);
        assertEquals("https://pay.example/order?id=7", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // The page sees the bridge as "mst". It must be an object of its own, not the activity.
        Object bridge = shadowOf(view).getJavascriptInterface("mst");
        assertNotSame(web, bridge);
        Method close = bridge.getClass().getMethod("startFunction");
        // The method must carry @JavascriptInterface, because Android only exposes annotated
        // methods to page scripts.
        assertTrue(close.isAnnotationPresent(JavascriptInterface.class));
        // setAccessible allows the call even if the bridge's class is not public.
        close.setAccessible(true);
        close.invoke(bridge);
        assertTrue(web.isFinishing());

        Activity again = call(context, "WEB", "https://pay.example/");
        // Back must be reported as handled, returning true, and must finish the activity.
        assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(again.isFinishing());
    }

    @Test
    public void webWithoutUrlFails() throws Exception {
        // No URL means no activity is opened. The single failure event carries the Pay function's
        // code.
        assertNull(call(context, "WEB"));
        assertEquals(List.of("com.ixletec.PlatformSDK.function.Pay PayFail&Fail"), events());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ArrayIndexOutOfBounds"));
    }

    @Test
    public void marketOpensTheStorePage() throws Exception {
        // The package id is trimmed and placed after details?id= in a market URI.
        call(context, "MARKET", " com.ixletec.pokewar ");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.ixletec.pokewar", started.getDataString());

        // A call without the package id starts nothing and reports the exception in a toast.
        call(context, "MARKET");
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ArrayIndexOutOfBounds"));
    }

    @Test
    public void unknownContextIsNull() {
        // Neither extension accepts this name.
        assertNull(createContext("OTHER", host));
    }

    @Test
    public void versionToolPrintsTheVersion() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured so the printed version can be read, and it is restored in finally
        // even if main throws.
        System.setOut(new PrintStream(printed));
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("1.0.4", printed.toString().trim());
    }
}
