/*
 * A ListView that listens to its own scrolling and, once the last row is visible, asks the
 * catalogue adapter for more results at most once per adapter and list size.
 */
package com.quamelix.visorphone.customviews.catalogo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quamelix.visorphone.adapters.LGCatalogoListAdapter;

/**
 * Listado del catalogo que pide la pagina siguiente al llegar a la ultima fila.
 */
public class LGPaginatedListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Adapter and item count of the last request for more results: it is not asked again until
	 * new items arrive, another adapter is set or the list leaves its end.
	 */
	private LGCatalogoListAdapter requestedAdapter;
	/**
	 * -1 matches no real list size, so the first time the end is reached a request is made.
	 */
	private int requestedListSize = -1;

	
	public LGPaginatedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOnScrollListener(this);
	}
	
	public void resetAdapter() {
		setAdapter(null);
	}
	
	public void refresh() {
		ListAdapter adapter = getAdapter();
		
		// Header or footer views make the list wrap the adapter, so it is unwrapped before
		// notifying.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}
	
	// OnScrollListener
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// E.g. 20 rows with 15 first and 5 visible reach the end; 14 and 5 do not, and the
		// remembered request is dropped so the next visit to the end asks again.
		if (totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount) {
			this.requestedAdapter = null;
			return;
		}
		
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		
		if (adapter instanceof LGCatalogoListAdapter) {
			LGCatalogoListAdapter catalogoAdapter = (LGCatalogoListAdapter) adapter;
			int listSize = catalogoAdapter.getListSize();
			
			// When new items arrive, listSize changes and one more request from the end is
			// allowed.
			if (catalogoAdapter != this.requestedAdapter || listSize != this.requestedListSize) {
				this.requestedAdapter = catalogoAdapter;
				this.requestedListSize = listSize;
				catalogoAdapter.retrieveMoreResults();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
