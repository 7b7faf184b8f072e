/*
 * Loads each of four bundled typefaces from the app's assets on first request and caches it in a
 * static field, so later calls return the same Typeface object. Loading needs the application
 * context, so the first call must come after the application has a context. The test base resets
 * these fields between tests.
 */
package com.quamelix.visorphone.utils;

import android.graphics.Typeface;

import com.quamelix.visorphone.core.LGApplication;

public class FontUtils {

	private static Typeface helveticaNeueBold;
	private static Typeface helveticaNeueBoldCondensed;
	private static Typeface helveticaNeueMedium;
	private static Typeface helveticaNeueRoman;

	public static Typeface getHelveticaNeueBold() {
		if (helveticaNeueBold == null) {
			helveticaNeueBold = createTypeface("fonts/HelveticaNeue-Bold.ttf");
		}
		return helveticaNeueBold;
	}

	public static Typeface getHelveticaNeueBoldCondensed() {
		if (helveticaNeueBoldCondensed == null) {
			helveticaNeueBoldCondensed = createTypeface("fonts/HelveticaNeue-BoldCondensed.ttf");
		}
		return helveticaNeueBoldCondensed;
	}

	public static Typeface getHelveticaNeueMedium() {
		if (helveticaNeueMedium == null) {
			helveticaNeueMedium = createTypeface("fonts/HelveticaNeue-Medium.ttf");
		}
		return helveticaNeueMedium;
	}

	public static Typeface getHelveticaNeueRoman() {
		if (helveticaNeueRoman == null) {
			helveticaNeueRoman = createTypeface("fonts/HelveticaNeue-Roman.ttf");
		}
		return helveticaNeueRoman;
	}

	private static Typeface createTypeface(String theAssetPath) {
		return Typeface.createFromAsset(LGApplication.getAppContext().getAssets(), theAssetPath);
	}
}
