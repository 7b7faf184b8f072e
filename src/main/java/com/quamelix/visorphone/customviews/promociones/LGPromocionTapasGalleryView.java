/*
 * Shows the cover images of one promotion in a Gallery. setupEdicionesList must be called first:
 * it stores the promotion and starts retrieving its covers. When that request ends, a weakly held
 * callback hides the progress bar and fills the gallery. With more than one cover, the arrow
 * images are shown or hidden as the selection moves.
 */
package com.quamelix.visorphone.customviews.promociones;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.adapters.LGPromocionTapaListAdapter;
import com.quamelix.visorphone.model.LGPromocion;
import com.quamelix.visorphone.model.LGRemoteObject;
import com.quamelix.visorphone.model.LGRemoteObjectDelegate;

import java.lang.ref.WeakReference;
import java.util.List;

public class LGPromocionTapasGalleryView extends FrameLayout {

	private LGPromocion promocion;

	public LGPromocionTapasGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.promocion_tapas_gallery_view, this, true);
	}

	public void setupEdicionesList(LGPromocion thePromocion) {
		this.promocion = thePromocion;
		// The callback holds this view weakly, so a view dropped before the covers arrive never
		// runs showTapas.
		promocion.retrieveTapas(new RemoteDelegate(this));
	}

	private void showTapas() {
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.promocionTapasProgressBar);
		progressBar.setVisibility(View.GONE);

		final Gallery gallery = (Gallery) findViewById(R.id.promocionTapasGallery);
		final List<String> tapaList = promocion.getTapaList();

		// The adapter receives the list even when it is null or empty; only the arrows depend on
		// its size.
		gallery.setAdapter(new LGPromocionTapaListAdapter(getContext(),
				0, tapaList));

		// With zero or one cover no selection listener is installed, and both arrows keep the
		// visibility set in the layout.
		if (tapaList != null && tapaList.size() > 1) {
			final ImageView flechaIzquierda = (ImageView) findViewById(R.id.promocionTapasFlechaIzquierda);
			final ImageView flechaDerecha = (ImageView) findViewById(R.id.promocionTapasFlechaDerecha);
			flechaIzquierda.setVisibility(View.VISIBLE);

			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// For three covers: at position 0 the right arrow is hidden and the left is
					// shown, at 1 both are shown, and at 2 the right is shown and the left is
					// hidden.
					flechaDerecha.setVisibility(position == 0 ? View.INVISIBLE
							: View.VISIBLE);
					flechaIzquierda
							.setVisibility(position < tapaList.size() - 1 ? View.VISIBLE
									: View.INVISIBLE);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}
	}

	private static class RemoteDelegate implements LGRemoteObjectDelegate {
		private WeakReference<LGPromocionTapasGalleryView> viewReference;

		private RemoteDelegate(LGPromocionTapasGalleryView theView) {
			viewReference = new WeakReference<LGPromocionTapasGalleryView>(
					theView);
		}

		@Override
		public void asyncTaskFinished(
				Class<? extends LGRemoteObject> theCalledClass) {
			LGPromocionTapasGalleryView view = viewReference.get();
			if (view != null) {
				view.showTapas();
			}
		}
	}

}
