/*
 * Builds one row of the categories list, with one item view per category showing its name and
 * edition count. Clicking an item retrieves that category's editions and, when the retrieval
 * reports back, opens the filtered catalogue on the activity in front.
 */
package com.quamelix.visorphone.customviews.categorias;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.activities.LGActivity;
import com.quamelix.visorphone.activities.LGCatalogoFilteredActivity;
import com.quamelix.visorphone.adapters.LGCategoriaListAdapter;
import com.quamelix.visorphone.model.LGCategoria;
import com.quamelix.visorphone.model.LGEdicion;
import com.quamelix.visorphone.model.LGRemoteObject;
import com.quamelix.visorphone.model.LGRemoteObjectDelegate;
import com.quamelix.visorphone.utils.FontUtils;

/**
 * Fila del listado de categorias: itemsPerRow categorias a partir de row * itemsPerRow.
 */
public class LGCategoriaItemListView extends LinearLayout {

	public LGCategoriaItemListView(Context context, LGCategoriaListAdapter theAdapter, int theRow, int theItemsPerRow) {
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.categoria_item_list_view, this, true);
		
		LinearLayout itemListLayout = (LinearLayout) findViewById(R.id.categoriaItemListLayout);
		
		for (int i = 0; i < theItemsPerRow; i++) {
			// E.g. row 1 with 2 per row shows indexes 2 and 3, stopping early at the end of the
			// list.
			int index = theRow * theItemsPerRow + i;
			if (index >= theAdapter.getListSize()) {
				break;
			}
			
			// Final so each click listener keeps its own category.
			final LGCategoria categoria = theAdapter.getItem(index);
			View itemView = inflater.inflate(R.layout.categoria_item_view, itemListLayout, false);
			
			TextView nameText = (TextView) itemView.findViewById(R.id.categoriaItemNameText);
			nameText.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
			nameText.setText(categoria.getNombre());
			
			TextView countText = (TextView) itemView.findViewById(R.id.categoriaItemCountText);
			countText.setTypeface(FontUtils.getHelveticaNeueBold());
			// The count is turned into text first, because setText with an int would be taken as a
			// resource id.
			countText.setText(String.valueOf(categoria.getCantidad()));
			
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LGEdicion.retrieveEdicionesForCategoria(categoria, new RemoteDelegate());
				}
			});
			
			itemListLayout.addView(itemView);
		}
	}
	
	/**
	 * Holds no view reference and ignores theCalledClass; it navigates from whichever LGActivity
	 * is in front when the result comes back, and only logs if none is.
	 */
	private static class RemoteDelegate implements LGRemoteObjectDelegate {
		@Override
		public void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass) {
			LGActivity.navigateTo(LGCatalogoFilteredActivity.class);
		}
	}
}
