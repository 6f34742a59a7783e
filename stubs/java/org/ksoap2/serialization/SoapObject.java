// Stands for ksoap2's SoapObject (the library is not served): a named element with ordered properties.
package org.ksoap2.serialization;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<Map.Entry<String, Object>> props = new ArrayList<Map.Entry<String, Object>>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		props.add(new AbstractMap.SimpleEntry<String, Object>(name, value));
		return this;
	}

	public int getPropertyCount() {
		return props.size();
	}

	public Object getProperty(int index) {
		return props.get(index).getValue();
	}

	/** As ksoap2: an absent property is an error. */
	public String getPropertyAsString(String name) {
		Map.Entry<String, Object> p = find(name);
		if (p == null) {
			throw new RuntimeException("illegal property: " + name);
		}
		return p.getValue() == null ? null : p.getValue().toString();
	}

	/** An absent or empty property reads as "". */
	public String getPropertySafelyAsString(String name) {
		Map.Entry<String, Object> p = find(name);
		return p == null || p.getValue() == null ? "" : p.getValue().toString();
	}

	List<Map.Entry<String, Object>> properties() {
		return props;
	}

	private Map.Entry<String, Object> find(String name) {
		for (Map.Entry<String, Object> p : props) {
			if (p.getKey().equals(name)) {
				return p;
			}
		}
		return null;
	}

	/** ksoap2's text form, name{key=value; ...}: an empty untyped element reads "anyType{}". */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (Map.Entry<String, Object> p : props) {
			sb.append(p.getKey()).append('=').append(p.getValue()).append("; ");
		}
		return sb.append('}').toString();
	}
}
