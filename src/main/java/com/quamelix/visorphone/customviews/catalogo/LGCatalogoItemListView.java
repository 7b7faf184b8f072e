/*
 * Builds one catalogue row by inflating an item view for each edition taken from the adapter, and
 * wires each item's clicks. Items show a thumbnail, title and date, plus a dimming layer in
 * biblioteca mode for editions not downloaded, a delete button offline for downloaded ones, and a
 * button that asks for the publication's promotions. Opening an edition and the promotions request
 * both go through the remote delegate of the catalogue activity in front.
 */
package com.quamelix.visorphone.customviews.catalogo;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririvel.commons.views.KJImageView;
import com.quamelix.visorphone.R;
import com.quamelix.visorphone.activities.LGActivity;
import com.quamelix.visorphone.activities.LGDetalleActivity;
import com.quamelix.visorphone.activities.LGCatalogoActivity;
import com.quamelix.visorphone.adapters.LGCatalogoListAdapter;
import com.quamelix.visorphone.core.LGApplication;
import com.quamelix.visorphone.model.LGEdicion;
import com.quamelix.visorphone.model.LGPromocion;
import com.quamelix.visorphone.model.LGRemoteObjectDelegate;
import com.quamelix.visorphone.utils.FontUtils;
import com.quamelix.visorphone.utils.LGMeasureUtils;
import com.quamelix.visorphone.utils.LGStringUtils;

/**
 * Fila del catalogo: muestra itemsPerRow ediciones a partir de row * itemsPerRow.
 */
public class LGCatalogoItemListView extends LinearLayout {

	public LGCatalogoItemListView(Context context, LGCatalogoListAdapter theAdapter, int theRow, int theItemsPerRow,
			LGCatalogoItemDelegate theDelegate) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.catalogo_item_list_view, this, true);
		
		setupView(theAdapter, theRow, theItemsPerRow, theDelegate);
	}
	
	public void setupView(LGCatalogoListAdapter theAdapter, int theRow, int theItemsPerRow,
			LGCatalogoItemDelegate theDelegate) {
		LinearLayout itemListLayout = (LinearLayout) findViewById(R.id.catalogoItemListLayout);
		// Old item views are removed first, so calling setupView again rebuilds the row for
		// another row index or adapter.
		itemListLayout.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		
		for (int i = 0; i < theItemsPerRow; i++) {
			// E.g. row 2 with 3 per row covers indexes 6 to 8; with 7 editions only index 6 is
			// built and the row is left short.
			int index = theRow * theItemsPerRow + i;
			if (index >= theAdapter.getListSize()) {
				break;
			}
			
			// attachToRoot is false: the view takes layout params from the parent but is added
			// only after setupItemView has filled it.
			View itemView = inflater.inflate(R.layout.catalogo_item_view, itemListLayout, false);
			setupItemView(itemView, theAdapter.getItem(index), theDelegate);
			itemListLayout.addView(itemView);
		}
	}
	
	private void setupItemView(View theItemView, final LGEdicion theEdicion, final LGCatalogoItemDelegate theDelegate) {
		// One size serves the image layout, the decode request and the dimming layer, so the
		// overlay covers the image exactly.
		int width = LGMeasureUtils.calculateProportionalWidth(R.dimen.catalogo_item_image_width);
		int height = LGMeasureUtils.calculateProportionalHeight(R.dimen.catalogo_item_image_height);
		
		KJImageView imageView = (KJImageView) theItemView.findViewById(R.id.catalogoItemAsyncImageView);
		ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
		imageParams.width = width;
		imageParams.height = height;
		imageView.setLayoutParams(imageParams);
		// This only queues the thumbnail; KJImageView shows its spinner until the bitmap arrives.
		imageView.loadAsyncImage(LGStringUtils.getImagenTapaThumb(theEdicion.getId(), theEdicion.getFechaPDFTimestamp(), 1),
				width, height);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEdicion(theEdicion);
			}
		});
		
		TextView titleText = (TextView) theItemView.findViewById(R.id.catalogoItemTitleText);
		titleText.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
		titleText.setText(theEdicion.getNombre());
		
		TextView dateText = (TextView) theItemView.findViewById(R.id.catalogoItemDateText);
		dateText.setTypeface(FontUtils.getHelveticaNeueMedium());
		dateText.setText(theEdicion.getFechaLarga());
		
		// biblioteca: lo no descargado se ve atenuado
		FrameLayout alphaLayer = (FrameLayout) theItemView.findViewById(R.id.catalogoItemAlphaLayer);
		if (LGEdicion.isBibliotecaDisplayed() && !theEdicion.isDownloaded()) {
			ViewGroup.LayoutParams alphaParams = alphaLayer.getLayoutParams();
			alphaParams.width = width;
			alphaParams.height = height;
			alphaLayer.setLayoutParams(alphaParams);
			alphaLayer.setVisibility(View.VISIBLE);
		}
		else {
			alphaLayer.setVisibility(View.GONE);
		}
		
		// offline se puede borrar lo descargado
		Button deleteButton = (Button) theItemView.findViewById(R.id.catalogoItemDeleteButton);
		// Connectivity is checked when the row is built, not at click time. The delegate hears of
		// a deletion only when deleteFromDB succeeded; a failure is logged and the row stays as it
		// is.
		if (!LGApplication.isOnline() && theEdicion.isDownloaded()) {
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						theEdicion.deleteFromDB();
					} catch (Exception e) {
						Log.e("NewsReader", "LGCatalogoItemListView - error borrando la edicion " + theEdicion.getId());
						return;
					}
					
					if (theDelegate != null) {
						theDelegate.edicionDeletedWhenOffline(theEdicion);
					}
				}
			});
		}
		else {
			deleteButton.setVisibility(View.GONE);
		}
		
		// promociones de la publicacion
		Button moreButton = (Button) theItemView.findViewById(R.id.catalogoItemMoreButton);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here connectivity is checked at click time; offline, only an alert is shown.
				if (LGApplication.isOnline()) {
					LGPromocion.retrievePromociones(theEdicion.getProductoId(), getCatalogoDelegate());
				}
				else {
					LGActivity.showAlertDialog(getContext().getString(R.string.offline_not_available));
				}
			}
		});
	}
	
	private void openEdicion(LGEdicion theEdicion) {
		// The selection is stored on the shared LGEdicion instance before either path runs.
		LGEdicion.getSharedInstance().setEdicionSelected(theEdicion);
		
		if (LGEdicion.isBibliotecaDisplayed()) {
			LGActivity.navigateTo(LGDetalleActivity.class);
		}
		else {
			// the catalogue's RemoteDelegate runs the open-an-edition sequence
			getCatalogoDelegate().asyncTaskFinished(LGEdicion.class);
		}
	}
	
	/**
	 * Read and cast at call time: the activity in front must be an LGCatalogoActivity when an item
	 * or the more button is clicked.
	 */
	private static LGRemoteObjectDelegate getCatalogoDelegate() {
		return ((LGCatalogoActivity) LGActivity.getCurrentActivity()).getRemoteDelegate();
	}
}
