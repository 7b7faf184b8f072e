/*
 * A non-cancelable notice about data plan use. Accept runs the caller's listener, cancel dismisses
 * the dialog, and whenever the dialog stops the checkbox state is saved through LGUser.
 */
package com.quamelix.visorphone.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.model.LGUser;

public class LGDataPlanDialog extends Dialog {

	private CheckBox showAgainCheckBox;

	public LGDataPlanDialog(Context context, View.OnClickListener theListener) {
		super(context, R.style.CustomDialogTheme);
		// Back presses and outside touches cannot close it, so it closes only through code such as
		// the cancel button's dismiss.
		setCancelable(false);

		setContentView(R.layout.data_plan_dialog);

		setupLayout(theListener);
	}

	private void setupLayout(View.OnClickListener theListener) {
		this.showAgainCheckBox = (CheckBox) findViewById(R.id.dataPlanCheckbox);

		Button acceptButton = (Button) findViewById(R.id.dataPlanAcceptButton);
		// The dialog does not dismiss itself on accept; closing it is left to the listener.
		acceptButton.setOnClickListener(theListener);

		Button cancelButton = (Button) findViewById(R.id.dataPlanCancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	protected void onStop() {
		// Runs on every stop, however the dialog was closed, so the checkbox choice is saved even
		// after cancel.
		LGUser.saveDataPlanOption(showAgainCheckBox.isChecked());
	}
}
