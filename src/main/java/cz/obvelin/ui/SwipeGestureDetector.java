package cz.obvelin.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a horizontal fling into onMoveLeftGesture (finger moving left) or onMoveRightGesture.
 */
public class SwipeGestureDetector extends GestureDetector
{
	private static final int MIN_DISTANCE = 100;
	private static final int MIN_VELOCITY = 200;

	public SwipeGestureDetector(Context context, final GestureListener listener)
	{
		super(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null)
					return false;
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (Math.abs(dx) < MIN_DISTANCE || Math.abs(dx) < Math.abs(dy)
						|| Math.abs(velocityX) < MIN_VELOCITY)
					return false;
				if (dx < 0)
					listener.onMoveLeftGesture();
				else
					listener.onMoveRightGesture();
				return true;
			}
		});
	}
}
