/*
 * Argument-free callback that signals a changed edicion selection, so the listener must look up
 * the new selection itself.
 */
package com.quamelix.visorphone.customviews.detalle;

public interface LGDetalleEdicionesGalleryDelegate {
	
	public void edicionSelectedHasChanged();
}
