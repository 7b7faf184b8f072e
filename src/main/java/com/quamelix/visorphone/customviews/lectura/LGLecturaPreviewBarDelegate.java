/*
 * Callback through which the preview bar hands a tapped page item to its owner.
 */
package com.quamelix.visorphone.customviews.lectura;

import com.quamelix.visorphone.model.LGLecturaObject;

public interface LGLecturaPreviewBarDelegate {
	public void loadPagina(LGLecturaObject theReadable, int theIndex);
}
