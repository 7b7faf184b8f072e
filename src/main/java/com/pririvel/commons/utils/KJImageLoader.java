/*
 * Background task that produces a bitmap for a delegate's URL, using the encrypted file cache
 * first and downloading only when the cache has no usable image. The URL and target size come from
 * the delegate, and the result is handed back on the UI thread. Every finished run reports to
 * KJImageLoaderStack so that the next queued view can start. In download-only mode the task fills
 * the cache and a decrypted temp copy but returns no bitmap.
 */
package com.pririvel.commons.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Debug;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class KJImageLoader extends AsyncTask<Void, Integer, Bitmap> {

	private KJImageLoaderDelegate delegate;
	private boolean shouldOnlyDownload;
	
	
	public KJImageLoader(KJImageLoaderDelegate theDelegate) {
		delegate = theDelegate;
	}
	
	public KJImageLoader(KJImageLoaderDelegate theDelegate, boolean isDownload) {
		this(theDelegate);
		shouldOnlyDownload = isDownload;
	}
	
	
	// Class Methods
	public static Bitmap decodeTempFile(String theUrl, int theWidth, int theHeight) {
		return decodeFile(null, theUrl, theWidth, theHeight, true);
	}
	
	public static Point getBitmapSize(String theUrl, boolean isTempFile) {			
		Point size = new Point();
					
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the bounds are decoded, so no pixel memory is allocated; on IOException the
			// returned Point stays 0 by 0.
			options.inJustDecodeBounds = true;			
			InputStream is;
			
			if (isTempFile) {
				is = KJFileCache.getTempFile(theUrl);
			} else {
				is = KJFileCache.getFile(theUrl);
			}
			
			BitmapFactory.decodeStream(is, null, options);
			
			if (is != null) {
				is.close();
			}
						
			size.x = options.outWidth;
			size.y = options.outHeight;
		} catch (IOException e) {
			Log.e("QuameLix", "KJImageLoader - getBitmapSize - File: " + theUrl);
		}
				
		return size;
	}
	
	// Public Methods
	public void setDelegate(KJImageLoaderDelegate theDelegate) {
		delegate = theDelegate;
	}
	
	// AsyncTask
	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bmp = null;
		
		if (delegate != null && delegate.getImageUrl() != null) {
			String urlStr = delegate.getImageUrl();
			
			try {				
				// Unless download-only mode finds the file already cached, a cached decode is
				// tried first. A null bitmap means the file is absent or undecodable, which
				// triggers a download into the encrypted cache. The download is then either
				// decoded or, in download-only mode, turned into a temp copy with a null result.
				if (!shouldOnlyDownload || !KJFileCache.fileExists(urlStr, false)) {
					bmp = decodeFile(urlStr);				
					
					if (bmp == null) {
						URL aURL = new URL(urlStr);
						HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
						conn.setConnectTimeout(30000);
						conn.setReadTimeout(30000);
						InputStream is = conn.getInputStream();
						KJFileCache.copyFileToInternalStorage(urlStr, is);
						is.close();
						
						if (shouldOnlyDownload) {						
							bmp = null;
							KJFileCache.createTempFileWithoutEncryption(urlStr);
						} else {						
							bmp = decodeFile(urlStr);
						}
					}
				} else if (shouldOnlyDownload) {
					KJFileCache.createTempFileWithoutEncryption(urlStr);
				}
			} catch (IOException e) {
				Log.e("QuameLix", "KJImageView - loadAsyncImage - URL: " + urlStr, e);
			}
		}
		
		return bmp;
	}
	
		
	@Override
	protected void onPostExecute(Bitmap result) {
		// The stack is told first on every completion, so its running count drops even when nobody
		// takes the bitmap.
		KJImageLoaderStack.imageLoadingHasFinished();
		
		if (delegate != null && delegate.getImageUrl() != null) {
			delegate.onLoadingFinished(result);
			// The delegate is dropped after one delivery so the finished task no longer refers to
			// it; with no delegate or URL the bitmap is recycled, because nothing else would
			// release it.
			delegate = null;
		} else if (result != null) {
			result.recycle();
		}
	}
	
	// Private Methods
	private Bitmap decodeFile(String theUrl) {
		// The -1 sizes matter only when the delegate is null: the scale then turns negative and
		// inSampleSize is clamped to 1, so the image decodes at full size.
		return decodeFile(this, theUrl, -1, -1, false);
	}

	private static Bitmap decodeFile(KJImageLoader theLoader, String theUrl, int theWidth, int theHeight,
			boolean isTempFile) {

		Bitmap bmp = null;

		if (KJFileCache.fileExists(theUrl, isTempFile)) {
			try {
				Point bitmapSize = getBitmapSize(theUrl, isTempFile);

				if (theLoader != null && theLoader.delegate != null) {
					theWidth = (int) theLoader.delegate.getImageWidth();
					theHeight = (int) theLoader.delegate.getImageHeight();
				}

				int scale = 1;

				if (theWidth != 0 || theHeight != 0) {
					// a missing dimension falls back to the bitmap's own size
					if (theWidth == 0) {
						theWidth = bitmapSize.x;
					}

					if (theHeight == 0) {
						theHeight = bitmapSize.y;
					}

					// The first scale fits the target as given and the second fits it rotated, and
					// the smaller of the two is used. For an 800x600 bitmap and a 100x200 target,
					// the first gives max(8,3)=8 and the rotated one gives max(4,6)=6, so 6 is
					// used.
					scale = Math.max(bitmapSize.x / theWidth, bitmapSize.y / theHeight);
					scale = Math.min(scale, Math.max(bitmapSize.x / theHeight, bitmapSize.y / theWidth));
				}

				BitmapFactory.Options options = new BitmapFactory.Options();
				// At least 1, which also covers a scale of 0 when the target is larger than the
				// bitmap.
				options.inSampleSize = Math.max(scale, 1);
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				InputStream is;

				if (isTempFile) {
					is = KJFileCache.getTempFile(theUrl);
				} else {
					is = KJFileCache.getFile(theUrl);
				}

				Log.d(KJImageLoader.class.toString(),
						"Native heap size before decodeStream:" + Debug.getNativeHeapSize()
								+ "- Native Heap allocated size:" + Debug.getNativeHeapAllocatedSize()
								+ "- Native Heap free size:" + Debug.getNativeHeapFreeSize());

				Log.d(KJImageLoader.class.toString(), "BEFORE DECODE VM Free Heap Mem,"
						+ Runtime.getRuntime().freeMemory());

				bmp = BitmapFactory.decodeStream(is, null, options);

				Log.d(KJImageLoader.class.toString(),
						"Native heap size after decodeStream:" + Debug.getNativeHeapSize()
								+ "- Native Heap allocated size:" + Debug.getNativeHeapAllocatedSize()
								+ "- Native Heap free size:" + Debug.getNativeHeapFreeSize());

				Log.d(KJImageLoader.class.toString(), "AFTER  DECODE VM Free Heap Mem,"
						+ Runtime.getRuntime().freeMemory());

				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				Log.e("QuameLix", "KJImageView - decodeFile(): image is not in the cache.");
			}
		}

		return bmp;
	}
}
