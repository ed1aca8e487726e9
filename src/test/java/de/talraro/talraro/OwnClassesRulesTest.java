/*
 * Checks rules of the app's own helper classes under Robolectric, each test on its own. The first
 * builds the request headers from credentials stored in SignInPreference. The second checks that
 * CINDateUtil formats and parses dates consistently. The third feeds raw touch events to a
 * ZoomView to see when its child gets clicks. The last cancels a running CircularProgressBar
 * animation to see that its listener still hears the finish.
 */
package de.talraro.talraro;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import de.talraro.talraro.api.CINVolleyRequest;
import de.talraro.talraro.custom.CircularProgressBar;
import de.talraro.talraro.custom.ZoomView;
import de.talraro.talraro.util.CINDateUtil;
import de.talraro.talraro.util.CINHashUtil;
import de.talraro.talraro.util.preferences.SignInPreference;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules of the added own classes that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class OwnClassesRulesTest {

    @Test
    public void userRoutesCarryTheUserHashOfNameStoredHashAndDate() throws Exception {
        // The hash is stored lower-cased, and the headers built below are expected to contain the
        // stored user name and this stored hash.
        String passwordHash = CINHashUtil.computePasswordHash("geheim123", "anna@example.com", "PASSWORD_SALT_PLACEHOLDER").toLowerCase();
        SignInPreference.saveUserName("anna@example.com");
        SignInPreference.savePasswordHash(passwordHash);
        Map<String, String> headers = new CINVolleyRequest<String>(0, "user/signIn", null, null, null).getHeaders();
        assertEquals("anna@example.com", headers.get("X-TALRARO-User"));
        // The expected user hash is the SHA-256 hex of user name, stored hash and the request's
        // own Date header, joined and UTF-8 encoded, then lower-cased. Only this side is lowered,
        // so the header itself must already be lower-case hex.
        String expected = CINHashUtil.sha256DigestString(("anna@example.com" + passwordHash + headers.get("Date")).getBytes("UTF-8")).toLowerCase();
        assertEquals(expected, headers.get("X-TALRARO-Userhash"));
        // Sign-up is a user route but goes without the user's headers.
        assertFalse(new CINVolleyRequest<String>(1, RuntimeEnvironment.getApplication().getString(R.string.api_route_user_sign_up), "{}", null, null)
                .getHeaders().containsKey("X-TALRARO-Userhash"));
    }

    @Test
    public void datesRoundTripAndTicketTimesAgree() {
        DateTime day = new DateTime(2026, 3, 14, 0, 0);
        // Formatting to the long weekday form and parsing it back must keep the day. Both sides
        // are cut to the start of day, so a time of day lost by the format cannot fail the check.
        assertEquals(day.withTimeAtStartOfDay(), CINDateUtil.convertStringToDateLongWithWeekday(CINDateUtil.convertDateToStringLongWithWeekday(day)).withTimeAtStartOfDay());
        assertEquals("20:15", CINDateUtil.getTicketTime("2026-03-14T20:15:00"));
        assertTrue(CINDateUtil.getTicketDateReduced("2026-03-14T20:15:00").startsWith("14.03."));
        // Parsed in the default time zone, like the expected DateTime. A string that cannot be
        // parsed yields null instead of an exception.
        assertEquals(new DateTime(2026, 3, 14, 20, 15), CINDateUtil.getTicketDateTime("2026-03-14T20:15:00"));
        assertNull(CINDateUtil.getDateTimeFromAPIDateFormat("kein Datum"));
    }

    @Test
    public void seatsGetTapsOnlyInClickableMode() {
        android.app.Activity activity = Robolectric.setupActivity(android.app.Activity.class);
        ZoomView zoomView = new ZoomView(activity);
        FrameLayout plan = new FrameLayout(activity);
        final AtomicInteger clicks = new AtomicInteger();
        plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.incrementAndGet();
            }
        });
        zoomView.addView(plan, new FrameLayout.LayoutParams(-1, -1));
        // The zoom view is laid out at 400 x 400 and the plan fills it, so a tap at 100,100 lands
        // on the plan. Idling the looper runs the layout pass first.
        activity.setContentView(zoomView, new FrameLayout.LayoutParams(400, 400));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // With clickable mode off the tap must not reach the plan's listener. With it on, exactly
        // one click must arrive.
        zoomView.enableClickableMode(false);
        tap(zoomView);
        assertEquals(0, clicks.get());
        zoomView.enableClickableMode(true);
        tap(zoomView);
        assertEquals(1, clicks.get());
    }

    private static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        // An up event 50 ms after the down at the same point makes a tap. View posts the resulting
        // click, so the looper is idled to run it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void cancellingTheProgressDeliversItsFinish() {
        CircularProgressBar bar = new CircularProgressBar(Robolectric.setupActivity(android.app.Activity.class));
        final AtomicInteger finished = new AtomicInteger();
        // The 60 s duration keeps the animation running when it is cancelled straight away. The
        // cancel must still call onAnimationFinish, exactly once.
        bar.animateProgressTo(0, 100, new CircularProgressBar.ProgressAnimationListener() {
            public void onAnimationStart() { }
            public void onAnimationFinish() { finished.incrementAndGet(); }
            public void onAnimationProgress(int progress) { }
        }, 60000);
        bar.getAnimator().cancel();
        assertEquals(1, finished.get());
    }
}
