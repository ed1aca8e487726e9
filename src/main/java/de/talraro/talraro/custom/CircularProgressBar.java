package de.talraro.talraro.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import de.talraro.talraro.R;
import de.talraro.talraro.util.ui.CINResources;

/**
 * A ring with a progress arc (0..100) and a text label in its centre. Cancelling the animator
 * returned by getAnimator ends that run and delivers its onAnimationFinish.
 */
public class CircularProgressBar extends View {

    private static final float STROKE_WIDTH_DP = 4;
    private static final float TEXT_SIZE_DP = 20;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();

    private int mProgress = 0;
    private String mProgressText = "";
    private ValueAnimator mAnimator;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        float strokeWidth = CINResources.dpToPx(STROKE_WIDTH_DP);

        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(strokeWidth);
        mTrackPaint.setColor(Color.argb(64, 255, 255, 255));

        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(strokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(CINResources.getColorResource(R.color.talraro_text_color_cyan));

        mTextPaint.setColor(CINResources.getColorResource(R.color.white));
        mTextPaint.setTextSize(CINResources.dpToPx(TEXT_SIZE_DP));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Animates the value from start to end over durationMs. A run still going is not stopped here:
     * it keeps running and reports its own finish (CINProgressManager.slowProgress relies on that),
     * but only the latest run moves the bar and is returned by getAnimator.
     */
    public void animateProgressTo(int start, int end, final ProgressAnimationListener listener, int durationMs) {
        final ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(durationMs);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int mLastValue = -1;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (value == mLastValue) {
                    return;
                }
                mLastValue = value;
                // Only the latest run moves the bar; an older run still going only reports.
                if (animator == mAnimator) {
                    mProgress = value;
                    invalidate();
                }
                listener.onAnimationProgress(value);
            }
        });
        // cancel() also ends in onAnimationEnd, so a cancelled run reports its finish too.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationFinish();
            }
        });

        mAnimator = animator;
        mProgress = start;
        invalidate();
        animator.start();
    }

    /**
     * The animator of the latest run, or null before the first run.
     */
    public Animator getAnimator() {
        return mAnimator;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Sets the label in the centre of the ring, e.g. "42%".
     */
    public void setProgress(String text) {
        mProgressText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float inset = mProgressPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        mArcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

        canvas.drawArc(mArcBounds, 0, 360, false, mTrackPaint);
        canvas.drawArc(mArcBounds, -90, 360f * mProgress / 100f, false, mProgressPaint);

        float textY = mArcBounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mProgressText, mArcBounds.centerX(), textY, mTextPaint);
    }

    public interface ProgressAnimationListener {
        void onAnimationStart();

        void onAnimationFinish();

        void onAnimationProgress(int progress);
    }
}
