/*
 * Login dialog that fills in the stored email and password each time it starts, then sends them to
 * LGUser.login with itself as the callback. When the request ends it checks the shared LGUser. On
 * success it offers the device assignment dialog unless the 'asigned' preference is already set,
 * then closes. On failure it shows an alert and stays open. The signup button hands over to
 * another dialog of the owner activity.
 */
package com.quamelix.visorphone.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.activities.LGActivity;
import com.quamelix.visorphone.core.LGApplication;
import com.quamelix.visorphone.model.LGRemoteObject;
import com.quamelix.visorphone.model.LGRemoteObjectDelegate;
import com.quamelix.visorphone.model.LGUser;

public class LGLoginDialog extends Dialog implements LGRemoteObjectDelegate {
	/**
	 * Needed later to build LGAsignarCuentaDialog, which casts it to Activity.
	 */
	protected Context context;
	
	public LGLoginDialog(Context context) {
		super(context, R.style.CustomDialogTheme);
		setContentView(R.layout.login_dialog);

		this.context = context;
		setupLayout();
	}

	@Override
	protected void onStart() {
		super.onStart();

		EditText userEditText = (EditText) findViewById(R.id.LoginUserEditText);
		userEditText.setText(LGUser.getSharedInstance().getEmail());
		userEditText.requestFocus();

		EditText passwordEditText = (EditText) findViewById(R.id.LoginPasswordEditText);
		passwordEditText.setText(LGUser.getSharedInstance().getPassword());
		
		CheckBox rememberMeCheckBox = (CheckBox) findViewById(R.id.loginRememberMeCheckbox);
		// Remember-me is turned on every time the dialog starts, whatever was chosen before.
		rememberMeCheckBox.setChecked(true);
	}

	private void setupLayout() {
		Button closeButton = (Button) findViewById(R.id.LoginCloseButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Button acceptButton = (Button) findViewById(R.id.LoginAcceptButton);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendLoginRequest();
			}
		});
		
		Button signupButton = (Button) findViewById(R.id.LoginSignupButton);
		signupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				
				// Requires an owner activity, because getOwnerActivity returns null for a dialog
				// that is not attached to one.
				getOwnerActivity().showDialog(2);
			}
		});
	}

	private void sendLoginRequest() {
		EditText userEditText = (EditText) findViewById(R.id.LoginUserEditText);
		String user = userEditText.getText().toString();

		EditText passwordEditText = (EditText) findViewById(R.id.LoginPasswordEditText);
		String pass = passwordEditText.getText().toString();

		CheckBox rememberMeCheckBox = (CheckBox) findViewById(R.id.loginRememberMeCheckbox);
		// Login runs asynchronously, and its result arrives in asyncTaskFinished rather than here.
		LGUser.login(user, pass, rememberMeCheckBox.isChecked(), this);
	}

	@Override
	public void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass) {
		LGUser loginObj = LGUser.getSharedInstance();
		if (loginObj.isLoggedIn()) {
			
			SharedPreferences preferences = LGApplication.getAppContext().getSharedPreferences("lg_preferences", Context.MODE_PRIVATE);
			// Set by LGAsignarCuentaDialog after a successful or already-registered reply. It
			// defaults to false, so the offer is made on each successful login until then.
			boolean alreadyAssigned = preferences.getBoolean("asigned", false);
			if(!alreadyAssigned){
				LGAsignarCuentaDialog dialog = new LGAsignarCuentaDialog(context);
				dialog.show();
			}		
			
			// The assignment dialog is shown before this one closes. It may stay hidden if no IMEI
			// or MAC was found.
			dismiss();
		} else {
			LGActivity.showAlertDialog(getContext().getString(
					R.string.login_failed));
		}
	}
}
