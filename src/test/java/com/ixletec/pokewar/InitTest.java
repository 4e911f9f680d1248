/*
 * Tests the WOLUNPROXY context's INIT function, which takes a URL and a file name, downloads the
 * file and starts its install. A local HTTP server on a free port serves 5000 seeded random bytes
 * at /game.apk and has no handler for other paths. Each test sets the storage state and the
 * arguments, then waits on the main looper for a started activity or for the failure event.
 */
package com.ixletec.pokewar;

import static com.ixletec.pokewar.AirHost.call;
import static com.ixletec.pokewar.AirHost.createContext;
import static com.ixletec.pokewar.AirHost.events;
import static com.ixletec.pokewar.AirHost.mountSdCard;
import static com.ixletec.pokewar.AirHost.runLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    /**
     * The FREContext stub logs code and level joined by a space, so the expected failure event is
     * compared as that single string.
     */
    private static final String FAIL = "com.solnenia.test.ane.func UpdateFial&Fial";
    /**
     * 5000 bytes, which is why the final progress event reads 5000&5000.
     */
    private final byte[] apk = new byte[5000];
    private HttpServer server;
    private String url;
    private Activity host;
    private FREContext context;

    @Before
    public void setUp() throws Exception {
        // The fixed seed makes the content repeatable. Random bytes make a truncated or altered
        // file fail assertArrayEquals.
        new Random(7).nextBytes(apk);
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            // The content length is sent up front as apk.length, so the download can report its
            // total.
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        context = createContext("WOLUNPROXY", host);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Intent runUntilStartedOrFailed() throws InterruptedException {
        // Waits up to 10 seconds, stopping early once an activity has been started or the failure
        // event has been logged. The returned intent is null when only the failure happened.
        runLooper(10000, () -> shadowOf(host).peekNextStartedActivity() != null || events().contains(FAIL));
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void downloadsTheApkAndStartsItsInstall() throws Exception {
        mountSdCard(true);
        call(context, "INIT", url + "/game.apk", "game.apk");
        Intent install = runUntilStartedOrFailed();
        // The file is expected in the external cache directory under the second argument as its
        // name.
        File saved = new File(host.getExternalCacheDir(), "game.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        List<String> events = events();
        // The last event is progress with both done and total equal to 5000, meaning the whole
        // file arrived.
        assertEquals("com.solnenia.test.ane.func.UpdateManager UpdatePross&5000&5000", events.get(events.size() - 1));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent must point at the saved file's path.
        assertEquals(saved.getPath(), install.getData().getPath());
    }

    @Test
    public void noSdCardShowsTheDialog() throws Exception {
        mountSdCard(false);
        call(context, "INIT", url + "/game.apk", "game.apk");
        // The dialog already exists when call returns, without the looper running.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请安装SD卡", shadowOf(dialog).getMessage());
        // Nothing reaches the game until the player answers the dialog.
        assertEquals(List.of(), events());
        // The positive button is expected to send the failure event.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runLooper(1000, () -> !events().isEmpty());
        assertEquals(List.of(FAIL), events());
    }

    @Test
    public void missingArgumentsFail() throws Exception {
        // With only one argument, the failure event is already logged when call returns, without
        // any looper run.
        call(context, "INIT", url + "/game.apk");
        assertEquals(List.of(FAIL), events());
    }

    @Test
    public void failedDownloadFails() throws Exception {
        mountSdCard(true);
        // The server has no handler for this path, so the download fails. The test expects that
        // failure as the only event, with no progress events.
        call(context, "INIT", url + "/missing.apk", "missing.apk");
        runUntilStartedOrFailed();
        assertEquals(List.of(FAIL), events());
    }
}
