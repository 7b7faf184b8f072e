/*
 * Runs a card payment inside a WebView. It builds the purchase URL from the cart detail read once
 * at creation and from the logged-in user's data, then watches each finished page. When a page's
 * URL starts with the success or error address, it finishes with RESULT_OK or RESULT_CANCELED. The
 * optional "payment" intent extra selects both the purchase page and the pair of result addresses.
 */
package com.quamelix.visorphone.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.model.LGCarritoDetalle;
import com.quamelix.visorphone.model.LGUser;

/**
 * LGPagoTarjetaActivity abre una webview con el formulario de pago
 * por tarjeta de credito y, segun la pagina a la que se llega,
 * devuelve como resultado si el pago se efectuo correctamente
 * o si la transaccion fue rechazada.
 */
public class LGPagoTarjetaActivity extends Activity {

	/**
	 * Positional template: 1 shop code, 2 price, 3 email, 4 first name, 5 last name, 6
	 * payment-medium suffix appended to the page name.
	 */
	private static final String HSBC_COMPRA_URL = "http://www.tienda-pagos.example/preCompraandroid%6$s.aspx?OrderCode=&ShopCode=%1$s&OrderAmount=%2$s&UserEmail=%3$s&UserFirstName=%4$s&UserLastName=%5$s";
	
	private static final String HSBC_SUCCESS_URL = "http://www.tienda-pagos.example/hsbc-exito.aspx";
	private static final String HSBC_ERROR_URL = "http://www.tienda-pagos.example/hsbc-error.aspx";
	
	/**
	 * Set in onCreate before the page loads, so onPageFinished always compares against the
	 * addresses for the chosen payment medium.
	 */
	private String exito;
	private String error;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pago_tarjeta);

		LGCarritoDetalle detalleSelected = LGCarritoDetalle.getDetalleToBuyAndReset();
		LGUser userData = LGUser.getUserDataForCurrentUserLogged();
		WebView webview = (WebView) findViewById(R.id.pagoTarjetaWebView);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		final class PagoTarjetaWebViewClient extends WebViewClient {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A prefix match still accepts result pages that carry query strings. Any other
				// page, or a null URL, leaves the activity open.
				if (url != null && url.startsWith(exito)) {
					setResult(Activity.RESULT_OK);
					finish();
				}
				else if (url != null && url.startsWith(error)) {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			}
		}
		webview.setWebViewClient(new PagoTarjetaWebViewClient());

		// el intent me trae el medio de pago, para construir el link
		Intent i = getIntent();
		String medio = i.getStringExtra("payment");
		exito = HSBC_SUCCESS_URL;
		error = HSBC_ERROR_URL;

		
		// With a medium such as "abc", the fixed prefix in both result page names becomes "abc_",
		// and the purchase page gets the suffix "_abc". A null or empty medium keeps the default
		// result pages and no suffix.
		if (medio != null && !medio.equals("")) {
			exito = exito.replace("hsbc-", medio + "_");
			error = error.replace("hsbc-", medio + "_");
			medio = "_" + medio;
		} else {
			medio = "";
		}
		// Only the user's email, first name and last name are URI-encoded; the shop code and the
		// price go into the URL as they are.
		String URL = String.format(HSBC_COMPRA_URL,
				detalleSelected.getCodeShop(),
				String.valueOf(detalleSelected.getPrecio()),
				Uri.encode(userData.getEmail()),
				Uri.encode(userData.getNombre()),
				Uri.encode(userData.getApellido()),
				medio);
		
		Log.d("VisorPhone", "LGPagoTarjetaActivity => HSBC_COMPRA_URL a abrir " + URL);
		webview.loadUrl(URL);
	}
}
