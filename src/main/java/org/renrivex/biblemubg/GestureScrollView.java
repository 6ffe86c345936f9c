/*
 * Adds pinch zoom and horizontal swipe chapter navigation to a ScrollView whose context must be a
 * biblemubg activity. Each touch goes to a ScaleGestureDetector, which multiplies the activity's
 * current scale by the pinch factor and sends the clamped value back through zoomTo. It then goes
 * to a GestureDetector whose fling handler calls navNextChapter or navPrevChapter. The
 * ScrollView's own handling still receives every event.
 */
package org.renrivex.biblemubg;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ScrollView;

/**
 * Scrollview which supports swipe for chapter change and zoom support
 */
public class GestureScrollView extends ScrollView {

	private GestureDetector gestureDetector;
	/**
	 * Typed as Object and cast back to ScaleGestureDetector at each use; the constructor sets it
	 * before the view is returned.
	 */
	private Object scaleDetector;

	public GestureScrollView(Context context) {
		super(context);

		gestureScrollViewFroyoPlus(context);
	}

	@TargetApi(android.os.Build.VERSION_CODES.FROYO)
	private void gestureScrollViewFroyoPlus(Context context) {

		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					private float mScaleFactor = 1.0f;

					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// The base scale is read from the activity on every callback, so the
						// field's 1.0 start value is overwritten before use. Example: scale 1.5
						// with pinch factor 3 gives 4.5, clamped to 4.0.
						mScaleFactor = ((biblemubg) context).getScale();
						mScaleFactor *= detector.getScaleFactor();
						// Don't let the object get too small or too large.
						mScaleFactor = Math.max(0.5f,
								Math.min(mScaleFactor, 4.0f));
						((biblemubg) context).zoomTo(mScaleFactor);
						return true;
					}
				});

		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					@TargetApi(android.os.Build.VERSION_CODES.DONUT)
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {

						DisplayMetrics dm = getResources().getDisplayMetrics();

						int SWIPE_MIN_DISTANCE = 100;
						int SWIPE_MAX_OFF_PATH = 250;
						int SWIPE_THRESHOLD_VELOCITY = 180;
						try {
							// Thresholds are defined at 160 dpi and scaled to the screen density,
							// so at 240 dpi they become 150 px, 375 px and 270 px/s; if the lookup
							// throws, the unscaled values stay.
							SWIPE_MIN_DISTANCE = (int) (dm.densityDpi * SWIPE_MIN_DISTANCE / 160f);
							SWIPE_MAX_OFF_PATH = (int) (dm.densityDpi * SWIPE_MAX_OFF_PATH / 160f);
							SWIPE_THRESHOLD_VELOCITY = (int) (dm.densityDpi * SWIPE_THRESHOLD_VELOCITY / 160f);
						} catch (Exception e) {
						}
						int dY = 0, dX = 0, direction = 0, speedX = 0;

						try {
							// dX keeps only its size and the sign moves to direction: +1 for
							// left-to-right, -1 for right-to-left. If either event cannot be read,
							// such as a null first event, the fling is rejected.
							dY = (int) Math.abs(e1.getY() - e2.getY());
							dX = (int) (e2.getX() - e1.getX());
							direction = 1;

							if (dX < 0) {
								dX *= -1;
								direction *= -1;
							}
						} catch (Exception e) {
							return false;
						}

						speedX = (int) Math.abs(velocityX);

						if (dY > SWIPE_MAX_OFF_PATH) {
							// too much vertical movement.. discard swipe 
							return false;
						}

						try {
							// Example at 240 dpi: x going from 300 to 100 gives dX 200 > 150 and
							// direction -1, so a fast enough swipe moves to the next chapter.
							if (direction == -1 && dX > SWIPE_MIN_DISTANCE
									&& speedX > SWIPE_THRESHOLD_VELOCITY) {
								// next
								((biblemubg) context).navNextChapter();
								return true;

							} else if (direction == 1
									&& dX > SWIPE_MIN_DISTANCE
									&& speedX > SWIPE_THRESHOLD_VELOCITY) {
								// prev
								((biblemubg) context).navPrevChapter();
								return true;
							}
						} catch (Exception e) {
						}
						return false;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// The result is true whenever either detector took the event, even if the ScrollView
		// itself did not.
		if (((ScaleGestureDetector) scaleDetector).onTouchEvent(e)) {
			if (gestureDetector.onTouchEvent(e)) {
				super.onTouchEvent(e);
				return true;
			} else {
				super.onTouchEvent(e);
				return true;
			}
		} else {
			if (gestureDetector.onTouchEvent(e)) {
				super.onTouchEvent(e);
				return true;
			} else {
				return super.onTouchEvent(e);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Events are handled in the same order for interception. Returning true takes the event
		// away from child views, so it is done only while a scale is in progress or the gesture
		// detector took the event; otherwise taps reach the text's links.
		if (((ScaleGestureDetector) scaleDetector).onTouchEvent(e)
				&& ((ScaleGestureDetector) scaleDetector).isInProgress()) {
			if (gestureDetector.onTouchEvent(e)) {
				super.onInterceptTouchEvent(e);
				return true;
			} else {
				super.onInterceptTouchEvent(e);
				return true;
			}
		} else {
			if (gestureDetector.onTouchEvent(e)) {
				super.onInterceptTouchEvent(e);
				return true;
			} else {
				return super.onInterceptTouchEvent(e);
			}
		}
	}
}
