package com.quamelix.visorphone.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quamelix.visorphone.customviews.catalogo.LGCatalogoItemDelegate;
import com.quamelix.visorphone.customviews.catalogo.LGCatalogoItemListView;
import com.quamelix.visorphone.model.LGEdicion;
import com.quamelix.visorphone.model.LGRemoteObject;
import com.quamelix.visorphone.model.LGRemoteObjectDelegate;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Clase que brinda el contenido del listado de Revistas del catalogo de Revistas.
 */
public class LGCatalogoListAdapter extends LGBaseArrayAdapter<LGEdicion> implements LGRemoteObjectDelegate {
	private LGCatalogoItemDelegate delegate;
	
	
	/**
	 * Delegate que quita del listado las ediciones borradas estando offline.
	 */
	private static class ItemDelegate implements LGCatalogoItemDelegate {
		/**
		 * If the adapter has been collected, the removal is silently dropped.
		 */
		private WeakReference<LGCatalogoListAdapter> adapterReference;

		
		private ItemDelegate(LGCatalogoListAdapter theAdapter) {
			/*
			 * Referencia WEAK para evitar leaks
			 */
			this.adapterReference = new WeakReference<LGCatalogoListAdapter>(theAdapter);
		}

		
		@Override
		public void edicionDeletedWhenOffline(LGEdicion theEdicion) {
			LGCatalogoListAdapter adapter = this.adapterReference.get();
			
			if (adapter != null) {
				// Removing shrinks the item count, so the row count from getCount can drop by one.
				adapter.remove(theEdicion);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	
	public LGCatalogoListAdapter(Context context, int textViewResourceId,
			List<LGEdicion> objects) {
		super(context, textViewResourceId, objects);
		
		// One delegate shared by every row view of this adapter.
		this.delegate = new ItemDelegate(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LGCatalogoItemListView newView = null;

		// Only a row of the same type is reused, and it is rebound with setupView because it may
		// show another row.
		if (convertView != null && convertView instanceof LGCatalogoItemListView) {
			newView = (LGCatalogoItemListView)convertView;
			
			newView.setupView(this, position, getItemsPerRowCount(), this.delegate);
		} else {
			// Position is a row index; the row view takes itemsPerRowCount items starting from it.
			newView = new LGCatalogoItemListView(getContext(), this, position, getItemsPerRowCount(), this.delegate);
		}
		
		return newView;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.BaseAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// Divido la cantidad de elementos por la cantidad de elementos por row
		return (int) Math.ceil((float)super.getCount()/ (float) getItemsPerRowCount());
	}
	
	/**
	 * Intenta obtener mas resultados.
	 */
	public void retrieveMoreResults() {
		// This adapter is passed as the LGRemoteObjectDelegate for the request.
		LGEdicion.retrieveMoreResults(this);
	}
	
	@Override
	public void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass) {
		/*
		 * Agrego los nuevos resultados obtenidos y actualizo el listado
		 */
		List<LGEdicion> newEdicionList = LGEdicion.getSharedInstance().getEdiciones();
		
		// An empty page of results leaves the list and its views untouched.
		if (newEdicionList.size() == 0) {
			return;
		}
		
		// New editions are appended after the current ones, in the order received.
		for (LGEdicion edicionAux : newEdicionList) {
			add(edicionAux);
		}
		
		notifyDataSetChanged();
	}
}
