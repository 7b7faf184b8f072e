package com.quamelix.visorphone.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quamelix.visorphone.customviews.categorias.LGCategoriaItemListView;
import com.quamelix.visorphone.model.LGCategoria;

import java.util.List;

/**
 * Clase que brinda el contenido de la lista de Categorias.
 */
public class LGCategoriaListAdapter extends LGBaseArrayAdapter<LGCategoria> {
	
	
	public LGCategoriaListAdapter(Context context, int textViewResourceId,
			List<LGCategoria> objects) {
		super(context, textViewResourceId, objects);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position is a row index; the row view reads its items from this adapter using
		// itemsPerRowCount.
		return new LGCategoriaItemListView(getContext(), this, position, getItemsPerRowCount());
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.BaseAdapter#getCount()
	 */
	@Override
	public int getCount() {
		int rows = 0;
		
		// Same rounding as the catalogue: 7 categories at 3 per row gives 3 rows.
		try {
			// Divido la cantidad de elementos por la cantidad de elementos por row
			rows = (int) Math.ceil((float)super.getCount()/ (float) getItemsPerRowCount());
		} catch (Exception e) {
		}
		
		return rows;
	}
}
