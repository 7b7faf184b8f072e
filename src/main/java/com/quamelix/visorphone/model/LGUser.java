/*
 * Keeps one shared user session, runs login and registration against the remote service, and saves
 * session facts in private shared preferences so they survive restarts. login and register first
 * store the pending credentials and the chosen service in the singleton, then start the async
 * request. remoteRequestFinished branches on that service: it parses the login reply, or after a
 * successful registration it goes straight into login with the same delegate. When nobody is
 * logged in, the getters fall back to the stored last user and the remembered email.
 */
package com.quamelix.visorphone.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamelix.visorphone.core.LGApplication;
import com.quamelix.visorphone.net.LGRemoteRequest;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;

/**
 * El usuario. En "lg_preferences" quedan el email y la contraseña recordados, el ultimo usuario
 * logueado (para la biblioteca sin conexion), si ya se mostro la ayuda y la opcion del plan de datos.
 */
public class LGUser extends LGRemoteObject {
	private static final String LOGIN_SERVICE = "Login";
	private static final String REGISTER_SERVICE = "Registrar_usuario";
	private static final String PREFERENCES_NAME = "lg_preferences";
	private static final String PREF_EMAIL = "user_email";
	private static final String PREF_PASSWORD = "user_password";
	private static final String PREF_LAST_USER_ID = "last_user_id";
	private static final String PREF_HELP_SHOWN = "help_shown";
	private static final String PREF_DATA_PLAN_DONT_SHOW = "data_plan_dont_show";
	private static final String PREF_LOGGED_IN = "logged_in";
	private static final String PREF_NOMBRE = "user_nombre";
	private static final String PREF_APELLIDO = "user_apellido";

	/**
	 * Created lazily by getSharedInstance; every static entry point works on this one object, so
	 * the pending fields are shared by all callers.
	 */
	private static LGUser sharedInstance;

	private int userId;
	private String nombre;
	private String apellido;
	private String email;
	private boolean isLoggedIn;
	private boolean isDiffentUserLogged;
	private int puntosLector;
	private String registrationError;

	/**
	 * Credentials of the login or registration in flight, kept until the reply arrives: parseLogin
	 * stores or removes them, and a successful registration reuses them to log in.
	 */
	private String pendingEmail;
	private String pendingPassword;
	private boolean pendingRemember;

	private LGUser() {}

	public static LGUser getSharedInstance() {
		if (sharedInstance == null) {
			// la sesion sigue abierta despues de reiniciar la aplicacion (sin conexion tambien)
			SharedPreferences preferences = getPreferences();
			sharedInstance = new LGUser();
			// Only the flag, the id and the names are restored; email stays null, so getEmail
			// reads the remembered address until a new login parses one.
			sharedInstance.isLoggedIn = preferences.getBoolean(PREF_LOGGED_IN, false);
			sharedInstance.userId = preferences.getInt(PREF_LAST_USER_ID, 0);
			sharedInstance.nombre = preferences.getString(PREF_NOMBRE, null);
			sharedInstance.apellido = preferences.getString(PREF_APELLIDO, null);
		}
		return sharedInstance;
	}

	public static void login(String theEmail, String thePassword, boolean theRemember, LGRemoteObjectDelegate theDelegate) {
		LGUser user = getSharedInstance();
		user.pendingEmail = theEmail;
		user.pendingPassword = thePassword;
		user.pendingRemember = theRemember;
		// Set before the request starts because remoteRequestFinished branches on it when the
		// reply comes back.
		user.serviceNameSelected = LOGIN_SERVICE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", theEmail);
		params.put("password", thePassword);
		user.performAsyncRequest(params, theDelegate);
	}

	/**
	 * Registra al usuario; si el registro sale bien lo loguea, si no getRegistrationError() tiene el
	 * motivo.
	 */
	public static void register(String theNombre, String theApellido, String theSexo, String theEmail, String thePassword, LGRemoteObjectDelegate theDelegate) {
		LGUser user = getSharedInstance();
		user.registrationError = null;
		user.pendingEmail = theEmail;
		user.pendingPassword = thePassword;
		// Registration always remembers the credentials, so the login that follows it stores them.
		user.pendingRemember = true;
		user.serviceNameSelected = REGISTER_SERVICE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("nombre", theNombre);
		params.put("apellido", theApellido);
		params.put("sexo", theSexo);
		params.put("email", theEmail);
		params.put("password", thePassword);
		user.performAsyncRequest(params, theDelegate);
	}

	/**
	 * Clears the session in memory and its saved flag but keeps userId and the stored last user
	 * id, so getUserId still returns the last user; remembered credentials are kept too.
	 */
	public static void logout() {
		LGUser user = getSharedInstance();
		user.isLoggedIn = false;
		user.isDiffentUserLogged = false;
		user.puntosLector = 0;
		user.nombre = null;
		user.apellido = null;
		user.email = null;
		getPreferences().edit().putBoolean(PREF_LOGGED_IN, false).commit();
	}

	public static LGUser getUserDataForCurrentUserLogged() {
		return getSharedInstance();
	}

	/**
	 * true solo la primera vez.
	 */
	public static boolean shouldDisplayHelpScreen() {
		SharedPreferences preferences = getPreferences();
		boolean helpShown = preferences.getBoolean(PREF_HELP_SHOWN, false);
		if (!helpShown) {
			// Writing the flag on the first read is what makes every later call return false.
			preferences.edit().putBoolean(PREF_HELP_SHOWN, true).commit();
		}
		return !helpShown;
	}

	public static void saveDataPlanOption(boolean theDontShowAgain) {
		getPreferences().edit().putBoolean(PREF_DATA_PLAN_DONT_SHOW, theDontShowAgain).commit();
	}

	public static boolean shouldDisplayDataPlanDialog() {
		return !getPreferences().getBoolean(PREF_DATA_PLAN_DONT_SHOW, false);
	}

	private static SharedPreferences getPreferences() {
		return LGApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public void remoteRequestFinished(LGRemoteRequest request, AttributeContainer resultData) {
		// The service was assigned from these same constants, so comparing references is enough to
		// pick the branch.
		if (serviceNameSelected == LOGIN_SERVICE) {
			parseLogin(resultData);
			notifyDelegateRequestFinished();
		} else if (serviceNameSelected == REGISTER_SERVICE) {
			String respuesta = String.valueOf(resultData);
			// Success is detected from the reply's text; the delegate is not notified here, only
			// after the chained login finishes.
			if (respuesta.contains("exito")) {
				login(pendingEmail, pendingPassword, pendingRemember, getDelegate());
			} else {
				// Any other reply is kept whole as the text getRegistrationError returns.
				registrationError = respuesta;
				notifyDelegateRequestFinished();
			}
		}
	}

	private void parseLogin(AttributeContainer resultData) {
		SoapObject userObj = null;
		if (resultData instanceof SoapObject) {
			// The login reply is a dataset: the user row is the first child of the Ediciones table
			// inside the diffgram, and a missing table or an empty one means the credentials were
			// rejected.
			SoapObject wrapperObj = (SoapObject) ((SoapObject) resultData).getProperty("diffgram");
			if (wrapperObj.hasProperty("Ediciones")) {
				SoapObject rowsObj = (SoapObject) wrapperObj.getProperty("Ediciones");
				if (rowsObj.getPropertyCount() > 0) {
					userObj = (SoapObject) rowsObj.getProperty(0);
				}
			}
		}

		// A failed login clears only the in-memory flag and saves nothing.
		if (userObj == null) {
			isLoggedIn = false;
			return;
		}

		// Read before userId changes: with nobody logged in it returns the stored last user. So
		// logging in as user 2 after user 1, even after a restart, sets isDiffentUserLogged, and
		// the same user again leaves it false.
		int previousUserId = getUserId();
		userId = getPropertyAsInt(userObj, "idUsuario");
		nombre = getPropertyAsString(userObj, "nombre");
		apellido = getPropertyAsString(userObj, "apellido");
		email = getPropertyAsString(userObj, "email");
		isLoggedIn = true;
		isDiffentUserLogged = previousUserId != userId;

		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt(PREF_LAST_USER_ID, userId);
		editor.putBoolean(PREF_LOGGED_IN, true);
		editor.putString(PREF_NOMBRE, nombre);
		editor.putString(PREF_APELLIDO, apellido);
		// Without remembering, earlier saved credentials are erased, so getPassword returns an
		// empty string afterwards.
		if (pendingRemember) {
			editor.putString(PREF_EMAIL, pendingEmail);
			editor.putString(PREF_PASSWORD, pendingPassword);
		} else {
			editor.remove(PREF_EMAIL);
			editor.remove(PREF_PASSWORD);
		}
		editor.commit();
	}

	/**
	 * El usuario logueado; si no hay, el ultimo que se logueo; si no, 0.
	 */
	public int getUserId() {
		if (isLoggedIn) {
			return userId;
		}
		return getPreferences().getInt(PREF_LAST_USER_ID, 0);
	}

	public String getEmail() {
		// email is set only by parseLogin, so after a restart or logout this falls back to the
		// remembered address, or to an empty string if none was remembered.
		if (isLoggedIn && email != null) {
			return email;
		}
		return getPreferences().getString(PREF_EMAIL, "");
	}

	public String getPassword() {
		return getPreferences().getString(PREF_PASSWORD, "");
	}

	public boolean isLoggedIn() {
		return isLoggedIn;
	}

	public boolean isDiffentUserLogged() {
		return isDiffentUserLogged;
	}

	/**
	 * The flag stays true until this call or logout; only a login as a different user sets it
	 * again.
	 */
	public void resetDiffentUserLogged() {
		isDiffentUserLogged = false;
	}

	public int getPuntosLector() {
		return puntosLector;
	}

	/**
	 * Set only from outside; logout resets it to 0, and nothing here saves it.
	 */
	public void setPuntosLector(int thePuntosLector) {
		puntosLector = thePuntosLector;
	}

	public String getNombre() {
		return nombre;
	}

	public String getApellido() {
		return apellido;
	}

	public String getRegistrationError() {
		return registrationError;
	}
}
