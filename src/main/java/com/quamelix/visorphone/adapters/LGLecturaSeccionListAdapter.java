/*
 * Feeds section previews to a Gallery, one new LGLecturaPreviewSeccionView per LGSeccion in the
 * list. Each preview is as wide as the lectura_preview_item_width dimension and as tall as its
 * content. The count is the list size, since getCount is not overridden here.
 */
package com.quamelix.visorphone.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.customviews.lectura.LGLecturaPreviewSeccionView;
import com.quamelix.visorphone.model.LGSeccion;

import java.util.List;

public class LGLecturaSeccionListAdapter extends LGBaseArrayAdapter<LGSeccion> {

	public LGLecturaSeccionListAdapter(Context context, int textViewResourceId, List<LGSeccion> objects) {
		super(context, textViewResourceId, objects);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LGLecturaPreviewSeccionView previewItemView = new LGLecturaPreviewSeccionView(getContext(), this.getItem(position));
		
		// El primer parametro es el ancho, el ultimo es el alto
		float itemSize = getContext().getResources().getDimension(R.dimen.lectura_preview_item_width);
		// The cast drops the fraction of the pixel width, so 96.5 becomes 96.
		Gallery.LayoutParams params = new Gallery.LayoutParams((int)itemSize, Gallery.LayoutParams.WRAP_CONTENT);
		previewItemView.setLayoutParams(params);
		
		return previewItemView;
	}
	
}
