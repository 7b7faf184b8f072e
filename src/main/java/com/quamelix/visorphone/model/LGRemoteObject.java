/*
 * Base for objects that fetch themselves over SOAP: a subclass sets serviceNameSelected and calls
 * performAsyncRequest, which stores the delegate and hands this object to an LGRemoteRequest. The
 * subclass handles the answer in remoteRequestFinished and calls notifyDelegateRequestFinished;
 * static helpers read typed properties from a SOAP row.
 */
package com.quamelix.visorphone.model;

import com.quamelix.visorphone.activities.LGActivity;
import com.quamelix.visorphone.net.LGRemoteRequest;

import java.util.Map;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;

public abstract class LGRemoteObject {
	/**
	 * Nombre del servicio de la proxima llamada. Las subclases lo comparan con ==, asi que se asigna
	 * siempre desde las mismas constantes.
	 */
	protected String serviceNameSelected;
	/**
	 * One delegate per object: a second request on the same instance replaces it, so the first
	 * response would notify the newer delegate.
	 */
	private LGRemoteObjectDelegate delegate;

	public String getServiceName() {
		return serviceNameSelected;
	}

	protected void performAsyncRequest(Map<String, String> theParams, LGRemoteObjectDelegate theDelegate) {
		delegate = theDelegate;
		// Subclasses opt into the loading dialog by overriding shouldDisplayLoadingDialog, which
		// is checked before the request starts.
		if (shouldDisplayLoadingDialog()) {
			LGActivity.showLoadingDialog();
		}
		new LGRemoteRequest(this, theParams).execute();
	}

	public abstract void remoteRequestFinished(LGRemoteRequest request, AttributeContainer resultData);

	/** La llamada no termino (timeout o error); el alerta ya se mostro. */
	public void remoteRequestFailed() {
	}

	protected void notifyDelegateRequestFinished() {
		if (delegate != null) {
			// Passes the runtime class, such as LGEdicion.class, so one delegate can tell which
			// kind of object finished.
			delegate.asyncTaskFinished(getClass());
		}
	}

	public LGRemoteObjectDelegate getDelegate() {
		return delegate;
	}

	public boolean shouldDisplayLoadingDialog() {
		return false;
	}

	protected static String getPropertyAsString(SoapObject theFields, String theName) {
		if (theFields == null || !theFields.hasProperty(theName)) {
			return null;
		}
		Object value = theFields.getProperty(theName);
		return value == null ? null : value.toString();
	}

	protected static int getPropertyAsInt(SoapObject theFields, String theName) {
		String value = getPropertyAsString(theFields, theName);
		// Absent or null properties read as 0; text is trimmed, so ' 12 ' gives 12, and
		// non-numeric text throws NumberFormatException.
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	protected static float getPropertyAsFloat(SoapObject theFields, String theName) {
		String value = getPropertyAsString(theFields, theName);
		return value == null ? 0 : Float.parseFloat(value.trim());
	}
}
