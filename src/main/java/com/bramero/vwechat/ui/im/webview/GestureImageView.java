/*
 * Shows a drawable fitted and centred, with a user zoom on top: the scale listener and
 * onTouchEvent change zoom and scale, and apply rebuilds the image matrix as fit plus zoom after
 * each change. scale always holds zoom's factor, clamped to 1..MAX_SCALE, and zoom is cleared at
 * exactly 1.
 */
package com.bramero.vwechat.ui.im.webview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that can be zoomed with two fingers (1x to 4x) and, when zoomed, moved with one.
 */
public class GestureImageView extends ImageView {
    static final float MAX_SCALE = 4f;
    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private float lastX, lastY;
    private final ScaleGestureDetector detector;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The total is clamped first and zoom gets only the ratio: at 3.5 a factor of 1.5
                // gives 5.25, clamped to 4, so zoom scales by 4/3.5.
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * d.getScaleFactor()));
                zoom.postScale(next / scale, next / scale, d.getFocusX(), d.getFocusY());
                scale = next;
                // max(1f, ...) yields exactly 1f when pinched fully out, so this hits and drops
                // any leftover pan.
                if (scale == 1f) {
                    zoom.reset();
                }
                apply();
                return true;
            }
        });
    }

    /** Back to the whole picture. */
    public void reset() {
        zoom.reset();
        scale = 1f;
        apply();
    }

    /** True while the picture is enlarged (a pager then leaves the swipes to it). */
    public boolean isZoomed() {
        return scale > 1f;
    }

    private void apply() {
        setScaleType(ScaleType.MATRIX);
        Matrix m = new Matrix();
        // View 1000x800 with a 500x500 picture: s = min(2, 1.6) = 1.6, shift (100, 0). Without a
        // drawable or a width only zoom is used.
        if (getDrawable() != null && getWidth() > 0) {
            float s = Math.min((float) getWidth() / getDrawable().getIntrinsicWidth(),
                    (float) getHeight() / getDrawable().getIntrinsicHeight());
            m.postScale(s, s);
            m.postTranslate((getWidth() - getDrawable().getIntrinsicWidth() * s) / 2,
                    (getHeight() - getDrawable().getIntrinsicHeight() * s) / 2);
        }
        m.postConcat(zoom);
        setImageMatrix(m);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so a pinch updates scale before the pan and click checks read
        // isZoomed.
        detector.onTouchEvent(event);
        if (event.getPointerCount() == 1 && isZoomed()) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
                apply();
            }
        }
        // When the first of two fingers lifts, the remaining one is index 1; reading it keeps the
        // next pan from jumping.
        int keep = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(keep);
        lastY = event.getY(keep);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !isZoomed()) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
