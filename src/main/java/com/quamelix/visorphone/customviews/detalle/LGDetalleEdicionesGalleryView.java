/*
 * Shows the other editions of a publication in a horizontal Gallery. setupEdicionesList starts an
 * asynchronous retrieval; when it reports back, the progress bar is hidden and an adapter is built
 * over the static list LGEdicion.getEdicionesPublicacion(). A click stores the chosen edition as
 * the shared selection and tells the optional gallery delegate.
 */
package com.quamelix.visorphone.customviews.detalle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ProgressBar;

import com.pririvel.commons.utils.ViewUtils;
import com.quamelix.visorphone.R;
import com.quamelix.visorphone.adapters.LGDetalleListAdapter;
import com.quamelix.visorphone.model.LGEdicion;
import com.quamelix.visorphone.model.LGRemoteObject;
import com.quamelix.visorphone.model.LGRemoteObjectDelegate;

import java.lang.ref.WeakReference;

/**
 * Galeria con las otras ediciones de la publicacion de la edicion elegida.
 */
public class LGDetalleEdicionesGalleryView extends FrameLayout {

	private LGDetalleEdicionesGalleryDelegate galleryDelegate;
	/**
	 * Null until the retrieval finishes, so refresh before that does nothing.
	 */
	private LGDetalleListAdapter adapter;
	
	
	public LGDetalleEdicionesGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.detalle_ediciones_gallery_view, this, true);
	}
	
	public void setGalleryDelegate(LGDetalleEdicionesGalleryDelegate theDelegate) {
		this.galleryDelegate = theDelegate;
	}
	
	public void setupEdicionesList(LGEdicion theEdicion) {
		// The delegate holds this view weakly; a result arriving after the view is gone is
		// dropped.
		LGEdicion.retrieveEdicionesDePublicacion(theEdicion, new RemoteDelegate(this));
	}
	
	public void refresh() {
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}
	
	private void showEdiciones() {
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.detalleEdicionesProgressBar);
		progressBar.setVisibility(View.GONE);
		
		Gallery gallery = (Gallery) findViewById(R.id.detalleEdicionesGallery);
		// Aligns the items to the left using the item image width and spacing dimensions.
		ViewUtils.alignGalleryToLeft(gallery, R.dimen.detalle_item_image_width, R.dimen.detalle_item_spacing);
		
		// A new adapter is built each time a retrieval completes, replacing any earlier one.
		this.adapter = new LGDetalleListAdapter(getContext(), 0, LGEdicion.getEdicionesPublicacion());
		gallery.setAdapter(this.adapter);
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LGEdicion edicionChosen = (LGEdicion) parent.getItemAtPosition(position);
				// The shared selection is updated before the delegate is notified, so the delegate
				// can read it.
				LGEdicion.getSharedInstance().setEdicionSelected(edicionChosen);
				
				if (galleryDelegate != null) {
					galleryDelegate.edicionSelectedHasChanged();
				}
			}
		});
	}
	
	private static class RemoteDelegate implements LGRemoteObjectDelegate {
		private WeakReference<LGDetalleEdicionesGalleryView> viewReference;

		private RemoteDelegate(LGDetalleEdicionesGalleryView theView) {
			this.viewReference = new WeakReference<LGDetalleEdicionesGalleryView>(theView);
		}

		@Override
		public void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass) {
			LGDetalleEdicionesGalleryView view = this.viewReference.get();
			if (view != null) {
				view.showEdiciones();
			}
		}
	}
}
