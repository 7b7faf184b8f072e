// Stand-in for the ksoap2 client (not served by any registry here): only what the app calls.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;

	/**
	 * Only the version is stored; ksoap2's constructor also picks the envelope's namespaces from
	 * it.
	 */
	public SoapEnvelope(int theVersion) {
		version = theVersion;
	}
}
