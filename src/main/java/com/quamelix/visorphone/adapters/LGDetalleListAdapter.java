package com.quamelix.visorphone.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.customviews.detalle.LGDetalleItemView;
import com.quamelix.visorphone.model.LGEdicion;
import com.quamelix.visorphone.utils.LGMeasureUtils;

import java.util.List;

/**
 * Clase que setea el contenido del listado de Detalle de una Edicion seleccionada (despues de tocar un elemento del Catalogo)
 * No hay que confundir con la lista que muestra las Ediciones de para consultar su detalle cuando el usuario toque una Edicion 
 * en el Catalogo.
 */
public class LGDetalleListAdapter extends LGBaseArrayAdapter<LGEdicion> {
	
	public LGDetalleListAdapter(Context context, int textViewResourceId,	List<LGEdicion> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position is passed so the item view knows its place in the gallery.
		LGDetalleItemView newView = new LGDetalleItemView(getContext(), this.getItem(position), position);
		
		// Gallery.LayoutParams are needed because the parent is a Gallery; width scales from the
		// dimen, height wraps the content.
		Gallery.LayoutParams params = new Gallery.LayoutParams(LGMeasureUtils.calculateProportionalWidth(R.dimen.detalle_item_image_width), 
															   Gallery.LayoutParams.WRAP_CONTENT);
		newView.setLayoutParams(params);
		
		return newView;
	}

}
