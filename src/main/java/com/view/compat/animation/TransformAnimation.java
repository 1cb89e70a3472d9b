/*
 * Emulates view translation for API levels below 11 by attaching a zero-length, fill-after
 * Animation that reapplies a stored transform on every draw. getOrCreate keeps one instance per
 * view in a weak map; setters capture the old on-screen bounds, change a field, then invalidate
 * the union of old and new bounds in the parent. buildMatrix turns pivot, rotation, scale and
 * translation into a Matrix used both for those bounds and by applyTransformation.
 */
package com.view.compat.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class TransformAnimation extends Animation {
	/**
	 * Build.VERSION.SDK holds the API level as a string; it is parsed once, when the class loads.
	 */
	public static final boolean legacyApi = Integer.valueOf(Build.VERSION.SDK).intValue() < 11;

	private static final WeakHashMap<View, TransformAnimation> animators = new WeakHashMap<>();

	private final Camera camera = new Camera();

	private final WeakReference<View> viewRef;

	private float alpha = 1.0f;
	private float translationX;
	private float translationY;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private float rotationX;
	private float rotationY;
	private float rotationZ;

	private boolean pivotSet;
	private float pivotX;
	private float pivotY;

	private final RectF bounds = new RectF();
	private final RectF dirtyBounds = new RectF();
	private final Matrix matrix = new Matrix();

	public static TransformAnimation getOrCreate(View view) {
		TransformAnimation animator = animators.get(view);
		// A cached instance is replaced if the view's current animation is something else, because
		// only the attached animation is applied when the view draws.
		if (animator == null || animator != view.getAnimation()) {
			animator = new TransformAnimation(view);
			animators.put(view, animator);
		}
		return (animator);
	}


	private TransformAnimation(View view) {
		// Zero duration with fill-after makes the transformation apply at once and stay in effect
		// after the animation ends.
		setDuration(0);
		setFillAfter(true);
		view.setAnimation(this);
		// Held weakly so this animation does not keep a detached view alive; every method checks
		// for null.
		viewRef = new WeakReference<>(view);
	}

	/**
	 * @param translationX the translationX to set
	 */
	public void setTranslationX(float translationX) {
		if (this.translationX != translationX) {
			// Bounds must be captured before the field changes so invalidateParent can also
			// repaint the area the view is leaving.
			captureBounds();
			this.translationX = translationX;
			invalidateParent();
		}
	}

	/**
	 * @param translationY the translationY to set
	 */
	public void setTranslationY(float translationY) {
		if (this.translationY != translationY) {
			captureBounds();
			this.translationY = translationY;
			invalidateParent();
		}
	}

	public float getX() {
		View view = viewRef.get();
		// Example: left 100 and translationX 30 give X 130; once the view has been collected, 0.
		return view == null ? 0 : view.getLeft() + translationX;
	}

	public void setX(float value) {
		View view = viewRef.get();
		// Stored as an offset from left: setX(130) on a view at left 100 sets translationX to 30.
		if (view != null)
			setTranslationX(value - view.getLeft());
	}

	public float getY() {
		View view = viewRef.get();
		return view == null ? 0 : view.getTop() + translationY;
	}

	public void setY(float value) {
		View view = viewRef.get();
		if (view != null)
			setTranslationY(value - view.getTop());
	}

	private void captureBounds() {
		View view = viewRef.get();
		if (view != null)
			computeBounds(bounds, view);
	}

	private void invalidateParent() {
		View view = viewRef.get();
		if (view != null && view.getParent() != null) {
			RectF oldBounds = dirtyBounds;
			computeBounds(oldBounds, view);
			oldBounds.union(bounds);

			((View) view.getParent()).invalidate((int) Math.floor(oldBounds.left), (int) Math.floor(oldBounds.top), (int) Math.ceil(oldBounds.right), (int) Math.ceil(oldBounds.bottom));
		}
	}

	private void computeBounds(RectF bounds, View view) {
		bounds.set(0, 0, view.getWidth(), view.getHeight());
		Matrix m = matrix;
		// Reset first because buildMatrix only concatenates onto the matrix it is given.
		m.reset();
		buildMatrix(m, view);
		m.mapRect(bounds);

		// mapRect works in the view's own coordinates; the offset moves the rect into the
		// parent's.
		bounds.offset(view.getLeft(), view.getTop());
		// Keeps left at or below right and top at or below bottom before the rect is used for
		// union and invalidate.
		if (bounds.right < bounds.left) {
			final float swap = bounds.right;
			bounds.right = bounds.left;
			bounds.left = swap;
		}
		if (bounds.bottom < bounds.top) {
			final float swap = bounds.top;
			bounds.top = bounds.bottom;
			bounds.bottom = swap;
		}
	}

	private void buildMatrix(Matrix matrix, View view) {
		final float w = view.getWidth(), h = view.getHeight();
		// The pivot is the view's centre unless pivotSet is true.
		final float cx = pivotSet ? pivotX : w / 2, cy = pivotSet ? pivotY : h / 2;
		final float rX = rotationX, rY = rotationY, rZ = rotationZ;
		if (rX != 0 || rY != 0 || rZ != 0) {
			Camera camera = this.camera;
			camera.save();

			camera.rotateX(rX);
			camera.rotateY(rY);
			camera.rotateZ(-rZ);

			camera.getMatrix(matrix);
			camera.restore();
			// Moves the pivot to the origin for the camera rotation and back afterwards, so the
			// rotation turns about the pivot.
			matrix.preTranslate(-cx, -cy);
			matrix.postTranslate(cx, cy);
		}
		final float sX = scaleX, sY = scaleY;
		if (sX != 1 || sY != 1) {
			matrix.postScale(sX, sY);
			// Shifting by -c times (s - 1) keeps the pivot fixed: width 200, pivot 100 and scaleX
			// 1.5 give -50, and 100 × 1.5 - 50 = 100.
			matrix.postTranslate(-(cx / w) * (sX * w - w), -(cy / h) * (sY * h - h));
		}
		// Translation is applied last, after any rotation and scale.
		matrix.postTranslate(translationX, translationY);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		View view = viewRef.get();
		if (view != null) {
			// Alpha is set on each pass together with the matrix built from the current fields.
			t.setAlpha(alpha);
			buildMatrix(t.getMatrix(), view);
		}
	}
}
