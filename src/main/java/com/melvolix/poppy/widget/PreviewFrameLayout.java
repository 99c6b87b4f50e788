/*
 * Relative layout that holds itself to a fixed aspect ratio, 4:3 by default and inverted when the
 * host activity requests portrait, then measures its children at that exact size.
 */
package com.melvolix.poppy.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PreviewFrameLayout extends RelativeLayout {

	private double aspectRatio;

	public PreviewFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setAspectRatio(4.0 / 3.0);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// Only the sizes are taken from the specs; the measure mode is ignored.
		int previewWidth = MeasureSpec.getSize(widthSpec);
		int previewHeight = MeasureSpec.getSize(heightSpec);

		// Resize the preview frame with correct aspect ratio.
		if (previewWidth < previewHeight * aspectRatio) {
			// One side is always grown, never shrunk. With a ratio of 4/3 and 600×600, width
			// becomes 800; with 1000×600, height becomes (int)(750 + 0.5) = 750.
			previewWidth = (int) ((double) previewHeight * aspectRatio + 0.5);
		} else {
			previewHeight = (int) ((double) previewWidth / aspectRatio + 0.5);
		}

		// Ask children to follow the new preview dimension.
		super.onMeasure(MeasureSpec.makeMeasureSpec(previewWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(previewHeight,
						MeasureSpec.EXACTLY));
	}

	public void setAspectRatio(double aspectRatio) {
		if (aspectRatio <= 0.0)
			throw new IllegalArgumentException();

		// The context must be an Activity, or this cast throws ClassCastException; this also
		// applies to the call in the constructor.
		int requestedOrientation = ((Activity) this.getContext())
				.getRequestedOrientation();

		if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			// In portrait, 4/3 becomes 0.75, so the frame is taller than it is wide.
			aspectRatio = 1.0 / aspectRatio;
		}
		// A new layout is requested only when the ratio actually changes.
		if (this.aspectRatio != aspectRatio) {
			this.aspectRatio = aspectRatio;
			requestLayout();
		}
	}
}
