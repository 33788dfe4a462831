/*
 * Turns horizontal flings into left or right swipe callbacks. The owner passes touch events to
 * onTouchEvent, which feeds an inner GestureDetector that calls back onFling on this same object.
 * onFling rejects gestures with too much vertical drift, then checks horizontal distance and speed
 * before calling the listener.
 */
package jp.co.brarara.livytalksmof.main.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.brarara.core.util.LogUtils;

public class GestureFilter extends GestureDetector.SimpleOnGestureListener {
	private final String TAG = GestureFilter.class.getSimpleName();

	private static final int SWIPE_MAX_OFF_PATH = 200;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private OnSwipeGestureListener listener; 
	private GestureDetector detector;

	public GestureFilter(Context context, OnSwipeGestureListener sgl) {
		detector = new GestureDetector(context, this);
		this.listener = sgl;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = false;
		try {
			float diffAbs = Math.abs(e1.getY() - e2.getY());
			// A positive diff means the finger moved left: start x 400 and end x 250 give 150,
			// above 120, so a speed over 200 makes it a left swipe.
			float diff = e1.getX() - e2.getX();

			// Too much vertical movement: not a horizontal swipe
			if (diffAbs > SWIPE_MAX_OFF_PATH) {
				return false;
			}

			if (diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				listener.onLeftSwipe();
				result = true;
			} else if (-diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				listener.onRightSwipe();
				result = true;
			}
		} catch (Exception e) {
			// Any exception, including one thrown by a listener callback, is logged and the fling
			// is reported as unhandled.
			LogUtils.error(TAG, e.toString());
		}
		return result;
	}

	public boolean onTouchEvent(MotionEvent MEvent) {
		return detector.onTouchEvent(MEvent);
	}

	public interface OnSwipeGestureListener {
		public void onLeftSwipe();

		public void onRightSwipe();
	}
}
