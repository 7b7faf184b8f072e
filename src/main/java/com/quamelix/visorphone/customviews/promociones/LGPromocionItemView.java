/*
 * Builds one promotion row from an LGPromocion, with its title, description, price, colour, a
 * gallery of covers and a button to buy it. Pressing the button fetches the promotion again by id.
 * When that request ends, a weakly held callback stores the first fetched promotion in the
 * database, using this row's first cover as its image, and then tells the delegate. The delegate
 * is told only after a successful insert; a failed save shows a toast and nothing else.
 */
package com.quamelix.visorphone.customviews.promociones;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.model.LGPromocion;
import com.quamelix.visorphone.model.LGRemoteObject;
import com.quamelix.visorphone.model.LGRemoteObjectDelegate;
import com.quamelix.visorphone.utils.FontUtils;
import com.quamelix.visorphone.utils.LGMeasureUtils;
import com.quamelix.visorphone.utils.LGStringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class LGPromocionItemView extends LinearLayout {
	/**
	 * Source of all shown text, and of the id and cover list used when buying.
	 */
	private LGPromocion promocion;

	private LGPromocionItemDelegate delegate;

	public LGPromocionItemView(Context context, LGPromocion thePromocion,
			LGPromocionItemDelegate theDelegate) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.promocion_item_view, this, true);

		this.delegate = theDelegate;
		this.promocion = thePromocion;

		setupView();
	}

	private void setupView() {
		TextView titleTextView = (TextView) findViewById(R.id.promocionTitleTextView);
		titleTextView.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
		titleTextView.setText(promocion.getTitulo());

		TextView descripcionTitleTextView = (TextView) findViewById(R.id.promocionDescripcionTitleTextView);
		descripcionTitleTextView.setTypeface(FontUtils
				.getHelveticaNeueBoldCondensed());

		TextView descripcionTextView = (TextView) findViewById(R.id.promocionDescripcionTextView);
		// The eight leading tabs indent the first line. Concatenating with a String keeps only the
		// text of the parsed HTML, because the Spanned is turned into a String.
		descripcionTextView.setText("\t\t\t\t\t\t\t\t"
				+ Html.fromHtml(promocion.getDescripcion()));
		descripcionTextView.setTypeface(FontUtils.getHelveticaNeueMedium());

		TextView precioTextView = (TextView) findViewById(R.id.promocionPrecioTextView);
		precioTextView.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
		precioTextView.setText(LGStringUtils
				.getLabelSpannedText(getContext().getString(
						R.string.promocion_precio_final)
						+ " " + promocion.getPrecio()));

		Button addToCarrito = (Button) findViewById(R.id.promocionAgregarCarritoButton);
		addToCarrito.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				promocion.retrievePromocionById(promocion.getId(),
						new RemoteDelegate(LGPromocionItemView.this));
			}
		});

		FrameLayout tapasContainer = (FrameLayout) findViewById(R.id.promocionItemTapasContainer);
		tapasContainer.setBackgroundColor(promocion.getColor());
		// The cast assumes the container sits directly in a LinearLayout. Its width is computed
		// from the dimension resource instead of being taken from the layout file.
		LinearLayout.LayoutParams params = (LayoutParams) tapasContainer
				.getLayoutParams();
		params.width = LGMeasureUtils
				.calculateProportionalWidth(R.dimen.promocion_item_gallery_container_width);
		tapasContainer.setLayoutParams(params);

		LGPromocionTapasGalleryView tapasGallery = (LGPromocionTapasGalleryView) findViewById(R.id.promocionItemTapasGallery);
		// The gallery loads the covers for this same promocion object, whose tapa list
		// addPromocionToCarrito reads later.
		tapasGallery.setupEdicionesList(promocion);
	}

	/**
	 * Runs after the by-id request ends and reads the result through getAllPromocionesAndReset; a
	 * null or empty list ends the purchase silently. Only the first entry is bought, and it gets
	 * this row's first cover as its image when at least one cover is loaded.
	 */
	private void addPromocionToCarrito() {
		List<LGPromocion> promocionesList = LGPromocion
				.getAllPromocionesAndReset();
		if (promocionesList == null || promocionesList.size() == 0)
			return;

		LGPromocion promocionToBuy = promocionesList.get(0);
		List<String> tapaList = promocion.getTapaList();
		if (tapaList != null && tapaList.size() > 0) {
			promocionToBuy.setImagenTapa(tapaList.get(0));
		}

		try {
			LGPromocion.insertIntoDB(promocionToBuy);
		} catch (Exception e) {
			Log.e("LGPromocionItemView", "error al intentar guardar en DB");
			Toast.makeText(getContext(),
					"No se pudo agregar. Por favor intente mas tarde",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Passes the row's own promocion, not the copy that was inserted.
		delegate.promocionSelectedToBuy(promocion);
	}

	/**
	 * Holds the row weakly so a pending request does not keep a discarded view alive. If the view
	 * was collected, the result is dropped and nothing is saved.
	 */
	private static class RemoteDelegate implements LGRemoteObjectDelegate {
		private WeakReference<LGPromocionItemView> viewReference;

		private RemoteDelegate(LGPromocionItemView theView) {
			viewReference = new WeakReference<LGPromocionItemView>(theView);
		}

		@Override
		public void asyncTaskFinished(
				Class<? extends LGRemoteObject> theCalledClass) {
			LGPromocionItemView view = viewReference.get();
			if (view != null) {
				view.addPromocionToCarrito();
			}
		}
	}
}
