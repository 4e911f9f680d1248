/*
 * Plays the AIR host under Robolectric, and the other tests reuse its static helpers.
 * createContext asks each extension in turn for a named context. call wraps string arguments in
 * FREObjects, invokes the function, and launches any in-app activity the function started.
 * runLooper drives the main looper in 20 ms steps, and events reads status events back from the
 * log. installBilling and mountSdCard prepare the simulated device before a call, because the
 * extensions read that state while they run.
 */
package com.ixletec.pokewar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.android.vending.billing.InAppBillingStandIn;
import com.ixletec.PlatformSDK.SdkExtension;
import com.solnenia.test.ane.context.SolneNiaANE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The AIR host's part, as an example under Robolectric (Android's host here). It loads both extensions, asks for the
 * context by name, gives it a plain activity and calls one function with string arguments; then, as Android would,
 * it launches the activity that the call started, runs the main looper a bounded while and prints what the game and
 * the player see. It plays the device: Google Play's billing stand-in installed (unpaid), the SD card mounted unless
 * -Dsdcard=removed. Surefire runs it only when asked:
 * mvn test -Dtest=AirHost -Dcontext=IXLETEC -Dcall=WEB -Dargs="https://example.com/pay"
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost {

    @Test
    public void run() throws Exception {
        // Device state is set first, so billing binding and storage state are already in place
        // when the called function reads them.
        installBilling();
        // Without -Dsdcard the card is mounted. Only the exact value "removed" unmounts it.
        mountSdCard(!"removed".equals(System.getProperty("sdcard")));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FREContext context = createContext(System.getProperty("context", ""), host);
        if (context == null) {
            System.out.println("no context named " + System.getProperty("context"));
            return;
        }
        // Arguments are trimmed and split on runs of spaces. Example: " a  b " gives ["a","b"],
        // while an empty string gives no arguments, because split would otherwise yield [""].
        String args = System.getProperty("args", "").trim();
        Activity opened = call(context, System.getProperty("call", ""), args.isEmpty() ? new String[0] : args.split(" +"));
        if (opened != null)
            System.out.println("opened: " + opened.getClass().getSimpleName() + " " + opened.getIntent().getExtras());
        // Defaults to 5 seconds, that is 5000 ms. The done check is always false, so the looper
        // runs for the full time and lets background work post its results.
        runLooper(Long.getLong("seconds", 5) * 1000, () -> false);
        for (String event : events())
            System.out.println("event: " + event);
        if (ShadowToast.getLatestToast() != null)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null)
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        // Each getNextStartedActivity removes one intent, so this loop drains, in order,
        // everything the host started that call did not already take.
        for (Intent intent; (intent = shadowOf(host).getNextStartedActivity()) != null; )
            System.out.println("started: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
        if (opened != null)
            System.out.println(opened.getClass().getSimpleName() + (opened.isFinishing() ? " closed" : " open"));
    }

    /** The context that one of the extensions gives for this name, holding the activity; null for none. */
    static FREContext createContext(String name, Activity activity) {
        // SdkExtension is asked first, and the first non-null context wins. A name that both
        // extensions accept therefore goes to SdkExtension.
        for (FREExtension extension : new FREExtension[] {new SdkExtension(), new SolneNiaANE()}) {
            // initialize is called before createContext, which is the order in which AIR uses an
            // extension.
            extension.initialize();
            FREContext context = extension.createContext(name);
            if (context != null) {
                // The activity is set before the context is returned, because the functions reach
                // Android through getActivity.
                context.setActivity(activity);
                return context;
            }
        }
        return null;
    }

    /** Calls the function; launches and returns the activity of this app that it started, if any. */
    static Activity call(FREContext context, String function, String... args) throws ClassNotFoundException {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++)
            objects[i] = new FREObject(args[i]);
        // The function's return value is ignored; only its side effects are checked.
        context.getFunctions().get(function).call(context, objects);
        // peek leaves the intent queued. Implicit intents without a component, such as a view
        // intent, stay there for the test to read.
        Intent started = shadowOf(context.getActivity()).peekNextStartedActivity();
        if (started == null || started.getComponent() == null)
            return null;
        // An in-app intent is consumed here, so tests that later drain the host's started
        // activities do not see it again.
        shadowOf(context.getActivity()).getNextStartedActivity();
        // Class.forName throws ClassNotFoundException when the component names a class that is not
        // on the test classpath.
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        // The activity is built with the started intent, so its getIntent returns the extras.
        // setup runs it through create, start and resume.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Runs the main looper until done, or for at most the given time. */
    static boolean runLooper(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
        // The deadline is fixed once. The real sleep between steps lets worker threads, such as
        // billing queries or downloads, run and post to the main looper.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Runs everything queued on the main looper so far, before done is checked, so the
            // condition sees those effects. The method returns false only after the deadline.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return true;
        }
        return false;
    }

    /** The status events that the extensions sent to the game, in order. */
    static java.util.List<String> events() {
        java.util.List<String> events = new java.util.ArrayList<>();
        // The FREContext stub logs each status event as code and level joined by a space, so every
        // item is exactly that string.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FREContext.LOG_TAG))
            events.add(item.msg);
        return events;
    }

    static InAppBillingStandIn installBilling() {
        InAppBillingStandIn billing = new InAppBillingStandIn(RuntimeEnvironment.getApplication());
        // Registers InAppBillingStandIn as the service for the exact intent IabHelper binds, an
        // action plus the Play package, so bindService reaches it in-process. It is returned so
        // tests can call setPaid or inspect owned purchases.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        return billing;
    }

    static void mountSdCard(boolean mounted) {
        // MEDIA_REMOVED makes UpdateUtil.ExistSDCard return false.
        ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
    }
}
