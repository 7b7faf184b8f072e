/*
 * Builds one thumbnail item of the preview gallery: a pair of page images side by side for the
 * item's position in a readable, with either side hidden when it has no page. Sizes come from
 * dimension resources and are applied to both image views before their thumbnails are requested at
 * that same size.
 */
package com.quamelix.visorphone.customviews.lectura;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pririvel.commons.views.KJImageView;
import com.quamelix.visorphone.R;
import com.quamelix.visorphone.model.LGLecturaObject;

public class LGLecturaPreviewPaginaView extends LinearLayout {

	public LGLecturaPreviewPaginaView(Context context, LGLecturaObject theReadable, int thePosition) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.lectura_preview_pagina_view, this, true);

		setupView(theReadable, thePosition);
	}

	private void setupView(LGLecturaObject theReadable, int thePosition) {
		findViewById(R.id.lecturaPreviewProgressBar).setVisibility(View.GONE);

		// Cada miniatura ocupa la mitad del ancho del item
		int width = (int) (getResources().getDimension(R.dimen.lectura_preview_item_width) / 2);
		// getDimension yields pixels as a float and the casts truncate, so an item width of 101px
		// gives each image 50px.
		int height = (int) getResources().getDimension(R.dimen.lectura_preview_item_height);

		KJImageView leftImageView = (KJImageView) findViewById(R.id.lecturaPreviewLeftPaginaAsyncImageView);
		KJImageView rightImageView = (KJImageView) findViewById(R.id.lecturaPreviewRigthPaginaAsyncImageView);
		setImageSize(leftImageView, width, height);
		setImageSize(rightImageView, width, height);

		int leftPage;
		int rightPage;
		// Otherwise pages follow position times getPagesPerItem. With two per item, position 1
		// shows pages 2 and 3, and position 3 shows pages 6 and 7.
		if (thePosition == 0) {
			// La tapa va sola a la derecha
			leftPage = 0;
			rightPage = 1;
		}
		else {
			leftPage = thePosition * theReadable.getPagesPerItem();
			rightPage = leftPage + 1;
		}

		// Requiring leftPage above zero keeps the left half empty on the cover item. INVISIBLE
		// rather than GONE keeps that space, so the cover stays on the right.
		if (leftPage > 0 && leftPage <= theReadable.getPaginas()) {
			leftImageView.loadAsyncImage(theReadable.getImagenThumb(leftPage), width, height);
		}
		else {
			leftImageView.setVisibility(View.INVISIBLE);
		}

		// A last item with one page left hides the right image; e.g. position 3 of a six-page
		// readable asks for page 7, which exceeds getPaginas.
		if (rightPage <= theReadable.getPaginas()) {
			rightImageView.loadAsyncImage(theReadable.getImagenThumb(rightPage), width, height);
		}
		else {
			rightImageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Edits the params the inflated view already has and sets them back so the new size takes
	 * effect. It relies on the view having params from inflation.
	 */
	private void setImageSize(View theView, int theWidth, int theHeight) {
		ViewGroup.LayoutParams params = theView.getLayoutParams();
		params.width = theWidth;
		params.height = theHeight;
		theView.setLayoutParams(params);
	}
}
