package de.talraro.talraro.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Zooms and pans its first child (the seat plan, which fills this view) with pinch and drag
 * gestures. The zoom is applied through the child's scale and translation, so touch events still
 * reach the right grandchild.
 * In clickable mode taps go through to the children; otherwise every gesture stays here. While the
 * first-tap state is set, the next tap also zooms in at the tapped point.
 */
public class ZoomView extends FrameLayout {

    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 4.0f;
    private static final float FIRST_TAP_ZOOM = 2.0f;
    private static final int SMOOTH_ZOOM_DURATION = 300;

    private float mZoom = MIN_ZOOM;
    private float mTranslationX = 0;
    private float mTranslationY = 0;

    private boolean mClickableMode = true;
    private boolean mFirstTap = true;
    /**
     * True once the current gesture became a pinch or a drag; from then on it is not passed to the
     * children.
     */
    private boolean mGestureTaken = false;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private ValueAnimator mZoomAnimator;

    public ZoomView(Context context) {
        this(context, null);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mGestureTaken = true;
                stopZoomAnimation();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAt(mZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mGestureTaken = true;
                stopZoomAnimation();
                applyTransformation(mZoom, mTranslationX - distanceX, mTranslationY - distanceY);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mClickableMode && mFirstTap) {
                    mFirstTap = false;
                    smoothZoomTo(Math.max(mZoom, FIRST_TAP_ZOOM), (e.getX() - mTranslationX) / mZoom, (e.getY() - mTranslationY) / mZoom);
                }
                return false;
            }
        });
        mGestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * When true, taps reach the children (the seats); pinch and drag still zoom and pan.
     */
    public void enableClickableMode(boolean enabled) {
        mClickableMode = enabled;
    }

    public void setFirstTap(boolean firstTap) {
        mFirstTap = firstTap;
    }

    /**
     * Animates to the zoom factor, centring the point (x, y) of the unzoomed content as far as the
     * bounds allow; (1, 0, 0) returns to the unzoomed plan.
     */
    public void smoothZoomTo(float zoom, float x, float y) {
        stopZoomAnimation();

        final float startZoom = mZoom;
        final float startX = mTranslationX;
        final float startY = mTranslationY;
        final float endZoom = clampZoom(zoom);
        final float endX = clampTranslation(getWidth() / 2f - x * endZoom, getContentWidth(), getWidth(), endZoom);
        final float endY = clampTranslation(getHeight() / 2f - y * endZoom, getContentHeight(), getHeight(), endZoom);

        mZoomAnimator = ValueAnimator.ofFloat(0f, 1f);
        mZoomAnimator.setDuration(SMOOTH_ZOOM_DURATION);
        mZoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                applyTransformation(startZoom + (endZoom - startZoom) * fraction,
                        startX + (endX - startX) * fraction,
                        startY + (endY - startY) * fraction);
            }
        });
        mZoomAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mGestureTaken = false;
        }
        mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mClickableMode || mGestureTaken;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detectors already got the event in dispatchTouchEvent; keep the gesture here.
        return true;
    }

    private void zoomAt(float zoom, float focusX, float focusY) {
        float newZoom = clampZoom(zoom);
        float contentX = (focusX - mTranslationX) / mZoom;
        float contentY = (focusY - mTranslationY) / mZoom;
        applyTransformation(newZoom, focusX - contentX * newZoom, focusY - contentY * newZoom);
    }

    private void applyTransformation(float zoom, float translationX, float translationY) {
        mZoom = zoom;
        mTranslationX = clampTranslation(translationX, getContentWidth(), getWidth(), zoom);
        mTranslationY = clampTranslation(translationY, getContentHeight(), getHeight(), zoom);

        View child = getChildAt(0);
        if (child != null) {
            child.setPivotX(0);
            child.setPivotY(0);
            child.setScaleX(mZoom);
            child.setScaleY(mZoom);
            child.setTranslationX(mTranslationX);
            child.setTranslationY(mTranslationY);
        }
    }

    private void stopZoomAnimation() {
        if (mZoomAnimator != null) {
            mZoomAnimator.cancel();
            mZoomAnimator = null;
        }
    }

    private float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /**
     * Keeps the zoomed content covering the view: the translation lies between
     * viewSize - contentSize * zoom and 0.
     */
    private float clampTranslation(float translation, float contentSize, float viewSize, float zoom) {
        float min = Math.min(0, viewSize - contentSize * zoom);
        return Math.max(min, Math.min(0, translation));
    }

    private float getContentWidth() {
        View child = getChildAt(0);
        return child != null ? child.getWidth() : 0;
    }

    private float getContentHeight() {
        View child = getChildAt(0);
        return child != null ? child.getHeight() : 0;
    }
}
