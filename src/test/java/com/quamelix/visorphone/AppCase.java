package com.quamelix.visorphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pririvel.commons.utils.KJFileCache;
import com.pririvel.commons.utils.KJImageLoaderStack;
import com.quamelix.visorphone.activities.LGActivity;
import com.quamelix.visorphone.activities.LGSplashActivity;
import com.quamelix.visorphone.core.db.LGOrmLiteManager;
import com.quamelix.visorphone.model.LGCarritoDetalle;
import com.quamelix.visorphone.model.LGCategoria;
import com.quamelix.visorphone.model.LGEdicion;
import com.quamelix.visorphone.model.LGPromocion;
import com.quamelix.visorphone.model.LGUser;
import com.quamelix.visorphone.utils.FontUtils;

import host.Device;
import lgws.LGWSStandIn;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Base of the app's tests: the LGWS stand-in, the device stand-in and the app's start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	public static final String EMAIL = "ana@visorapp.example";
	public static final String PASSWORD = "secreta1";

	/**
	 * Classes whose non-final statics hold app state; a class left out of this list keeps its
	 * state from one test into the next.
	 */
	private static final Class<?>[] STATEFUL = { KJImageLoaderStack.class, KJFileCache.class, LGEdicion.class,
			LGUser.class, LGCarritoDetalle.class, LGCategoria.class, LGPromocion.class, LGActivity.class,
			LGOrmLiteManager.class, FontUtils.class };
	/**
	 * Snapshot of those fields, taken on the first reset and restored on every reset after it.
	 */
	private static final Map<Field, Object> initialValues = new HashMap<Field, Object>();

	protected LGWSStandIn service;
	protected Device device;

	@Before
	public void startDevice() throws Exception {
		resetStaticState();
		service = LGWSStandIn.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(service.getPort()));
		setNetwork(ConnectivityManager.TYPE_WIFI);
		device = new Device();
	}

	@After
	public void stopDevice() {
		device.shutdown();
		service.stop();
	}

	/** The app keeps its state in static fields, which live as long as Robolectric's class loader. */
	private static void resetStaticState() throws Exception {
		boolean first = initialValues.isEmpty();
		for (Class<?> type : STATEFUL) {
			for (Field field : type.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				if (first) {
					// Only the first reset records values; later resets only restore them.
					initialValues.put(field, field.get(null));
				}
				Object value = initialValues.get(field);
				// Lists come back as fresh copies, so a test that adds to a list cannot change the
				// snapshot; other values come back as the same reference.
				field.set(null, value instanceof List ? new ArrayList<Object>((List<?>) value) : value);
			}
		}
	}

	/** A connected network of that type (ConnectivityManager.TYPE_*), or none for null. */
	protected static void setNetwork(Integer theType) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(theType == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, theType, 0, true, NetworkInfo.State.CONNECTED));
	}

	protected Activity launch() {
		return device.launch(LGSplashActivity.class);
	}

	/** Restarts the app as a new process would: static state reset, the app's files and preferences kept. */
	protected Activity relaunch() throws Exception {
		// Same order as a fresh test: shut down the old device, reset the statics, make a new
		// device, then launch.
		device.shutdown();
		resetStaticState();
		device = new Device();
		return launch();
	}

	/** Clicks the view that shows that text (or its first clickable parent). */
	protected Activity pick(String theText) {
		View view = find(front().getWindow().getDecorView(), theText);
		// Climbs from the matched text view to the nearest ancestor with a click listener; find
		// returns null if no TextView has exactly that text.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return device.click(view);
	}

	protected static View find(View theView, String theText) {
		// Searches depth-first from theView, and the first TextView whose whole text equals
		// theText wins.
		if (theView instanceof TextView && theText.equals(String.valueOf(((TextView) theView).getText()))) {
			return theView;
		}
		for (int i = 0; theView instanceof ViewGroup && i < ((ViewGroup) theView).getChildCount(); i++) {
			View found = find(((ViewGroup) theView).getChildAt(i), theText);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected Activity click(int theViewId) {
		return device.click(front().findViewById(theViewId));
	}

	protected Activity front() {
		return device.front();
	}

	/** Logs in through the header's login button and closes the device dialog it opens. */
	protected Activity login(String theEmail, String thePassword) {
		typeLogin(theEmail, thePassword);
		Dialog asignar = asignarDialog();
		// Closed only when it exists and is showing, so a login that opens no such dialog passes
		// straight through.
		if (asignar != null && asignar.isShowing()) {
			device.click(asignar.findViewById(R.id.registrarseCloseButton));
		}
		return front();
	}

	/** Runs a call of the test's own off the main thread, where the device forbids the network. */
	protected static <T> T elsewhere(Callable<T> theCall) throws Exception {
		FutureTask<T> task = new FutureTask<T>(theCall);
		new Thread(task).start();
		// get blocks until the call ends and rethrows its failure wrapped in an
		// ExecutionException.
		return task.get();
	}

	/** The device dialog (LGAsignarCuentaDialog) shown last; a loading dialog may show after it. */
	protected static Dialog asignarDialog() {
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Keeps the last matching dialog in show order and skips dialogs of other types shown
			// after it.
			found = dialog instanceof com.quamelix.visorphone.dialogs.LGAsignarCuentaDialog ? dialog : found;
		}
		return found;
	}

	/** Opens the login dialog, types the e-mail and password and accepts. */
	protected Dialog typeLogin(String theEmail, String thePassword) {
		click(R.id.commonFrameFirstButton);
		// The login dialog is taken to be the latest dialog shown, so no other dialog may open
		// between the click and this line.
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.LoginUserEditText)).setText(theEmail);
		((EditText) login.findViewById(R.id.LoginPasswordEditText)).setText(thePassword);
		device.click(login.findViewById(R.id.LoginAcceptButton));
		return login;
	}

	protected Activity clickInDialog(int theViewId) {
		return device.click(ShadowDialog.getLatestDialog().findViewById(theViewId));
	}

	protected static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has been shown yet; otherwise the latest alert's message.
		return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
	}

	protected static String string(int theId) {
		return RuntimeEnvironment.getApplication().getString(theId);
	}

	protected static boolean shown(View theView) {
		return theView.getVisibility() == View.VISIBLE;
	}
}
