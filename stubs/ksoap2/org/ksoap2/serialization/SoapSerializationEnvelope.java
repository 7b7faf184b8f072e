// Stand-in for the ksoap2 client (not served by any registry here): holds the request and the
// parsed reply (bodyIn: the Body's first element).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	public SoapObject bodyOut;
	public AttributeContainer bodyIn;

	public SoapSerializationEnvelope(int theVersion) {
		super(theVersion);
	}

	public void setOutputSoapObject(SoapObject theRequest) {
		bodyOut = theRequest;
	}

	/** First child of the method's response element; null when there is none. */
	public Object getResponse() {
		// ksoap2 returns a Vector of all children when there are several, and throws a SoapFault
		// body; here only the first child counts.
		if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
			return ((SoapObject) bodyIn).getProperty(0);
		}
		return null;
	}
}
