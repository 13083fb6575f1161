package cz.obvelin.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that reports horizontal swipes to its GestureListener and otherwise behaves as before.
 */
public class SwipeWebView extends WebView
{
	private SwipeGestureDetector detector;

	public SwipeWebView(Context context, GestureListener listener)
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
