/*
 * Shifts a Gallery sideways with a left margin derived from the gallery width, the item width and
 * the spacing, and leaves its other margins unchanged.
 */
package com.pririvel.commons.utils;

import android.content.Context;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Gallery;

import com.quamelix.visorphone.utils.LGMeasureUtils;

public class ViewUtils {

	/**
	 * Aligns our Gallery to the left, using the screen width as the gallery width.
	 */
	public static void alignGalleryToLeft(Gallery gallery, int itemWidthResourceID, int spacingResourceID) {
		alignGalleryToLeft(gallery, 0, itemWidthResourceID, spacingResourceID); 
	}
	
	public static void alignGalleryToLeft(Gallery gallery, int galleryWidthResourceID, int itemWidthResourceID,
			int spacingResourceID) {

		int galleryWidth;
		// A resource ID of 0 means the default display's full width is used instead of a dimension
		// resource.
		if (galleryWidthResourceID == 0) {
			Display display = ((WindowManager) gallery.getContext().getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			galleryWidth = display.getWidth();
		} else {
			galleryWidth = gallery.getContext().getResources().getDimensionPixelSize(galleryWidthResourceID);
		}

		int itemWidth = LGMeasureUtils.calculateProportionalWidth(itemWidthResourceID);
		int spacing = gallery.getContext().getResources().getDimensionPixelSize(spacingResourceID);
		int offset;
		// For a 720 px gallery, a 300 px item and 10 px spacing, the offset is 420 - 20 = 400,
		// giving a left margin of -400. With a 300 px gallery and a 400 px item, the offset is 150
		// - 200 - 10 = -60, giving a margin of +60.
		if (galleryWidth <= itemWidth) {
			offset = (galleryWidth / 2) - (itemWidth / 2) - spacing;
		} else {
			offset = (galleryWidth - itemWidth) - (spacing * 2);
		}
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		mlp.setMargins(-offset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}
}
