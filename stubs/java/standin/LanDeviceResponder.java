// Stand-in for a DVR's LAN discovery service: joins the devices' multicast group on the loopback
// interface, answers searches with its network settings and takes new settings from a modify
// whose password proof matches its challenge.
package standin;

import com.mm.android.avnetsdk.protocolstack.MulticastDeviceSearchRequest;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.tplayer.MulticastClient;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class LanDeviceResponder implements Runnable {
	public static final String REALM = "LanDevice";

	private final String mac;
	private final String deviceType;
	private final String user;
	private final String password;
	/** The settings it answers with; a proved modify replaces them. */
	public volatile String ip = "127.0.0.1", subnetMask = "255.0.0.0", gateway = "127.0.0.1";
	public volatile int port;
	private String random;
	private MulticastSocket socket;

	public LanDeviceResponder(String mac, int port, String deviceType, String user, String password) {
		this.mac = mac;
		this.port = port;
		this.deviceType = deviceType;
		this.user = user;
		this.password = password;
	}

	public static NetworkInterface loopback() throws IOException {
		return NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
	}

	public void start() throws IOException {
		socket = new MulticastSocket(MulticastClient.MULTICAST_PORT);
		socket.joinGroup(new InetSocketAddress(InetAddress.getByName(MulticastClient.MULTICAST_GROUP), 0), loopback());
		Thread t = new Thread(this, "LanDeviceResponder");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		if (socket != null) {
			socket.close();
		}
	}

	@Override
	public void run() {
		byte[] buf = new byte[65536];
		while (!socket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
				byte[] data = new byte[p.getLength()];
				System.arraycopy(buf, p.getOffset(), data, 0, data.length);
				JSONObject req = new JSONObject(ProtocolDefine.bodyText(data));
				String method = req.optString("method");
				if (MulticastDeviceSearchRequest.METHOD_SEARCH.equals(method)) {
					reply(p.getSocketAddress(), new JSONObject().put("method", "client.notifyDevInfo").put("mac", mac)
							.put("params", new JSONObject().put("deviceInfo", info())));
				} else if (MulticastDeviceSearchRequest.METHOD_MODIFY.equals(method) && mac.equals(req.optString("mac"))) {
					reply(p.getSocketAddress(), new JSONObject().put("method", "client.notifyCfgChange").put("mac", mac)
							.put("params", modify(req.getJSONObject("params"))));
				}
			} catch (IOException e) {
				return;
			} catch (JSONException e) {
				// not one of ours: ignore
			}
		}
	}

	private synchronized JSONObject info() throws JSONException {
		// The serial number is made from the MAC with its colons removed and "SN-" put in front,
		// so "00:11:22:33:44:55" gives "SN-001122334455"; it is never stored or set on its own.
		return new JSONObject().put("MAC", mac).put("IP", ip).put("SubnetMask", subnetMask).put("Gateway", gateway)
				.put("Port", port).put("DeviceType", deviceType).put("SerialNo", "SN-" + mac.replace(":", ""));
	}

	// Without a proof: a fresh challenge. With one: the settings are taken when it matches.
	private synchronized JSONObject modify(JSONObject params) throws JSONException {
		String proof = params.optString("password", null);
		if (proof == null || random == null || !random.equals(params.optString("random"))) {
			random = Long.toHexString(new SecureRandom().nextLong());
			return new JSONObject().put("result", false).put("encryption", "Default").put("random", random).put("realm", REALM);
		}
		String name = params.optString("userName", "");
		String expected = md5(name + ":" + random + ":" + md5(name + ":" + REALM + ":" + password));
		random = null;
		if (!name.equals(user) || !expected.equals(proof)) {
			return new JSONObject().put("result", false);
		}
		JSONObject set = params.getJSONObject("deviceInfo");
		ip = set.optString("IP", ip);
		subnetMask = set.optString("SubnetMask", subnetMask);
		gateway = set.optString("Gateway", gateway);
		port = set.optInt("Port", port);
		return new JSONObject().put("result", true);
	}

	private void reply(SocketAddress to, JSONObject json) throws IOException {
		byte[] frame = ProtocolDefine.frameF6(json.toString(), 0, null);
		socket.send(new DatagramPacket(frame, frame.length, to));
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"))) {
				sb.append(String.format("%02X", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
