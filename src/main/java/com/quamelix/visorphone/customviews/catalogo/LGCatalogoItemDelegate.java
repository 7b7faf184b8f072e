/*
 * Callback from a catalogue row when an edition is deleted while offline.
 */
package com.quamelix.visorphone.customviews.catalogo;

import com.quamelix.visorphone.model.LGEdicion;

public interface LGCatalogoItemDelegate {
	
	public void edicionDeletedWhenOffline(LGEdicion theEdicion);
}
