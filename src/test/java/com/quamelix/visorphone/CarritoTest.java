package com.quamelix.visorphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.quamelix.visorphone.activities.LGCarritoActivity;
import com.quamelix.visorphone.activities.LGCatalogoActivity;
import com.quamelix.visorphone.activities.LGDetalleActivity;
import com.quamelix.visorphone.activities.LGPagoTarjetaActivity;
import com.quamelix.visorphone.activities.LGPromocionActivity;
import com.quamelix.visorphone.activities.LGSuscripcionActivity;
import com.quamelix.visorphone.model.LGEdicion;

import host.Device;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.shadows.ShadowDialog;

public class CarritoTest extends AppCase {

	/** Logs in and taps the catalogue's first row item theItem (0: edition 203, 1: edition 104) or its "MÁS". */
	private Activity catalogo(int theItem, int theView) {
		launch();
		login(EMAIL, PASSWORD);
		return tap(theItem, theView);
	}

	private Activity tap(int theItem, int theView) {
		ListView list = front().findViewById(R.id.catalogoItemListView);
		// The adapter builds the row view fresh with no convertView; the children of its layout
		// are the row's items, and theItem picks one of them.
		ViewGroup row = list.getAdapter().getView(0, null, list).findViewById(R.id.catalogoItemListLayout);
		return device.click(row.getChildAt(theItem).findViewById(theView));
	}

	/** Puts line theLine (0: subscription, 1: the edition alone) of edition 203 in the cart and opens it. */
	private Activity carrito(int theLine) {
		catalogo(0, R.id.catalogoItemAsyncImageView);
		choose(list(click(R.id.detalleAgregarCarritoButton), R.id.suscripcionListView), theLine);
		// The option is confirmed with this checkbox ticked, so accepting opens the cart instead
		// of returning to the detail.
		click(R.id.suscripciones_navegar_check_box);
		return click(R.id.suscripcionAceptarButton);
	}

	private static ListView list(Activity theActivity, int theId) {
		return theActivity.findViewById(theId);
	}

	private View choose(ListView theList, int thePosition) {
		View view = theList.getAdapter().getView(thePosition, null, theList);
		// performItemClick fires the app's item listener as a tap would; the view is returned so
		// callers can read the line's fields.
		theList.performItemClick(view, thePosition, thePosition);
		device.settle();
		return view;
	}

	/** A TextSwitcher's last text: Robolectric's ShadowViewAnimator never moves it off child 1, its next view. */
	private static String text(View view) {
		return String.valueOf(((TextView) (view instanceof TextSwitcher ? ((TextSwitcher) view).getNextView() : view)).getText());
	}

	/** Goes back to the catalogue and opens the biblioteca: the ids of the user's editions. */
	private String biblioteca() {
		click(R.id.carritoCloseButton);
		device.back();
		click(R.id.commonFrameHomeButton);
		String ids = "";
		// Read from the model after home loads, so the ids come out in the model's list order.
		for (LGEdicion e : LGEdicion.getBibliotecaList()) {
			ids += e.getId() + " ";
		}
		return ids;
	}

	@Test
	public void agregarAlCarrito() {
		Activity a = catalogo(0, R.id.catalogoItemAsyncImageView);
		a = click(R.id.detalleAgregarCarritoButton);
		assertEquals(LGSuscripcionActivity.class, a.getClass());
		ListView l = list(a, R.id.suscripcionListView);
		assertEquals("Suscripcion 4 numeros", text(l.getAdapter().getView(0, null, l)));
		assertTrue(text(l.getAdapter().getView(1, null, l)).contains("2.00\no 20 PuntosLector"));
		click(R.id.suscripcionAceptarButton);
		assertEquals(string(R.string.suscripcion_item_not_selected), alertMessage());
		choose(l, 1);
		assertEquals(LGDetalleActivity.class, click(R.id.suscripcionAceptarButton).getClass());
		l = list(click(R.id.detalleAgregarCarritoButton), R.id.suscripcionListView);
		// Reopening the options keeps the earlier choice checked.
		assertEquals(1, l.getCheckedItemPosition());
		assertEquals(LGDetalleActivity.class, click(R.id.suscripcionesCloseButton).getClass());
		assertEquals(1, list(click(R.id.detalleCarritoButton), R.id.carritoListView).getCount());
	}

	@Test
	public void carritoListaYBorra() {
		Activity c = carrito(1);
		assertEquals(LGCarritoActivity.class, c.getClass());
		assertEquals("0 PuntosLector", text(c.findViewById(R.id.carritoPuntosLector)));
		// Both payment buttons refuse while no cart line is chosen.
		click(R.id.carritoTarjetaButton);
		assertEquals(string(R.string.carrito_item_not_selected), alertMessage());
		click(R.id.carritoPuntosButton);
		assertEquals(string(R.string.carrito_item_not_selected), alertMessage());
		ListView l = list(c, R.id.carritoListView);
		View line = choose(l, 0);
		assertEquals("Pista Deportiva Nº 89", text(line.findViewById(R.id.carritoItemDescripcionTextView)));
		assertTrue(text(line.findViewById(R.id.carritoItemFechaTextView)).contains("2024"));
		assertTrue(text(line.findViewById(R.id.carritoItemPrecioTextView)).endsWith(" 2.0"));
		// Choosing the line fills the totals: 2.0 in money and 20 in points.
		assertEquals("2.0", text(c.findViewById(R.id.carritoPrecioTextSwitcher)));
		assertEquals("20", text(c.findViewById(R.id.carritoPuntosTextSwitcher)));
		// Deleting the only line empties the list and drops the points total to 0; the cart stays
		// empty after closing and reopening it.
		device.click(line.findViewById(R.id.carritoItemDeleteButton));
		assertEquals(0, l.getCount());
		assertEquals("0", text(c.findViewById(R.id.carritoPuntosTextSwitcher)));
		assertEquals(LGDetalleActivity.class, click(R.id.carritoCloseButton).getClass());
		assertEquals(0, list(click(R.id.detalleCarritoButton), R.id.carritoListView).getCount());
		assertEquals(LGDetalleActivity.class, click(R.id.carritoCancelarButton).getClass());
	}

	@Test
	public void compraConPuntos() throws Exception {
		Activity c = carrito(1);
		choose(list(c, R.id.carritoListView), 0);
		// With 0 points against the 20 needed, the purchase is refused as not enough.
		click(R.id.carritoPuntosButton);
		assertEquals(string(R.string.carrito_item_not_enough), alertMessage());
		service.grantCredits(1, 30);
		// Closing and reopening the cart reloads the balance, now 30.
		click(R.id.carritoCloseButton);
		c = click(R.id.detalleCarritoButton);
		assertEquals("30 PuntosLector", text(c.findViewById(R.id.carritoPuntosLector)));
		// another device of the user spends 15 of them meanwhile
		SoapObject r = new SoapObject("", "creditos_edicion_ins").addProperty("idusuario", 1).addProperty("idedicion", 104);
		SoapSerializationEnvelope e = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		e.setOutputSoapObject(r);
		elsewhere(() -> { new HttpTransportSE("http://www.visorapp.example:8082/LGWS.asmx").call("", e); return null; });
		choose(list(c, R.id.carritoListView), 0);
		click(R.id.carritoPuntosButton);
		// The app still shows 30 and tries the purchase, but 30 − 15 = 15 is short of the 20
		// needed, so the service answers with its own error.
		assertEquals(string(R.string.carrito_error_compra) + ": Creditos insuficientes", alertMessage());
		// 15 + 5 = 20 covers the price exactly, so the purchase succeeds, empties the cart and
		// leaves 0 points.
		service.grantCredits(1, 5);
		click(R.id.carritoPuntosButton);
		assertEquals(string(R.string.carrito_success_compra), alertMessage());
		assertEquals(0, list(c, R.id.carritoListView).getCount());
		assertEquals("0 PuntosLector", text(c.findViewById(R.id.carritoPuntosLector)));
		// The biblioteca then holds the edition bought with points and the one the other device
		// bought.
		assertEquals("203 104 ", biblioteca());
	}

	/** Plays the WebView of the card payment page: loads its URL from the stand-in and reports where it ends. */
	private String pagar() throws Exception {
		WebView w = front().findViewById(R.id.pagoTarjetaWebView);
		// The URL the app loaded into the WebView; the WebView fetches nothing under Robolectric,
		// so the test requests it itself.
		String url = shadowOf(w).getLastLoadedUrl();
		URL end = elsewhere(() -> {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.getResponseCode();
			// After the response, getURL gives the final address once redirects are followed,
			// which is where the payment page ended.
			return c.getURL();
		});
		// Reporting that address as the finished page is what lets the app choose between success
		// and failure.
		shadowOf(w).getWebViewClient().onPageFinished(w, end.toString());
		device.settle();
		return url;
	}

	@Test
	public void compraConTarjeta() throws Exception {
		Activity c = carrito(0);
		choose(list(c, R.id.carritoListView), 0);
		click(R.id.carritoTarjetaButton);
		Dialog d = ShadowDialog.getLatestDialog();
		// Closing the payment dialog dismisses it and leaves the cart in front.
		clickInDialog(R.id.pagoCloseButton);
		assertFalse(d.isShowing());
		click(R.id.carritoTarjetaButton);
		d = ShadowDialog.getLatestDialog();
		clickInDialog(R.id.paymentCheckBox3);
		// The payment choices exclude each other: tapping that frame moves the check from option 3
		// to option 2.
		clickInDialog(R.id.paypalFrame);
		assertFalse(((CheckBox) d.findViewById(R.id.paymentCheckBox3)).isChecked());
		assertTrue(((CheckBox) d.findViewById(R.id.paymentCheckBox2)).isChecked());
		assertEquals(LGPagoTarjetaActivity.class, clickInDialog(R.id.pagosAceptarButton).getClass());
		// Option 2 leads to its own payment page, carrying the amount 7.0 and the user's e-mail
		// and names; no payment is approved yet, so the app returns to the cart with the purchase
		// error.
		assertEquals("http://www.tienda-pagos.example/preCompraandroid_paypal.aspx?OrderCode=&ShopCode=AUSTRAL-002"
				+ "&OrderAmount=7.0&UserEmail=ana%40visorapp.example&UserFirstName=Ana&UserLastName=Gomez", pagar());
		assertEquals(c, front());
		assertEquals(string(R.string.carrito_error_compra), alertMessage());
		service.approvePayments(true);
		click(R.id.carritoTarjetaButton);
		clickInDialog(R.id.paymentCheckBox3);
		clickInDialog(R.id.pagosAceptarButton);
		assertTrue(pagar().startsWith("http://www.tienda-pagos.example/preCompraandroid.aspx?OrderCode=&"));
		assertEquals(string(R.string.carrito_success_compra), alertMessage());
		assertEquals(0, list(c, R.id.carritoListView).getCount());
		assertEquals("203 202 201 ", biblioteca());
	}

	@Test
	public void promociones() {
		// Item 1 of the first row is edition 104, and its MÁS button opens the promotions.
		Activity p = catalogo(1, R.id.catalogoItemMoreButton);
		assertEquals(LGPromocionActivity.class, p.getClass());
		assertEquals("PROMOCIONES", Device.title(p));
		ListView l = list(p, R.id.promocionesListView);
		assertEquals(1, l.getCount());
		View v = l.getAdapter().getView(0, null, l);
		// Settled before the item is read, so work its creation started has run.
		device.settle();
		assertEquals("Pack Norte", text(v.findViewById(R.id.promocionTitleTextView)));
		assertTrue(text(v.findViewById(R.id.promocionDescripcionTextView)).contains("Doce numeros"));
		assertTrue(text(v.findViewById(R.id.promocionPrecioTextView)).endsWith("$ 12.0"));
		assertEquals(0xff1e6fb8, ((android.graphics.drawable.ColorDrawable) v.findViewById(R.id.promocionItemTapasContainer).getBackground()).getColor());
		assertEquals(4, ((Gallery) v.findViewById(R.id.promocionTapasGallery)).getCount());
		assertTrue(shown(v.findViewById(R.id.promocionTapasFlechaIzquierda)));
		device.click(v.findViewById(R.id.promocionAgregarCarritoButton));
		// Adding a promotion to the cart removes it from the promotions list.
		assertEquals(0, l.getCount());
		ListView cart = list(click(R.id.commonFrameCarritoButton), R.id.carritoListView);
		assertEquals("Pack Norte", text(choose(cart, 0).findViewById(R.id.carritoItemDescripcionTextView)));
		assertEquals("120", text(front().findViewById(R.id.carritoPuntosTextSwitcher)));
		// Closing the cart returns to the same promotions activity that opened it.
		assertEquals(p, click(R.id.carritoCloseButton));
		// In the promotions screen, the header's first button leads back to the catalogue.
		assertEquals(LGCatalogoActivity.class, click(R.id.commonFrameFirstButton).getClass());
		assertEquals(LGPromocionActivity.class, tap(1, R.id.catalogoItemMoreButton).getClass());
		// Home from the promotions also leads to the catalogue, not the biblioteca.
		assertEquals(LGCatalogoActivity.class, click(R.id.commonFrameHomeButton).getClass());
	}
}
