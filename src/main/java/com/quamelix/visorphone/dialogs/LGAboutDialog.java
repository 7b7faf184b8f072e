/*
 * Shows the about screen in the custom dialog theme. Its only behaviour is a close button; the
 * rest sets fonts on its titles and description lines.
 */
package com.quamelix.visorphone.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.utils.FontUtils;

public class LGAboutDialog extends Dialog {

	public LGAboutDialog(Context context) {
		super(context, R.style.CustomDialogTheme);
		// The content view must be set before setupLayout, because every findViewById there
		// searches it.
		setContentView(R.layout.about_dialog);

		setupLayout();
	}

	private void setupLayout() {
		Button closeButton = (Button) findViewById(R.id.aboutCloseButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The titles and the A and C description parts use the bold face, and the others use the
		// roman face.
		TextView aboutTitle01 = (TextView) findViewById(R.id.aboutTitle01TextView);
		aboutTitle01.setTypeface(FontUtils.getHelveticaNeueBold());

		TextView aboutTitle02 = (TextView) findViewById(R.id.aboutTitle02TextView);
		aboutTitle02.setTypeface(FontUtils.getHelveticaNeueBold());

		TextView aboutDescription02 = (TextView) findViewById(R.id.aboutDescription02TextView);
		aboutDescription02.setTypeface(FontUtils.getHelveticaNeueRoman());

		TextView aboutDescription01A = (TextView) findViewById(R.id.aboutDescription01ATextView);
		aboutDescription01A.setTypeface(FontUtils.getHelveticaNeueBold());

		TextView aboutDescription01B = (TextView) findViewById(R.id.aboutDescription01BTextView);
		aboutDescription01B.setTypeface(FontUtils.getHelveticaNeueRoman());

		TextView aboutDescription01C = (TextView) findViewById(R.id.aboutDescription01CTextView);
		aboutDescription01C.setTypeface(FontUtils.getHelveticaNeueBold());

		TextView aboutDescription01D = (TextView) findViewById(R.id.aboutDescription01DTextView);
		aboutDescription01D.setTypeface(FontUtils.getHelveticaNeueRoman());

	}
}
