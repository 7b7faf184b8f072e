package com.quamelix.visorphone.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;

import com.pririvel.commons.views.KJImageView;
import com.quamelix.visorphone.R;

import java.util.List;

/**
 * Clase que setea las imagenes de las tapas de la promocion.
 */
public class LGPromocionTapaListAdapter extends ArrayAdapter<String> {
	
	
	public LGPromocionTapaListAdapter(Context context, int viewResourceId, List<String> objects) {
		super(context, viewResourceId, objects);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Obtengo ancho y alto pre-calculado
		int width = (int) getContext().getResources().getDimension(R.dimen.promocion_item_image_width);
		// The same width and height are used for the layout and for loading, so each image is
		// requested at its displayed size.
		int height = (int) getContext().getResources().getDimension(R.dimen.promocion_item_image_height);
		
		// Creo la ImageView
		KJImageView imageView = new KJImageView(getContext());
		
		// Gallery.LayoutParams because the parent is a Gallery.
		Gallery.LayoutParams params = new Gallery.LayoutParams(width, height);
		imageView.setLayoutParams(params);
		
		// Lanzo la tarea asincronica
		imageView.loadAsyncImage(this.getItem(position), width, height);
		
		// Each item string is handed to loadAsyncImage; the view is returned before the image
		// arrives.
		return imageView;
	}

}
