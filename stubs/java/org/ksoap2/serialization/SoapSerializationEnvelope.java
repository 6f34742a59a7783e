// Stands for ksoap2's SoapSerializationEnvelope (the library is not served): writes bodyOut as a SOAP 1.1
// request and reads a reply's Body into SoapObjects.
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The request document: the Body holds bodyOut as one element, its properties as children. */
	public byte[] createRequestData() {
		SoapObject req = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header /><v:Body><n0:").append(req.getName()).append(" xmlns:n0=\"")
				.append(escape(req.getNamespace())).append("\">");
		for (Map.Entry<String, Object> p : req.properties()) {
			if (p.getValue() == null) {
				sb.append('<').append(p.getKey()).append(" i:nil=\"true\" />");
			} else {
				sb.append('<').append(p.getKey()).append('>').append(escape(p.getValue().toString()))
						.append("</").append(p.getKey()).append('>');
			}
		}
		sb.append("</n0:").append(req.getName()).append("></v:Body></v:Envelope>");
		try {
			return sb.toString().getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads a reply: the Body's first element becomes bodyIn. */
	public void parseResponse(byte[] data) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(data));
		} catch (Exception e) {
			throw new IOException("bad SOAP reply: " + e.getMessage());
		}
		Element body = firstChild(doc.getDocumentElement());
		while (body != null && !"Body".equals(body.getLocalName())) {
			body = nextSibling(body);
		}
		Element first = body == null ? null : firstChild(body);
		if (first == null) {
			throw new IOException("SOAP reply has no body");
		}
		bodyIn = read(first, first.getNamespaceURI(), first.getLocalName());
	}

	// An element with child elements becomes a SoapObject; one with text a String; an empty one an
	// empty SoapObject of type anyType, which reads back as "anyType{}".
	private static Object read(Element e, String namespace, String name) {
		Element child = firstChild(e);
		String text = e.getTextContent();
		if (child == null && text != null && text.length() > 0) {
			return text;
		}
		if (child == null && "true".equals(e.getAttributeNS(XSI, "nil"))) {
			return null;
		}
		SoapObject so = new SoapObject(namespace, name);
		for (; child != null; child = nextSibling(child)) {
			so.addProperty(child.getLocalName(), read(child, "", "anyType"));
		}
		return so;
	}

	private static Element firstChild(Node n) {
		Node c = n.getFirstChild();
		while (c != null && c.getNodeType() != Node.ELEMENT_NODE) {
			c = c.getNextSibling();
		}
		return (Element) c;
	}

	private static Element nextSibling(Node n) {
		Node c = n.getNextSibling();
		while (c != null && c.getNodeType() != Node.ELEMENT_NODE) {
			c = c.getNextSibling();
		}
		return (Element) c;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
