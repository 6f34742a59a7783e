// Stands for the remote SOAP DDNS/P2P lookup service that DDNSHelper calls (its device and register
// web services, http://<host>/webservice/...) and for the P2P relay server's knowledge of which
// devices are online. It answers from a table of devices and a table of accounts, on 127.0.0.2:80
// (LookupServer holds 127.0.0.1:80).
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class SoapLookupService implements HttpHandler {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	// Account error codes: the stand-in and its tests share them.
	public static final int ERR_NO_USER = 1;
	public static final int ERR_PASSWORD = 2;
	public static final int ERR_USER_EXISTS = 3;

	private static SoapLookupService s_running;

	/**
	 * Rows: owner, serial, p2ptype ("DHP2P", "VVP2P" or null for a plain DDNS name), domain, port, login user,
	 * login password, the address the device registered, the days its registration stays valid.
	 */
	private final List<String[]> m_devices = new ArrayList<String[]>();
	private final Map<String, String> m_users = new HashMap<String, String>();
	private HttpServer m_server;

	public synchronized void addDevice(String owner, String serial, String p2pType, String domain, String address,
			int port, String loginUser, String loginPassword, int validDays) {
		m_devices.add(new String[] { owner, serial, p2pType, domain, String.valueOf(port), loginUser, loginPassword,
				address, String.valueOf(validDays) });
	}

	/** Serves on 127.0.0.2:80, the port of the URLs DDNSHelper calls; its host names point there. */
	public synchronized void start() throws IOException {
		m_server = HttpServer.create();
		// A server stopped just before may hold the port for a moment.
		for (int tries = 0;; tries++) {
			try {
				m_server.bind(new InetSocketAddress("127.0.0.2", 80), 0);
				break;
			} catch (BindException e) {
				if (tries == 50) {
					throw e;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
		m_server.createContext("/webservice/", this);
		m_server.start();
		s_running = this;
	}

	public synchronized void stop() {
		if (s_running == this) {
			s_running = null;
		}
		if (m_server != null) {
			m_server.stop(0);
			m_server = null;
		}
	}

	/** The service now serving, or null: the relay asks it which devices are online. */
	public static synchronized SoapLookupService running() {
		return s_running;
	}

	/** The row of a P2P device by serial (serials are compared ignoring case), or null. */
	public synchronized String[] findBySerial(String serial) {
		for (String[] d : m_devices) {
			if (d[2] != null && d[1].equalsIgnoreCase(serial)) {
				return d;
			}
		}
		return null;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String reply;
		int code = 200;
		try {
			Element call = requestCall(ex.getRequestBody());
			Map<String, String> args = new HashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Element a = (Element) n;
					args.put(a.getLocalName(), "true".equals(a.getAttributeNS(XSI, "nil")) ? null : a.getTextContent());
				}
			}
			String method = call.getLocalName();
			reply = "<ns2:" + method + "Response xmlns:ns2=\"" + call.getNamespaceURI() + "\">"
					+ answer(method, args) + "</ns2:" + method + "Response>";
		} catch (Exception e) {
			code = 500;
			reply = "<S:Fault><faultcode>S:Client</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
					+ "</faultstring></S:Fault>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + ENV + "\"><S:Body>" + reply
				+ "</S:Body></S:Envelope>").getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private synchronized String answer(String method, Map<String, String> a) throws Exception {
		if ("getDeviceByDevSequence".equals(method)) {
			return "<return>" + esc(json(findBySerial(a.get("devSequence")))) + "</return>";
		} else if ("getDeviceByDomainName".equals(method)) {
			String[] row = null;
			for (String[] d : m_devices) {
				if (d[3].equalsIgnoreCase(a.get("domainName"))) {
					row = d;
				}
			}
			return "<return>" + esc(json(row)) + "</return>";
		} else if ("getDeviceList".equals(method)) {
			int err = check(a.get("email"), a.get("password"));
			StringBuilder sb = new StringBuilder("<return><errorCode>" + err + "</errorCode>");
			for (String[] d : m_devices) {
				if (err == 0 && a.get("email").equals(d[0])) {
					sb.append("<device><devname>").append(esc(d[3])).append("</devname><domainName>").append(esc(d[3]))
							.append("</domainName><port>").append(d[4]).append("</port><devSequence>").append(esc(d[1]))
							.append("</devSequence><loginUserName>").append(esc(d[5]))
							.append("</loginUserName><loginUserPassword>").append(esc(d[6]))
							.append("</loginUserPassword></device>");
				}
			}
			return sb.append("</return>").toString();
		} else if ("userRegister".equals(method)) {
			JSONObject user = new JSONObject(a.get("gsonStr"));
			String name = user.getString("userName");
			if (m_users.containsKey(name)) {
				return "<return>" + ERR_USER_EXISTS + "</return>";
			}
			m_users.put(name, user.getString("password"));
			return "<return>0</return>";
		} else if ("updatePassword".equals(method)) {
			int err = check(a.get("userName"), a.get("oldPassword"));
			if (err == 0) {
				m_users.put(a.get("userName"), a.get("newPassword"));
			}
			return "<return>" + err + "</return>";
		} else if ("forgetPassword".equals(method)) {
			// A known account would be mailed a reset link.
			return "<return>" + (m_users.containsKey(a.get("userName")) ? 0 : ERR_NO_USER) + "</return>";
		}
		throw new IllegalArgumentException("no such operation: " + method);
	}

	private int check(String user, String password) {
		if (!m_users.containsKey(user)) {
			return ERR_NO_USER;
		}
		return m_users.get(user).equals(password) ? 0 : ERR_PASSWORD;
	}

	// The device as the lookup calls return it; "" (an empty return) when unknown.
	private static String json(String[] d) throws Exception {
		if (d == null) {
			return "";
		}
		JSONObject j = new JSONObject();
		j.put("devname", d[3]).put("ipAddress", d[7]).put("domainName", d[3]).put("port", Integer.parseInt(d[4]))
				.put("validdays", Integer.parseInt(d[8])).put("devSequence", d[1]);
		if (d[2] != null) {
			j.put("p2ptype", d[2]);
		}
		return j.toString();
	}

	private static Element requestCall(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(bos.toByteArray())).getDocumentElement();
		Element body = (Element) env.getElementsByTagNameNS(ENV, "Body").item(0);
		for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("empty Body");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
