/*
 * Frame holding the categories list and a foot text chosen by whether the biblioteca or the
 * catalogue is displayed.
 */
package com.quamelix.visorphone.customviews.categorias;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.adapters.LGCategoriaListAdapter;
import com.quamelix.visorphone.model.LGCategoria;
import com.quamelix.visorphone.model.LGEdicion;
import com.quamelix.visorphone.utils.FontUtils;

/**
 * Listado de categorias (del catalogo o de la biblioteca) con su pie de pagina.
 */
public class LGCategoriasView extends FrameLayout {

	public LGCategoriasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.categoria_view, this, true);
	}
	
	/**
	 * Builds a new adapter over LGCategoria.getCategoriaList() as it is at call time; an empty
	 * list then gives an empty view until the next call.
	 */
	public void setupCategoriaList() {
		ListView listView = (ListView) findViewById(R.id.categoriaViewListView);
		listView.setAdapter(new LGCategoriaListAdapter(getContext(), R.layout.categoria_item_list_view,
				LGCategoria.getCategoriaList()));
		
		TextView footText = (TextView) findViewById(R.id.categoriaViewFoot);
		footText.setTypeface(FontUtils.getHelveticaNeueMedium());
		// The mode is read again at each call.
		if (LGEdicion.isBibliotecaDisplayed()) {
			footText.setText(R.string.categorias_biblioteca_foot_page);
		}
		else {
			footText.setText(R.string.categorias_catalogo_foot_page);
		}
	}
}
