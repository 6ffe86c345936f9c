/*
 * Gives a ScrollView for the biblemubg activity double-tap zoom and horizontal swipe chapter
 * navigation through a single GestureDetector, with no pinch zoom. Touch and intercept events
 * reach the detector first, and the ScrollView handles them only when the detector does not
 * consume them.
 */
package org.renrivex.biblemubg;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scrollview which supports swipe for chapter change and zoom support
 */
public class GestureScrollViewPreDonut extends ScrollView {

	private GestureDetector gestureDetector;

	public GestureScrollViewPreDonut(Context context) {
		super(context);
		gestureScrollViewBelowDonut(context);
	}

	private void gestureScrollViewBelowDonut(Context context) {
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Works as a toggle: any scale above 1.0 resets to 1.0, and a scale of 1.0
						// or less zooms to 2.0.
						if (((biblemubg) context).getScale() > 1.0f)
							((biblemubg) context).zoomTo(1.0f);
						else
							((biblemubg) context).zoomTo(2.0f);
						return true;
					}

					@Override
					@TargetApi(android.os.Build.VERSION_CODES.CUPCAKE)
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {

						DisplayMetrics dm = getResources().getDisplayMetrics();

						int SWIPE_MIN_DISTANCE = 100;
						int SWIPE_MAX_OFF_PATH = 250;
						int SWIPE_THRESHOLD_VELOCITY = 180;

						// Scales by the horizontal dpi rather than the density value, so at xdpi
						// 320 the thresholds become 200 px, 500 px and 360 px/s.
						SWIPE_MIN_DISTANCE = (int) (SWIPE_MIN_DISTANCE * dm.xdpi / 160f);
						SWIPE_MAX_OFF_PATH = (int) (SWIPE_MAX_OFF_PATH * dm.xdpi / 160f);
						SWIPE_THRESHOLD_VELOCITY = (int) (SWIPE_THRESHOLD_VELOCITY * dm.xdpi / 160f);
						int dY = 0, dX = 0, direction = 0, speedX = 0;

						try {
							// dX keeps only its size and the sign moves to direction: -1 means
							// right-to-left, which leads to the next chapter.
							dY = (int) Math.abs((e1.getY() - e2.getY()));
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
							// Both the distance and the speed must exceed their thresholds;
							// otherwise the handler falls through to false and scrolling proceeds.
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
		if (gestureDetector.onTouchEvent(e)) {
			return true;
		} else {
			return super.onTouchEvent(e);

		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Returning true takes the event away from child views, so a double tap or fling that the
		// detector consumed never reaches them.
		if (gestureDetector.onTouchEvent(e)) {
			return true;
		} else {
			return super.onInterceptTouchEvent(e);

		}
	}
}
