/*
 * Builds the app's image URLs from an edition id, a PDF date stamp, an image kind and a number,
 * and bolds the label part of label text.
 */
package com.quamelix.visorphone.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

public class LGStringUtils {

	private static final String IMAGENES_URL = "http://www.visorapp.example:8082/imagenes/";

	/**
	 * "Label: value" with the label (up to the colon) in bold.
	 */
	public static SpannableString getLabelSpannedText(String theText) {
		SpannableString spannedText = new SpannableString(theText);
		int labelEnd = theText.indexOf(':');
		// The span ends just after the colon, so "Precio: 2.0" bolds its first 7 characters; text
		// with no colon stays plain.
		if (labelEnd != -1) {
			spannedText.setSpan(new StyleSpan(Typeface.BOLD), 0, labelEnd + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannedText;
	}

	public static String getImagenTapaThumb(int theId, String theFechaPDFTimestamp, int thePage) {
		return getImagenUrl(theId, theFechaPDFTimestamp, "thumb", thePage);
	}

	public static String getImagenPagina(int theId, String theFechaPDFTimestamp, int thePage) {
		return getImagenUrl(theId, theFechaPDFTimestamp, "pagina", thePage);
	}

	public static String getImagenTapaLarge(int theId, String theFechaPDFTimestamp) {
		return getImagenUrl(theId, theFechaPDFTimestamp, "tapa", 1);
	}

	private static String getImagenUrl(int theId, String theFechaPDFTimestamp, String theKind, int theNumber) {
		// For example, id 203, "20240305", "thumb" and 1 give a URL ending in
		// "203/20240305/thumb1.png"; both cover getters always use number 1.
		return IMAGENES_URL + theId + "/" + theFechaPDFTimestamp + "/" + theKind + theNumber + ".png";
	}
}
