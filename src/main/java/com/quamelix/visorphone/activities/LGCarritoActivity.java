/*
 * Shows the shopping cart: a list of stored cart items, the price and points of the selected item,
 * and the user's point balance, which is fetched from a SOAP service. Tapping a row sets
 * detalleSelected, and both purchase buttons act on that item. The card button calls comprar with
 * a RemoteDelegate, whose callback either opens the payment selection dialog or, after approval,
 * removes the item. The points button checks the cached balance and calls buyEditionTroughPoint on
 * a background thread. payCreditCardWith starts the card screen with request code 0, and
 * onActivityResult then approves the same selected item, so the selection must stay set across
 * that round trip.
 */
package com.quamelix.visorphone.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.adapters.LGCarritoListAdapter;
import com.quamelix.visorphone.customviews.carrito.LGCarritoItemDelegate;
import com.quamelix.visorphone.dialogs.LGPaymentSelectionDialog;
import com.quamelix.visorphone.model.LGCarrito;
import com.quamelix.visorphone.model.LGCarritoDetalle;
import com.quamelix.visorphone.model.LGRemoteObject;
import com.quamelix.visorphone.model.LGRemoteObjectDelegate;
import com.quamelix.visorphone.model.LGSuscripcion;
import com.quamelix.visorphone.model.LGUser;
import com.quamelix.visorphone.net.LGRemoteRequest;
import com.quamelix.visorphone.utils.FontUtils;
import com.quamelix.visorphone.utils.LGMeasureUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class LGCarritoActivity extends LGActivity {

	@Override
	public void onActivityResult(final int requestCode, final int responseCode, final Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		if (responseCode == Activity.RESULT_OK) {
			// The approval result arrives in RemoteDelegate.asyncTaskFinished, which removes the
			// item once its service name matches "aprobarcompra".
			this.detalleSelected.aprobarCompra(new RemoteDelegate(this));
		}
		else if (requestCode == 0) {
			showAlertDialog(getString(R.string.carrito_error_compra));
		}
	}
	
	@Override
	protected int getLayoutResID() {
		return R.layout.carrito;
	}
	
	@Override
	protected int getBackgroundResID() {
		return R.drawable.fondo_carrito;
	}
	
	@Override
	protected void setupLayout() {
		super.setupLayout();
		
		TextView valorTitleTextView = (TextView) findViewById(R.id.carritoValorTitleTextView);
		setupTextViewMargin(valorTitleTextView);	
		valorTitleTextView.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
		
		TextView monedaTextView = (TextView) findViewById(R.id.carritoMonedaTextView);
		setupTextViewMargin(monedaTextView);
		monedaTextView.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
		
		Animation enterAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		Animation exitAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		
		// A TextSwitcher alternates between two child views, so each switcher gets two identical
		// ones from getTextViewForSwitcher to keep the old and new values alike while fading. The
		// starting values "0.00" and "0" are the same ones written back whenever the selection is
		// cleared.
		this.precioTextSwitcher = (TextSwitcher) findViewById(R.id.carritoPrecioTextSwitcher);
		this.precioTextSwitcher.addView(getTextViewForSwitcher());
		this.precioTextSwitcher.addView(getTextViewForSwitcher());
		this.precioTextSwitcher.setInAnimation(enterAnimation);
		this.precioTextSwitcher.setOutAnimation(exitAnimation);
		this.precioTextSwitcher.setText("0.00");
		
		this.puntosTextSwitcher = (TextSwitcher) findViewById(R.id.carritoPuntosTextSwitcher);
		this.puntosTextSwitcher.addView(getTextViewForSwitcher());
		this.puntosTextSwitcher.addView(getTextViewForSwitcher());
		this.puntosTextSwitcher.setInAnimation(enterAnimation);
		this.puntosTextSwitcher.setOutAnimation(exitAnimation);
		this.puntosTextSwitcher.setText("0");
		
		TextView tarjetaTitleTextView = (TextView) findViewById(R.id.carritoTarjetaTitleTextView);
		setupTextViewMargin(tarjetaTitleTextView);
		tarjetaTitleTextView.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
		
		TextView cancelarTitleTextView = (TextView) findViewById(R.id.carritoCancelarTitleTextView);
		setupTextViewMargin(cancelarTitleTextView);
		cancelarTitleTextView.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
		
		Button cancelarButton;
		// One listener finishes the activity and is shared by the close and the cancel buttons;
		// the button variable is reused for the second lookup.
		View.OnClickListener cancelarButtonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LGCarritoActivity.this.finish();
			}
		};
		cancelarButton = (Button) findViewById(R.id.carritoCloseButton);
		cancelarButton.setOnClickListener(cancelarButtonListener);
		cancelarButton = (Button) findViewById(R.id.carritoCancelarButton);
		cancelarButton.setOnClickListener(cancelarButtonListener);
		
		this.puntosLector = (TextView) findViewById(R.id.carritoPuntosLector);
		
		// Runs off the main thread because getPuntosLectorForUser makes a blocking network call. A
		// RuntimeException, which that method throws on parse or I/O failure, becomes null and
		// shows the generic request error; otherwise the label reads, for example, "120
		// PuntosLector".
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... theVoids) {
				try {
					return getPuntosLectorForUser(LGUser.getSharedInstance().getUserId());
				} catch (RuntimeException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Integer puntos) {
				if (puntos == null) {
					showAlertDialog(getString(R.string.request_error));
				}
				else {
					LGCarritoActivity.this.puntosLector.setText(puntos + " PuntosLector");
				}
			}
		}.execute();
		
		
		Button tarjetaButton = (Button) findViewById(R.id.carritoTarjetaButton);
		tarjetaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Card purchase needs a selected row. The loading dialog is hidden in
				// RemoteDelegate.asyncTaskFinished when the call completes, or here if comprar
				// throws before returning.
				if (LGCarritoActivity.this.detalleSelected == null) {
					showAlertDialog(getString(R.string.carrito_item_not_selected));
				}
				else {
					try {
						showLoadingDialog();
						LGCarritoActivity.this.detalleSelected.comprar(new RemoteDelegate(LGCarritoActivity.this));
					} catch (final Exception e) {
						hideLoadingDialog();
						Log.e("LGcarritoActivity", "error al intentar comprar por tarjeta");
						Toast.makeText(LGCarritoActivity.this, "No se pudo comprar. Por favor intente mas tarde", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		Button puntosButton = (Button) findViewById(R.id.carritoPuntosButton);
		puntosButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				try {
					

					if (LGCarritoActivity.this.detalleSelected == null) {
						showAlertDialog(getResources().getString(R.string.carrito_item_not_selected));
					}
					else {
						// Takes a snapshot of the selection, so a later change to detalleSelected
						// during the background work does not change which item is bought and
						// removed.
						final LGCarritoDetalle detalle = LGCarritoActivity.this.detalleSelected;
						showLoadingDialog();
						new AsyncTask<Void, Void, String>() {
							// failed separates an exception from the null return that means too
							// few points; puntos carries the refreshed balance to onPostExecute.
							private boolean failed;
							private int puntos;

							@Override
							protected String doInBackground(Void... theVoids) {
								try {
									int puntosItem;
									
									// Subscriptions are priced by getPuntosSuscripcion and other
									// items by getPuntosLector. The check uses the balance cached
									// by getPuntosLectorForUser, so an item costing 150 against a
									// balance of 120 returns null without any server call.
									if (detalle.isSuscripcion()) {
										final LGSuscripcion sus = (LGSuscripcion) detalle;
										puntosItem = sus.getPuntosSuscripcion();
									}
									else {
										puntosItem = detalle.getPuntosLector();
									}
									if (puntosItem > LGUser.getSharedInstance().getPuntosLector()){
										return null;
									}
									int idEdicion = detalle.getPuntosId();
									String resp = buyEditionTroughPoint(LGUser.getSharedInstance().getUserId(), idEdicion, detalle.getPuntosMethod(), detalle.getPuntosFieldName());
									// Only the exact reply "Ins exitoso" counts as success and
									// triggers a balance refresh, which also updates the cached
									// balance in LGUser. Any other text is returned and shown
									// appended to the purchase error.
									if (resp.equals("Ins exitoso")){
										puntos = getPuntosLectorForUser(LGUser.getSharedInstance().getUserId());
									}
									return resp;
								} catch (final Exception e) {
									failed = true;
									return null;
								}
							}

							@Override
							protected void onPostExecute(String resp) {
								hideLoadingDialog();
								// A failure is checked first because a failed call also returns
								// null, which would otherwise be reported as not enough points.
								if (failed) {
									Log.e("LGcarritoActivity", "error al intentar comprar por puntos");
									Toast.makeText(LGCarritoActivity.this, "No se pudo comprar. Por favor intente mas tarde", Toast.LENGTH_SHORT).show();
								}
								else if (resp == null){
									showAlertDialog(getResources().getString(R.string.carrito_item_not_enough));
								}
								else if (resp.equals("Ins exitoso")){
									// On success, the new balance is shown, and the item is
									// dropped from the adapter and the database. The points
									// display is reset and the selection cleared, so either button
									// then requires a new choice.
									showAlertDialog(getResources().getString(R.string.carrito_success_compra));
									LGCarritoActivity.this.puntosLector.setText(puntos + " PuntosLector");
									LGCarritoListAdapter adapter = (LGCarritoListAdapter) LGCarritoActivity.this.carritoListView.getAdapter();
									adapter.remove(detalle);
									adapter.notifyDataSetChanged();
									LGCarritoActivity.this.puntosTextSwitcher.setText("0");
									detalle.deleteFromDB();						
									LGCarritoActivity.this.detalleSelected = null;							
								}
								else{
									showAlertDialog(getResources().getString(R.string.carrito_error_compra) + ": " + resp);
									
								}
							}
						}.execute();
						
					}
					
				} catch (final Exception e) {
					hideLoadingDialog();
					Log.e("LGcarritoActivity", "error al intentar comprar por puntos");
					Toast.makeText(LGCarritoActivity.this, "No se pudo comprar. Por favor intente mas tarde", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		this.carritoListView = (ListView) findViewById(R.id.carritoListView);
		// The adapter is filled from the cart's stored detail list. ItemDeletedDelegate receives
		// deletions made from the row views.
		this.carritoListView.setAdapter(new LGCarritoListAdapter(getApplicationContext(), 0, new LGCarrito().getDetalleList(), new ItemDeletedDelegate(this)));
		// Lets focusable child views inside rows receive focus and clicks while a row tap still
		// selects the item.
		this.carritoListView.setItemsCanFocus(true);
		
		this.carritoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
		        LGCarritoActivity.this.setupItemSelected(position);
		      
		    }
		});
		
		// Margen inferior de la lista.
		LinearLayout.LayoutParams carritoListViewLayoutParams = (LinearLayout.LayoutParams) carritoListView.getLayoutParams();
		
		// Margen superior de las imagenes de separación.
		ImageView separationImageView01 = (ImageView) findViewById(R.id.carritoSeparation01);
		LinearLayout.LayoutParams separationImageViewLayoutParams01 = (LinearLayout.LayoutParams) separationImageView01.getLayoutParams();
		// Both separators get the same proportional top margin, and the list's bottom margin gets
		// that same value in each chained assignment. The list's params object is changed in
		// place.
		carritoListViewLayoutParams.bottomMargin = separationImageViewLayoutParams01.topMargin = LGMeasureUtils.calculateProportionalHeight(R.dimen.carrito_separador_vertical_margin);
		separationImageView01.setLayoutParams(separationImageViewLayoutParams01);
		
		ImageView separationImageView02 = (ImageView) findViewById(R.id.carritoSeparation02);
		LinearLayout.LayoutParams separationImageViewLayoutParams02 = (LinearLayout.LayoutParams) separationImageView02.getLayoutParams();
		carritoListViewLayoutParams.bottomMargin = separationImageViewLayoutParams02.topMargin = LGMeasureUtils.calculateProportionalHeight(R.dimen.carrito_separador_vertical_margin);
		separationImageView02.setLayoutParams(separationImageViewLayoutParams02);
		
		TextView titleTextView = (TextView) findViewById(R.id.commonFrameTitle); 
		titleTextView.setTypeface(FontUtils.getHelveticaNeueBold());
		titleTextView.setText("CARRITO");
		
	}
	
	/**
	 * Builds one child view for a price or points switcher: white, bold condensed text, placed at
	 * the top and centered horizontally.
	 */
	private TextView getTextViewForSwitcher() {
		TextView result = new TextView(getApplicationContext());
		result.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
		result.setTextColor(Color.WHITE);
		result.setTextSize(getResources().getDimension(R.dimen.carrito_precion_text_size));
		result.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		return result;
	}
	
	/**
	 * The item that the purchase buttons, the payment result and RemoteDelegate act on. Null means
	 * nothing is selected, and every removal path sets it back to null.
	 */
	private LGCarritoDetalle detalleSelected;
	private TextSwitcher precioTextSwitcher;
	private TextSwitcher puntosTextSwitcher;
	private ListView carritoListView;
	private TextView puntosLector;
	
	/**
	 * Shows the row's price at once and loads its point cost in the background, then posts that
	 * cost to the points switcher. The same subscription and regular point rule as the points
	 * purchase applies.
	 */
	private void setupItemSelected(final int itemIndex) {
		this.detalleSelected = (LGCarritoDetalle) this.carritoListView.getAdapter().getItem(itemIndex);
		this.precioTextSwitcher.setText(String.valueOf(this.detalleSelected.getPrecio()));
		final LGCarritoDetalle detalle = this.detalleSelected;
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... theVoids) {
				int puntosItem;
				if (detalle.isSuscripcion()) {
					final LGSuscripcion sus = (LGSuscripcion) detalle;
					puntosItem = sus.getPuntosSuscripcion();
				}
				else {
					puntosItem = detalle.getPuntosLector();
				}
				return puntosItem;
			}

			@Override
			protected void onPostExecute(Integer puntosItem) {
				LGCarritoActivity.this.puntosTextSwitcher.setText(String.valueOf(puntosItem));
			}
		}.execute();
		
		
	}
	
	/**
	 * Holds the activity weakly, so a delete callback that arrives after the activity is gone does
	 * nothing. Otherwise it removes the row from the adapter, resets the displayed values if that
	 * row was selected, and deletes the item from the database.
	 */
	private static class ItemDeletedDelegate implements LGCarritoItemDelegate {

		private WeakReference<LGCarritoActivity> activityReference;
		
		private ItemDeletedDelegate(final LGCarritoActivity theActivity) {
			this.activityReference = new WeakReference<LGCarritoActivity>(theActivity);
		}
		@Override
		public void detalleHasBeenDeleted(final LGCarritoDetalle theDetalle) {
			final LGCarritoActivity activity = this.activityReference.get();
			if (activity != null) {
				LGCarritoListAdapter adapter = (LGCarritoListAdapter) activity.carritoListView.getAdapter();
				adapter.remove(theDetalle);
				adapter.notifyDataSetChanged();
				
				// An identity comparison, so only the very object that was selected clears the
				// selection.
				if (theDetalle == activity.detalleSelected) {
					activity.precioTextSwitcher.setText("0.00");
					activity.puntosTextSwitcher.setText("0");
					activity.detalleSelected = null;
				}
				
				theDetalle.deleteFromDB();
			}
			
		}
		
	}
	
	/**
	 * Applies the proportional bottom margin to a label whose parent is a LinearLayout or, failing
	 * that, a RelativeLayout; the label's parent must be one of the two.
	 */
	private void setupTextViewMargin(final TextView theTextView) {
		if (theTextView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) theTextView.getLayoutParams();
			params.bottomMargin = LGMeasureUtils.calculateProportionalHeight(R.dimen.carrito_title_margin_bottom);
			theTextView.setLayoutParams(params);
		}
		else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) theTextView.getLayoutParams();
			params.bottomMargin = LGMeasureUtils.calculateProportionalHeight(R.dimen.carrito_title_margin_bottom);
			theTextView.setLayoutParams(params);
		}
	}
	
	/**
	 * Makes a blocking SOAP 1.1 call with .NET-style encoding that asks for the user's credit
	 * count, so it must run off the main thread. A timeout becomes a placeholder SoapObject
	 * instead of an error. Parse and other I/O errors are rethrown as RuntimeException, which both
	 * callers catch.
	 */
	protected int getPuntosLectorForUser(int userId)
	{
		SoapObject request = new SoapObject("http://visorapp.example/", "get_creditos_usuario");
		request.addProperty("idusuario", userId);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;
		
		HttpTransportSE transport = new HttpTransportSE("http://www.visorapp.example:8082/LGWS.asmx");
		
		AttributeContainer responseObj = null;
		
		try
		{
			Log.i(LGRemoteRequest.class.getName(), "comenzando la llamada al server. Action: ");
			transport.call("http://visorapp.example/" + "get_creditos_usuario", envelope);
			responseObj = (AttributeContainer) envelope.getResponse();
		}
		catch (SocketTimeoutException e)
		{
			Log.e("VisorApp","LGRemoteRequest - doInBackground", e);
			responseObj = new SoapObject("http://visorapp.example/", "ConnectionTimeout");
		}
		catch (final XmlPullParserException e)
		{
			Log.e("VisorApp","LGRemoteRequest - doInBackground", e);
			throw new RuntimeException(e);
		}
		catch (final IOException e)
		{
			Log.e("VisorApp","LGRemoteRequest - doInBackground", e);
			throw new RuntimeException(e);
		}
		// The reply's string form is parsed as an integer, with negatives clamped to 0 and
		// unparsable text leaving 0. For example, "-5" gives 0 and "40" gives 40. The result is
		// also cached in LGUser, where the points purchase checks it.
		int puntosLector=0;
		try{
		 puntosLector = Integer.valueOf(responseObj.toString());
			if (puntosLector <0)
				puntosLector =0;
		}catch( Exception e1 ){
			
			e1.getMessage();
		}
		
		LGUser.getSharedInstance().setPuntosLector(puntosLector);
		return puntosLector;
	}
	
	
	/**
	 * Uses the same call pattern, with the service method and the id field name supplied by the
	 * cart item, so one method serves every item kind. It returns the reply's string form, which
	 * the caller compares to "Ins exitoso". A timeout therefore yields the placeholder object's
	 * text, which the caller shows as a failed purchase.
	 */
	protected String buyEditionTroughPoint(int userId, int idEdicion, String metodo,String idFieldName)
	{
		SoapObject request = new SoapObject("http://visorapp.example/", metodo);
		request.addProperty("idusuario", userId);
		request.addProperty(idFieldName, idEdicion);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;
		
		HttpTransportSE transport = new HttpTransportSE("http://www.visorapp.example:8082/LGWS.asmx");
		
		AttributeContainer responseObj = null;
		
		try
		{
			Log.i(LGRemoteRequest.class.getName(), "comenzando la llamada al server. Action: ");
			transport.call("http://visorapp.example/" + metodo, envelope);
			responseObj = (AttributeContainer) envelope.getResponse();
		}
		catch (SocketTimeoutException e)
		{
			Log.e("VisorApp","LGRemoteRequest - doInBackground", e);
			responseObj = new SoapObject("http://visorapp.example/", "ConnectionTimeout");
		}
		catch (final XmlPullParserException e)
		{
			Log.e("VisorApp","LGRemoteRequest - doInBackground", e);
			throw new RuntimeException(e);
		}
		catch (final IOException e)
		{
			Log.e("VisorApp","LGRemoteRequest - doInBackground", e);
			throw new RuntimeException(e);
		}
		
		return responseObj.toString();
	}
	
	/**
	 * Callback for the item's remote operations, comprar and aprobarCompra. It hides the loading
	 * dialog even when the activity is gone, and the weak reference keeps the callback from
	 * holding the activity alive.
	 */
	private static class RemoteDelegate implements LGRemoteObjectDelegate {
		
		private WeakReference<LGCarritoActivity> activityReference;
		
		private RemoteDelegate(final LGCarritoActivity theActivity) {
			this.activityReference = new WeakReference<LGCarritoActivity>(theActivity);
		}

		@Override
		public void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass) {
			LGCarritoActivity activity = this.activityReference.get();
			LGActivity.hideLoadingDialog();
			
			if (activity != null) {
				// When the item reports the approval service, the purchase is complete: the item
				// is removed from the list and the database, and the purchase is confirmed.
				// Otherwise the first step has just finished, so the item is stored as the item to
				// buy and the payment selection dialog opens, with the activity passed for both
				// constructor arguments.
				if (activity.detalleSelected.getServiceName() == "aprobarcompra") {
					LGCarritoListAdapter adapter = (LGCarritoListAdapter) activity.carritoListView.getAdapter();
					adapter.remove(activity.detalleSelected);
					adapter.notifyDataSetChanged();
					activity.detalleSelected.deleteFromDB();
					activity.detalleSelected = null;
					LGActivity.showAlertDialog(activity.getString(R.string.carrito_success_compra));
				}
				else {
					LGCarritoDetalle.setDetalleToBuy(activity.detalleSelected);
					LGPaymentSelectionDialog popup = new LGPaymentSelectionDialog(
							activity,
							activity);
					popup.show();
				}
			}
		}
		
	}

	/**
	 * Opens the card payment screen with the chosen service in the "payment" extra and request
	 * code 0, which onActivityResult checks when the result is not OK. The screen is launched from
	 * theActivity rather than from this.
	 */
	public void payCreditCardWith(String theService, LGCarritoActivity theActivity) {
		Intent pagoTarjetaIntent = new Intent(theActivity, LGPagoTarjetaActivity.class);
		pagoTarjetaIntent.putExtra("payment", theService);
		theActivity.startActivityForResult(pagoTarjetaIntent, 0);
	}
}
