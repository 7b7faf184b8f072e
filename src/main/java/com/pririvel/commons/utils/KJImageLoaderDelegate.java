/*
 * Supplies a loader's URL and target size, and receives its bitmap, which may be null.
 */
package com.pririvel.commons.utils;

import android.graphics.Bitmap;

public interface KJImageLoaderDelegate {
	
	public float getImageWidth();
	public float getImageHeight();
	public String getImageUrl();
	
	// This method will be in UI thread
	public void onLoadingFinished(Bitmap bmp);
}
