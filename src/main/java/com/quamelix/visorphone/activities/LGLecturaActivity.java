/*
 * Displays the pages of the selected edition for reading. setupLayout wires the preview bar, the
 * page view, the common frame header and a page downloader. The three delegates send download
 * progress and images to the preview bar and page view, send page changes to the header and
 * preview bar, and send preview taps to the page view. The current page survives a configuration
 * change through onRetainNonConfigurationInstance and is restored, adjusted to an odd number,
 * during setup. Page bitmaps are freed in onStop and reloaded in onRestart, and the downloader is
 * stopped in onDestroy.
 */
package com.quamelix.visorphone.activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.core.LGApplication;
import com.quamelix.visorphone.customviews.lectura.LGLecturaGalleryDelegate;
import com.quamelix.visorphone.customviews.lectura.LGLecturaItemView;
import com.quamelix.visorphone.customviews.lectura.LGLecturaPreviewBarDelegate;
import com.quamelix.visorphone.customviews.lectura.LGLecturaPreviewBarView;
import com.quamelix.visorphone.dialogs.LGShareDialog;
import com.quamelix.visorphone.downloader.LGEdicionDownloader;
import com.quamelix.visorphone.downloader.LGEdicionDownloaderDelegate;
import com.quamelix.visorphone.model.LGEdicion;
import com.quamelix.visorphone.model.LGLecturaObject;
import com.quamelix.visorphone.share.LGShareItem;
import com.quamelix.visorphone.share.LGSocialNetworkSharer;

import java.lang.ref.WeakReference;

public class LGLecturaActivity extends LGActivity {

	private LGLecturaItemView lecturaItem;
	private LGLecturaPreviewBarView previewBarView;
	private LGEdicion edicionSelected;
	private LGEdicionDownloader edicionDownloader;
	
	
	// Activity overrided methods
	@Override
	protected void onRestart() {
		super.onRestart();
		// Pages have to be reloaded here because onStop freed their bitmaps.
		this.lecturaItem.reloadPages();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		this.lecturaItem.cleanBitmaps();
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the downloader so it no longer loads pages or calls back into this destroyed
		// screen.
		this.edicionDownloader.stopPageLoading();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The boxed page number returned here is what getPageNumberBeforeOrientationChanged reads
		// back after recreation.
		return this.lecturaItem.getPageNumber();
	}
	
	// subclass overrided methods
	@Override
	protected int getLayoutResID() {
		return R.layout.lectura;
	}
	
	@Override
	protected void setupLayout() {
		super.setupLayout();
		
		this.edicionSelected = LGEdicion.getSharedInstance().getEdicionSelected();
		
		// If there is no selected edition, the failure is only logged and setup carries on without
		// a title.
		try {
			this.getCommonFrame().setTitle(this.edicionSelected.getNombre());
		} catch (Exception e) {
			Log.e(LGLecturaActivity.class.getSimpleName(), "null pointer, seteando");
		}
		
		this.previewBarView = (LGLecturaPreviewBarView)this.findViewById(R.id.lecturaPreviewBarView);
		this.previewBarView.loadPreviewItems(this.edicionSelected, new PreviewBarDelegate(this));
		
		this.lecturaItem = (LGLecturaItemView)this.findViewById(R.id.lecturaItemView);
		this.lecturaItem.setDelegate(new GalleryDelegate(this));
		// The page view and the preview bar start from the same restored page so they stay in
		// sync.
		this.lecturaItem.setupView(this.edicionSelected, this.getPageNumberBeforeOrientationChanged());
		this.previewBarView.setCurrentPageShowing(this.getPageNumberBeforeOrientationChanged());
		
		this.getCommonFrame().setupLecturaHeader();
		this.getCommonFrame().toggle();
		
		// Created last because its delegate calls into lecturaItem and previewBarView, which must
		// already be assigned.
		this.edicionDownloader = new LGEdicionDownloader(this.edicionSelected, new DownloaderDelegate(this));
	}
	
	@Override
	protected void setupCommonFrame() {
		super.setupCommonFrame();
		
		this.getCommonFrame().getBackButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		this.getCommonFrame().getShareButton().setOnClickListener(new OnClickListener() {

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
		Button share = this.getCommonFrame().getShareButton();
		FrameLayout.LayoutParams skinningParams = (FrameLayout.LayoutParams) share.getLayoutParams();
		// The share button's top margin becomes its current top plus 90 pixels, and the thumbnails
		// button below uses plus 180. The params objects are changed in place.
		skinningParams.setMargins(share.getLeft(), share.getTop()+90, share.getRight(), share.getBottom());
		
		this.getCommonFrame().getThumbnailsBarButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				previewBarView.toggleBar();
			}
		});
		Button previews = this.getCommonFrame().getThumbnailsBarButton();
		skinningParams = (FrameLayout.LayoutParams) previews.getLayoutParams();
		skinningParams.setMargins(previews.getLeft(), previews.getTop()+180, previews.getRight(), previews.getBottom());
	}
	
	
	
	@Override
	protected LGShareDialog createShareDialog() {
		
		LGShareItem item = new LGShareItem();
		item.setText(this.edicionSelected.getNombre() + " - " + this.edicionSelected.getFechaLarga());
		item.setIdEdicion(this.edicionSelected.getId());
		item.setDescription(this.edicionSelected.getDescripcion());
		item.setFechaPDFTimestamp(this.edicionSelected.getFechaPDFTimestamp());
		
		LGShareDialog shareDialog = new LGShareDialog(this);
		shareDialog.setShareItem(item);
		return shareDialog;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LGSocialNetworkSharer.onActivityResultIfNeeded(requestCode, resultCode, data);
	}
	
	// private methods
	private int getPageNumberBeforeOrientationChanged() {
		Integer lastNonConfig = (Integer)this.getLastNonConfigurationInstance();
		// No retained value means a fresh start on page 1. An even page moves to the next odd one,
		// so 4 gives 5 and 7 stays 7.
		if(lastNonConfig == null) {
			lastNonConfig = 1;
		}
		if(lastNonConfig % 2 == 0) {
			lastNonConfig = lastNonConfig + 1;
		}
		
		return lastNonConfig;
	}
	
	// helper classes
	private static class GalleryDelegate implements LGLecturaGalleryDelegate{

		private WeakReference<LGLecturaActivity> mLecturaReference;
		
		public GalleryDelegate(LGLecturaActivity theActivity) {
			this.mLecturaReference = new WeakReference<LGLecturaActivity>(theActivity);
		}
		
		@Override
		public void displayedPageHasChanged(int theNewPage, int theTotalPages) {
			LGLecturaActivity lecturaActivity = this.mLecturaReference.get();
			if(lecturaActivity != null) {
				lecturaActivity.getCommonFrame().displayCurrentPageNumber(theNewPage, theTotalPages);
				lecturaActivity.previewBarView.setCurrentPageShowing(theNewPage);
			}
		}

		@Override
		public void toggleCommonFrame() {
			LGLecturaActivity lecturaActivity = this.mLecturaReference.get();
			if(lecturaActivity != null) {
				lecturaActivity.getCommonFrame().toggleWithAnimation();
			}
		}		
	}
	
	private static class DownloaderDelegate implements LGEdicionDownloaderDelegate {

		private WeakReference<LGLecturaActivity> mLecturaReference;
		
		public DownloaderDelegate(LGLecturaActivity theActivity) {
			this.mLecturaReference = new WeakReference<LGLecturaActivity>(theActivity);
		}
		
		@Override
		public void loadedImagesUpdated(int theAmount, int theTotal) {
			LGLecturaActivity lecturaActivity = this.mLecturaReference.get();
			if(lecturaActivity != null) {
				lecturaActivity.previewBarView.loadedImagesUpdated(theAmount, theTotal);
			}
		}

		@Override
		public void imageDownloaded(LGLecturaObject theObject, int theIndex) {
			LGLecturaActivity lecturaActivity = this.mLecturaReference.get();
			if(lecturaActivity != null) {
				lecturaActivity.lecturaItem.loadDownloadedImage(theObject, theIndex);
			}
		}
	}
	
	private static class PreviewBarDelegate implements LGLecturaPreviewBarDelegate {

		private WeakReference<LGLecturaActivity> mLecturaReference;
		
		public PreviewBarDelegate(LGLecturaActivity theActivity) {
			this.mLecturaReference = new WeakReference<LGLecturaActivity>(theActivity);
		}
		
		@Override
		public void loadPagina(LGLecturaObject theReadable, int theIndex) {
			int pageNumber = 0;
			// Converts a preview index to a first page number: index 0 gives page 1, and index 3
			// with 2 pages per item gives 3 * 2 + 1 = 7.
			if(theIndex == 0) {
				pageNumber = 1;
			}
			else {
				pageNumber = theIndex * theReadable.getPagesPerItem() + 1;
			}
			
			LGLecturaActivity lecturaActivity = this.mLecturaReference.get();
			if(lecturaActivity != null) {
				lecturaActivity.lecturaItem.loadImageUrl(theReadable, pageNumber);
			}
		}
	}
}
