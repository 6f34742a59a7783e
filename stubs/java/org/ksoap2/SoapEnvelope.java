// Stands for ksoap2's SoapEnvelope (the library is not served): the subset DDNSHelper uses.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;
	/** The request body object, written into the SOAP Body. */
	public Object bodyOut;
	/** The first element of the reply's Body, read back as a SoapObject. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
