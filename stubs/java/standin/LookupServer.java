// Stand-in for the app's remote servers: the DVR lookup apps/resDvr.php (on three host names, over
// HTTPS and HTTP) and the push registration apps/jadda.php. One small server on loopback, HTTPS on
// 127.0.0.1:443 (keystore target/stub.p12, the JVM's trust store) and HTTP on 127.0.0.1:80; the host
// names point here through src/test/hosts. A lookup answers "<ip>;<type>" from the table of domains
// it is given, and "" for a domain it does not know; a registration is recorded and answered "ok".
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LookupServer {

	private final Map<String, String> domains = Collections.synchronizedMap(new HashMap<String, String>());
	private final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<String> lookups = Collections.synchronizedList(new ArrayList<String>());
	private HttpsServer https;
	private HttpServer http;

	/** The lookup of domain answers ip and type. */
	public void addDomain(String domain, String ip, String type) {
		domains.put(domain, ip + ";" + type);
	}

	/** The forms posted to jadda.php, in order. */
	public List<Map<String, String>> getRegistrations() {
		return registrations;
	}

	/** The domains asked of resDvr.php, in order. */
	public List<String> getLookups() {
		return lookups;
	}

	/**
	 * Binds both ports. The keystore is the one the JVM trusts (javax.net.ssl.trustStore); a port
	 * still held by a server that is stopping is tried again for a few seconds.
	 */
	public void start() throws Exception {
		String store = System.getProperty("javax.net.ssl.trustStore", "target/stub.p12");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(store);
		ks.load(in, password);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		};
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		https = HttpsServer.create();
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/apps/", handler);
		bind(https, new InetSocketAddress(loopback, 443));
		http = HttpServer.create();
		http.createContext("/apps/", handler);
		bind(http, new InetSocketAddress(loopback, 80));
		https.start();
		http.start();
	}

	private static void bind(HttpServer server, InetSocketAddress address) throws Exception {
		for (int tries = 0;; tries++) {
			try {
				server.bind(address, 0);
				return;
			} catch (BindException e) {
				if (tries == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	public void stop() {
		if (https != null) {
			https.stop(0);
		}
		if (http != null) {
			http.stop(0);
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		String reply;
		int code = 200;
		if (path.equals("/apps/resDvr.php")) {
			String domain = form.get("d");
			lookups.add(domain);
			reply = domain == null || !domains.containsKey(domain) ? "" : domains.get(domain);
		} else if (path.equals("/apps/jadda.php")) {
			registrations.add(form);
			reply = "ok";
		} else {
			code = 404;
			reply = "";
		}
		byte[] body = reply.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** application/x-www-form-urlencoded, as HttpClient's UrlEncodedFormEntity writes it. */
	private static Map<String, String> parseForm(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		for (int n = in.read(b); n > 0; n = in.read(b)) {
			buf.write(b, 0, n);
		}
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : buf.toString("ISO-8859-1").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "ISO-8859-1"),
						URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
			}
		}
		return form;
	}
}
