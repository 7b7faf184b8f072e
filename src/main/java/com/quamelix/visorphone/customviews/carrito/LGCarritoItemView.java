/*
 * Builds one cart row from an LGCarritoDetalle: a cover image sized proportionally, the title, an
 * optional date, the price and a delete button. The row does not remove itself; it hands the
 * tapped detalle to the delegate, which owns the removal.
 */
package com.quamelix.visorphone.customviews.carrito;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririvel.commons.views.KJImageView;
import com.quamelix.visorphone.R;
import com.quamelix.visorphone.model.LGCarritoDetalle;
import com.quamelix.visorphone.utils.FontUtils;
import com.quamelix.visorphone.utils.LGMeasureUtils;
import com.quamelix.visorphone.utils.LGStringUtils;

public class LGCarritoItemView extends LinearLayout {

	private LGCarritoItemDelegate delegate;
	private LGCarritoDetalle detalle;
	
	public LGCarritoItemView(Context context, LGCarritoDetalle theDetalle, LGCarritoItemDelegate theDelegate) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.carrito_item_view, this, true);
		// Both fields must be set before setupView, which reads detalle and captures delegate in
		// the click listener.
		delegate = theDelegate;
		detalle = theDetalle;
		setupView();
	}

	private void setupView() {
		KJImageView carritoItemAsyncImageView = (KJImageView) findViewById(R.id.carritoItemAsyncImageView);
		
		// The layout params are overwritten so that the image view and the async load use the same
		// computed size.
		int imageWidth = LGMeasureUtils.calculateProportionalWidth(R.dimen.detalle_item_image_width);
		int imageHeight = LGMeasureUtils.calculateProportionalHeight(R.dimen.detalle_item_image_height);		
		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) carritoItemAsyncImageView.getLayoutParams();
		imageParams.width = imageWidth;
		imageParams.height = imageHeight;
		carritoItemAsyncImageView.setLayoutParams(imageParams);		
		
		if (detalle.getImagenTapa() == null) {
			// INVISIBLE rather than GONE keeps the image's space in the row when there is no
			// cover.
			carritoItemAsyncImageView.setVisibility(INVISIBLE);
		}
		else{
			carritoItemAsyncImageView.loadAsyncImage(detalle.getImagenTapa(), imageWidth, imageHeight);
		}
		
		TextView carritoItemDescripcionTextView = (TextView) findViewById(R.id.carritoItemDescripcionTextView);
		carritoItemDescripcionTextView.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
		
		// When shouldSpanText is true the title is parsed as HTML markup; otherwise it is shown as
		// plain text.
		if (detalle.shouldSpanText()) {
			carritoItemDescripcionTextView.setText(Html.fromHtml(detalle.getTitle()));			
		}
		else{
			carritoItemDescripcionTextView.setText(detalle.getTitle());
		}
		
		TextView carritoItemFechaTextView = (TextView) findViewById(R.id.carritoItemFechaTextView);
		if (detalle.getFecha() == null) {
			// GONE removes the date view's space entirely when there is no date.
			carritoItemFechaTextView.setVisibility(View.GONE);
		}
		else{
			carritoItemFechaTextView.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
			// The label text already set in the layout is kept as a prefix, with a space and the
			// value appended, before getLabelSpannedText styles it.
			carritoItemFechaTextView.setText(LGStringUtils.getLabelSpannedText(carritoItemFechaTextView.getText()
				+ " " + detalle.getFecha()));
		}
	
		TextView carritoItemPrecioTextView = (TextView) findViewById(R.id.carritoItemPrecioTextView);
		carritoItemPrecioTextView.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
		carritoItemPrecioTextView.setText(LGStringUtils.getLabelSpannedText(carritoItemPrecioTextView.getText()
			+ " " + detalle.getPrecio()));
		
		Button carritoItemDeleteButton = (Button) findViewById(R.id.carritoItemDeleteButton);		
		carritoItemDeleteButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Sends the same detalle instance this row was built with, so the delegate can
				// find and remove that exact entry.
				delegate.detalleHasBeenDeleted(detalle);			
			}
		});
	}
}
