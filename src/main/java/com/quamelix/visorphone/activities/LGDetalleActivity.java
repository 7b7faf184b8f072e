/*
 * Shows the detail screen for the edition currently selected in the shared LGEdicion instance,
 * with its cover, description, editorial, date and number, plus a gallery of related editions.
 * setupLayout reads the selection and fills the detail section and the gallery. When the gallery
 * selection changes, GalleryDelegate calls reloadView. When the cover finishes loading,
 * ImageDelegate resizes the not-downloaded overlay. Remote calls started here (sections,
 * subscriptions, catalog reload) report back to RemoteDelegate, which picks the next screen by the
 * class that finished. The static flags isBibliotecaDisplayed and isComingFromCatalogo on
 * LGEdicion decide whether the cover opens the reader and whether the overlay is shown.
 */
package com.quamelix.visorphone.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririvel.commons.views.KJImageView;
import com.pririvel.commons.views.KJImageViewDelegate;
import com.quamelix.visorphone.R;
import com.quamelix.visorphone.core.LGApplication;
import com.quamelix.visorphone.customviews.detalle.LGDetalleEdicionesGalleryDelegate;
import com.quamelix.visorphone.customviews.detalle.LGDetalleEdicionesGalleryView;
import com.quamelix.visorphone.dialogs.LGLoginDialog;
import com.quamelix.visorphone.dialogs.LGRegistrarseDialog;
import com.quamelix.visorphone.dialogs.LGShareDialog;
import com.quamelix.visorphone.model.LGEdicion;
import com.quamelix.visorphone.model.LGPromocion;
import com.quamelix.visorphone.model.LGRemoteObject;
import com.quamelix.visorphone.model.LGRemoteObjectDelegate;
import com.quamelix.visorphone.model.LGSeccion;
import com.quamelix.visorphone.model.LGSuscripcion;
import com.quamelix.visorphone.model.LGUser;
import com.quamelix.visorphone.share.LGShareItem;
import com.quamelix.visorphone.share.LGSocialNetworkSharer;
import com.quamelix.visorphone.utils.FontUtils;
import com.quamelix.visorphone.utils.LGMeasureUtils;
import com.quamelix.visorphone.utils.LGStringUtils;

import java.lang.ref.WeakReference;

public class LGDetalleActivity extends LGActivity {

	/**
	 * The edition on display, re-read from the shared selection in setupLayout and reloadView;
	 * createShareDialog and checkIfEdicionIsDownloaded both depend on it.
	 */
	private LGEdicion edicionSelected;
	private LGDetalleEdicionesGalleryView edicionesGalleryView;
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Passing -1 for both sizes keeps the overlay's current size and only re-evaluates its
		// visibility, because the download state may have changed while the screen was stopped.
		checkIfEdicionIsDownloaded(-1, -1);
		this.edicionesGalleryView.refresh();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared static flag when this screen goes away, so it does not affect the next
		// screen that checks it.
		LGEdicion.setComingFromCatalogo(false);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the social sharer, and this activity handles no request codes of
		// its own.
		LGSocialNetworkSharer.onActivityResultIfNeeded(requestCode, resultCode, data);
	}
	
	// subclass overriden methods
	@Override
	protected int getLayoutResID() {
		return R.layout.detalle;
	}
	
	@Override 
	protected int getBackgroundResID() {
		return R.drawable.background;
	}
	
	@Override
	protected void setupLayout() {
		super.setupLayout();
		
		// The selection must be stored before the setup calls, because the share dialog and the
		// overlay check read this field rather than the parameter.
		this.edicionSelected = LGEdicion.getSharedInstance().getEdicionSelected();
		this.setupDetailSection(this.edicionSelected);
		this.setupEdicionGallery(this.edicionSelected);
		
		Button backButton = (Button)this.findViewById(R.id.detalleBackButton);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		Button shareButton = (Button)this.findViewById(R.id.detalleShareButton);
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(LGApplication.isOnline()) {
					// dialogo de compartir
					LGActivity.showCustomDialog(4);
				}
				else {
					LGActivity.showAlertDialog(getString(R.string.offline_not_available));
				}
			}
		});
		
		Button carritoButton = (Button)this.findViewById(R.id.detalleCarritoButton);
		carritoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				if(LGUser.getSharedInstance().isLoggedIn()) {
					LGDetalleActivity.navigateTo(LGCarritoActivity.class);
				}
				else {
					// dialogo de login o registro
					showDialog(0);
				}
			}
		});
	}
	
	@Override
	protected void setupCommonFrame() {
		super.setupCommonFrame();
	}
	
	@Override
	protected LGShareDialog createShareDialog() {
		
		LGShareItem item = new LGShareItem();
		// The share text is the name, " - ", then the long date.
		item.setText(this.edicionSelected.getNombre() + " - " + this.edicionSelected.getFechaLarga());
		item.setIdEdicion(this.edicionSelected.getId());
		item.setDescription(this.edicionSelected.getDescripcion());
		item.setFechaPDFTimestamp(edicionSelected.getFechaPDFTimestamp());
		
		LGShareDialog shareDialog = new LGShareDialog(this);
		shareDialog.setShareItem(item);
		return shareDialog;
	}
	
	@Override
	protected void dialogWasDismissed(DialogInterface theDialog) {
		LGUser user = LGUser.getSharedInstance();
		// Only dismissals of the login or registration dialogs matter. If a different user has
		// just logged in, the flag is cleared and the catalog home is fetched again;
		// RemoteDelegate then returns to the catalog root unless the finished class is one of the
		// three it navigates on.
		if(theDialog instanceof LGLoginDialog || theDialog instanceof LGRegistrarseDialog) { 
			if(user.isLoggedIn() && user.isDiffentUserLogged()) {
				user.resetDiffentUserLogged();
				LGEdicion.retrieveCatalogoHome(new RemoteDelegate(), true);
			}
		}
	}
	
	// private methods
	private void reloadView() {
		// Only the detail section is rebuilt, not the gallery, since this runs when the gallery
		// itself reports a new selection.
		this.edicionSelected = LGEdicion.getSharedInstance().getEdicionSelected();
		this.setupDetailSection(this.edicionSelected);
	}
	
	private void setupDetailSection(final LGEdicion theEdicion) {
		final FrameLayout container = (FrameLayout)this.findViewById(R.id.detalleContainer);
		LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams)container.getLayoutParams();
		container.setLayoutParams(containerParams);
		
		// With no selected edition the screen has nothing to show and closes itself.
		if(theEdicion != null) {
			this.getCommonFrame().setTitle(theEdicion.getNombre());
			
			TextView descripcionTitleTextView = (TextView)this.findViewById(R.id.detalleDescripcionTitleTextView);
			descripcionTitleTextView.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
			
			TextView descripcionTextView = (TextView)this.findViewById(R.id.detalleDescripcionTextView);
			// Html.fromHtml strips the markup, the concatenation turns the result into plain text,
			// and the leading tabs indent the first line.
			descripcionTextView.setText("\t\t\t\t\t\t\t\t" + Html.fromHtml(theEdicion.getDescripcion()));
			descripcionTextView.setTypeface(FontUtils.getHelveticaNeueMedium());
			// Lets the description scroll inside its own view instead of growing the layout.
			descripcionTextView.setMovementMethod(new ScrollingMovementMethod());
			
			
			TextView editorialTextView = (TextView)this.findViewById(R.id.detalleEditorialTextView);
			editorialTextView.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
			editorialTextView.setText(LGStringUtils.getLabelSpannedText(this.getString(R.string.detalle_editorial) + " " + theEdicion.getEditorial()));
			
			TextView fechaTextView = (TextView)this.findViewById(R.id.detalleFechaTextView);
			fechaTextView.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
			fechaTextView.setText(LGStringUtils.getLabelSpannedText(this.getString(R.string.detalle_fecha) + " " + theEdicion.getFechaLarga()));
			
			TextView numeroTextView = (TextView)this.findViewById(R.id.detalleNumeroTextView);
			numeroTextView.setTypeface(FontUtils.getHelveticaNeueBoldCondensed());
			numeroTextView.setText(LGStringUtils.getLabelSpannedText(this.getString(R.string.detalle_numero) + " " + theEdicion.getNumero()));
			
			KJImageView imageDetail = (KJImageView)this.findViewById(R.id.detalleAsyncImageView);
			
			// The width and height scaled from the dimens are used for the view's layout, for the
			// async load request and for the early overlay sizing below, so all three agree.
			int width = LGMeasureUtils.calculateProportionalWidth(R.dimen.detalle_image_width);
			int height = LGMeasureUtils.calculateProportionalHeight(R.dimen.detalle_image_height);
			FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams)imageDetail.getLayoutParams();
			imageParams.width = width;
			imageParams.height = height;
			imageDetail.setLayoutParams(imageParams);
			// The delegate holds the activity weakly; once the image is loaded it sizes the
			// overlay to the image's real dimensions.
			imageDetail.setImageDelegate(new ImageDelegate(this));
			
			imageDetail.loadAsyncImage(theEdicion.getImagenTapaLarge(), width, height);
			
			imageDetail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(LGUser.getSharedInstance().isLoggedIn()) {
						// The cover opens the reader only for a logged-in user, with the library
						// displayed and not coming from the catalog; otherwise a tap does nothing.
						// The edition is made the shared selection first, because the reader
						// screen reads it from there once RemoteDelegate sees LGSeccion finish.
						if(LGEdicion.isBibliotecaDisplayed() && !LGEdicion.isComingFromCatalogo()) {
							LGEdicion.getSharedInstance().setEdicionSelected(theEdicion);
							theEdicion.retrieveSecciones(new RemoteDelegate(), true);
						}
					}
					else {
						showDialog(0);
					}
				}
				
			});
			
			// On screens no wider than this dimen value the overlay is sized right away from the
			// requested image size; on wider screens it waits for ImageDelegate's imageLoaded
			// callback.
			final int SCREEN_WIDTH_1024 = (int)LGApplication.getAppContext().getResources().getDimension(R.dimen.screen_width_1024);
			int maxScreenWidth = LGApplication.getScreenSize().x;
			if(maxScreenWidth <= SCREEN_WIDTH_1024) {
				this.checkIfEdicionIsDownloaded(width, height);
			}
			
			Button addToCarritoButton = (Button)this.findViewById(R.id.detalleAgregarCarritoButton);
			addToCarritoButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(LGUser.getSharedInstance().isLoggedIn()) {
						// The selection is set before the request so the subscriptions screen,
						// opened by RemoteDelegate when LGSuscripcion finishes, works on this
						// edition.
						LGEdicion.getSharedInstance().setEdicionSelected(theEdicion);
						LGSuscripcion.retrieveSuscripcionesForEdicion(theEdicion, new RemoteDelegate());
					}
					else {
						showDialog(0);
					}
				}
				
			});
		}
		else {
			this.finish();
		}
	}
	
	private void setupEdicionGallery(final LGEdicion theEdicion) {
		// The gallery reports selection changes through GalleryDelegate, which rebuilds only the
		// detail section.
		this.edicionesGalleryView = (LGDetalleEdicionesGalleryView)this.findViewById(R.id.detalleEdicionesGalleryView);
		this.edicionesGalleryView.setGalleryDelegate(new GalleryDelegate(this));
		this.edicionesGalleryView.setupEdicionesList(theEdicion);
	}	
	
	private void checkIfEdicionIsDownloaded(int theWidth, int theHeight) {
		FrameLayout alphaLayer = (FrameLayout)this.findViewById(R.id.detalleAlphaLayer);
		// The overlay appears only when the library is displayed, the screen was not reached from
		// the catalog, an edition is selected and it is not downloaded; in every other case it is
		// removed from layout.
		if(LGEdicion.isBibliotecaDisplayed() && !LGEdicion.isComingFromCatalogo() && this.edicionSelected != null && !this.edicionSelected.isDownloaded()) {
			// A width of -1 skips resizing. Otherwise each side only shrinks: with a layout width
			// of 300 and an image 250 wide the overlay becomes 250, while an image 400 wide leaves
			// it at 300.
			if(theWidth != -1) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)alphaLayer.getLayoutParams();
				if(theWidth < params.width) {
					params.width = theWidth;
				}
				if(theHeight < params.height) {
					params.height = theHeight;
				}
				alphaLayer.setLayoutParams(params);
			}
			alphaLayer.setVisibility(View.VISIBLE);
		}
		else {
			alphaLayer.setVisibility(View.GONE);
		}
	}
	
	// helper classes
	private static class RemoteDelegate implements LGRemoteObjectDelegate {

		@Override
		public void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass) {
			if(theCalledClass.equals(LGSeccion.class)) {
				LGActivity.navigateTo(LGLecturaActivity.class);
			}
			else if(theCalledClass.equals(LGSuscripcion.class)) {
				LGActivity.navigateTo(LGSuscripcionActivity.class);
			}
			else if(theCalledClass.equals(LGPromocion.class)) {
				LGActivity.navigateTo(LGPromocionActivity.class);
			}
			else {
				LGActivity.returnToRootActivity(LGCatalogoActivity.class);
			}
		}
		
	}
	
	/**
	 * Holds the activity weakly so the gallery does not keep a destroyed screen alive, and drops
	 * the event if the activity is already gone.
	 */
	private static class GalleryDelegate implements LGDetalleEdicionesGalleryDelegate {

		private WeakReference<LGDetalleActivity> activityReference;
		
		private GalleryDelegate(LGDetalleActivity theActivity) {
			this.activityReference = new WeakReference<LGDetalleActivity>(theActivity);
		}
		
		@Override
		public void edicionSelectedHasChanged() {
			
			LGDetalleActivity activity = this.activityReference.get();
			if(activity != null) {
				activity.reloadView();
			}
		}		
	}
	
	private static class ImageDelegate implements KJImageViewDelegate {

		private WeakReference<LGDetalleActivity> activityReference;
		
		private ImageDelegate(LGDetalleActivity theActivity) {
			this.activityReference = new WeakReference<LGDetalleActivity>(theActivity);
		}
		
		@Override
		public void imageLoaded(int theWidth, int theHeight) {
			LGDetalleActivity activity = this.activityReference.get();
			if(activity != null) {
				activity.checkIfEdicionIsDownloaded(theWidth, theHeight);
			}
		}
	}
}
