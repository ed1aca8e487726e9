/*
 * Entry screen that routes to the tutorial on first launch, or otherwise shows a downloaded splash
 * image for five seconds before opening the main activity. A launch can come from a deep link
 * (ACTION_VIEW), from a push notification carrying PUSH_ALERT_INTENT_KEY, or from a plain start.
 * The link host or the push bundle travels through initUI and startTimer into the matching start
 * method. If the main activity is already running, the splash is skipped. If the image cannot be
 * loaded, the app navigates at once. onStop cancels the pending delay.
 */
package de.talraro.talraro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.talraro.talraro.api.CINSplashApiClient;
import de.talraro.talraro.push.CINPushManager;
import de.talraro.talraro.util.preferences.CommonPreferenceUtil;
import de.talraro.talraro.util.ui.CINResources;

import java.util.Timer;
import java.util.TimerTask;

public class CINSplashScreenActivity extends AppCompatActivity {

    /**
     * Formatted into the image name height first, then width.
     */
    private static final int IMAGE_HEIGHT = 960;
    private static final int IMAGE_WIDTH = 640;
    /**
     * Extra key under which the deep-link host is handed to the main activity.
     */
    public static final String CUSTOM_SCHEME_HOST_KEY = "CUSTOM_SCHEME_HOST_KEY";
    public static final String CUSTOM_SCHEME_HOST_TICKETS = "tickets";
    public static final String CUSTOM_SCHEME_HOST_PROFILE = "profile";
    public static final String CUSTOM_SCHEME_HOST_INDEX = "index";
    public static final String PUSH_KEY = "PUSH_KEY";

    @Bind(R.id.activity_splash_screen_image)
    ImageView splashImage;

    private static final int SPLASH_DURATION = 5000; // 5 sec
    private Timer timer;

    private TimerTask timerTask;
    /**
     * Set for link and push launches so onResume does not start the plain splash flow on top of
     * the link or push handling.
     */
    private boolean isCustomSchemaOpen = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        ButterKnife.bind(this);

        // A link launch wins over push extras; a plain start falls through to onResume.
        if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            isCustomSchemaOpen = true;
            handleCustomScheme(getIntent().getData());
        } else if (getIntent().getExtras() != null && getIntent().getExtras().getString("PUSH_ALERT_INTENT_KEY") != null) {
            isCustomSchemaOpen = true;
            handlePush(getIntent().getExtras());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume for launches not opened by a link or a push.
        if (!isCustomSchemaOpen) {
            initUI(null, null);
        }
    }

    /**
     * Requires the ACTION_VIEW intent to carry data, because the host is read without a null
     * check.
     */
    private void handleCustomScheme(Uri data) {
        String host = data.getHost();
        if (CINApplication.isMainActivityLaunched) {
            startMainActivity(host);
        } else {
            initUI(host, null);
        }
    }

    private void handlePush(Bundle bundle) {
        if (CINApplication.isMainActivityLaunched) {
            startMainActivityFromPush(bundle);
        } else {
            initUI(null, bundle);
        }
    }

    private void initUI(final String customSchemaHost, final Bundle pushBundle) {
        // The first-launch flag is cleared before the tutorial starts, so the tutorial is shown
        // only once even if this activity is opened again.
        if (CommonPreferenceUtil.isFirstLaunchApp()) {
            Intent intent = new Intent(this, CINTutorialActivity.class);
            CommonPreferenceUtil.setFirstLaunchApp(false);
            startActivity(intent);
            CINEventsTracker.getInstance().trackIntroEvent();
            finish();
        } else {
            // Produces "splash960x640.jpg".
            String splashImageName = String.format("splash%1$sx%2$s.jpg", IMAGE_HEIGHT, IMAGE_WIDTH);
            timer = new Timer();
            CINSplashApiClient.getSplashImage(splashImageName, new CINSplashApiClient.SplashApiCLientCallback() {
                @Override
                public void onSplashImageReceived(Bitmap splash) {
                    if (splash != null) {
                        splashImage.setImageBitmap(splash);
                        splashImage.setBackgroundColor(CINResources.getColorResource(R.color.black));
                    }
                    // An empty host counts as no host, so such a launch falls back to push or
                    // plain handling.
                    if (customSchemaHost != null && customSchemaHost.length() > 0) {
                        startTimer(customSchemaHost, null);
                    } else if (pushBundle != null) {
                        startTimer(null, pushBundle);
                    } else {
                        startTimer(null, null);
                    }
                }
            }, new CINSplashApiClient.ErrorSplashApiCLientCallback() {
                // On a failed download, navigation happens right away without the five-second
                // wait.
                @Override
                public void onErrorSplashImageReceived() {
                    if (customSchemaHost != null && customSchemaHost.length() > 0) {
                        startMainActivity(customSchemaHost);
                    } else if (pushBundle != null) {
                        startMainActivityFromPush(pushBundle);
                    } else {
                        startMainActivity();
                    }
                }
            });
        }
    }

    /**
     * Only defers to the superclass; a new intent's link or push data is not routed through the
     * handlers above.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * After SPLASH_DURATION the task starts the target chosen by the same host, push and plain
     * order as in initUI.
     */
    private void startTimer(final String customSchemeHost, final Bundle pushBundle) {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (customSchemeHost != null && customSchemeHost.length() > 0) {
                    startMainActivity(customSchemeHost);
                } else if (pushBundle != null) {
                    startMainActivityFromPush(pushBundle);
                } else {
                    startMainActivity();
                }
            }
        };
        // Stops the timer made in initUI before it is replaced, so its thread does not linger.
        timer.cancel();
        timer = new Timer();
        timer.schedule(timerTask, SPLASH_DURATION);
    }

    /**
     * Cancelling the timer keeps the activity from launching the main screen after the user has
     * left the splash.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(CINSplashScreenActivity.this, CINAppMainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Both the alert string and the nested PUSH_BUNDLE_KEY bundle are read from the bundle that
     * came with the launch intent.
     */
    private void startMainActivityFromPush(Bundle pushBundle) {
        Intent intent = CINPushManager.getPushMainActivityIntent(pushBundle.getString("PUSH_ALERT_INTENT_KEY"), pushBundle.getBundle("PUSH_BUNDLE_KEY"));
        startActivity(intent);
        finish();
    }

    private void startMainActivity(String customSchemaHost) {
        Intent intent = new Intent(CINSplashScreenActivity.this, CINAppMainActivity.class);
        intent.putExtra(CUSTOM_SCHEME_HOST_KEY, customSchemaHost);
        // setFlags replaces any flags the intent had and asks to clear the existing task before
        // the main activity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

}
