/*
 * Handles touch on the top card of the stack. A press records its touch point and schedules a
 * long-press check. Moves then drag and tilt the card and report progress from -1 to 1, until a
 * long press freezes dragging and stops ancestors from intercepting. On release the card either
 * flies out past a third of the parent width, with CardAnimatorListener reporting the exit, or
 * springs back to its origin, reporting a tap if it barely moved. Position and long-press state
 * live in fields shared by onTouch, the delayed runnable and onRelease.
 */
package com.melvolix.poppy.widget.flingcardview;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.melvolix.poppy.lib.LogUtils;

public class SwipeCardTouchListener implements View.OnTouchListener {
	/**
	 * Data of this card, passed to the tap and exit callbacks.
	 */
	final Object cardData;
	/**
	 * The card's absolute position in the parent, built up from drag deltas. 0 means unset, and
	 * the next DOWN then reseeds it from the view.
	 */
	private float dragX;
	private float dragY;
	private float touchDownX;
	private float touchDownY;
	/**
	 * Id of the pointer being followed; -1 when no gesture is active.
	 */
	private int activePointerId = -1;
	private View view = null;

	/**
	 * These are captured in the constructor, so the card must already be laid out and attached to
	 * a ViewGroup parent, or sizes read 0 and the parent cast fails.
	 */
	private final float originX;
	private final float originY;
	private final int parentWidth;
	private float rotationFactor;
	private final int viewWidth;
	private final int viewHeight;
	private final float halfWidth;

	/**
	 * cos 45 degrees, about 0.7071, used to size the extra offscreen distance.
	 */
	private float rotationCos = (float) Math.cos(Math.toRadians(45));

	final SwipeCallback listener;

	/**
	 * Milliseconds a press must stay still before it counts as a long press.
	 */
	private final int longPressDelay = 500;
	private boolean isLongPressed = false;

	private boolean hasMoved = false;

	/**
	 * Set on DOWN from whether the touch was in the card's upper or lower half; the lower half
	 * flips the sign of every tilt.
	 */
	private int touchSide;
	private final int sideLeft = 0;
	private final int sideRight = 1;

	private long touchDownTime;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the long-press
	 * runnable runs on that thread.
	 */
	private Handler handler = new Handler();

	private Runnable longPressRunnable;

	public SwipeCardTouchListener(View view, Object cardData, float rotationDegrees, SwipeCallback callback){
		this.longPressRunnable = new LongPressRunnable(view);
		this.view = view;
		this.originX = view.getX();
		this.originY = view.getY();
		this.viewHeight = view.getHeight();
		this.viewWidth = view.getWidth();
		this.halfWidth = this.viewWidth / 2f;
		this.cardData = cardData;
		this.parentWidth = ((ViewGroup)view.getParent()).getWidth();
		this.rotationFactor = rotationDegrees;
		this.listener = callback;
	}

	private class LongPressRunnable implements Runnable{

		private View view;

		private LongPressRunnable(View view) {
			this.view = view;
		}

		/**
		 * A pending runnable is removed on each new press. It acts only while a press is down, unmoved and
		 * not yet long-pressed, and does nothing after UP or CANCEL reset these fields.
		 */
		@Override
		public void run() {

			// long press
			if(touchDownTime != 0 && !hasMoved && !isLongPressed){
				LogUtils.logInfo("onTouch", "LongPressedRunnable===isLong==");
				// Stopping ancestors from intercepting keeps a scrolling parent from taking over
				// the held press.
				setParentsDisallowIntercept(view, true);
				listener.onLongPressStart();
				isLongPressed = true;
			}

		}
	}

	/**
	 * 防拦截的设置
	 * @param currentView
     */
	private void setParentsDisallowIntercept(View currentView,boolean disable){

		// Walks every ancestor up to the root, so nested scrolling containers all get the same
		// flag.
		if (currentView != null){
			ViewParent animatedParent = currentView.getParent();

			while (animatedParent != null) {
				animatedParent.requestDisallowInterceptTouchEvent(disable);
				animatedParent = animatedParent.getParent();
			}
		}
	}


	@Override
	public boolean onTouch(View view, MotionEvent event) {

		try
		{
			// Masking strips the pointer index bits so multi-touch actions match their base
			// constants.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					LogUtils.logInfo("onTouch", "MotionEvent.ACTION_DOWN");
					activePointerId = event.getPointerId(0);

					float x = event.getX(activePointerId);
					float y = event.getY(activePointerId);

					touchDownX = x;
					touchDownY = y;

					// A zero value counts as unset: a release zeroes both, so the next press
					// reseeds them from the card's current position.
					if (dragX == 0) {
						dragX = this.view.getX();
					}

					if (dragY == 0) {
						dragY = this.view.getY();
					}

					// This uses integer halving: with viewHeight 801 the split is at 400, so y
					// below 400 picks sideLeft.
					if (touchDownY < viewHeight / 2) {
						touchSide = sideLeft;
					} else {
						touchSide = sideRight;
					}


					touchDownTime = System.currentTimeMillis();
					// Removing first leaves at most one pending check, so a quick second press is
					// not judged by the first press's timer.
					handler.removeCallbacks(longPressRunnable);
					handler.postDelayed(longPressRunnable, longPressDelay);


					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN: {
					LogUtils.logInfo("onTouch", "MotionEvent.ACTION_POINTER_DOWN");
					break;
				}
				case MotionEvent.ACTION_POINTER_UP: {
					LogUtils.logInfo("onTouch", "MotionEvent.ACTION_POINTER_UP");
					// Extracts which pointer went up; if it was the followed one, following
					// switches to the other of the first two pointers.
					int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

					if (event.getPointerId(pointerIndex) == activePointerId) {
						activePointerId = event.getPointerId(pointerIndex == 0 ? 1 : 0);
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					// A cancel resets the gesture and always reports long-press end, whether or
					// not one started; the card is not moved back here.
					activePointerId = -1;

					touchDownTime = 0;
					isLongPressed = false;
					hasMoved = false;

					listener.onLongPressEnd();

					setParentsDisallowIntercept(view,false);

					break;
				}

				case MotionEvent.ACTION_UP: {
					LogUtils.logInfo("onTouch", "MotionEvent.ACTION_UP");

					activePointerId = -1;

					// Parents may intercept again before onRelease runs its callbacks.
					setParentsDisallowIntercept(view, false);


					onRelease();

					break;
				}
				case MotionEvent.ACTION_MOVE: {
					LogUtils.logInfo("onTouch", "MotionEvent.ACTION_MOVE");

					// While long-pressed, moves are ignored and the card stays where it is.
					if (!isLongPressed) {

						final int pointerIndex = event.findPointerIndex(activePointerId);

						final float x = event.getX(pointerIndex);
						final float y = event.getY(pointerIndex);

						// Event coordinates are local to the card, which follows the finger, so dx
						// and dy are the change since the previous move rather than since the
						// press.
						final float dx = x - touchDownX;
						final float dy = y - touchDownY;

						dragX += dx;
						dragY += dy;

						float posX = dragX - originX;

						// Tilt grows with horizontal offset: rotationFactor 15, parentWidth 1080
						// and posX 108 give 15 * 2 * 108 / 1080 = 3 degrees, negated for a
						// lower-half touch.
						float adjustedRotation = (rotationFactor * 2 * (posX)) / (parentWidth);
						if (touchSide == sideRight) {
							adjustedRotation *= -1;
						}

						// Once any move exceeds 5 px, hasMoved stays true for the rest of the
						// gesture and rules out a long press.
						if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
							hasMoved = true;
						}

						// Catches a long press when the delayed runnable has not fired yet; the
						// break leaves the switch without moving the card.
						if(Math.abs(dx) < 5 && Math.abs(dy) < 5 && !hasMoved && (System.currentTimeMillis() - touchDownTime) > longPressDelay ){
							LogUtils.logInfo("onTouch", "otouch===isLong==");
							setParentsDisallowIntercept(view,true);
							listener.onLongPressStart();
							isLongPressed = true;
							break;
						}



						this.view.setX(dragX);
						this.view.setY(dragY);
						this.view.setRotation(adjustedRotation);

						listener.onDragProgress(getSwipeProgress());
					}

					break;
				}

			}
		} catch (Exception e){

		}


		// Always consumes the event so the later MOVE and UP events keep arriving here.
		return true;
	}


	/**
	 * Maps the card centre linearly between the two bounds onto -1..1. With parentWidth 900 the
	 * bounds are 300 and 600, and a centre at 450 gives (150 / 300) * 2 - 1 = 0. Beyond either
	 * bound the result is fixed at -1 or 1.
	 */
	private float getSwipeProgress(){
		float progress = 1f;

		if (isOffLeft()) {
			progress = -1f;
		} else if (!isOffRight()) {
			progress =(((dragX + halfWidth) - getLeftBound())
					/ (getRightBound() - getLeftBound()))*2 - 1;
		}

		return progress;
	}

	private boolean onRelease() {

		// Saved before the reset below. The fling checks need it because dragX was zeroed after a
		// long press and could otherwise read as off-left.
		boolean wasLongPressed = isLongPressed;
		if(isLongPressed){
			dragX = 0f;
			dragY = 0f;
			touchDownX = 0f;
			touchDownY = 0f;

			listener.onLongPressEnd();
		}
		touchDownTime = 0;
		isLongPressed = false;
		hasMoved = false;

		if (!wasLongPressed && this.isOffLeft()) {
			// The exit y comes from extending the drag line to x = -viewWidth, so the card leaves
			// along its drag direction.
			this.animateOut(true, this.getPathValue(-viewWidth), 100);

			listener.onDragProgress(-1f);
		}
		else if (!wasLongPressed && this.isOffRight()) {
			this.animateOut(false, this.getPathValue(parentWidth), 100);

			listener.onDragProgress(1f);
		}else {
			float min ;


			// Horizontal distance from the origin, taken before dragX is zeroed; under 4 px counts
			// as a tap.
			min = Math.abs(dragX - originX) ;

			dragX = 0f;
			dragY = 0f;
			touchDownX = 0f;
			touchDownY = 0f;
			hasMoved = false;

			// Springs back over 200 ms with overshoot to the captured origin and no tilt.
			this.view.animate()
					.setDuration(200)
					.setInterpolator(new OvershootInterpolator(1.5f))
					.x(this.originX)
					.y(this.originY)
					.rotation(0);

			listener.onDragProgress(0f);
			if(min < 4 && !wasLongPressed){
				listener.onTap(cardData);
			}
		}
		return false;
	}

	// Checks if x is to the left of most-left right of screen
	private boolean isOffLeft() {
		return dragX + halfWidth < getLeftBound();
	}

	// Checks if x is to the right of most-right of screen
	private boolean isOffRight() {
		return dragX + halfWidth > getRightBound();
	}

	/**
	 * The bounds are thirds of the parent width, so 1080 gives 360 and 720; the card centre must
	 * pass one of them to fly out.
	 */
	public float getLeftBound(){
		return parentWidth / 3f;
	}

	public float getRightBound(){
		return parentWidth * 2 / 3f;
	}

	protected interface SwipeCallback {
		public void onCardRemoved();

		public void onDragProgress(float progress);

		public void onLeftExit(Object dataObject);

		public void onRightExit(Object dataObject);

		public void onTap(Object dataObject);

		/**
		 * 长按回调
		 */
		public void onLongPressStart();

		/**
		 * Called on every CANCEL, but on UP only after a long press.
		 */
		public void onLongPressEnd();

	}

	/**
	 * Set by animateOut and cleared by CardAnimatorListener when the exit animation ends.
	 */
	boolean isAnimating = false;

	// Issues the animations for the card off the screen
	public void animateOut(boolean left, float endY, long duration) {
		this.isAnimating = true;
		int direction;
		if (left) {
			direction = -1;
		} else {
			direction = 1;
		}
		final boolean toLeft = left;

		// The card ends beyond the parent edge by getOffscreenOffset on either side.
		float endX;
		if (direction == 1) {
			endX = this.parentWidth + getOffscreenOffset();
		}else {
			endX = -this.viewWidth - getOffscreenOffset();
		}

		this.view.animate()
				.setDuration(duration)
				.setInterpolator(new AccelerateInterpolator())
				.x(endX)
				.y(endY)
				.setListener(new CardAnimatorListener(this, toLeft))
				.rotation(getRotationFor(left));
	}

	// extra distance so the rotated card fully leaves the screen
	private float getOffscreenOffset(){
		// This is viewWidth / cos45 - viewWidth: a 600 px wide card gives about 848.5 - 600 =
		// 248.5 px.
		return this.viewWidth / rotationCos - this.viewWidth;
	}

	// sends the card out to the right unless it is already animating
	public void resetPosition(){
		if(!this.isAnimating){
			this.animateOut(false,this.originY,200);
		}
	}

	// Extrapolate the drag line to find the y value at the given x.
	private float getPathValue(int value){
		// With two points, origin and current drag, the fit is the line through both. Origin (100,
		// 200) and drag (400, 260) give slope 0.2 and intercept 180, so x = -600 maps to y = 60.
		float[] xk = { originX, dragX };
		float[] yk = { originY, dragY };
		PathCurve linearPath = new PathCurve(xk,yk);
		float cur_x = value;
		float cur_y = (float)linearPath.getSlope() * cur_x + (float) linearPath.getIntercept();
		return cur_y;
	}

	// just a formula to get the rotation
	private float getRotationFor(boolean toLeft){
		// Uses originX rather than the drag position, so the exit tilt is fixed per card.
		// rotationFactor 15, parentWidth 1080 and originX 240 give 15 * 2 * 840 / 1080, about 23.3
		// degrees, before the sign flips.
		float adjustedRotation = rotationFactor * 2 * (parentWidth - this.originX) / (parentWidth);
		if (touchSide == sideRight) {
			adjustedRotation *= -1;
		}

		boolean outRight = !toLeft;
		if (outRight) {
			return adjustedRotation;
		} else {
			return -adjustedRotation;
		}
	}


	// least-squares line through the given points
	static class PathCurve {
		private double slope;
		private double intercept;

		PathCurve(float[] x, float[] y) {
			int n = x.length;
			double sumX = 0, sumY = 0, sumXY = 0, sumXX = 0;
			for (int i = 0; i < n; i++) {
				sumX += x[i];
				sumY += y[i];
				sumXY += x[i] * y[i];
				sumXX += x[i] * x[i];
			}
			// Ordinary least squares; if every x is equal, the denominator is 0 and the double
			// division gives an infinite or NaN slope.
			slope = (n * sumXY - sumX * sumY) / (n * sumXX - sumX * sumX);
			intercept = (sumY - slope * sumX) / n;
		}

		double getSlope() {
			return slope;
		}

		double getIntercept() {
			return intercept;
		}
	}
}
