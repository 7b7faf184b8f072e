/*
 * Callback from KJImageView once a loaded bitmap is on screen.
 */
package com.pririvel.commons.views;

public interface KJImageViewDelegate {

	// Called in the UI thread with the size of the loaded bitmap
	public void imageLoaded(int theWidth, int theHeight);
}
