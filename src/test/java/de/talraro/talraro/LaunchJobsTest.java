/*
 * Drives the app's launch paths under Robolectric: the first start through the splash and the
 * tutorial, later starts with the splash image and its delay, custom-scheme links, and opened push
 * notifications, both with the app closed and with the main screen already running. Robolectric
 * only queues the intents an activity starts. Each test therefore takes them from the shadow
 * application's queue, often through the inherited nextStarted and awaitStarted, and launches or
 * delivers them itself. Waiting uses the inherited idleUntil and idleFor. The static main-launched
 * flag is reset around every test because it outlives the activities a test leaves behind.
 */
package de.talraro.talraro;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.Button;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.urbanairship.push.PushMessage;

import de.talraro.talraro.fragments.CINUserTicketsFragment;
import de.talraro.talraro.push.CINPushManager;
import de.talraro.talraro.push.CINPushReceiver;
import de.talraro.talraro.util.CINHashUtil;
import de.talraro.talraro.util.preferences.CommonPreferenceUtil;
import de.talraro.talraro.util.preferences.SignInPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Predicate;

import apistub.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: first launch and tutorial, the splash, deep links and opened pushes, from the launcher against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest extends AppTestSupport {

    /**
     * Every intent that awaitStarted, or the drain loop in the closed-app push test, takes off the
     * shadow started-activity queue, in start order. JUnit creates a fresh test instance per
     * method, so each test starts with an empty list.
     */
    private final List<Intent> mStarted = new ArrayList<>();

    /**
     * The reset runs both before and after, so a test that fails midway still hands a false flag
     * to the next one.
     */
    @Before
    @After
    public void mainNotRunning() {
        // Static flag of the app; Robolectric does not destroy the activities a test leaves behind.
        CINApplication.isMainActivityLaunched = false;
    }

    @Test
    public void firstLaunchShowsTheTutorialOnce() {
        // On a first launch the splash starts the tutorial. Its queued intent is launched by hand
        // because Robolectric does not follow starts.
        launch(CINSplashScreenActivity.class, launcherIntent());
        CINTutorialActivity tutorial = launch(CINTutorialActivity.class, nextStarted(CINTutorialActivity.class));
        ViewPager pager = tutorial.findViewById(R.id.activity_tutorial_view_pager);
        Button next = tutorial.findViewById(R.id.activity_tutorial_next_button);
        // Four pages, so three clicks of the next button move the pager through items 1, 2 and 3.
        // The label reads "Weiter" until the last page and "Los geht's" on it.
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(tutorial.findViewById(R.id.activity_tutorial_pager_indicator).isShown());
        for (int page = 1; page <= 3; page++) {
            assertEquals("Weiter", next.getText().toString());
            next.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("Los geht's", next.getText().toString());
        // The click on the last page starts the main screen and finishes the tutorial.
        next.performClick();
        nextStarted(CINAppMainActivity.class);
        assertTrue(tutorial.isFinishing());

        // A tutorial opened with an empty intent also leads to the main screen through its clear
        // button.
        CINTutorialActivity again = launch(CINTutorialActivity.class, new Intent());
        again.findViewById(R.id.activity_tutorial_clear_button).performClick();
        nextStarted(CINAppMainActivity.class);

        // Second launch: the splash flow, no tutorial.
        ActivityController<CINSplashScreenActivity> splash = Robolectric.buildActivity(CINSplashScreenActivity.class, launcherIntent()).setup();
        // After the tutorial run the first-launch preference is false, so this splash queues no
        // immediate start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(CommonPreferenceUtil.isFirstLaunchApp());
        // The splash is stopped so its delayed start cannot fire into a later test.
        leave(splash);
    }

    @Test
    public void aDeepLinkOnFirstLaunchShowsTheTutorialInstead() {
        // A link on a first start still goes to the tutorial, and the link host is not passed on
        // as an extra.
        launch(CINSplashScreenActivity.class, link("tickets"));
        assertFalse(nextStarted(CINTutorialActivity.class).hasExtra(CINSplashScreenActivity.CUSTOM_SCHEME_HOST_KEY));
    }

    @Test
    public void splashShowsTheServedImageThenTheMainScreen() {
        // Marks the app as already launched so the splash flow runs instead of the tutorial.
        CommonPreferenceUtil.setFirstLaunchApp(false);
        CINSplashScreenActivity splash = launch(CINSplashScreenActivity.class, launcherIntent());
        ImageView image = splash.findViewById(R.id.activity_splash_screen_image);
        // The splash image comes from the test server, so this waits up to 10 s for the bitmap to
        // arrive before timing starts.
        idleUntil("the splash image", () -> image.getDrawable() instanceof BitmapDrawable, 10000);
        long shown = System.currentTimeMillis();
        assertEquals(Color.BLACK, ((ColorDrawable) image.getBackground()).getColor());
        // 3 s after the image appears nothing has started yet. follow then waits up to 5 s more,
        // and at least 4500 ms of real time must pass between image and main screen.
        idleFor(3000);
        assertNull("main screen before the splash delay", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        CINAppMainActivity main = follow(CINAppMainActivity.class, 5000);
        assertTrue(System.currentTimeMillis() - shown >= 4500);
        assertTrue(splash.isFinishing());
        // The main screen that follows the splash has three tabs.
        assertEquals(3, ((android.support.design.widget.TabLayout) main.findViewById(R.id.tabLayout)).getTabCount());
    }

    @Test
    public void withoutASplashImageTheMainScreenOpensAtOnce() throws Exception {
        CommonPreferenceUtil.setFirstLaunchApp(false);
        // The image request fails here, so the splash must not wait for an image before starting
        // the main screen.
        withSplashMissing(() -> {
            launch(CINSplashScreenActivity.class, launcherIntent());
            awaitStarted("main screen", intent -> true, 4000);
            // An empty link host counts as none: a plain start.
            launch(CINSplashScreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("talraro://")));
            assertFalse(awaitStarted("main screen", intent -> true, 4000).hasExtra(CINSplashScreenActivity.CUSTOM_SCHEME_HOST_KEY));
        });
        // Both awaits accept any intent, so this checks that the first start drained was the main
        // screen.
        assertEquals(CINAppMainActivity.class.getName(), mStarted.get(0).getComponent().getClassName());
    }

    @Test
    public void leavingTheSplashCancelsThePendingStart() {
        CommonPreferenceUtil.setFirstLaunchApp(false);
        ActivityController<CINSplashScreenActivity> splash = Robolectric.buildActivity(CINSplashScreenActivity.class, launcherIntent()).setup();
        // Pausing and stopping the splash must drop its scheduled start. 6.5 s of looper time is
        // longer than the delay seen in the splash test, and still nothing is queued.
        leave(splash);
        idleFor(6500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void deepLinkThroughTheSplashOpensMyTickets() {
        CommonPreferenceUtil.setFirstLaunchApp(false);
        signIn();
        Intent link = link("tickets");
        assertEquals(CINSplashScreenActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        launch(CINSplashScreenActivity.class, link);
        Intent intent = awaitStarted("main screen", i -> true, 10000);
        // The splash forwards the link host as an extra and sets FLAG_ACTIVITY_CLEAR_TASK, so the
        // main screen replaces the task.
        assertEquals("tickets", intent.getStringExtra(CINSplashScreenActivity.CUSTOM_SCHEME_HOST_KEY));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A main screen built from the forwarded intent opens straight onto the user's tickets
        // fragment.
        ActivityController<CINAppMainActivity> main = Robolectric.buildActivity(CINAppMainActivity.class, intent).setup();
        assertTrue(CINApplication.getFragmentManager().getTopFragment() instanceof CINUserTicketsFragment);
        assertTrue(main.get().findViewById(R.id.main_fragment_container).isShown());

        // The next link clears the task: a new instance is created, then the old one is destroyed.
        launch(CINAppMainActivity.class, intent);
        main.pause().stop().destroy();
        // The flag stays true although the old instance was destroyed after the new one was
        // created.
        assertTrue(CINApplication.isMainActivityLaunched);
        // Timer.schedule throws IllegalStateException on a cancelled timer. This schedule
        // succeeding proves that destroying the old instance left the shared tickets timer
        // running.
        Timer ticketsTimer = ReflectionHelpers.getField(CINTicketsManager.getInstance(), "timer");
        ticketsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000); // throws once the timer is cancelled
    }

    @Test
    public void deepLinksWhileTheMainScreenRuns() {
        ActivityController<CINAppMainActivity> main = startAppKeepingController();
        DrawerLayout drawer = main.get().findViewById(R.id.main_drawer_layout);

        // Links go through the splash and reach the running main screen as a new intent. While
        // logged out, tickets opens the drawer and profile asks for a login.
        openLink(main, "tickets");
        assertTrue("drawer open for a logged-out user", drawer.isDrawerOpen(GravityCompat.START));
        openLink(main, "profile");
        nextStarted(CINLoginDataActivity.class);

        // Once signed in, profile opens the profile screen, tickets shows the tickets fragment,
        // and index clears the fragment stack and closes the drawer.
        signIn();
        openLink(main, "profile");
        nextStarted(CINProfileActivity.class);
        openLink(main, "tickets");
        assertTrue(CINApplication.getFragmentManager().getTopFragment() instanceof CINUserTicketsFragment);
        openLink(main, "index");
        assertNull(CINApplication.getFragmentManager().getTopFragment());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void pushOpenedWhileTheAppIsNotRunning() {
        CommonPreferenceUtil.setFirstLaunchApp(false);
        signIn();
        // With the app closed, an opened push starts the splash. The splash then starts the main
        // screen with the push bundle and its alert text as extras.
        openPush(push("action", "show_tickets"));
        Intent toSplash = nextStarted(CINSplashScreenActivity.class);
        launch(CINSplashScreenActivity.class, toSplash);
        // The matcher waits for the start that carries the push bundle, and any plain start before
        // it is still recorded in mStarted.
        Intent intent = awaitStarted("main screen with the push", i -> i.hasExtra(CINPushManager.PUSH_BUNDLE_KEY), 10000);
        assertEquals("Neue Tickets", intent.getStringExtra(CINPushManager.PUSH_ALERT_INTENT_KEY));
        launch(CINAppMainActivity.class, intent);
        assertTrue(CINApplication.getFragmentManager().getTopFragment() instanceof CINUserTicketsFragment);
        // onResume starts no plain splash flow beside the push's: no second, plain start of the main screen.
        idleFor(3000);
        // Drains whatever was queued during the 3 s idle, so the check below covers every start
        // made in this test.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            mStarted.add(next);
        }
        assertTrue(mStarted.stream().allMatch(i -> i.hasExtra(CINPushManager.PUSH_BUNDLE_KEY)));
    }

    @Test
    public void pushesOpenedWhileTheMainScreenRuns() {
        ActivityController<CINAppMainActivity> main = startAppKeepingController();
        DrawerLayout drawer = main.get().findViewById(R.id.main_drawer_layout);

        // Pushes reaching a running main screen act like links: tickets opens the drawer and
        // payment options ask for a login while logged out.
        openPushInMain(main, push("action", "show_tickets"));
        assertTrue("drawer open for a logged-out user", drawer.isDrawerOpen(GravityCompat.START));
        openPushInMain(main, push("action", "show_payment_options"));
        nextStarted(CINLoginDataActivity.class);

        signIn();
        openPushInMain(main, push(CINPushManager.PUSH_AIRSHIP_ACTION, "{\"^d\":\"talraro://show_payment_options\"}"));
        assertTrue(nextStarted(CINProfileActivity.class).hasExtra(CINProfileActivity.SHOW_PAYMENT));
        openPushInMain(main, push("action", "show_payment_options"));
        // With the plain action key, the extra holds the action string itself.
        assertEquals("show_payment_options", nextStarted(CINProfileActivity.class).getStringExtra(CINProfileActivity.SHOW_PAYMENT));
        openPushInMain(main, push(CINPushManager.PUSH_AIRSHIP_ACTION, "{\"^d\":\"talraro://tickets\"}"));
        assertTrue(CINApplication.getFragmentManager().getTopFragment() instanceof CINUserTicketsFragment);
    }

    @Test
    public void pushesAreOffWhileAPaymentRuns() {
        signIn();
        // As the buy button does while the payment request runs.
        CINApplication.setPushNotificationsIsActive(false);
        openPush(push("action", "show_tickets"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        CINApplication.setPushNotificationsIsActive(true);
        openPush(push("action", "show_tickets"));
        nextStarted(CINSplashScreenActivity.class);
    }

    //==============
    // Helpers
    //==============

    private static Intent launcherIntent() {
        // The launcher intent is built from the manifest's launcher entry, as the home screen
        // would send it.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static Intent link(String host) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("talraro://" + host));
    }

    /** The state a sign-in of the seed user leaves. */
    private static void signIn() {
        // Writes only the stored name and lowercase password hash that a sign-in leaves; no
        // request is made.
        SignInPreference.saveUserName("max@example.com");
        SignInPreference.savePasswordHash(CINHashUtil.computePasswordHash("kino1234", "max@example.com", "PASSWORD_SALT_PLACEHOLDER").toLowerCase());
    }

    /**
     * The main-screen intent that the splash queues goes to the existing controller, so the
     * running instance handles it instead of a new one.
     */
    private static void openLink(ActivityController<CINAppMainActivity> main, String host) {
        launch(CINSplashScreenActivity.class, link(host));
        deliver(main, nextStarted(CINAppMainActivity.class));
    }

    private static void openPushInMain(ActivityController<CINAppMainActivity> main, Bundle push) {
        // Same as openLink, but the main-screen intent comes from an opened push rather than from
        // the splash.
        openPush(push);
        deliver(main, nextStarted(CINAppMainActivity.class));
    }

    /** Hands the running main activity a new intent; then lets its drawer settle (Robolectric does not draw frames). */
    private static void deliver(ActivityController<CINAppMainActivity> main, Intent intent) {
        // newIntent hands the intent to the running activity's onNewIntent.
        main.newIntent(intent);
        DrawerLayout drawer = main.get().findViewById(R.id.main_drawer_layout);
        // 60 steps of 16 ms give about 960 ms of looper time. computeScroll is called each step to
        // move the drawer's scroller, since no frames are drawn.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** Leaves the splash once its image is shown, so no start is pending when the test ends. */
    private static void leave(ActivityController<CINSplashScreenActivity> splash) {
        ImageView image = splash.get().findViewById(R.id.activity_splash_screen_image);
        // Any drawable counts here, unlike the BitmapDrawable check in the splash test. The
        // activity is paused and stopped but not destroyed.
        idleUntil("the splash image", () -> image.getDrawable() != null, 10000);
        splash.pause().stop();
    }

    private static Bundle push(String key, String value) {
        Bundle push = new Bundle();
        // Every push carries the alert "Neue Tickets", which the closed-app test reads back from
        // the forwarded intent.
        push.putString(PushMessage.EXTRA_ALERT, "Neue Tickets");
        push.putString(key, value);
        return push;
    }

    /** The user taps the notification: Urban Airship broadcasts the opened push. */
    private static void openPush(Bundle push) {
        // Broadcasts the opened-push action with the bundle as extras. Idling the main looper runs
        // the receiver before the caller checks the queue.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CINPushReceiver.ACTION_PUSH_OPENED).putExtras(push));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Collects the started activities until one matches. */
    private Intent awaitStarted(String what, Predicate<Intent> matches, long timeoutMs) {
        // A one-element array lets the lambda store the match.
        Intent[] found = new Intent[1];
        idleUntil(what, () -> {
            Intent next;
            // Every poll drains the whole queue, even after a match, so mStarted ends up holding
            // every start in order.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                mStarted.add(next);
                // Only the first matching intent is kept; later matches are just recorded.
                if (found[0] == null && matches.test(next)) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, timeoutMs);
        return found[0];
    }

    /** The stand-in replaced by a server that answers 404 to everything, so the splash image can't be had. */
    private static void withSplashMissing(Runnable body) throws Exception {
        // Stops the inherited server and binds a replacement to the same loopback port, taken from
        // the apistub.port system property or the default port.
        server.stop();
        HttpServer missing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("apistub.port", ApiStandIn.DEFAULT_PORT)), 0);
        missing.createContext("/", exchange -> {
            // A length of -1 sends a 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        missing.start();
        try {
            body.run();
        } finally {
            missing.stop(0);
            server.start();
        }
    }
}
