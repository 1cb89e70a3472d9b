/*
 * Reads and writes a view's X and Y position, choosing by TransformAnimation.legacyApi: on old
 * platforms the values go through the view's TransformAnimation, otherwise straight to
 * View.getX/setX and getY/setY via LegacyTranslationImpl.
 */
package com.view.compat;

import android.view.View;

import com.view.compat.animation.TransformAnimation;

public final class TranslationCompat {

	public static float getX(View view) {
		// On the legacy path X is left plus the stored translation, and getOrCreate attaches an
		// animation to the view even for a read.
		return TransformAnimation.legacyApi ? TransformAnimation.getOrCreate(view).getX() : LegacyTranslationImpl.getX(view);
	}

	public static void setX(View view, float value) {
		if (TransformAnimation.legacyApi)
			TransformAnimation.getOrCreate(view).setX(value);
		else
			LegacyTranslationImpl.setX(view, value);
	}

	public static float getY(View view) {
		return TransformAnimation.legacyApi ? TransformAnimation.getOrCreate(view).getY() : LegacyTranslationImpl.getY(view);
	}

	public static void setY(View view, float value) {
		if (TransformAnimation.legacyApi)
			TransformAnimation.getOrCreate(view).setY(value);
		else
			LegacyTranslationImpl.setY(view, value);
	}

	private static final class LegacyTranslationImpl {

		static float getX(View view) {
			return view.getX();
		}

		static void setX(View view, float value) {
			view.setX(value);
		}

		static float getY(View view) {
			return view.getY();
		}

		static void setY(View view, float value) {
			view.setY(value);
		}
	}
}
