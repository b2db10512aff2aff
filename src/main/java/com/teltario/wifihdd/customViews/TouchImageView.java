/*
 * Shows one photo in an ImageView that draws through a matrix. mBaseMatrix fits and centres the
 * drawable, mSuppMatrix holds the user's zoom and pan, and apply() combines the two into
 * mDisplayMatrix after clamping the pan. The scale and gesture detectors feed zoomTo and the pan.
 * onTouchEvent decides, once per gesture, whether the main gallery also sees the events. Setting a
 * new drawable or resizing the view calls reset(), so any zoom is lost whenever the picture
 * changes.
 */
package com.teltario.wifihdd.customViews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A photo page: pinch or double tap zooms, one finger pans while zoomed, a tap shows or hides the
 * bars. Unzoomed, its touches also go to the main gallery, whose onFling pages.
 */
public class TouchImageView extends ImageView {

	/**
	 * Upper bound that zoomTo clamps to, measured against the fitted size.
	 */
	private static final float MAX_SCALE = 4f;
	/**
	 * A pinch that ends below this zoom snaps back to 1. For example, a pinch ending at 1.1
	 * returns to the unzoomed state, where the gallery can page again.
	 */
	private static final float MIN_ZOOM = 1.2f;

	/** Zoom relative to the fitted photo; 1 = not zoomed. */
	public float mCurrentScaleFactor = 1f;
	/**
	 * True exactly when mCurrentScaleFactor > 1, and set only in apply(). It turns on one-finger
	 * panning and turns off forwarding to the gallery.
	 */
	public boolean isDraggable = false;
	/**
	 * Mirrors isDraggable and is also set only in apply().
	 */
	public boolean mScrollEnabled = false;

	private View mTopBar;
	private View mBottomBar;
	private Gallery mMainGallery;
	/**
	 * Decided at ACTION_DOWN for the whole gesture. A stream the gallery has started receiving
	 * keeps going to it until a second finger arrives.
	 */
	private boolean mForwarding;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// The detector's factor is the change since its last event, so multiplying gives
				// the new total. For example, 2.0 × 1.1 asks for 2.2.
				zoomTo(mCurrentScaleFactor * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector d) {
				if (mCurrentScaleFactor < MIN_ZOOM)
					zoomTo(1f, d.getFocusX(), d.getFocusY());
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mTopBar != null && mTopBar.getVisibility() == View.VISIBLE)
					hideBars();
				else
					showBars();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Acts as a toggle: a zoomed photo goes back to 1, and an unzoomed one zooms to
				// 2.5 around the tapped point.
				zoomTo(isDraggable ? 1f : 2.5f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Returning false while unzoomed or mid-pinch leaves the pan alone. dx and dy are
				// the distance scrolled since the last event, so they are negated to move the
				// picture with the finger.
				if (!isDraggable || mScaleDetector.isInProgress())
					return false;
				mSuppMatrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}
		});
	}

	public void setTopBar(RelativeLayout topBar) {
		mTopBar = topBar;
	}

	public void setBottomBar(RelativeLayout bottomBar) {
		mBottomBar = bottomBar;
	}

	public void setBottomBar(Gallery bottomGallery) {
		mBottomBar = bottomGallery;
	}

	public void setMainGallery(Gallery mainGallery) {
		mMainGallery = mainGallery;
	}

	public void hideBars() {
		setBars(View.INVISIBLE);
	}

	public void showBars() {
		setBars(View.VISIBLE);
	}

	private void setBars(int visibility) {
		if (mTopBar != null)
			mTopBar.setVisibility(visibility);
		if (mBottomBar != null)
			mBottomBar.setVisibility(visibility);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			mForwarding = !isDraggable && mMainGallery != null;
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		if (mForwarding) {
			// a second finger means a pinch: the gallery drops the gesture
			if (action == MotionEvent.ACTION_POINTER_DOWN) {
				mForwarding = false;
				action = MotionEvent.ACTION_CANCEL;
			}
			// A copy is sent, so this view's own event stays unchanged. Offsetting by
			// getLeft/getTop adds this view's position in its parent to the coordinates.
			MotionEvent e = MotionEvent.obtain(event);
			e.setAction(action);
			e.offsetLocation(getLeft(), getTop());
			mMainGallery.onTouchEvent(e);
			e.recycle();
		}
		// Always consumed, so this view keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	/** Centres the picture, shrunk to fit the view, and drops any zoom. */
	private void reset() {
		// the super constructor may set a drawable before the fields exist
		if (mSuppMatrix == null)
			return;
		mSuppMatrix.reset();
		mCurrentScaleFactor = 1f;
		mBaseMatrix.reset();
		Drawable d = getDrawable();
		int vw = getWidth(), vh = getHeight();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
			// Taking the min with 1 means the scale only ever shrinks, so a small photo keeps its
			// own size. Example: a 4000×3000 photo in a 1080×1920 view gives min(0.27, 0.64) =
			// 0.27, so it is drawn 1080×810, shifted down by (1920−810)/2 = 555.
			float s = Math.min(1f, Math.min(vw / dw, vh / dh));
			mBaseMatrix.setScale(s, s);
			mBaseMatrix.postTranslate((vw - dw * s) / 2, (vh - dh * s) / 2);
		}
		apply();
	}

	private void zoomTo(float scale, float x, float y) {
		// Clamped to [1, MAX_SCALE]. f is the step relative to the current zoom, so postScale
		// compounds correctly about (x, y). For example, going from 2 to 3 posts 1.5.
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		float f = scale / mCurrentScaleFactor;
		mSuppMatrix.postScale(f, f, x, y);
		mCurrentScaleFactor = scale;
		apply();
	}

	/** Keeps the picture centred where it is smaller than the view and the view covered where it is larger. */
	private void apply() {
		isDraggable = mCurrentScaleFactor > 1f;
		mScrollEnabled = isDraggable;
		Drawable d = getDrawable();
		if (d != null) {
			mDisplayMatrix.set(mBaseMatrix);
			mDisplayMatrix.postConcat(mSuppMatrix);
			// Maps the drawable's bounds through the combined matrix to find where the picture
			// lands. The correction is then posted into mSuppMatrix, so it carries into later
			// gestures.
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDisplayMatrix.mapRect(r);
			mSuppMatrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
		}
		// Recombined because mSuppMatrix may have just been shifted.
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDisplayMatrix);
	}

	/**
	 * Returns the translation along one axis. If the picture's span fits, it is centred: start
	 * 100, end 500, view 1080 gives (1080−400)/2−100 = 240, so the picture then spans 340..740. If
	 * the picture is larger, a gap at the start or the end is closed; otherwise the shift is 0.
	 */
	private static float shift(float start, float end, int view) {
		if (end - start <= view)
			return (view - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		if (end < view)
			return view - end;
		return 0;
	}
}
