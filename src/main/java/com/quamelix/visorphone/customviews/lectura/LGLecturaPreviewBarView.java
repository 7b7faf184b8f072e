/*
 * Shows a collapsible strip of thumbnails for an edition, with buttons that switch between the
 * main body's pages and a list of its sections. One Gallery serves both modes. Its current adapter
 * decides what a tap means: a section tap swaps in that section's pages, and a page tap goes to
 * the delegate. loadPreviewItems must run before the bar is usable, because it wires every
 * listener and loads the first adapter. After that, loadedImagesUpdated and setCurrentPageShowing
 * let the owner report download progress and keep the selection in step with reading.
 */
package com.quamelix.visorphone.customviews.lectura;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ProgressBar;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.adapters.LGLecturaPaginaListAdapter;
import com.quamelix.visorphone.adapters.LGLecturaSeccionListAdapter;
import com.quamelix.visorphone.model.LGEdicion;
import com.quamelix.visorphone.model.LGLecturaObject;
import com.quamelix.visorphone.model.LGSeccion;

import java.util.List;

public class LGLecturaPreviewBarView extends FrameLayout {

	/**
	 * Kept so the main-body button can return to the edition's pages after a section was browsed.
	 */
	private LGEdicion edicion;
	/**
	 * May be null, in which case itemSelected ignores page taps.
	 */
	private LGLecturaPreviewBarDelegate delegate;

	public LGLecturaPreviewBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflated with attachToRoot true, so every findViewById below searches this view's own
		// children.
		LayoutInflater.from(context).inflate(R.layout.lectura_preview_bar_view, this, true);
	}

	/**
	 * Each call sets the listeners again, replacing those of an earlier edition rather than
	 * stacking them.
	 */
	public void loadPreviewItems(LGEdicion theEdicion, LGLecturaPreviewBarDelegate theDelegate) {
		this.edicion = theEdicion;
		this.delegate = theDelegate;

		Gallery gallery = getGallery();
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemSelected(position);
			}
		});

		Button cuerpoPrincipalButton = (Button) findViewById(R.id.lecturaCuerpoPrincipalButton);
		cuerpoPrincipalButton.setText(R.string.lectura_cuerpo_principal);
		cuerpoPrincipalButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPaginas(edicion);
			}
		});

		Button seccionButton = (Button) findViewById(R.id.lecturaSeccionButton);
		View separationText = findViewById(R.id.lecturaButtonSeparationText);
		// Final so the click listener can capture it. The section button and its separator only
		// appear when the edition has at least one section.
		final List<LGSeccion> seccionList = theEdicion.getSeccionList();
		if (seccionList != null && !seccionList.isEmpty()) {
			seccionButton.setText(R.string.lectura_suplementos);
			seccionButton.setVisibility(View.VISIBLE);
			separationText.setVisibility(View.VISIBLE);
			seccionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getGallery().setAdapter(new LGLecturaSeccionListAdapter(getContext(), 0, seccionList));
				}
			});
		}
		else {
			seccionButton.setVisibility(View.GONE);
			separationText.setVisibility(View.GONE);
		}

		findViewById(R.id.lecturaPreviewBarToggleButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBar();
			}
		});

		// The bar always starts on the main body's pages, and its progress bar is hidden once that
		// first adapter is in place.
		showPaginas(theEdicion);
		findViewById(R.id.lecturaPreviewBarProgressBar).setVisibility(View.GONE);
	}

	public void setCurrentPageShowing(int thePage) {
		Gallery gallery = getGallery();
		// Acts only while pages are listed; while sections are shown the call does nothing. Each
		// item is taken as two pages, so page 5 maps to item 2. A result past the adapter's count
		// is ignored instead of selecting a missing item.
		if (gallery.getAdapter() instanceof LGLecturaPaginaListAdapter) {
			int item = thePage / 2;
			if (item < gallery.getAdapter().getCount()) {
				gallery.setSelection(item);
			}
		}
	}

	public void toggleBar() {
		View buttonsContainer = findViewById(R.id.lecturaPreviewBarButtonsContainer);
		// The gallery's current state drives both views, so the buttons container is always shown
		// or hidden together with the gallery.
		int visibility = getGallery().getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		getGallery().setVisibility(visibility);
		buttonsContainer.setVisibility(visibility);
	}

	public void loadedImagesUpdated(int theAmount, int theTotal) {
		ProgressBar loadingProgressBar = (ProgressBar) findViewById(R.id.lecturaPreviewBarLoadingProgressBar);
		// The maximum is set before the progress so the new amount is not clamped against an
		// older, smaller maximum. The bar hides once the amount equals the total, e.g. 18 of 18.
		loadingProgressBar.setMax(theTotal);
		loadingProgressBar.setProgress(theAmount);
		loadingProgressBar.setVisibility(theAmount == theTotal ? View.GONE : View.VISIBLE);
	}

	// Private Methods
	private Gallery getGallery() {
		// Looked up on each call instead of being cached in a field.
		return (Gallery) findViewById(R.id.lecturaPreviewBarGallery);
	}

	private void showPaginas(LGLecturaObject theReadable) {
		// A new adapter replaces whatever the gallery held, which is how the bar moves between the
		// edition, a section and back.
		getGallery().setAdapter(new LGLecturaPaginaListAdapter(getContext(), 0, theReadable));
	}

	private void itemSelected(int thePosition) {
		Object adapter = getGallery().getAdapter();
		// The adapter type is the mode. In the section list, the position picks which section's
		// pages to show next. In the page list, the delegate gets the readable being shown and the
		// gallery position, which is an item index rather than a page number.
		if (adapter instanceof LGLecturaSeccionListAdapter) {
			showPaginas(((LGLecturaSeccionListAdapter) adapter).getItem(thePosition));
		}
		else if (adapter instanceof LGLecturaPaginaListAdapter && this.delegate != null) {
			this.delegate.loadPagina(((LGLecturaPaginaListAdapter) adapter).getLecturaObjectSelected(), thePosition);
		}
	}
}
