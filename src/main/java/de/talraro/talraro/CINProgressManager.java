/*
 * Drives a full-screen circular progress overlay for a network request, and in ticket-buying mode
 * swaps it for a success or error result panel. showProgress animates the bar from 0 to a first
 * target. If the request is still pending when that run ends, slowProgress makes the bar creep
 * toward 95. completeProgress then finishes the bar at 100 within a second. Every decision about
 * what happens next sits in the shared finish callback of animateProgress, which reads the boolean
 * flags below. The flags must be set before each new animation starts, because a cancelled run's
 * callback is ignored through isAnimationCleared.
 */
package de.talraro.talraro;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.talraro.talraro.custom.CircularProgressBar;
import de.talraro.talraro.util.ui.CINResources;

public class CINProgressManager {

    /**
     * Length in ms of the final run from the current value to 100 after completeProgress.
     */
    private static final int DURATION_TO_FINISH_PROGRESS = 1000;
    /**
     * Length in ms of the slow run toward 95 while the request is still pending.
     */
    private static final int DURATION_TO_SLOW_PROGRESS = 20 * 1000;
    private static final int FADE_ANIMATION_DURATION = 1500;

    private CircularProgressBar mProgress;
    private RelativeLayout mProgressContainer;
    private TextView mProgressTitle;
    private TextView mProgressBarTitle;
    private ProgressCompleteListener listener;
    /**
     * Read only in buy-ticket mode, where it chooses between the success panel and the error
     * panel.
     */
    private boolean isResultComplete;

    private Button resultButton;
    private ImageView resultCircleImage;
    private ImageView resultIconImage;
    private TextView resultText;
    private TextView resultTextAboveButton;
    private RelativeLayout resultContainer;
    private int stopValue;
    private boolean isBuyTicketMode;
    /**
     * Only -904 and -905 change which error strings are shown; 0 is the default used by the
     * shorter completeProgress overload.
     */
    private int errorCode = 0;

    /**
     * True while a run started by showProgress or slowProgress may still be animating;
     * startCompleteProgress uses it to decide whether to cancel first.
     */
    private boolean isProgressRun = false;
    /**
     * True from showProgress until completeProgress; while true, a finished run hands over to
     * slowProgress instead of completing.
     */
    private boolean isRequestRun = false;

    /**
     * One-shot flag: when set, the next onAnimationFinish only resets it, so a cancelled or
     * abandoned run cannot trigger completion.
     */
    private boolean isAnimationCleared = false;
    /**
     * Never reset, so slowProgress is entered from the finish callback at most once per manager.
     */
    private boolean isProgressSlowed = false;

    /**
     * Expects the container to hold the bar, its title and the result views under the ids looked
     * up below; the bar title is set at once.
     */
    public CINProgressManager(RelativeLayout progressContainer, String progressTitle) {
        mProgressContainer = progressContainer;
        initProgressBar(progressTitle);
        initProgressResult();
    }

    private void initProgressResult() {

        resultContainer = (RelativeLayout) mProgressContainer.findViewById(R.id.result_container);

        resultText = (TextView) mProgressContainer.findViewById(R.id.fragment_ticket_buy_result_text);
        resultButton = (Button) mProgressContainer.findViewById(R.id.fragment_ticket_buy_result_button);
        resultTextAboveButton = (TextView) mProgressContainer.findViewById(R.id.fragment_ticket_buy_result_text_abovve_button);
        // Same id as mProgressTitle, so both fields point to one view; this one is faded out
        // together with the bar.
        mProgressBarTitle = (TextView) mProgressContainer.findViewById(R.id.complete_progressbar_title);
        resultCircleImage = (ImageView) mProgressContainer.findViewById(R.id.fragment_ticket_buy_result_icon_circle);
        resultIconImage = (ImageView) mProgressContainer.findViewById(R.id.fragment_ticket_buy_result_icon);
    }

    private void initProgressBar(String title) {
        mProgress = (CircularProgressBar) mProgressContainer.findViewById(R.id.complete_progressbar);
        mProgressTitle = (TextView) mProgressContainer.findViewById(R.id.complete_progressbar_title);
        mProgressTitle.setText(title);
    }

    /**
     * Example: showProgress(70, 3000) runs 0→70 in 3 s; if completeProgress has not been called by
     * then, the finish callback starts slowProgress, which goes 70→95 over 20 s.
     */
    public void showProgress(int stopValue, int duration) {
        isProgressRun = true;
        isRequestRun = true;
        this.stopValue = stopValue;

        animateProgress(0, stopValue, duration);
    }

    public void completeProgress(boolean isBuyTicketMode, boolean isResultComplete, ProgressCompleteListener listener) {
        startCompleteProgress(isBuyTicketMode, isResultComplete, 0, listener);
    }

    public void completeProgress(boolean isBuyTicketMode, boolean isResultComplete, int errorCode, ProgressCompleteListener listener) {
        startCompleteProgress(isBuyTicketMode, isResultComplete, errorCode, listener);
    }

    /**
     * Stores the result before any animation starts so the finish callback can read it, and clears
     * isRequestRun so the next finish completes instead of slowing.
     */
    private void startCompleteProgress(boolean isBuyTicketMode, boolean isResultComplete, int errorCode, ProgressCompleteListener listener) {
        this.isResultComplete = isResultComplete;
        this.isBuyTicketMode = isBuyTicketMode;
        this.errorCode = errorCode;
        isRequestRun = false;
        this.listener = listener;

        // A running animation is cancelled and its value reused as the start, e.g. 80 gives a 1 s
        // run 80→100; below 100 the flag makes the cancelled run's finish callback do nothing.
        if (isProgressRun) {
            int startValue = mProgress.getProgress();
            isAnimationCleared = startValue != 100;
            mProgress.getAnimator().cancel();
            animateProgress(startValue, 100, DURATION_TO_FINISH_PROGRESS);
        } else {
            // No run is active, so nothing is cancelled and the bar finishes from wherever it
            // stopped.
            animateProgress(mProgress.getProgress(), 100, DURATION_TO_FINISH_PROGRESS);
        }
    }

    /**
     * Keeps the bar moving from its current value toward 95 over 20 s while the request lasts, so
     * it never reaches 100 on its own.
     */
    public void slowProgress() {
        final int startValue = mProgress.getProgress();
        isAnimationCleared = true;
        isProgressRun = true;
        mProgress.getAnimator().cancel();
        isProgressSlowed = true;

        // This listener only marks the run as ended; the completion logic is in the
        // animateProgress call that follows.
        mProgress.animateProgressTo(startValue, 95, new CircularProgressBar.ProgressAnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationFinish() {
                isProgressRun = false;

            }

            @Override
            public void onAnimationProgress(int progress) {
            }
        }, DURATION_TO_SLOW_PROGRESS);
        animateProgress(startValue, 95, DURATION_TO_SLOW_PROGRESS);
    }

    /**
     * A finished run goes one of three ways: a set cleared flag swallows it, a pending request
     * hands over to slowProgress, otherwise the overlay is hidden or the result is shown.
     */
    private void animateProgress(int startValue, int stopValue, int duration) {
        mProgress.animateProgressTo(startValue, stopValue, new CircularProgressBar.ProgressAnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationFinish() {
                if (!isAnimationCleared) {
                    // The request is done: in plain mode the overlay hides and the listener fires
                    // at once, while in buy-ticket mode the overlay stays for the result panel.
                    if (!isRequestRun) {
                        if (!isBuyTicketMode) {
                            mProgressContainer.setVisibility(View.GONE);
                        }
                        if (listener != null) {
                            if (!isBuyTicketMode) {
                                listener.onProgressComplete();
                            } else {
                                // On success the result views keep their layout defaults and only
                                // the button is wired; the listener fires when the user taps it.
                                if (isResultComplete) {

                                    resultButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            listener.onProgressComplete();
                                        }
                                    });
                                } else {
                                    // These two codes select a separate set of error strings; any
                                    // other code, 0 included, gets the generic ticket-purchase
                                    // error text.
                                    if (errorCode == -904 ||
                                            errorCode == -905) {
                                        resultTextAboveButton.setText(CINResources.getStringResource(R.string.dialog_message_chrome_error));
                                        resultText.setText(CINResources.getStringResource(R.string.dialog_message_chrome_error_title));
                                        resultButton.setText(CINResources.getStringResource(R.string.dialog_chrome_error_button_text));
                                    } else {
                                        resultTextAboveButton.setText(CINResources.getStringResource(R.string.fragment_buy_ticket_result_text_above_button_error));
                                        resultText.setText(CINResources.getStringResource(R.string.fragment_buy_ticket_result_text_error));
                                        resultButton.setText(CINResources.getStringResource(R.string.fragment_buy_ticket_result_button_error_text));
                                    }

                                    // Both error variants switch to the red button and the error
                                    // icons.
                                    resultButton.setBackgroundResource(R.drawable.red_button);
                                    resultCircleImage.setImageResource(R.drawable.buy_ticket_result_error_circle);
                                    resultIconImage.setImageResource(R.drawable.ic_error);
                                    resultButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            listener.onProgressComplete();
                                        }
                                    });
                                }
                                startFadeAnimation();
                            }
                        }
                    } else {
                        // The bar reached its target before the request ended, so it is handed to
                        // slowProgress, at most once.
                        isProgressRun = false;
                        if (!isProgressSlowed) {
                            slowProgress();
                        }
                    }
                } else {
                    // Consume the one-shot flag so the next run's finish is handled normally.
                    isAnimationCleared = false;
                }
            }

            @Override
            public void onAnimationProgress(int progress) {
                // The bar label shows the value as a percentage, e.g. 42 becomes "42%".
                mProgress.setProgress(progress + "%");
                Log.d("TAG", String.valueOf(progress));
            }
        }, duration);
    }

    /**
     * Cross-fades from the progress bar to the result panel over 1.5 s. The result views are made
     * visible first so the fade-in runs on shown views. fillAfter keeps the final alpha. The
     * background moves in parallel from the translucent dark colour to opaque black.
     */
    private void startFadeAnimation() {
        CINApplication.getFragmentManager().showToolbarTitle();
        resultContainer.setVisibility(View.VISIBLE);
        resultButton.setVisibility(View.VISIBLE);
        resultTextAboveButton.setVisibility(View.VISIBLE);
        resultText.setVisibility(View.VISIBLE);

        AlphaAnimation alphaAnimationOut = new AlphaAnimation(1.f, 0.f);
        AlphaAnimation alphaAnimationIn = new AlphaAnimation(0.f, 1.f);

        alphaAnimationOut.setDuration(FADE_ANIMATION_DURATION);
        alphaAnimationIn.setDuration(FADE_ANIMATION_DURATION);
        alphaAnimationOut.setFillAfter(true);
        alphaAnimationIn.setFillAfter(true);

        CINApplication.getFragmentManager().animateBuyTicketToolbarTitleAppearing(alphaAnimationIn);

        ColorDrawable[] color = {
                new ColorDrawable(CINResources.getColorResource(R.color.black_transparent_background_dark)),
                new ColorDrawable(Color.BLACK)
        };
        TransitionDrawable trans = new TransitionDrawable(color);
        mProgressContainer.setBackground(trans);
        mProgress.startAnimation(alphaAnimationOut);
        mProgressBarTitle.startAnimation(alphaAnimationOut);
        resultContainer.startAnimation(alphaAnimationIn);
        resultButton.startAnimation(alphaAnimationIn);
        resultText.startAnimation(alphaAnimationIn);
        resultTextAboveButton.startAnimation(alphaAnimationIn);
        trans.startTransition(FADE_ANIMATION_DURATION);
    }

    /**
     * Integer division: 1000 gives 100 and 3000 gives 33, anything above 100000 gives 0, and 0
     * throws ArithmeticException.
     */
    private int computeStep(int duration) {
        return 100000 / duration;
    }

    /**
     * Hides the overlay without completing: the flag makes the pending finish callback do nothing,
     * so no listener fires. The null check allows a call before any animation was started.
     */
    public void closeProgress() {
        isAnimationCleared = true;
        mProgressContainer.setVisibility(View.GONE);
        if (mProgress.getAnimator() != null) {
            mProgress.getAnimator().cancel();
        }
    }

    /**
     * Fired at most once per completion: directly in plain mode, or from the result button in
     * buy-ticket mode.
     */
    public interface ProgressCompleteListener {
        void onProgressComplete();
    }
}
