/*
 * Feeds touch events to a GestureDetector built on the first touch and turns qualifying horizontal
 * flings into swipe callbacks that subclasses override.
 */
package com.teltario.wifihdd.Utilities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onSwipeLeft or onSwipeRight on a horizontal fling over the touched view.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	/**
	 * In pixels and pixels per second, the units GestureDetector reports.
	 */
	private static final int SWIPE_DISTANCE = 100;
	private static final int SWIPE_VELOCITY = 100;
	private GestureDetector gestureDetector;

	public boolean onTouch(View v, MotionEvent event) {
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					// Claiming the down event keeps the rest of the gesture coming; without it no
					// fling would be detected.
					return true;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (e1 == null)
						return false;
					float dx = e2.getX() - e1.getX();
					// For example, dx -150, dy 40 and velocityX -300 pass every test and call
					// onSwipeLeft, while dx 80 fails the distance test.
					if (Math.abs(dx) < Math.abs(e2.getY() - e1.getY()) || Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY)
						return false;
					if (dx > 0)
						onSwipeRight();
					else
						onSwipeLeft();
					return true;
				}
			});
		}
		return gestureDetector.onTouchEvent(event);
	}

	public void onSwipeRight() {
	}

	public void onSwipeLeft() {
	}
}
