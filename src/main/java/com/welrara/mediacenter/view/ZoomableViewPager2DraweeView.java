/*
 * Implements pinch zoom, double-tap zoom and one-finger panning on a Fresco image view by setting
 * the view's own scale and translation properties. Each touch event goes to the scale and tap
 * detectors first, then onTouchEvent pans using screen coordinates; all paths update the shared
 * mScaleFactor, mTransX and mTransY and finish with applyTransform. While zoomed, the view stops
 * its parent from intercepting touches and reports horizontal scrollability until a pan edge is
 * reached, so an enclosing scroller only takes over at the edges. A hardware layer is kept while
 * zoomed or pinching and dropped once the scale is back at 1.
 */
package com.welrara.mediacenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.facebook.drawee.view.SimpleDraweeView;

public class ZoomableViewPager2DraweeView extends SimpleDraweeView {

    /**
     * Pinch scaling is clamped to MIN_SCALE..MAX_SCALE; a double tap from the unzoomed state jumps
     * straight to DOUBLE_TAP_SCALE.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 5.0f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    /**
     * Translations are pixel offsets from the laid-out position, applied around the view's default
     * center pivot, so zero means centered.
     */
    private float mScaleFactor = 1.0f;
    private float mTransX = 0f;
    private float mTransY = 0f;
    private float mLastTouchX = 0f;
    private float mLastTouchY = 0f;
    /**
     * Set from the second finger down until the gesture ends; while set, moves do not pan.
     */
    private boolean mIsScaling = false;

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public ZoomableViewPager2DraweeView(Context context) {
        super(context);
        mScaleDetector = buildScaleDetector(context);
        mGestureDetector = buildGestureDetector(context);
    }

    public ZoomableViewPager2DraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = buildScaleDetector(context);
        mGestureDetector = buildGestureDetector(context);
    }

    public ZoomableViewPager2DraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScaleDetector = buildScaleDetector(context);
        mGestureDetector = buildGestureDetector(context);
    }

    /**
     * Returns to scale 1 and zero translation immediately, outside any gesture.
     */
    public void resetZoom() {
        mScaleFactor = MIN_SCALE;
        mTransX = 0f;
        mTransY = 0f;
        mIsScaling = false;
        setLayerType(LAYER_TYPE_NONE, null);
        applyTransform();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // The small epsilon treats float drift from repeated multiplication as unzoomed, where the
        // view never claims horizontal scrolling.
        if (mScaleFactor <= MIN_SCALE + 0.00001f) return false;
        // Width 1000 at scale 2 gives 500: the scaled image overhangs each side by 500 px. A
        // negative direction stays scrollable while mTransX is below 500, meaning the image's left
        // edge is not yet at the view's left edge.
        float maxTranX = getWidth() * (mScaleFactor - 1) / 2f;
        if (direction < 0) {
            return mTransX < maxTranX;
        }
        return mTransX > -maxTranX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        // Both detectors have already seen this event, so the pinch and double-tap handling runs
        // before the manual panning below. The pan tracks screen (raw) coordinates: getX/getY are in
        // this view's own scaled and translated coordinates, which move with every pan step.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getRawX();
                mLastTouchY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (mIsScaling) break;
                // Panning needs exactly one pointer and a scale above 1.
                if (mScaleFactor > MIN_SCALE + 0.00001f && event.getPointerCount() == 1) {
                    disallowParentIntercept(true);
                    float dx = event.getRawX() - mLastTouchX;
                    float dy = event.getRawY() - mLastTouchY;
                    mTransX += dx;
                    mTransY += dy;
                    // Clamping runs before applyTransform so an image edge never moves inside the
                    // view bounds.
                    clampTranslation();
                    applyTransform();
                }
                // The anchor is updated even when nothing panned, so a pan that starts later does
                // not jump by the accumulated distance.
                mLastTouchX = event.getRawX();
                mLastTouchY = event.getRawY();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                disallowParentIntercept(true);
                if (!mIsScaling) {
                    mIsScaling = true;
                    setLayerType(LAYER_TYPE_HARDWARE, null);
                }
                mLastTouchX = event.getRawX();
                mLastTouchY = event.getRawY();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Re-anchor to a finger that stays down, so the next move is not measured from the
                // finger that lifted. getRawX/getRawY give pointer 0; pointer 1's screen position is
                // its offset from pointer 0 in view coordinates times the scale.
                if (event.getActionIndex() == 0) {
                    // With the fingers 10 px apart in view coordinates at scale 2, pointer 1 sits
                    // 20 px from pointer 0 on screen.
                    mLastTouchX = event.getRawX() + (event.getX(1) - event.getX(0)) * mScaleFactor;
                    mLastTouchY = event.getRawY() + (event.getY(1) - event.getY(0)) * mScaleFactor;
                } else {
                    mLastTouchX = event.getRawX();
                    mLastTouchY = event.getRawY();
                }
                break;

            // After release the parent may intercept again; the hardware layer stays while zoomed.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsScaling = false;
                disallowParentIntercept(false);
                if (mScaleFactor <= MIN_SCALE + 0.00001f) {
                    setLayerType(LAYER_TYPE_NONE, null);
                }
                break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    private void applyTransform() {
        setScaleX(mScaleFactor);
        setScaleY(mScaleFactor);
        setTranslationX(mTransX);
        setTranslationY(mTransY);
    }

    /**
     * Height 800 at scale 1.5 gives maxTranY 200, so mTransY stays in -200..200; at scale 1 both
     * limits are 0.
     */
    private void clampTranslation() {
        float maxTranX = getWidth() * (mScaleFactor - 1) / 2f;
        float maxTranY = getHeight() * (mScaleFactor - 1) / 2f;
        mTransX = Math.max(-maxTranX, Math.min(maxTranX, mTransX));
        mTransY = Math.max(-maxTranY, Math.min(maxTranY, mTransY));
    }

    /**
     * The parent is null while the view is detached, and then the request is skipped.
     */
    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private ScaleGestureDetector buildScaleDetector(Context context) {
        return new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        disallowParentIntercept(true);
                        return true;
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The focus is taken relative to the view center, matching the pivot.
                        // Width 1000, focus x 750 gives focusX 250; with mTransX 0 and scale going
                        // from 1 to 2, mTransX becomes 250 + (0 - 250) * 2 = -250.
                        float oldScale = mScaleFactor;
                        mScaleFactor *= detector.getScaleFactor();
                        mScaleFactor = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScaleFactor));

                        float focusX = detector.getFocusX() - getWidth() / 2f;
                        float focusY = detector.getFocusY() - getHeight() / 2f;
                        float scaleChange = mScaleFactor / oldScale;
                        mTransX = focusX + (mTransX - focusX) * scaleChange;
                        mTransY = focusY + (mTransY - focusY) * scaleChange;

                        // Snapping to exactly 1 with zero translation removes leftover offset from
                        // the focus formula when the pinch ends fully zoomed out.
                        if (mScaleFactor <= MIN_SCALE + 0.00001f) {
                            mScaleFactor = MIN_SCALE;
                            mTransX = 0f;
                            mTransY = 0f;
                        } else {
                            clampTranslation();
                        }
                        applyTransform();
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        // The hardware layer is only released if the pinch ended back at scale 1.
                        mIsScaling = false;
                        if (mScaleFactor <= MIN_SCALE + 0.00001f) {
                            setLayerType(LAYER_TYPE_NONE, null);
                        }
                    }
                });
    }

    private GestureDetector buildGestureDetector(Context context) {
        return new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // A double tap toggles: from any zoom it resets to 1, otherwise it zooms
                        // in around the tap point.
                        if (mScaleFactor > MIN_SCALE + 0.00001f) {
                            mScaleFactor = MIN_SCALE;
                            mTransX = 0f;
                            mTransY = 0f;
                            setLayerType(LAYER_TYPE_NONE, null);
                        } else {
                            mScaleFactor = DOUBLE_TAP_SCALE;
                            float focusX = e.getX() - getWidth() / 2f;
                            float focusY = e.getY() - getHeight() / 2f;
                            float scaleDiff = DOUBLE_TAP_SCALE - 1f;
                            // Width 1000, tap x 800 gives focusX 300 and mTransX -300 * 1.5 =
                            // -450, inside the 750 clamp limit at scale 2.5.
                            mTransX = -focusX * scaleDiff;
                            mTransY = -focusY * scaleDiff;
                            clampTranslation();
                            setLayerType(LAYER_TYPE_HARDWARE, null);
                        }
                        applyTransform();
                        return true;
                    }
                });
    }
}
