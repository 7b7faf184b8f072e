/*
 * Dialog offering three ways to share one item. Each button closes the dialog and hands the
 * activity and the item to the matching LGSocialNetworkSharer method.
 */
package com.quamelix.visorphone.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.share.LGShareItem;
import com.quamelix.visorphone.share.LGSocialNetworkSharer;

/**
 * Compartir la edicion por Facebook, Twitter o e-mail.
 */
public class LGShareDialog extends Dialog {

	/**
	 * The activity given at construction, passed on to every share call.
	 */
	private Activity activity;
	/**
	 * Null until setShareItem is called. Whatever is set when a button is tapped is what gets
	 * shared, so set it before the dialog is used.
	 */
	private LGShareItem shareItem;

	public LGShareDialog(Activity theActivity) {
		super(theActivity, R.style.CustomDialogTheme);
		setContentView(R.layout.share_dialog);

		this.activity = theActivity;
		setupLayout();
	}

	/**
	 * Can be called again to reuse the dialog for another item.
	 */
	public void setShareItem(LGShareItem theItem) {
		this.shareItem = theItem;
	}

	private void setupLayout() {
		Button closeButton = (Button) findViewById(R.id.shareCloseButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Button facebookButton = (Button) findViewById(R.id.shareFacebookButton);
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In all three handlers the dialog is dismissed before the share call starts.
				dismiss();
				LGSocialNetworkSharer.shareOnFacebook(activity, shareItem);
			}
		});

		Button twitterButton = (Button) findViewById(R.id.shareTwitterButton);
		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				LGSocialNetworkSharer.shareOnTwitter(activity, shareItem);
			}
		});

		Button emailButton = (Button) findViewById(R.id.shareEmailButton);
		emailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				LGSocialNetworkSharer.shareByEmail(activity, shareItem);
			}
		});
	}
}
