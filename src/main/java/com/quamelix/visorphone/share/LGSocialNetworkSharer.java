/*
 * Shares an edition through three channels, each started with its own request code so that results
 * can be told apart. Facebook and Twitter open their web share pages through a view intent, and
 * e-mail goes through a plain-text send intent. The page-1 cover thumbnail URL and the item text
 * are what get shared. onActivityResultIfNeeded turns Facebook and Twitter results into a toast.
 */
package com.quamelix.visorphone.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.core.LGApplication;
import com.quamelix.visorphone.utils.LGStringUtils;

/**
 * Comparte una edicion: Facebook y Twitter por sus paginas de compartir (sin SDK ni OAuth) y
 * e-mail por la aplicacion de correo, cada uno con su request code.
 */
public class LGSocialNetworkSharer {

	public static final int FACEBOOK_REQUEST_CODE = 100;
	public static final int TWITTER_REQUEST_CODE = 101;
	public static final int EMAIL_REQUEST_CODE = 102;

	private static final String FACEBOOK_SHARE_URL = "https://www.facebook.com/sharer/sharer.php?u=";
	private static final String TWITTER_SHARE_URL = "https://twitter.com/intent/tweet?text=";

	public static void shareOnFacebook(Activity theActivity, LGShareItem theItem) {
		// Both the cover URL and the text are URL-encoded, so spaces or ampersands in the text
		// cannot break the query.
		String url = FACEBOOK_SHARE_URL + Uri.encode(getImagenTapa(theItem)) + "&t=" + Uri.encode(getText(theItem));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startShare(theActivity, intent, FACEBOOK_REQUEST_CODE);
	}

	public static void shareOnTwitter(Activity theActivity, LGShareItem theItem) {
		String url = TWITTER_SHARE_URL + Uri.encode(getText(theItem));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startShare(theActivity, intent, TWITTER_REQUEST_CODE);
	}

	public static void shareByEmail(Activity theActivity, LGShareItem theItem) {
		// The description is flattened from HTML to plain text, and a null one becomes empty; the
		// body ends with the cover URL on its own line.
		String description = theItem.getDescription() == null ? "" : Html.fromHtml(theItem.getDescription()).toString();

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getText(theItem));
		intent.putExtra(Intent.EXTRA_TEXT, description + "\n" + getImagenTapa(theItem));
		startShare(theActivity, intent, EMAIL_REQUEST_CODE);
	}

	public static void onActivityResultIfNeeded(int requestCode, int resultCode, Intent data) {
		int messageId;

		if (requestCode == FACEBOOK_REQUEST_CODE) {
			messageId = (resultCode == Activity.RESULT_OK) ? R.string.share_facebook_success : R.string.share_facebook_error;
		}
		else if (requestCode == TWITTER_REQUEST_CODE) {
			messageId = (resultCode == Activity.RESULT_OK) ? R.string.share_twitter_success : R.string.share_twitter_fail;
		}
		else {
			return;
		}

		Toast.makeText(LGApplication.getAppContext(), LGApplication.getAppContext().getString(messageId),
				Toast.LENGTH_SHORT).show();
	}

	// Private Methods
	private static void startShare(Activity theActivity, Intent theIntent, int theRequestCode) {
		try {
			theActivity.startActivityForResult(theIntent, theRequestCode);
		} catch (ActivityNotFoundException e) {
			Log.e("NewsReader", "LGSocialNetworkSharer - no app to share with: " + theIntent);
		}
	}

	private static String getImagenTapa(LGShareItem theItem) {
		return LGStringUtils.getImagenTapaThumb(theItem.getIdEdicion(), theItem.getFechaPDFTimestamp(), 1);
	}

	private static String getText(LGShareItem theItem) {
		return theItem.getText() == null ? "" : theItem.getText();
	}
}
