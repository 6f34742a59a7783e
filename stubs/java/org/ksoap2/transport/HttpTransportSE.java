// Stands for ksoap2's HttpTransportSE (the library is not served): one SOAP 1.1 POST over HTTP.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Posts the envelope's request as one SOAP 1.1 call and parses the reply into bodyIn. Unlike
 * ksoap2, which can send any SoapEnvelope, this stub casts to SoapSerializationEnvelope, so a
 * plain SoapEnvelope fails with a ClassCastException.
 */
public class HttpTransportSE {
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/** Posts envelope.bodyOut and sets envelope.bodyIn from the reply; a non-200 reply is an IOException. */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
		byte[] request = env.createRequestData();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream os = conn.getOutputStream();
			os.write(request);
			os.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0;) {
				bos.write(buf, 0, n);
			}
			is.close();
			env.parseResponse(bos.toByteArray());
		} finally {
			conn.disconnect();
		}
	}
}
