package com.pelrimex.view.arcmenu;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates about a pivot, then translates. Both are interpolated over the same time.
 */
public class RotateTranslateAnimation extends Animation {
	private int fromXType = ABSOLUTE;
	private int toXType = ABSOLUTE;
	private int fromYType = ABSOLUTE;
	private int toYType = ABSOLUTE;
	private float fromX = 0.0f;
	private float toX = 0.0f;
	private float fromY = 0.0f;
	private float toY = 0.0f;
	private float startX;
	private float endX;
	private float startY;
	private float endY;
	private int pivotXType = ABSOLUTE;
	private int pivotYType = ABSOLUTE;
	private float pivotXFraction = 0.0f;
	private float pivotYFraction = 0.0f;
	private float fromDegrees;
	private float toDegrees;
	private float pivotY;
	private float pivotX;

	/**
	 * Constructor to use when building a RotateTranslateAnimation from code
	 *
	 * @param fromX Initial X coordinate
	 * @param toX Final X coordinate
	 * @param fromY Initial Y coordinate
	 * @param toY Final Y coordinate
	 * @param fromDegrees
	 *            Rotation offset to apply at the start of the animation.
	 * 
	 * @param toDegrees
	 *            Rotation offset to apply at the end of the animation.
	 */
	public RotateTranslateAnimation(float fromX, float toX, float fromY, float toY, float fromDegrees, float toDegrees) {
		this.fromX = fromX;
		this.toX = toX;
		this.fromY = fromY;
		this.toY = toY;
		this.fromXType = ABSOLUTE;
		this.toXType = ABSOLUTE;
		this.fromYType = ABSOLUTE;
		this.toYType = ABSOLUTE;
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		// The pivot is half the view's own width and height, i.e. its center.
		this.pivotXFraction = 0.5f;
		this.pivotXType = RELATIVE_TO_SELF;
		this.pivotYFraction = 0.5f;
		this.pivotYType = RELATIVE_TO_SELF;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// E.g. 0° → 90° at time 0.5 gives 45°.
		float degrees = this.fromDegrees
				+ ((this.toDegrees - this.fromDegrees) * interpolatedTime);

		// Pivot 0,0 only when the view measures 0 × 0; rotation is then about the origin.
		if (this.pivotX == 0 && this.pivotY == 0) {
			t.getMatrix().setRotate(degrees);
		} else {
			t.getMatrix().setRotate(degrees, this.pivotX, this.pivotY);
		}

		float sx = startX;
		float sy = startY;
		// Linear between the start and the end; e.g. 0 → 100 at 0.25 gives 25. Equal ends stay
		// fixed.
		float dx = startX == endX ? sx : sx + ((endX - startX) * interpolatedTime);
		float dy = startY == endY ? sy : sy + ((endY - startY) * interpolatedTime);

		// Post-translating applies the offset after the rotation, so the offset itself is not
		// rotated.
		t.getMatrix().postTranslate(dx, dy);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Every position type is ABSOLUTE, so the positions pass through as pixels. Pivots resolve
		// against the view size, e.g. width 120 → pivotX 60.
		startX = resolveSize(fromXType, fromX, width, parentWidth);
		endX = resolveSize(toXType, toX, width, parentWidth);
		startY = resolveSize(fromYType, fromY, height, parentHeight);
		endY = resolveSize(toYType, toY, height, parentHeight);
		this.pivotX = resolveSize(pivotXType, pivotXFraction, width,
				parentWidth);
		this.pivotY = resolveSize(pivotYType, pivotYFraction, height,
				parentHeight);
	}

}
