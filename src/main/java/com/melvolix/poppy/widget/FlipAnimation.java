/*
 * Animates a view through a 3D flip: each frame interpolates an angle, rotates a Camera about the
 * Y axis (axis 1) or the X axis, pushes it along Z by a depth that shrinks or grows, and pivots
 * the result on the given center.
 */
package com.melvolix.poppy.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depth;
	private final boolean reverse;
	// 1 绕Y轴旋转，其他值绕X轴旋转
	private int axis = 1;
	private Camera camera;

	public FlipAnimation(float fromDegrees, float toDegrees, float centerX,
			float centerY, float depth, boolean reverse, int axis) {
		this.axis = axis;
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depth = depth;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The camera is created here, so applyTransformation depends on the framework calling
		// initialize first.
		this.camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		final float fromDegrees = this.fromDegrees;
		// Linear in the interpolated time: going from 0 to 90 at time 0.5 gives 45 degrees.
		float degrees = fromDegrees + (toDegrees - fromDegrees)
				* interpolatedTime;

		final float centerX = this.centerX;
		final float centerY = this.centerY;
		final Camera camera = this.camera;

		final Matrix matrix = t.getMatrix();

		camera.save();
		// Reverse moves from depth 0 out to the full depth; otherwise it starts at the full depth
		// and comes back to 0.
		if (reverse) {
			camera.translate(0.0F, 0.0F, depth * interpolatedTime);
		} else {
			camera.translate(0.0F, 0.0F, depth * (1.0F - interpolatedTime));
		}
		if (axis == 1)
			camera.rotateY(degrees);
		else
			camera.rotateX(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// Shifting by minus the center before and plus it after makes the rotation pivot on the
		// center instead of the view's top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

}
