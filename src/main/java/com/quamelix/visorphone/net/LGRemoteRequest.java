/*
 * Runs one SOAP call for a remote object off the main thread and hands the outcome back to it on
 * the main thread. The constructor captures the parameters and the object's service name.
 * doInBackground sends them as properties of a SOAP 1.1 request, using the service name as the
 * action suffix, and records a timeout or a transport or parse failure in flags. onPostExecute
 * reads those flags and either shows an alert and reports failure, or passes the response to
 * remoteRequestFinished.
 */
package com.quamelix.visorphone.net;

import android.os.AsyncTask;
import android.util.Log;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.activities.LGActivity;
import com.quamelix.visorphone.core.LGApplication;
import com.quamelix.visorphone.model.LGRemoteObject;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class LGRemoteRequest extends AsyncTask<Void, Void, AttributeContainer> {

	private static final String NAMESPACE = "http://visorapp.example/";
	private static final String URL = "http://www.visorapp.example:8082/LGWS.asmx";

	private LGRemoteObject remoteObject;
	private Map<String, String> params;
	private String serviceName;
	private boolean connectionTimeout;
	private boolean requestError;

	public LGRemoteRequest(LGRemoteObject theRemoteObject, Map<String, String> theParams) {
		remoteObject = theRemoteObject;
		params = theParams;
		// Captured now, so the call uses the service name the object held when the request was
		// built.
		serviceName = theRemoteObject.getServiceName();
	}

	@Override
	protected AttributeContainer doInBackground(Void... theVoids) {
		SoapObject request = new SoapObject(NAMESPACE, serviceName);
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				request.addProperty(param.getKey(), param.getValue());
			}
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		// Makes ksoap2 write the request in the form .NET web services expect.
		envelope.dotNet = true;

		HttpTransportSE transport = new HttpTransportSE(URL);

		AttributeContainer responseObj = null;

		try {
			Log.i(LGRemoteRequest.class.getName(), "comenzando la llamada al server. Action: " + serviceName);
			transport.call(NAMESPACE + serviceName, envelope);
			responseObj = (AttributeContainer) envelope.getResponse();
		} catch (SocketTimeoutException e) {
			Log.e("NewsReader", "LGRemoteRequest - doInBackground", e);
			responseObj = new SoapObject(NAMESPACE, "ConnectionTimeout");
			connectionTimeout = true;
		} catch (XmlPullParserException e) {
			Log.e("NewsReader", "LGRemoteRequest - doInBackground", e);
			requestError = true;
		} catch (IOException e) {
			Log.e("NewsReader", "LGRemoteRequest - doInBackground", e);
			requestError = true;
		}
		return responseObj;
	}

	@Override
	protected void onPostExecute(AttributeContainer theResult) {
		// Failures always hide the loading dialog, while success hides it only if the object asked
		// for one.
		if (connectionTimeout) {
			LGActivity.hideLoadingDialog();
			LGActivity.showAlertDialog(LGApplication.getAppContext().getString(R.string.connection_timeout));
			remoteObject.remoteRequestFailed();
		} else if (requestError) {
			LGActivity.hideLoadingDialog();
			LGActivity.showAlertDialog(LGApplication.getAppContext().getString(R.string.request_error));
			remoteObject.remoteRequestFailed();
		} else {
			if (remoteObject.shouldDisplayLoadingDialog()) {
				LGActivity.hideLoadingDialog();
			}
			remoteObject.remoteRequestFinished(this, theResult);
		}
	}
}
