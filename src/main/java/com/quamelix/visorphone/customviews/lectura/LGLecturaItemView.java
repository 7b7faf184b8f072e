/*
 * Shows an edition's pages as a two-page spread and turns pages on a horizontal fling. pageNumber
 * is always odd and names the right page; the left page is pageNumber - 1, and page 1 stands
 * alone. Each page is decoded from the file cache when present, or else fetched by an online
 * KJImageLoader whose result is kept only if that loader is still the current one for its side.
 * Bitmaps belong to this view and are recycled whenever they are replaced or cleared.
 */
package com.quamelix.visorphone.customviews.lectura;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pririvel.commons.utils.KJFileCache;
import com.pririvel.commons.utils.KJImageLoader;
import com.pririvel.commons.utils.KJImageLoaderDelegate;
import com.quamelix.visorphone.R;
import com.quamelix.visorphone.core.LGApplication;
import com.quamelix.visorphone.model.LGEdicion;
import com.quamelix.visorphone.model.LGLecturaObject;

import java.lang.ref.WeakReference;

public class LGLecturaItemView extends FrameLayout {

	private LGLecturaGalleryDelegate delegate;
	private LGLecturaObject lecturaObject;
	/**
	 * Starts at 1; loadImageUrl maps any requested page to an odd value.
	 */
	private int pageNumber = 1;
	private GestureDetector gestureDetector;
	private Bitmap leftBitmap;
	private Bitmap rightBitmap;
	/**
	 * Loader of the pending online load for each side, null when there is none; pageLoaded
	 * compares against it by identity.
	 */
	private PageLoaderDelegate leftLoader;
	private PageLoaderDelegate rightLoader;

	public LGLecturaItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.lectura_item_view, this, true);

		// Las paginas se cambian sin animacion
		findViewById(R.id.lecturaItemAnimation).setVisibility(View.GONE);
		findViewById(R.id.lecturaItemProgressBar).setVisibility(View.GONE);

		this.gestureDetector = new GestureDetector(context, new GestureListener());
	}

	// Public Methods
	public void setDelegate(LGLecturaGalleryDelegate theDelegate) {
		this.delegate = theDelegate;
	}

	public void setupView(LGEdicion theEdicion, int thePage) {
		loadImageUrl(theEdicion, thePage);
	}

	public void loadImageUrl(LGLecturaObject theReadable, int thePage) {
		this.lecturaObject = theReadable;
		// Se muestran de a pares: la pagina 1 sola a la derecha, luego (p-1, p) con p impar
		this.pageNumber = thePage % 2 == 0 ? thePage + 1 : thePage;
		// After the mapping, page 4 becomes 5 (showing 4 and 5) and page 0 becomes 1; a negative
		// odd page stays odd and is raised to 1 here.
		if (this.pageNumber < 1) {
			this.pageNumber = 1;
		}

		showPages();
	}

	public void reloadPages() {
		if (this.lecturaObject != null) {
			showPages();
		}
	}

	public void cleanBitmaps() {
		// Loaders are dropped first, so results still in flight no longer match and are recycled
		// in pageLoaded.
		this.leftLoader = null;
		this.rightLoader = null;

		// The image views let go of the bitmaps before they are recycled, so nothing draws a
		// recycled bitmap.
		getLeftImageView().setImageDrawable(null);
		getRightImageView().setImageDrawable(null);

		if (this.leftBitmap != null) {
			this.leftBitmap.recycle();
			this.leftBitmap = null;
		}
		if (this.rightBitmap != null) {
			this.rightBitmap.recycle();
			this.rightBitmap = null;
		}

		updateProgressBar();
	}

	public int getPageNumber() {
		return this.pageNumber;
	}

	public void loadDownloadedImage(LGLecturaObject theObject, int theIndex) {
		if (!isShowing(theObject)) {
			return;
		}

		// Only a side that still has no bitmap is reloaded. Its pending online loader is dropped,
		// so that result is recycled when it arrives, and loadPage takes the page from the cache
		// when the file is there.
		if (this.pageNumber > 1 && theIndex == this.pageNumber - 1 && this.leftBitmap == null) {
			this.leftLoader = null;
			loadPage(true, theIndex);
		}
		else if (theIndex == this.pageNumber && this.rightBitmap == null) {
			this.rightLoader = null;
			loadPage(false, theIndex);
		}

		updateProgressBar();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector, and its result decides whether the view keeps
		// the rest of the gesture.
		return this.gestureDetector.onTouchEvent(event);
	}

	// Private Methods
	private void showPages() {
		cleanBitmaps();

		int total = this.lecturaObject.getPaginas();
		if (this.pageNumber > 1) {
			loadPage(true, this.pageNumber - 1);
		}
		// E.g. with 6 pages and pageNumber 7, only page 6 is loaded, on the left.
		if (this.pageNumber <= total) {
			loadPage(false, this.pageNumber);
		}

		updateProgressBar();

		if (this.delegate != null) {
			this.delegate.displayedPageHasChanged(this.pageNumber, total);
		}
	}

	private void showNextPages() {
		// el par siguiente empieza en la pagina pageNumber + 1
		if (this.lecturaObject != null && this.pageNumber + 1 <= this.lecturaObject.getPaginas()) {
			// E.g. with 6 pages, 5 moves to 7 (showing page 6 alone), while 7 stays because 8 > 6.
			this.pageNumber = this.pageNumber == 1 ? 3 : this.pageNumber + 2;
			showPages();
		}
	}

	private void showPreviousPages() {
		if (this.lecturaObject != null && this.pageNumber > 1) {
			// E.g. 3 goes back to 1, the single first page; at 1 nothing happens.
			this.pageNumber = this.pageNumber - 2;
			showPages();
		}
	}

	private void loadPage(boolean isLeft, int thePage) {
		String url = this.lecturaObject.getImagenPagina(thePage);

		// A cached page is decoded synchronously from a temp file made for its url. Offline with
		// no cached file, the side stays empty until loadDownloadedImage.
		if (KJFileCache.fileExists(url, false)) {
			KJFileCache.createTempFileWithoutEncryption(url);
			setPageBitmap(isLeft, KJImageLoader.decodeTempFile(url, getPageWidth(), getPageHeight()));
		}
		else if (LGApplication.isOnline()) {
			// Todavia no esta en el cache: se muestra online
			PageLoaderDelegate loaderDelegate = new PageLoaderDelegate(this, url, getPageWidth(), getPageHeight());
			if (isLeft) {
				this.leftLoader = loaderDelegate;
			}
			else {
				this.rightLoader = loaderDelegate;
			}
			new KJImageLoader(loaderDelegate).execute();
		}
	}

	private void pageLoaded(PageLoaderDelegate theLoader, Bitmap theBitmap) {
		// Identity comparison: a loader replaced or cleared since it started matches neither side.
		if (theLoader == this.leftLoader) {
			this.leftLoader = null;
			setPageBitmap(true, theBitmap);
		}
		else if (theLoader == this.rightLoader) {
			this.rightLoader = null;
			setPageBitmap(false, theBitmap);
		}
		else if (theBitmap != null) {
			theBitmap.recycle();
		}

		updateProgressBar();
	}

	private void setPageBitmap(boolean isLeft, Bitmap theBitmap) {
		Bitmap oldBitmap;
		if (isLeft) {
			oldBitmap = this.leftBitmap;
			this.leftBitmap = theBitmap;
			getLeftImageView().setImageBitmap(theBitmap);
		}
		else {
			oldBitmap = this.rightBitmap;
			this.rightBitmap = theBitmap;
			getRightImageView().setImageBitmap(theBitmap);
		}

		// The old bitmap is recycled only after the view shows the new one, and the same instance
		// passed twice is kept.
		if (oldBitmap != null && oldBitmap != theBitmap) {
			oldBitmap.recycle();
		}
	}

	private boolean isShowing(LGLecturaObject theObject) {
		if (this.lecturaObject == null || theObject == null) {
			return false;
		}
		// Different instances of the same class and id count as the same readable object, so a
		// download callback carrying a fresh object still matches.
		return theObject == this.lecturaObject
				|| (theObject.getClass() == this.lecturaObject.getClass() && theObject.getId() == this.lecturaObject.getId());
	}

	private void updateProgressBar() {
		boolean loading = this.leftLoader != null || this.rightLoader != null;
		findViewById(R.id.lecturaItemProgressBar).setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	private ImageView getLeftImageView() {
		return (ImageView) findViewById(R.id.lecturaItemLeftPageImageView);
	}

	private ImageView getRightImageView() {
		return (ImageView) findViewById(R.id.lecturaItemRightPageImageView);
	}

	private int getPageWidth() {
		Point screenSize = LGApplication.getScreenSize();
		// Half the screen width per page, e.g. a 1280 by 800 screen gives pages decoded at 640 by
		// 800.
		return screenSize.x / 2;
	}

	private int getPageHeight() {
		Point screenSize = LGApplication.getScreenSize();
		return screenSize.y;
	}

	// Helper classes
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down lets the detector receive the rest of the gesture.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (delegate != null) {
				delegate.toggleCommonFrame();
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Only mostly horizontal flings turn pages; a leftward fling (negative velocityX) goes
			// forward.
			if (Math.abs(velocityX) > Math.abs(velocityY)) {
				if (velocityX < 0) {
					showNextPages();
				}
				else {
					showPreviousPages();
				}
				return true;
			}
			return false;
		}
	}

	private static class PageLoaderDelegate implements KJImageLoaderDelegate {

		/**
		 * Weak so an unfinished load does not keep a discarded view alive; a bitmap that arrives
		 * for a collected view is recycled.
		 */
		private WeakReference<LGLecturaItemView> viewReference;
		private String url;
		private int width;
		private int height;

		private PageLoaderDelegate(LGLecturaItemView theView, String theUrl, int theWidth, int theHeight) {
			this.viewReference = new WeakReference<LGLecturaItemView>(theView);
			this.url = theUrl;
			this.width = theWidth;
			this.height = theHeight;
		}

		@Override
		public float getImageWidth() {
			return this.width;
		}

		@Override
		public float getImageHeight() {
			return this.height;
		}

		@Override
		public String getImageUrl() {
			return this.url;
		}

		@Override
		public void onLoadingFinished(Bitmap bmp) {
			LGLecturaItemView view = this.viewReference.get();
			if (view != null) {
				view.pageLoaded(this, bmp);
			}
			else if (bmp != null) {
				bmp.recycle();
			}
		}
	}
}
