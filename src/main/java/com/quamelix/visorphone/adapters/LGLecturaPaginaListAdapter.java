/*
 * Feeds page previews of an LGLecturaObject to a Gallery. The superclass is backed by
 * getPaginaList, but the adapter's count comes from getItemsCount. Each view is a new
 * LGLecturaPreviewPaginaView built from the reading object and the position. It is sized to the
 * lectura_preview_item_width dimension wide and the parent's full height.
 */
package com.quamelix.visorphone.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.customviews.lectura.LGLecturaPreviewPaginaView;
import com.quamelix.visorphone.model.LGLecturaObject;

public class LGLecturaPaginaListAdapter extends LGBaseArrayAdapter<Integer> {
	private LGLecturaObject lecturaObjectSelected;
	
	public LGLecturaPaginaListAdapter(Context context, int textViewResourceId, LGLecturaObject theLecturaObject) {
		super(context, textViewResourceId, theLecturaObject.getPaginaList());
		
		this.lecturaObjectSelected = theLecturaObject;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LGLecturaPreviewPaginaView previewItemView = new LGLecturaPreviewPaginaView(getContext(), this.lecturaObjectSelected, position);

		// El primer parametro es el ancho, el ultimo es el alto
		float itemSize = getContext().getResources().getDimension(R.dimen.lectura_preview_item_width);
		// getDimension gives pixels as a float and the cast drops the fraction, so 120.7 becomes a
		// width of 120.
		Gallery.LayoutParams params = new Gallery.LayoutParams((int)itemSize, Gallery.LayoutParams.MATCH_PARENT);
		previewItemView.setLayoutParams(params);
		
		return previewItemView;
	}
	
	/**
	 * Getter del objeto de lectura
	 * @return el objeto de lectura seleccionado
	 */
	public LGLecturaObject getLecturaObjectSelected() {
		return lecturaObjectSelected;
	}
	
	@Override
	public int getCount() {
		// The count comes from the reading object, not from the list given to the superclass, so
		// getListSize can differ from it; getView receives positions 0 to getItemsCount minus one.
		return lecturaObjectSelected.getItemsCount();
	}
}
