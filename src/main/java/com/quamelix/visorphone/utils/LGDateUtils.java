/*
 * Converts between epoch milliseconds and the three date forms the app uses, all in the device's
 * default time zone.
 */
package com.quamelix.visorphone.utils;

import android.util.Log;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.core.LGApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LGDateUtils {

	/**
	 * Ej: "5 de Marzo de 2012".
	 */
	public static String getFechaLarga(long theFecha) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(theFecha);
		// Calendar months are zero-based, so the array's first entry must be January.
		String[] meses = LGApplication.getAppContext().getResources().getStringArray(R.array.meses);
		return calendar.get(Calendar.DAY_OF_MONTH) + " de " + meses[calendar.get(Calendar.MONTH)] + " de " + calendar.get(Calendar.YEAR);
	}

	/**
	 * yyyyMMdd, como en las URLs de las imagenes.
	 */
	public static String getFechaPDFTimestamp(long theFecha) {
		// For example, a time on 5 March 2012 local time gives "20120305".
		return new SimpleDateFormat("yyyyMMdd").format(new Date(theFecha));
	}

	/**
	 * Fecha de las filas de LGWS (yyyy-MM-dd) en milisegundos; 0 si falta o no se entiende.
	 */
	public static long getFechaLong(String theFecha) {
		if (theFecha == null) {
			return 0;
		}
		try {
			// Yields local midnight of that day; parse ignores any text after the date.
			return new SimpleDateFormat("yyyy-MM-dd").parse(theFecha).getTime();
		} catch (ParseException e) {
			Log.e("NewsReader", "LGDateUtils - getFechaLong", e);
			return 0;
		}
	}
}
