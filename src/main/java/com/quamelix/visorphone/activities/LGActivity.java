/*
 * Base for the app's screens: onCreate runs the layout, background, common-frame and setupLayout
 * hooks in that order, and subclasses override only what they need. A static currentActivity lets
 * code with no activity reference navigate, show alerts and the shared loading dialog, or open
 * dialogs by id on whatever screen is in front. Dialogs built in onCreateDialog run the
 * dialogWasDismissed hook and are then removed when dismissed.
 */
package com.quamelix.visorphone.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pririvel.commons.utils.KJFileCache;
import com.quamelix.visorphone.R;
import com.quamelix.visorphone.customviews.LGCommonFrameView;
import com.quamelix.visorphone.dialogs.LGAboutDialog;
import com.quamelix.visorphone.dialogs.LGLoginDialog;
import com.quamelix.visorphone.dialogs.LGRegistrarseDialog;

/**
 * Base de las pantallas de la aplicacion: arma el layout, el fondo y el marco comun, crea los
 * dialogos por id y da acceso estatico a la actividad que esta al frente.
 */
public abstract class LGActivity extends Activity {

	/**
	 * La actividad al frente. Se asigna al crearla y al volver al frente; se limpia solo cuando se
	 * destruye la que esta guardada, asi una actividad tapada por otra que no es LGActivity (pago
	 * con tarjeta) sigue siendo la que muestra los dialogos de su onActivityResult.
	 */
	private static LGActivity currentActivity;
	/**
	 * Single loading dialog shared by all screens; at most one is kept, and hideLoadingDialog
	 * clears it.
	 */
	private static ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Also set here, not only in onResume, so static helpers called from setupLayout already
		// reach this activity.
		currentActivity = this;

		// The content view must exist before setupCommonFrame looks up the frame with
		// findViewById.
		setContentView(getLayoutResID());
		getWindow().setBackgroundDrawableResource(getBackgroundResID());

		setupCommonFrame();
		setupLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentActivity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An older activity destroyed after a newer one came to the front leaves the field alone;
		// only the stored one also takes the loading dialog down.
		if (currentActivity == this) {
			hideLoadingDialog();
			currentActivity = null;
		}
	}

	// subclass methods
	protected abstract int getLayoutResID();

	protected int getBackgroundResID() {
		return R.drawable.background;
	}

	protected String getActivityTitle() {
		return "";
	}

	protected void setupLayout() {
	}

	protected void setupCommonFrame() {
		LGCommonFrameView commonFrame = getCommonFrame();
		if (commonFrame != null) {
			commonFrame.setTitle(getActivityTitle());
		}
	}

	/**
	 * findViewById gives null when the layout has no commonFrameInclude, and setupCommonFrame then
	 * sets no title.
	 */
	protected LGCommonFrameView getCommonFrame() {
		return (LGCommonFrameView) findViewById(R.id.commonFrameInclude);
	}

	protected void dialogWasDismissed(DialogInterface theDialog) {
	}

	/**
	 * With this default, id 4 yields no dialog and no dismiss listener.
	 */
	protected Dialog createShareDialog() {
		return null;
	}

	protected void resetLecturaFiles() {
		KJFileCache.deleteTempFiles();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		// Ids 0, 2, 3 and 4 are handled here; any other id, including 1, goes to the platform.
		switch (id) {
		case 0:
			dialog = new LGLoginDialog(this);
			break;
		case 2:
			dialog = new LGRegistrarseDialog(this);
			break;
		case 3:
			dialog = new LGAboutDialog(this);
			break;
		case 4:
			dialog = createShareDialog();
			break;
		default:
			return super.onCreateDialog(id);
		}

		if (dialog != null) {
			dialog.setOwnerActivity(this);
			// Se quita al cerrarse para que la proxima vez se arme de nuevo.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface theDialog) {
					// The hook runs before removeDialog, while the dialog is still registered for
					// this id.
					dialogWasDismissed(theDialog);
					removeDialog(id);
				}
			});
		}

		return dialog;
	}

	// Class methods: act on the activity in front
	public static LGActivity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * With no activity in front the request is only logged.
	 */
	public static void navigateTo(Class<?> theActivityClass) {
		LGActivity activity = currentActivity;
		if (activity == null) {
			Log.e("NewsReader", "LGActivity - navigateTo: no activity in front");
			return;
		}

		activity.startActivity(new Intent(activity, theActivityClass));
	}

	public static void returnToRootActivity(Class<?> theActivityClass) {
		LGActivity activity = currentActivity;
		if (activity == null) {
			Log.e("NewsReader", "LGActivity - returnToRootActivity: no activity in front");
			return;
		}

		Intent intent = new Intent(activity, theActivityClass);
		// With CLEAR_TOP, the activities above an existing instance of the target in the task are
		// finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	public static void showAlertDialog(String theMessage) {
		LGActivity activity = currentActivity;
		// A finishing activity is skipped too; the message then only reaches the log.
		if (activity == null || activity.isFinishing()) {
			Log.e("NewsReader", "LGActivity - showAlertDialog: no activity in front - " + theMessage);
			return;
		}

		new AlertDialog.Builder(activity)
				.setMessage(theMessage)
				.setPositiveButton(activity.getString(R.string.common_text_aceptar), null)
				.show();
	}

	public static void showAlertYesNoDialog(String theMessage, DialogInterface.OnClickListener theAcceptListener,
			String theYesText, String theNoText) {
		LGActivity activity = currentActivity;
		if (activity == null || activity.isFinishing()) {
			Log.e("NewsReader", "LGActivity - showAlertYesNoDialog: no activity in front - " + theMessage);
			return;
		}

		new AlertDialog.Builder(activity)
				.setMessage(theMessage)
				.setPositiveButton(theYesText, theAcceptListener)
				.setNegativeButton(theNoText, null)
				.show();
	}

	public static void showLoadingDialog() {
		LGActivity activity = currentActivity;
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Repeated calls while the dialog shows keep the single existing one.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			return;
		}

		loadingDialog = ProgressDialog.show(activity, activity.getString(R.string.cargando),
				activity.getString(R.string.por_favor_espere_), true);
	}

	public static void hideLoadingDialog() {
		// The field is cleared before dismissing, so even when dismiss throws, a later
		// showLoadingDialog builds a new dialog.
		ProgressDialog dialog = loadingDialog;
		loadingDialog = null;

		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				Log.e("NewsReader", "LGActivity - hideLoadingDialog: " + e.getMessage());
			}
		}
	}

	/**
	 * showDialog builds the dialog through onCreateDialog the first time; with no activity in
	 * front nothing happens.
	 */
	public static void showCustomDialog(int theId) {
		LGActivity activity = currentActivity;
		if (activity != null) {
			activity.showDialog(theId);
		}
	}
}
