package com.telderio.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a screen's content in when one activity switches to another: the content turns in
 * about the vertical axis through the middle of the display, as if a card were flipped to face
 * the user.
 */
public class ActivitySwitcher {

	private final static int DURATION = 300;
	/** Depth, in pixels, by which the content is pushed back at the start of the turn. */
	private final static float DEPTH = 400.0f;

	/**
	 * Told when the animation has ended.
	 */
	public interface AnimationFinishedListener {
		void onAnimationFinished();
	}

	/**
	 * Turns the container in from 90 degrees (edge on) to facing the user, coming forward from
	 * DEPTH to flat.
	 *
	 * @param container
	 *            the view to animate, e.g. the activity's root layout
	 * @param windowManager
	 *            gives the display size whose middle is the axis of the turn
	 * @param listener
	 *            told when the animation ends; may be null
	 */
	public static void animationIn(View container, WindowManager windowManager,
			final AnimationFinishedListener listener) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		final float centerX = metrics.widthPixels / 2.0f;
		final float centerY = metrics.heightPixels / 2.0f;

		final Rotate3dAnimation a = new Rotate3dAnimation(90, 0, centerX, centerY, DEPTH);
		a.reset();
		a.setDuration(DURATION);
		a.setFillAfter(true);
		a.setInterpolator(new DecelerateInterpolator());
		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (listener != null) {
					listener.onAnimationFinished();
				}
			}
		});
		container.clearAnimation();
		container.startAnimation(a);
	}

	/**
	 * Rotates a view about the Y axis through (centerX, centerY) while bringing it forward along Z
	 * from depthZ to 0.
	 */
	private static class Rotate3dAnimation extends Animation {
		private final float mFromDegrees;
		private final float mToDegrees;
		private final float mCenterX;
		private final float mCenterY;
		private final float mDepthZ;
		private Camera mCamera;

		Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
				float depthZ) {
			mFromDegrees = fromDegrees;
			mToDegrees = toDegrees;
			mCenterX = centerX;
			mCenterY = centerY;
			mDepthZ = depthZ;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			mCamera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			final float degrees = mFromDegrees + ((mToDegrees - mFromDegrees) * interpolatedTime);
			final Matrix matrix = t.getMatrix();

			mCamera.save();
			mCamera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
			mCamera.rotateY(degrees);
			mCamera.getMatrix(matrix);
			mCamera.restore();

			matrix.preTranslate(-mCenterX, -mCenterY);
			matrix.postTranslate(mCenterX, mCenterY);
		}
	}
}
