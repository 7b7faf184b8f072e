// Stand-in for the ksoap2 client (not served by any registry here): a request, or a reply element
// with child elements; properties keep their order and are named by the child's local name.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject extends AttributeContainer {
	private final String namespace;
	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String theNamespace, String theName) {
		namespace = theNamespace;
		name = theName;
	}

	public SoapObject addProperty(String theName, Object theValue) {
		names.add(theName);
		values.add(theValue);
		return this;
	}

	public Object getProperty(String theName) {
		int index = names.indexOf(theName);
		if (index < 0) {
			throw new RuntimeException("illegal property: " + theName);
		}
		return values.get(index);
	}

	public Object getProperty(int theIndex) {
		return values.get(theIndex);
	}

	public String getPropertyName(int theIndex) {
		return names.get(theIndex);
	}

	public int getPropertyCount() {
		return values.size();
	}

	public boolean hasProperty(String theName) {
		return names.contains(theName);
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(name).append('{');
		for (int i = 0; i < values.size(); i++) {
			text.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		}
		return text.append('}').toString();
	}
}
