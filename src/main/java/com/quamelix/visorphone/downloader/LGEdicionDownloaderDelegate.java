/*
 * Progress callbacks from LGEdicionDownloader: a running count of loaded pages, and each finished
 * page by readable and number.
 */
package com.quamelix.visorphone.downloader;

import com.quamelix.visorphone.model.LGLecturaObject;

public interface LGEdicionDownloaderDelegate {
	public void loadedImagesUpdated(int theAmount, int theTotal);
	public void imageDownloaded(LGLecturaObject theObject, int theIndex);
}
