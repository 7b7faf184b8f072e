/*
 * Supplies the rows of the cart list. Each getView builds a new LGCarritoItemView from the
 * LGCarritoDetalle at that position. Every row gets the delegate passed to the constructor, so all
 * rows report to the same object. convertView is ignored, so no row view is reused.
 */
package com.quamelix.visorphone.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quamelix.visorphone.customviews.carrito.LGCarritoItemDelegate;
import com.quamelix.visorphone.customviews.carrito.LGCarritoItemView;
import com.quamelix.visorphone.model.LGCarritoDetalle;

import java.util.List;

public class LGCarritoListAdapter extends ArrayAdapter<LGCarritoDetalle> {
	private LGCarritoItemDelegate delegate;
	
	
	public LGCarritoListAdapter(Context context, int viewResourceId, List<LGCarritoDetalle> objects, LGCarritoItemDelegate theDelegate) {
		super(context, viewResourceId, objects);
		this.delegate = theDelegate;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		LGCarritoItemView newView = new LGCarritoItemView(getContext(), this.getItem(position), this.delegate);		
		return newView;
	}

}
