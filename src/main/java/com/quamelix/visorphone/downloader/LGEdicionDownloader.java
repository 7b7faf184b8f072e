/*
 * Downloads every page image of an edition, main body first and then each section, one page at a
 * time, and reports progress to a delegate. The constructor builds two parallel queues, readable
 * and page number, and decides whether to start. An edition already downloaded, or a device
 * offline, only reports completion. On mobile data a data-plan dialog can hold the start until the
 * user accepts. Each finished load advances one counter that both indexes the queues and drives
 * progress. The edition is marked downloaded only if every page ended up in the file cache.
 * stopPageLoading halts the chain at its next step.
 */
package com.quamelix.visorphone.downloader;

import android.graphics.Bitmap;
import android.view.View;

import com.pririvel.commons.utils.KJFileCache;
import com.pririvel.commons.utils.KJImageLoader;
import com.pririvel.commons.utils.KJImageLoaderDelegate;
import com.quamelix.visorphone.activities.LGActivity;
import com.quamelix.visorphone.core.LGApplication;
import com.quamelix.visorphone.dialogs.LGDataPlanDialog;
import com.quamelix.visorphone.model.LGEdicion;
import com.quamelix.visorphone.model.LGLecturaObject;
import com.quamelix.visorphone.model.LGSeccion;
import com.quamelix.visorphone.model.LGUser;

import java.util.ArrayList;
import java.util.List;

public class LGEdicionDownloader {

	private LGEdicion edicion;
	private LGEdicionDownloaderDelegate delegate;
	/**
	 * readableQueue and pageQueue are parallel: entry i of both names one page, so they are always
	 * appended together.
	 */
	private List<LGLecturaObject> readableQueue = new ArrayList<LGLecturaObject>();
	private List<Integer> pageQueue = new ArrayList<Integer>();
	/**
	 * Number of queued pages; e.g. a ten-page edition with two four-page sections gives 18.
	 */
	private int total;
	/**
	 * Count of finished pages, which is also the index of the next queue entry to load.
	 */
	private int loadedAmount;
	private boolean stopped;
	/**
	 * Starts true and only ever turns false, when a finished page's file is missing from the
	 * cache.
	 */
	private boolean allPagesInCache = true;
	private LGDataPlanDialog dataPlanDialog;

	public LGEdicionDownloader(LGEdicion theEdicion, LGEdicionDownloaderDelegate theDelegate) {
		this.edicion = theEdicion;
		this.delegate = theDelegate;

		// Paginas del cuerpo principal y luego las de cada seccion
		addPages(theEdicion);
		List<LGSeccion> seccionList = theEdicion.getSeccionList();
		if (seccionList != null) {
			for (LGSeccion seccion : seccionList) {
				addPages(seccion);
			}
		}
		this.total = this.pageQueue.size();

		// No loading happens on this path, so allPagesInCache and markAsDownloaded are never
		// touched. The delegate is simply told that all pages are available.
		if (theEdicion.isDownloaded() || !LGApplication.isOnline()) {
			// Las paginas se leen del cache
			this.delegate.loadedImagesUpdated(this.total, this.total);
			return;
		}

		if (!LGApplication.isOnWifi() && LGUser.shouldDisplayDataPlanDialog()) {
			// Loading starts here only from the dialog's click listener, after it dismisses the
			// dialog.
			this.dataPlanDialog = new LGDataPlanDialog(LGActivity.getCurrentActivity(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dataPlanDialog.dismiss();
					startPageLoading();
				}
			});
			this.dataPlanDialog.show();
		}
		else {
			startPageLoading();
		}
	}

	// Public Methods
	public void stopPageLoading() {
		// Pending callbacks still arrive, but loadNextPage and pageDownloaded both return early
		// once this is set, so no further pages are requested or counted.
		this.stopped = true;

		if (this.dataPlanDialog != null && this.dataPlanDialog.isShowing()) {
			this.dataPlanDialog.dismiss();
		}
	}

	// Private Methods
	private void addPages(LGLecturaObject theReadable) {
		// Pages are numbered from 1 to getPaginas; a readable with zero pages adds nothing.
		for (int page = 1; page <= theReadable.getPaginas(); page++) {
			this.readableQueue.add(theReadable);
			this.pageQueue.add(page);
		}
	}

	private void startPageLoading() {
		// Reports the starting point, e.g. 0 of 18, before the first request is made.
		this.delegate.loadedImagesUpdated(this.loadedAmount, this.total);
		loadNextPage();
	}

	private void loadNextPage() {
		if (this.stopped) {
			return;
		}

		// Every entry has been processed. The edition is marked only when no page was missing from
		// the cache, so a partial run leaves it unmarked.
		if (this.loadedAmount >= this.total) {
			if (this.allPagesInCache) {
				this.edicion.markAsDownloaded();
			}
			return;
		}

		LGLecturaObject readable = this.readableQueue.get(this.loadedAmount);
		int page = this.pageQueue.get(this.loadedAmount);
		// Loads run strictly one after another, because the next one is only requested from
		// pageDownloaded.
		new KJImageLoader(new PageDownloadDelegate(this, readable, page), true).execute();
	}

	private void pageDownloaded(LGLecturaObject theReadable, int thePage, String theUrl) {
		if (this.stopped) {
			return;
		}

		// A page counts as loaded even when its file is missing, so one failure does not stall the
		// chain, but it keeps the edition from being marked downloaded.
		if (!KJFileCache.fileExists(theUrl, false)) {
			this.allPagesInCache = false;
		}

		// The counter rises before the delegate is notified, so after the first page it sees 1 of
		// 18.
		this.loadedAmount++;
		this.delegate.loadedImagesUpdated(this.loadedAmount, this.total);
		this.delegate.imageDownloaded(theReadable, thePage);

		loadNextPage();
	}

	// Helper classes
	private static class PageDownloadDelegate implements KJImageLoaderDelegate {

		/**
		 * Static, so it reaches the downloader only through this field. It carries its queue entry
		 * so the callback can report which page finished.
		 */
		private LGEdicionDownloader downloader;
		private LGLecturaObject readable;
		private int page;
		private String url;

		private PageDownloadDelegate(LGEdicionDownloader theDownloader, LGLecturaObject theReadable, int thePage) {
			this.downloader = theDownloader;
			this.readable = theReadable;
			this.page = thePage;
			// The URL is fixed at creation, so the cache check in pageDownloaded uses the same
			// address that was loaded.
			this.url = theReadable.getImagenPagina(thePage);
		}

		@Override
		public float getImageWidth() {
			// Zero for both sizes; any bitmap that arrives is recycled at once.
			return 0;
		}

		@Override
		public float getImageHeight() {
			return 0;
		}

		@Override
		public String getImageUrl() {
			return this.url;
		}

		@Override
		public void onLoadingFinished(Bitmap bmp) {
			// Solo descarga: no hay bitmap
			if (bmp != null) {
				bmp.recycle();
			}
			// Called whether or not a bitmap arrived, so every request advances the chain.
			this.downloader.pageDownloaded(this.readable, this.page, this.url);
		}
	}
}
