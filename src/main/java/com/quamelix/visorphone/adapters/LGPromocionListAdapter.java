/*
 * Shows promotions as LGPromocionItemView rows and drops a promotion from the list once its row
 * reports it was chosen to buy. The adapter creates one ItemSelectedDelegate for itself and hands
 * it to every row view. That delegate reaches back to the adapter, removes the promotion and calls
 * notifyDataSetChanged so the list redraws without it.
 */
package com.quamelix.visorphone.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quamelix.visorphone.customviews.promociones.LGPromocionItemDelegate;
import com.quamelix.visorphone.customviews.promociones.LGPromocionItemView;
import com.quamelix.visorphone.model.LGPromocion;

import java.lang.ref.WeakReference;
import java.util.List;

public class LGPromocionListAdapter extends ArrayAdapter<LGPromocion> {
	private LGPromocionItemDelegate delegate;
	
	
	private static class ItemSelectedDelegate implements LGPromocionItemDelegate {
		/**
		 * Weak so that row views holding the delegate do not keep the adapter reachable.
		 */
		private WeakReference<LGPromocionListAdapter> adapterReference;

		
		private ItemSelectedDelegate(LGPromocionListAdapter theAdapter) {
			/*
			 * Referencia WEAK para evitar leaks
			 */
			this.adapterReference = new WeakReference<LGPromocionListAdapter>(theAdapter);
		}
		
		
		@Override
		public void promocionSelectedToBuy(LGPromocion thePromocion) {
			LGPromocionListAdapter adapter = this.adapterReference.get();
			
			// Null once the adapter has been garbage collected, in which case the purchase
			// callback does nothing.
			if (adapter != null) {
				adapter.remove(thePromocion);
				adapter.notifyDataSetChanged();
			}
		}
	}

	
	public LGPromocionListAdapter(Context context, int viewResourceId, List<LGPromocion> objects) {
		super(context, viewResourceId, objects);
		
		this.delegate = new ItemSelectedDelegate(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is built on every call; convertView is never reused.
		LGPromocionItemView promocionItemView = new LGPromocionItemView(getContext(), this.getItem(position), this.delegate);
		
		return promocionItemView;
	}
}
