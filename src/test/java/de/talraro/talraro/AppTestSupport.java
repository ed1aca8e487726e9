package de.talraro.talraro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import apistub.ApiStandIn;
import de.talraro.talraro.api.CINVolleyRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the job tests: the backend stand-in on its port in this JVM, back at its seed before each test;
 * the looper run while real requests are in flight; following the activities that the app starts.
 */
public abstract class AppTestSupport {

    protected static ApiStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        // A test class in another Robolectric sandbox (other class loader) may hold the port: stop that one.
        Object current = System.getProperties().get("apistub.server");
        if (server == null || current != server) {
            if (current != null) {
                current.getClass().getMethod("stop").invoke(current);
            }
            if (server == null) {
                server = new ApiStandIn(ApiStandIn.DEFAULT_PORT);
            }
            server.start();
            System.getProperties().put("apistub.server", server);
        }
    }

    @Before
    public void resetServer() {
        server.reset();
        // The activities of an earlier test stay alive: their answers in flight must not reach this test.
        CINVolleyRequest.cancelRequests();
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void idleUntil(String what, BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for the given real time (requests in flight, the splash timer). */
    public static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The next activity the app started, as an intent for the expected class. */
    public static Intent nextStarted(Class<? extends Activity> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts the activity of the intent as the system would: created, started, resumed and visible. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Waits until the app starts the expected activity, then launches it. */
    public static <T extends Activity> T follow(Class<T> type, long timeoutMs) {
        idleUntil(type.getSimpleName() + " to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, timeoutMs);
        return launch(type, nextStarted(type));
    }

    /** The app from its launcher activity on a later launch (tutorial seen) to the main screen. */
    public static CINAppMainActivity startApp() {
        return startAppKeepingController().get();
    }

    /** As startApp(), keeping the main activity's controller, to pause, stop or destroy it or hand it new intents. */
    public static ActivityController<CINAppMainActivity> startAppKeepingController() {
        de.talraro.talraro.util.preferences.CommonPreferenceUtil.setFirstLaunchApp(false);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity", launcher);
        launch(CINSplashScreenActivity.class, launcher);
        idleUntil("CINAppMainActivity to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 15000);
        return Robolectric.buildActivity(CINAppMainActivity.class, nextStarted(CINAppMainActivity.class)).setup();
    }

    /** Forgets a static of the app (a singleton), which would otherwise outlive a test in this JVM. */
    public static void clearStatic(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A device location, as Android's LocationManager reports it. */
    public static void setDeviceLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(location);
        }
    }
}
