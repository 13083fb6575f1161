package cz.obvelin.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that reports horizontal swipes to its GestureListener and otherwise behaves as
 * before.
 */
public class SwipeImageView extends ImageView
{
	private SwipeGestureDetector detector;

	public SwipeImageView(Context context, GestureListener listener)
	{
		super(context);
		detector = new SwipeGestureDetector(context, listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		detector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
