package cz.obvelin.ui;

/**
 * Receives the horizontal swipes that a SwipeGestureDetector recognises.
 */
public interface GestureListener
{
	public void onMoveLeftGesture();
	public void onMoveRightGesture();
}
