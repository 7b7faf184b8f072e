/*
 * Gallery callbacks: a page change reports the new page with the total page count, and a separate
 * call toggles the common frame.
 */
package com.quamelix.visorphone.customviews.lectura;

public interface LGLecturaGalleryDelegate {
	public void displayedPageHasChanged(int theNewPage, int theTotalPages);
	public void toggleCommonFrame();
}
