package com.quamelix.visorphone.adapters;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.core.LGApplication;

import java.util.List;

/**
 * Esta clase es la base de todos los ArrayAdapter, ya que centraliza el conteo de elementos por fila,
 * para calcular la cantidad de filas total.
 *
 * @param <T> tipo de los elementos del listado
 */
public class LGBaseArrayAdapter<T> extends ArrayAdapter<T> {
	/**
	 * How many items fit side by side in one list row; subclasses use it to turn item counts into
	 * row counts.
	 */
	private int itemsPerRowCount;

	
	public LGBaseArrayAdapter(Context context, int textViewResourceId,
			List<T> objects) {
		super(context, textViewResourceId, objects);
		
		// Valor X de la resolucion de la pantalla
		int screenWidth = LGApplication.getScreenSize().x;
		// Obtengo el ancho de cada item del listado
		int itemWidth = getContext().getResources().getDimensionPixelSize(R.dimen.catalogo_item_layer_width);		
		
		// Integer division truncates: a 720 px screen with 200 px items gives 3 per row, leaving
		// 120 px unused.
		this.itemsPerRowCount = screenWidth / itemWidth;
		
		Log.d("QuameLix", "LGBaseArrayAdapter - screenWidth: " + screenWidth + " - itemWidth: " + itemWidth + " - itemsPerRowCount: " + itemsPerRowCount);	
	}
	
	/**
	 * Devuelve el getCount() real del ArrayAdapter que implementa esta clase. Esto es porque el {@link #getCount()} no devuelve
	 * el mismo valor y puede ser manipulado.
	 * 
	 * @return cantidad real de elementos
	 */
	public int getListSize() {
		// Bypasses overridden getCount, which subclasses may turn into a row count.
		return super.getCount();
	}
	
	protected int getItemsPerRowCount() {
		return this.itemsPerRowCount;
	}

}
