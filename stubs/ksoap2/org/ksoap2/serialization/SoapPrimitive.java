// Stand-in for the ksoap2 client (not served by any registry here): a reply element holding text.
package org.ksoap2.serialization;

public class SoapPrimitive extends AttributeContainer {
	private final String namespace;
	private final String name;
	private final String value;

	public SoapPrimitive(String theNamespace, String theName, String theValue) {
		namespace = theNamespace;
		name = theName;
		value = theValue;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
