/*
 * Drives the catalogue screen end to end on a Robolectric device: paging the edition list, login,
 * device assignment and the help view, registration, logout, the about dialog, leaving the app,
 * the cart, and the width of every dialog. Each test starts from `launch()`, finds views through
 * `front()` (the activity in front), and moves the app forward with `device.click` or
 * `device.settle` before asserting. The tests talk to the `service` web service, whose state they
 * set directly (credits, users) and which one test stops and restarts. Login state carries across
 * steps within a test, so the order of clicks inside each test matters.
 */
package com.quamelix.visorphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quamelix.visorphone.activities.LGCarritoActivity;
import com.quamelix.visorphone.adapters.LGCatalogoListAdapter;
import com.quamelix.visorphone.customviews.LGAyudaView;
import com.quamelix.visorphone.dialogs.LGAboutDialog;
import com.quamelix.visorphone.dialogs.LGAsignarCuentaDialog;
import com.quamelix.visorphone.dialogs.LGDataPlanDialog;
import com.quamelix.visorphone.dialogs.LGLoginDialog;
import com.quamelix.visorphone.dialogs.LGPaymentSelectionDialog;
import com.quamelix.visorphone.dialogs.LGRegistrarseDialog;
import com.quamelix.visorphone.dialogs.LGShareDialog;

import host.Device;
import lgws.LGWSStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

public class CatalogoTest extends AppCase {

	private ListView list() {
		return front().findViewById(R.id.catalogoItemListView);
	}

	/**
	 * The cast holds only while the catalogue list is backed by `LGCatalogoListAdapter`. The tests
	 * compare this object by identity to tell a reload from a kept list.
	 */
	private LGCatalogoListAdapter adapter() {
		return (LGCatalogoListAdapter) list().getAdapter();
	}

	/**
	 * Casts to TextView, so a view of any other kind throws ClassCastException. `String.valueOf`
	 * turns a null text into "null" rather than throwing.
	 */
	static String text(View theView) {
		return String.valueOf(((TextView) theView).getText());
	}

	/**
	 * Returns null when the points label is hidden, which is how the tests tell a logged-out
	 * screen from a user with "0" points.
	 */
	private String points() {
		View points = front().findViewById(R.id.textoPuntosLector);
		return shown(points) ? text(points) : null;
	}

	/**
	 * Looks the assign dialog up again after the click, so the text returned is the popup's reply
	 * to the click, not its text before it.
	 */
	private String asignar() {
		device.click(asignarDialog().findViewById(R.id.asignarButton));
		return text(asignarDialog().findViewById(R.id.asignarPopUpTexto));
	}

	/**
	 * Acts on whichever AlertDialog Robolectric saw last, so it must follow the step that showed
	 * the dialog. The settle lets the click's effects, such as finishing the activity, finish
	 * before asserting.
	 */
	private void answer(int theButton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(theButton).performClick();
		device.settle();
	}

	@Test
	@Config(qualifiers = "w480dp-h500dp")
	public void catalogueShowsEditionRowsAndLoadsNextPageAtTheEnd() {
		Activity catalogo = launch();
		assertEquals("Catálogo", Device.title(catalogo));
		// 480 px / 150 px: 3 editions a row; page 1 (4) fits on screen, so page 2 follows at once
		assertEquals(8, adapter().getListSize());
		assertEquals(3, adapter().getCount());
		View row = list().getChildAt(0);
		assertEquals("Pista Deportiva", text(row.findViewById(R.id.catalogoItemTitleText)));
		assertEquals("28 de mayo de 2024", text(row.findViewById(R.id.catalogoItemDateText)));
		assertNotNull(((ImageView) row.findViewById(R.id.imageViewContainer)).getDrawable());

		// Selecting row 2, the last row, reaches the end of the list and asks for the next page.
		// That brings the total to 10, and the tenth item has id 301.
		list().setSelection(2);
		device.settle();
		assertEquals(10, adapter().getListSize());
		assertEquals(301, adapter().getItem(9).getId());
	}

	@Test
	@Config(qualifiers = "w480dp-h500dp")
	public void failedPageIsAskedAgainAtTheNextEnd() {
		launch();
		// With the service stopped, reaching the end fails and shows `request_error` instead of
		// adding editions.
		service.stop();
		list().setSelection(2);
		device.settle();
		assertEquals(string(R.string.request_error), alertMessage());
		service = LGWSStandIn.start();
		// The restarted service can listen on a new port, so the proxy port is set again or the
		// app's requests would still go to the stopped one.
		System.setProperty("http.proxyPort", String.valueOf(service.getPort()));
		// Scrolling back to the top first makes the second trip to the end a fresh arrival, which
		// the list needs before it asks for the failed page again.
		list().setSelection(0);
		device.settle();
		list().setSelection(2);
		device.settle();
		assertEquals(10, adapter().getListSize());
	}

	@Test
	public void loginShowsPointsDeviceDialogAndHelpOnce() {
		launch();
		typeLogin("", "");
		assertEquals(string(R.string.login_failed), alertMessage());
		typeLogin(EMAIL, "mala");
		assertEquals(string(R.string.login_failed), alertMessage());
		// Gives user 1 forty credits before the successful login, so the points label reads "40".
		service.grantCredits(1, 40);
		assertFalse(typeLogin(EMAIL, PASSWORD).isShowing());
		assertEquals("40", points());
		assertEquals("Registro exitoso", asignar());
		ViewGroup root = front().findViewById(R.id.commonRootLayout);
		// The help view is taken to be the last child added to the root layout. Pressing its
		// ingresar button must remove it.
		View ayuda = root.getChildAt(root.getChildCount() - 1);
		assertTrue(ayuda instanceof LGAyudaView);
		device.click(ayuda.findViewById(R.id.ayudaIngresarButton));
		assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof LGAyudaView);
		// The first click logs out and the second opens the login dialog, which is filled in again
		// with the last email and password.
		click(R.id.commonFrameFirstButton);
		click(R.id.commonFrameFirstButton);
		Dialog login = ShadowDialog.getLatestDialog();
		assertEquals(EMAIL, text(login.findViewById(R.id.LoginUserEditText)));
		assertEquals(PASSWORD, text(login.findViewById(R.id.LoginPasswordEditText)));
		// Removing the saved "asigned" preference makes the next login show the assign dialog
		// again. This time the service answers that the device is already registered, and the help
		// view does not come back.
		RuntimeEnvironment.getApplication().getSharedPreferences("lg_preferences", Context.MODE_PRIVATE).edit()
				.remove("asigned").commit();
		clickInDialog(R.id.LoginAcceptButton);
		assertEquals("Dispositivo registrado", asignar());
		assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof LGAyudaView);
		// a phone with an IMEI and its Wi-Fi off: no MAC address
		shadowOf((TelephonyManager) front().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		WifiInfo noMac = ShadowWifiInfo.newInstance();
		shadowOf(noMac).setMacAddress(null);
		shadowOf((WifiManager) front().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noMac);
		// The same logout and reopen pair as above, now with the telephony device id set and no
		// Wi-Fi MAC. The assign popup must then name that device id.
		click(R.id.commonFrameFirstButton);
		click(R.id.commonFrameFirstButton);
		RuntimeEnvironment.getApplication().getSharedPreferences("lg_preferences", Context.MODE_PRIVATE).edit()
				.remove("asigned").commit();
		clickInDialog(R.id.LoginAcceptButton);
		assertTrue(text(asignarDialog().findViewById(R.id.asignarPopUpTexto)).contains("356938035643809"));
		assertEquals("Registro exitoso", asignar());
	}

	@Test
	public void loginOfAnotherUserReloadsCatalogue() {
		launch();
		login(EMAIL, PASSWORD);
		click(R.id.commonFrameFirstButton);
		// Taken after a logout. Logging back in as the same user keeps this adapter, and only a
		// different user replaces it.
		ListAdapter before = adapter();
		login(EMAIL, PASSWORD);
		assertSame(before, adapter());
		click(R.id.commonFrameFirstButton);
		before = adapter();
		login("luis@visorapp.example", "clave2024");
		assertNotSame(before, adapter());
		assertEquals("0", points());
	}

	/**
	 * The registration dialog under test, which must be set before `register` is called.
	 */
	private Dialog form;

	/**
	 * Expects exactly six values, in the order of `ids`: name, surname, email, email confirmation,
	 * password, password confirmation. Fewer values throw ArrayIndexOutOfBoundsException. Returns
	 * the alert that the accept button produced.
	 */
	private String register(String... theFields) {
		int[] ids = { R.id.registrarseNombreEditText, R.id.registrarseApellidoEditText, R.id.registrarseEmailEditText,
				R.id.registrarseEmailConfirmEditText, R.id.registrarsePassEditText, R.id.registrarsePassConfirmEditText };
		for (int i = 0; i < ids.length; i++) {
			((EditText) form.findViewById(ids[i])).setText(theFields[i]);
		}
		device.click(form.findViewById(R.id.registrarseAcceptButton));
		return alertMessage();
	}

	@Test
	public void registrationChecksFieldsThenRegistersAndLogsIn() {
		launch();
		click(R.id.commonFrameFirstButton);
		clickInDialog(R.id.LoginSignupButton);
		Dialog dialog = form = ShadowDialog.getLatestDialog();
		assertEquals(2, ((android.widget.Spinner) dialog.findViewById(R.id.registrarseSexoSpinner)).getCount());
		String mail = "eva@visorapp.example";
		// The checks fail one at a time in this order: empty surname, malformed email, unequal
		// email confirmation, unequal password confirmation, and finally the service refusing an
		// email already in use. The service's own message is appended to `registracion_failed`.
		assertEquals(string(R.string.validator_not_empty), register("Eva", "", mail, mail, "clave9", "clave9"));
		assertEquals(string(R.string.validator_email), register("Eva", "Paz", "eva@", "eva@", "clave9", "clave9"));
		assertEquals(string(R.string.validator_comparison), register("Eva", "Paz", mail, EMAIL, "clave9", "clave9"));
		assertEquals(string(R.string.password_error), register("Eva", "Paz", mail, mail, "clave9", "clave8"));
		assertEquals(string(R.string.registracion_failed) + " El e-mail ya se encuentra registrado",
				register("Eva", "Paz", EMAIL, EMAIL, "clave9", "clave9"));
		// A failed registration leaves the form open so the user can correct it. Only the accepted
		// one closes it.
		assertTrue(dialog.isShowing());
		register("Eva", "Paz", mail, mail, "clave9", "clave9");
		assertFalse(dialog.isShowing());
		// The new account gets id 3 from the service. Points reading "0" rather than null shows
		// the user was also logged in.
		assertEquals(3, service.getUserId(mail));
		assertEquals("0", points());
	}

	@Test
	public void logoutHidesPointsAndReloadsCatalogueButNotOffline() {
		launch();
		login(EMAIL, PASSWORD);
		// Offline, the first frame button refuses to log out and the user stays logged in with "0"
		// points.
		setNetwork(null);
		click(R.id.commonFrameFirstButton);
		assertEquals(string(R.string.offline_not_available), alertMessage());
		assertEquals("0", points());
		setNetwork(android.net.ConnectivityManager.TYPE_WIFI);
		ListAdapter before = adapter();
		// Online, the same button logs out: the points hide and the catalogue gets a new adapter.
		// The next press of it opens the login dialog.
		click(R.id.commonFrameFirstButton);
		assertNull(points());
		assertNotSame(before, adapter());
		click(R.id.commonFrameFirstButton);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LGLoginDialog);
	}

	@Test
	public void aboutOpensAndCloses() {
		launch();
		click(R.id.commonFrameInfoButton);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof LGAboutDialog && about.isShowing());
		assertEquals(string(R.string.about_title_01), text(about.findViewById(R.id.aboutTitle01TextView)));
		clickInDialog(R.id.aboutCloseButton);
		assertFalse(about.isShowing());
	}

	@Test
	public void backAsksBeforeLeaving() {
		Activity catalogo = launch();
		device.back();
		assertEquals(string(R.string.commmon_leave_app), alertMessage());
		// The negative button keeps the catalogue in front, and the positive one finishes it, so
		// nothing is left in front.
		answer(Dialog.BUTTON_NEGATIVE);
		assertSame(catalogo, front());
		device.back();
		answer(Dialog.BUTTON_POSITIVE);
		assertNull(front());
	}

	@Test
	public void cartNeedsNetworkAndLogin() {
		launch();
		// Offline the cart button only alerts. Online it first asks for login, and it opens
		// `LGCarritoActivity` only after a login.
		setNetwork(null);
		click(R.id.commonFrameCarritoButton);
		assertEquals(string(R.string.offline_not_available), alertMessage());
		setNetwork(android.net.ConnectivityManager.TYPE_WIFI);
		click(R.id.commonFrameCarritoButton);
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof LGLoginDialog && login.isShowing());
		login.dismiss();
		login(EMAIL, PASSWORD);
		assertEquals(LGCarritoActivity.class, click(R.id.commonFrameCarritoButton).getClass());
	}

	/** Each dialog measured as a phone measures a wrap-content dialog window. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dialogsAreWideEnoughToShowEveryWordAndButton() {
		Activity a = launch();
		// Dialogs taking a second argument are built with null, which only their layout needs
		// here.
		Dialog[] dialogs = { new LGAboutDialog(a), new LGLoginDialog(a), new LGAsignarCuentaDialog(a),
				new LGDataPlanDialog(a, null), new LGShareDialog(a), new LGRegistrarseDialog(a),
				new LGPaymentSelectionDialog(a, null) };
		for (Dialog dialog : dialogs) {
			View decor = dialog.getWindow().getDecorView();
			// Each decor is limited to at most 320 px wide and 760 px high, then laid out at its
			// measured size. It must come out at least 240 px wide, and nothing inside it may be
			// cut.
			decor.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(760, MeasureSpec.AT_MOST));
			decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
			String name = dialog.getClass().getSimpleName();
			assertTrue(name + " " + decor.getWidth() + " px", decor.getWidth() >= 240);
			assertWhole(name, decor);
		}
	}

	/** Fails on a view that its parent cuts (but for a scroll's height) or a word wider than its text. */
	private static void assertWhole(String theName, View theView) {
		// Uses the hint when the text is empty, so empty input fields are checked by their hint
		// words. For example, a 200 px view with 16 px of total padding on each side leaves 168
		// px, and every single word must measure at most that.
		if (theView instanceof TextView) {
			TextView t = (TextView) theView;
			CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
			int room = t.getWidth() - t.getTotalPaddingLeft() - t.getTotalPaddingRight();
			// Splitting on whitespace checks each word on its own, since a line may wrap between
			// words but not inside one.
			for (String word : String.valueOf(text == null ? "" : text).split("\\s+")) {
				assertTrue(theName + " cuts \"" + word + "\"", t.getPaint().measureText(word) <= room);
			}
		}
		// Only visible children are checked. A child must lie within its parent's width, and
		// within its height too unless the parent is a ScrollView, whose content may be taller
		// than the parent.
		for (int i = 0; theView instanceof ViewGroup && i < ((ViewGroup) theView).getChildCount(); i++) {
			View child = ((ViewGroup) theView).getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				assertTrue(theName + " cuts " + child, child.getLeft() >= 0 && child.getRight() <= theView.getWidth()
						&& (theView instanceof ScrollView || (child.getTop() >= 0 && child.getBottom() <= theView.getHeight())));
				assertWhole(theName, child);
			}
		}
	}
}
