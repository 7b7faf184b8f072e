/*
 * Offers to register this device with the logged-in user's account. The constructor reads the
 * model, OS version, IMEI, Wi-Fi MAC and serial number, writes them into a resource text through
 * placeholders, and wires the buttons. If neither an IMEI nor a MAC is found, it dismisses itself
 * and show() refuses to display it. The assign button sends a SOAP request on a background thread
 * and shows the reply in the body. A reply reporting success or an already registered device sets
 * the 'asigned' preference, which the login dialog checks before offering this dialog again.
 */
package com.quamelix.visorphone.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.core.LGApplication;
import com.quamelix.visorphone.model.LGUser;
import com.quamelix.visorphone.net.LGRemoteRequest;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class LGAsignarCuentaDialog extends Dialog {

	private RelativeLayout leftButtonContainer;
	private TextView rigthButtonText;
	private TextView body;
	private String model;
	private String imei;
	private String macId;
	private String serialId;
	/**
	 * Kept to reach resources, system services and startActivity. It must be an Activity, because
	 * system services are fetched through a cast.
	 */
	private Context context;
	
	public LGAsignarCuentaDialog(Context context) {
		super(context, R.style.CustomDialogTheme);
		setContentView(R.layout.register_device_dialog);
		this.context= context;
		findAndInitViews();
	}

	protected void findAndInitViews() {
		Button closeButton = (Button) findViewById(R.id.registrarseCloseButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		Button cancelar = (Button) findViewById(R.id.cancelarButton);
		cancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		body=(TextView) findViewById(R.id.asignarPopUpTexto);
		rigthButtonText= (TextView) findViewById(R.id.asignarCancelarText);
		leftButtonContainer = (RelativeLayout) findViewById(R.id.asignarContainer);
		
		String bodyText = context.getString(R.string.asignar_text);
		
		
		String versionOs = android.os.Build.VERSION.RELEASE;     
		model = android.os.Build.MODEL;                              
		
		
		// Each String.replace swaps every occurrence of a placeholder in the resource text. A
		// placeholder missing from the text is simply left alone, with no error.
		bodyText=bodyText.replace("-modelo-", model);
		bodyText=bodyText.replace("-OsVersion-", versionOs);
		
		imei="";
		//get imei code phone
		TelephonyManager telMgr = (TelephonyManager) ((Activity) context).getSystemService(Context.TELEPHONY_SERVICE);
		imei = telMgr.getDeviceId(); 
		// Normalised to an empty string so the later equals checks never meet null.
		if(imei==null){imei="";}
		
		//Getting MAC Address
		macId="";
		WifiManager wifiMan = (WifiManager) ((Activity) context).getSystemService(
				Context.WIFI_SERVICE);
		if (wifiMan != null){	
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			macId= wifiInf.getMacAddress();
		}
		if(macId==null){macId="";}

		// With no identifier at all, the body keeps the layout's text and the assign button gets
		// no listener, so no request can be sent.
		if(imei.equals("")&&macId.equals("")){
			this.dismiss();
		}else{
			
			// read the serial number through the hidden SystemProperties API
			try{
				Class<?> c = Class.forName("android.os.SystemProperties");
	            Method get = c.getMethod("get", String.class);
	            // Any failure of the reflective lookup or call leaves the serial empty instead of
	            // aborting the dialog.
	            serialId =(String) get.invoke(c, "ro.serialno");
			}catch (Exception e) {
				serialId="";
	        }
			bodyText=bodyText.replace("-IMEI-", imei);
			bodyText=bodyText.replace("-MAC-", macId);
			bodyText=bodyText.replace("-Serial-", serialId);
			body.setText(bodyText);
			
			TextView webLector = (TextView)findViewById(R.id.asignarTerminosLink);
			webLector.setText(context.getResources().getString(R.string.web_lector));
			webLector.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The resource text is displayed without a scheme, so one is prefixed here to
					// form an http URL.
					String url = "http://"+context.getResources().getString(R.string.web_lector);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(intent);
				}
			});
			
			Button asignarButton = (Button) findViewById(R.id.asignarButton);
			asignarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					asignarPuntos();
				}
			});
			
		}
	}
	
	@Override
	public void show() {
		// Same rule as the constructor: the dialog is displayed only if an IMEI or a MAC was
		// found; otherwise show does nothing.
		if(!imei.equals("")||!macId.equals("")){
			super.show();
		}
	}

	protected void asignarPuntos() {
		// doInBackground runs off the main thread and only returns a string; all view changes wait
		// for onPostExecute on the main thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... theVoids) {
				AttributeContainer responseObj;
				SoapObject request;

				request = new SoapObject("http://service.example/", "ins_imei");
				request.addProperty("idusuario", LGUser.getSharedInstance().getUserId());
				request.addProperty("imei", imei);
				request.addProperty("modelo", model);
				request.addProperty("mac", macId);
				request.addProperty("serial", serialId);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);

				envelope.setOutputSoapObject(request);

				// ksoap2 setting that formats the envelope the way .NET web services expect.
				envelope.dotNet = true;

				HttpTransportSE transport = new HttpTransportSE(
						"http://www.service.example:8082/LGWS.asmx");
				try {
					Log.i(LGRemoteRequest.class.getName(),
							"comenzando la llamada al server. Action: ");
					transport.call("http://service.example/ins_imei", envelope);
					responseObj = (AttributeContainer) envelope.getResponse();
				} catch (SocketTimeoutException e) {
					Log.e("VisorApp",
							"LGRemoteRequest - doInBackground", e);
					// A timeout does not return an error string. A SoapObject named
					// ConnectionTimeout is built instead, and its toString becomes the answer
					// shown to the user.
					responseObj = new SoapObject("http://service.example/",
							"ConnectionTimeout");
				} catch (XmlPullParserException e) {
					Log.e("VisorApp",
							"LGRemoteRequest - doInBackground", e);
					return context.getString(R.string.request_error);
				} catch (IOException e) {
					Log.e("VisorApp",
							"LGRemoteRequest - doInBackground", e);
					return context.getString(R.string.request_error);
				}
				// The response is shown as its toString text; no fields are parsed out of it.
				return responseObj.toString();
			}

			@Override
			protected void onPostExecute(String theAnswer) {
				setUpServiceAnswer(theAnswer);
			}
		}.execute();
	}

	/**
	 * After any answer, the assign button is hidden and the remaining button reads as accept.
	 * Success is judged by substring: a reply containing 'exito' or 'Dispositivo registrado'
	 * stores 'asigned' = true, so LGLoginDialog stops offering this dialog on later logins. Any
	 * other text leaves the flag unset.
	 */
	protected void setUpServiceAnswer(String xmlText) {
		leftButtonContainer.setVisibility(View.GONE);
		rigthButtonText.setText(context.getString(R.string.common_text_aceptar));
		body.setText(xmlText);
		if(xmlText.contains("exito")){
			SharedPreferences preferences = LGApplication
					.getAppContext().getSharedPreferences(
							"lg_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			
			editor.putBoolean("asigned",true);
			editor.commit();
		}else if(xmlText.contains("Dispositivo registrado")){
			SharedPreferences preferences = LGApplication
					.getAppContext().getSharedPreferences(
							"lg_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			
			editor.putBoolean("asigned",true);
			editor.commit();
		}
		
	}
}
