/*
 * Keeps one Matrix as the image matrix and changes it only by post-operations. fit() resets it to
 * the fitted, centred picture, zoomBy scales it about a focus point, and drags translate it;
 * keepInside corrects the position after each zoom or drag. The scale field holds the zoom
 * relative to the fitted picture, always between 1 and MAX_SCALE, and decides whether drags pan
 * and whether the parent may intercept touches.
 */
package com.bramero.vwechat.util.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user zooms (pinch, or double tap to switch between fit and twice the size)
 * and pans. The picture first fits the view, centred. Taps and long presses still reach the
 * click listeners.
 */
public class TouchImageView extends ImageView {

	static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	/**
	 * This is the zoom relative to the fitted picture, not the matrix's absolute scale.
	 */
	private float scale = 1f;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// At zoom 1 the picture already fits, so drags do not move it.
				if (scale > 1f) {
					matrix.postTranslate(-dx, -dy);
					keepInside();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// When zoomed in, the factor 1/scale brings the zoom back to 1 (scale 3 gives a
				// factor of 1/3); at zoom 1 it doubles.
				zoomBy(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Because this fires only after the double-tap timeout, a double tap does not also
				// count as a click.
				return performClick();
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}
		});
	}

	/** The zoom over the fitted picture: 1 when it fits the view. */
	public float getCurrentZoom() {
		return scale;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new picture resets the zoom and the position.
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change, such as a rotation, refits the picture and loses the current zoom.
		fit();
	}

	/** Fits the picture into the view, centred, at zoom 1. */
	void fit() {
		Drawable drawable = getDrawable();
		scale = 1f;
		matrix.reset();
		if (drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			// With no picture or no laid-out size, the identity matrix draws the picture at its
			// natural size from the top left.
			setImageMatrix(matrix);
			return;
		}
		RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		RectF target = new RectF(0, 0, getWidth(), getHeight());
		// CENTER scales evenly so the whole picture fits and is centred: a 200×100 picture in a
		// 400×400 view becomes 400×200, shifted 100 down.
		matrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	void zoomBy(float factor, float focusX, float focusY) {
		// The factor is recomputed from the clamped target so the matrix and the field agree: at
		// scale 3, a factor of 2 gives target 4 and an actual factor of 4/3.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		factor = target / scale;
		scale = target;
		matrix.postScale(factor, factor, focusX, focusY);
		keepInside();
	}

	/** Keeps the picture covering the view where it is larger, centred where it is smaller. */
	private void keepInside() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0;
		float dy = 0;
		// A picture narrower than the view is centred; a wider one is shifted only enough to close
		// a gap at its left or right edge. The same rule applies vertically below.
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// While zoomed in, the parent cannot take over drags, so they pan the picture; at zoom 1
		// the parent can, for example to scroll.
		getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		// Returning true keeps the rest of each gesture coming to this view.
		return true;
	}
}
