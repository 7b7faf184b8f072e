/*
 * Scales a dimension resource by the ratio of the real screen size to a reference size, truncating
 * the result to whole pixels.
 */
package com.quamelix.visorphone.utils;

import android.content.res.Resources;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.core.LGApplication;

public class LGMeasureUtils {

	public static int calculateProportionalWidth(int theDimenResId) {
		Resources resources = LGApplication.getAppContext().getResources();
		float maxScreenWidth = resources.getDimension(R.dimen.common_max_screen_width);
		// For example, 100px with a 480px reference width on a 720px-wide screen gives 150.
		return (int) (resources.getDimension(theDimenResId) * LGApplication.getScreenSize().x / maxScreenWidth);
	}

	public static int calculateProportionalHeight(int theDimenResId) {
		Resources resources = LGApplication.getAppContext().getResources();
		float maxScreenHeight = resources.getDimension(R.dimen.common_max_screen_height);
		return (int) (resources.getDimension(theDimenResId) * LGApplication.getScreenSize().y / maxScreenHeight);
	}
}
