/*
 * One item of the details gallery: a cover thumbnail loaded in the background and sized by
 * LGMeasureUtils, a dimming layer over editions not downloaded when the biblioteca is shown, and
 * the edition's long date.
 */
package com.quamelix.visorphone.customviews.detalle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririvel.commons.views.KJImageView;
import com.quamelix.visorphone.R;
import com.quamelix.visorphone.model.LGEdicion;
import com.quamelix.visorphone.utils.FontUtils;
import com.quamelix.visorphone.utils.LGMeasureUtils;
import com.quamelix.visorphone.utils.LGStringUtils;

/**
 * Item de la galeria de ediciones del detalle: tapa y fecha.
 */
public class LGDetalleItemView extends LinearLayout {

	/**
	 * Inflates and fills the view at once; setupView is private, so the edition cannot be changed
	 * afterwards.
	 */
	public LGDetalleItemView(Context context, LGEdicion theEdicion, int thePosition) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.detalle_item_view, this, true);
		
		setupView(theEdicion);
	}
	
	private void setupView(LGEdicion theEdicion) {
		// The same size goes to the image layout, the decode request and the dimming layer, so the
		// overlay matches the cover.
		int width = LGMeasureUtils.calculateProportionalWidth(R.dimen.detalle_item_image_width);
		int height = LGMeasureUtils.calculateProportionalHeight(R.dimen.detalle_item_image_height);
		
		KJImageView imageView = (KJImageView) findViewById(R.id.detalleItemAsyncImageView);
		ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
		imageParams.width = width;
		imageParams.height = height;
		imageView.setLayoutParams(imageParams);
		// Only queues the load; the KJImageView spinner shows until the bitmap comes back.
		imageView.loadAsyncImage(LGStringUtils.getImagenTapaThumb(theEdicion.getId(), theEdicion.getFechaPDFTimestamp(), 1),
				width, height);
		
		FrameLayout alphaLayer = (FrameLayout) findViewById(R.id.detalleItemAlphaLayer);
		// Outside the biblioteca every edition is shown undimmed, whether downloaded or not.
		if (LGEdicion.isBibliotecaDisplayed() && !theEdicion.isDownloaded()) {
			ViewGroup.LayoutParams alphaParams = alphaLayer.getLayoutParams();
			alphaParams.width = width;
			alphaParams.height = height;
			alphaLayer.setLayoutParams(alphaParams);
			alphaLayer.setVisibility(View.VISIBLE);
		}
		else {
			alphaLayer.setVisibility(View.GONE);
		}
		
		TextView dateText = (TextView) findViewById(R.id.detalleItemDateText);
		dateText.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
		dateText.setText(theEdicion.getFechaLarga());
	}
}
