/*
 * Registration form dialog: it collects name, surname, sex, email and password, checks them
 * locally, then starts an asynchronous registration and acts as its delegate. On completion it
 * reads the shared LGUser. If the user is logged in the dialog closes; otherwise an alert shows
 * the registration error. Only the first failed check is reported, as a single alert.
 */
package com.quamelix.visorphone.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.activities.LGActivity;
import com.quamelix.visorphone.model.LGRemoteObject;
import com.quamelix.visorphone.model.LGRemoteObjectDelegate;
import com.quamelix.visorphone.model.LGUser;

public class LGRegistrarseDialog extends Dialog implements LGRemoteObjectDelegate {

	public LGRegistrarseDialog(Context context) {
		super(context, R.style.CustomDialogTheme);
		setContentView(R.layout.registrarse_dialog);

		setupLayout();
	}

	private void setupLayout() {
		// The sex choices come from the sexos array resource, using the platform's simple spinner
		// layouts for the closed and dropdown views.
		Spinner sexoSpinner = (Spinner) findViewById(R.id.registrarseSexoSpinner);
		ArrayAdapter<CharSequence> sexoAdapter = ArrayAdapter.createFromResource(getContext(), R.array.sexos,
				android.R.layout.simple_spinner_item);
		sexoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexoSpinner.setAdapter(sexoAdapter);

		// One listener shared by the close and cancel buttons, both of which only dismiss without
		// sending anything.
		View.OnClickListener closeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};

		Button closeButton = (Button) findViewById(R.id.registrarseCloseButton);
		closeButton.setOnClickListener(closeListener);

		Button cancelButton = (Button) findViewById(R.id.registrarseCancelButton);
		cancelButton.setOnClickListener(closeListener);

		Button acceptButton = (Button) findViewById(R.id.registrarseAcceptButton);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendRegistrationRequest();
			}
		});
	}

	private void sendRegistrationRequest() {
		// Names and emails are trimmed so surrounding spaces neither count as content nor break
		// the email match.
		String nombre = getFieldText(R.id.registrarseNombreEditText).trim();
		String apellido = getFieldText(R.id.registrarseApellidoEditText).trim();
		String email = getFieldText(R.id.registrarseEmailEditText).trim();
		String emailConfirm = getFieldText(R.id.registrarseEmailConfirmEditText).trim();
		// Passwords are not trimmed: they are checked for emptiness and compared exactly as typed.
		String pass = getFieldText(R.id.registrarsePassEditText);
		String passConfirm = getFieldText(R.id.registrarsePassConfirmEditText);

		Spinner sexoSpinner = (Spinner) findViewById(R.id.registrarseSexoSpinner);
		Object sexoItem = sexoSpinner.getSelectedItem();
		// A spinner with no selection yields an empty sex value instead of failing on null.
		String sexo = (sexoItem == null) ? "" : sexoItem.toString();

		// Checks run in order and stop at the first failure: empty fields, email format, email
		// confirmation, then password confirmation. For example, a blank surname is reported even
		// if the emails also differ.
		if (nombre.length() == 0 || apellido.length() == 0 || email.length() == 0 || emailConfirm.length() == 0
				|| pass.length() == 0 || passConfirm.length() == 0) {
			LGActivity.showAlertDialog(getContext().getString(R.string.validator_not_empty));
		}
		else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			LGActivity.showAlertDialog(getContext().getString(R.string.validator_email));
		}
		else if (!email.equals(emailConfirm)) {
			LGActivity.showAlertDialog(getContext().getString(R.string.validator_comparison));
		}
		else if (!pass.equals(passConfirm)) {
			LGActivity.showAlertDialog(getContext().getString(R.string.password_error));
		}
		else {
			// Passes this dialog as the delegate, so asyncTaskFinished runs when the request
			// completes.
			LGUser.register(nombre, apellido, sexo, email, pass, this);
		}
	}

	/**
	 * Assumes theId names an EditText in this dialog's layout.
	 */
	private String getFieldText(int theId) {
		EditText editText = (EditText) findViewById(theId);
		return editText.getText().toString();
	}

	/**
	 * The outcome is read from LGUser's shared instance; the class passed to the callback is not
	 * used.
	 */
	@Override
	public void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass) {
		LGUser user = LGUser.getSharedInstance();
		if (user.isLoggedIn()) {
			dismiss();
		} else {
			LGActivity.showAlertDialog(getContext().getString(R.string.registracion_failed) + " "
					+ user.getRegistrationError());
		}
	}
}
