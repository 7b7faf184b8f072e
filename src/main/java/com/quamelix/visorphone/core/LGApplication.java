/*
 * Keeps the application context in a static field and offers static connectivity and screen-size
 * queries built on it.
 */
package com.quamelix.visorphone.core;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.WindowManager;

public class LGApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// All static methods below read this field, so they work only after the application's
		// onCreate has run.
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}

	public static boolean isOnline() {
		NetworkInfo networkInfo = getActiveNetworkInfo();
		// No active network yields false.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static boolean isOnWifi() {
		NetworkInfo networkInfo = getActiveNetworkInfo();
		// Only a connected network of type TYPE_WIFI counts; mobile data gives false.
		return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static Point getScreenSize() {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		// Size of the default display in pixels, e.g. 800 by 1280 on a portrait screen of that
		// resolution.
		display.getSize(size);
		return size;
	}

	private static NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
	}
}
