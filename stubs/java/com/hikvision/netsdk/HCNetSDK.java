// Stand-in for the device network SDK (a vendor binary with native code, which can't be had here)
// together with the devices it reaches. It logs in to the devices it is told about with addDevice
// (address, port, user, password, channel count, zero channel) and refuses any other; it opens live,
// zero-channel and playback streams and delivers a header, then data, through the callbacks from a
// thread of each stream; it takes PTZ commands and remembers them; it answers the zero-channel
// config. Its state is static, as a native SDK's is: every `new HCNetSDK()` sees the same logins
// and streams. Error numbers and the config command number are this stand-in's own.
package com.hikvision.netsdk;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HCNetSDK {

	/** Config command: the zero-channel config (NET_DVR_ZEROCHANCFG). */
	public static final int NET_DVR_GET_ZEROCHANCFG = 1;

	private static final int ERR_NOT_INITIALISED = 1;
	private static final int ERR_NO_DEVICE = 2;
	private static final int ERR_BAD_LOGIN = 3;
	private static final int ERR_BAD_HANDLE = 4;
	private static final int ERR_BAD_CHANNEL = 5;
	private static final int ERR_BAD_PARAMETER = 6;

	/** PTZ commands a camera takes: tilt up/down, pan left/right, zoom in/out. */
	private static final int[] PTZ_COMMANDS = { 21, 22, 23, 24, 11, 12 };
	private static final long START_TIMEOUT_MS = 2000;
	private static final String TAG = "HCNetSDK";

	private static final Object LOCK = new Object();
	private static final List<StandInDevice> devices = new ArrayList<StandInDevice>();
	private static final Map<Integer, StandInDevice> logins = new HashMap<Integer, StandInDevice>();
	private static final Map<Integer, StandInStream> streams = new HashMap<Integer, StandInStream>();
	private static final List<String> ptzCommands = new ArrayList<String>();
	private static boolean initialised;
	private static int nextUserId;
	private static int nextStreamId;
	private static int lastError;
	private static File logFile;

	/** Tells the SDK of a device; one at the same address and port is replaced. */
	public static void addDevice(String address, int port, String user, String password, int channels,
			boolean zeroChannel) {
		synchronized (LOCK) {
			for (int i = devices.size() - 1; i >= 0; i--) {
				if (devices.get(i).address.equals(address) && devices.get(i).port == port) {
					devices.remove(i);
				}
			}
			devices.add(new StandInDevice(address, port, user, password, channels, zeroChannel));
		}
	}

	/** Forgets devices, logins, streams and PTZ commands (stops the streams). */
	public static void reset() {
		stopAll();
		synchronized (LOCK) {
			devices.clear();
			ptzCommands.clear();
			initialised = false;
			logFile = null;
		}
	}

	/** The PTZ commands taken, in order, as "<channel> <command> <stop>". */
	public static List<String> getPtzCommands() {
		synchronized (LOCK) {
			return new ArrayList<String>(ptzCommands);
		}
	}

	/** The open streams, as "live <channel>", "zero <channel>" or "playback <channel> <from> <to>". */
	public static List<String> getOpenStreams() {
		synchronized (LOCK) {
			List<String> open = new ArrayList<String>();
			for (StandInStream s : streams.values()) {
				open.add(s.description);
			}
			return open;
		}
	}

	public boolean NET_DVR_Init() {
		synchronized (LOCK) {
			initialised = true;
			return true;
		}
	}

	/** Stops every stream and drops every login. */
	public boolean NET_DVR_Cleanup() {
		stopAll();
		synchronized (LOCK) {
			initialised = false;
			return true;
		}
	}

	public int NET_DVR_GetLastError() {
		synchronized (LOCK) {
			return lastError;
		}
	}

	public boolean NET_DVR_SetSDKLocalConfig(NET_DVR_SDKLOCAL_CFG config) {
		synchronized (LOCK) {
			if (config == null) {
				return fail(ERR_BAD_PARAMETER);
			}
			log("local config: ability parse " + config.byEnableAbilityParse);
			return true;
		}
	}

	/** Log lines go to dir/netsdk.log; level 0 turns the log off. */
	public boolean NET_DVR_SetLogToFile(int level, String dir, boolean autoDelete) {
		synchronized (LOCK) {
			File folder = new File(dir);
			if (level > 0 && !folder.isDirectory() && !folder.mkdirs()) {
				return fail(ERR_BAD_PARAMETER);
			}
			logFile = level > 0 ? new File(folder, "netsdk.log") : null;
			return true;
		}
	}

	/** Returns the login id (>= 0) and fills info, or -1. */
	public int NET_DVR_Login_V30(String address, int port, String user, String password,
			NET_DVR_DEVICEINFO_V30 info) {
		synchronized (LOCK) {
			if (!initialised) {
				return failId(ERR_NOT_INITIALISED);
			}
			for (StandInDevice d : devices) {
				if (d.address.equals(address) && d.port == port) {
					if (!d.user.equals(user) || !d.password.equals(password)) {
						log("login refused " + address + ":" + port + " user " + user);
						return failId(ERR_BAD_LOGIN);
					}
					int userId = nextUserId++;
					logins.put(userId, d);
					info.byStartChan = (byte) StandInDevice.START_CHANNEL;
					info.byChanNum = (byte) d.channels;
					log("login " + address + ":" + port + " user " + user + " id " + userId);
					return userId;
				}
			}
			log("no device at " + address + ":" + port);
			return failId(ERR_NO_DEVICE);
		}
	}

	/** Answers the zero-channel config (channel 1, the device's only zero channel). */
	public boolean NET_DVR_GetDVRConfig(int userId, int command, int channel, NET_DVR_ZEROCHANCFG config) {
		synchronized (LOCK) {
			StandInDevice d = logins.get(userId);
			if (d == null) {
				return fail(ERR_BAD_HANDLE);
			}
			if (command != NET_DVR_GET_ZEROCHANCFG || channel != 1) {
				return fail(ERR_BAD_PARAMETER);
			}
			config.byEnable = (byte) (d.zeroChannel ? 1 : 0);
			return true;
		}
	}

	/** blocked: returns only once the stream's header has been delivered. */
	public int NET_DVR_RealPlay_V30(int userId, NET_DVR_CLIENTINFO clientInfo, RealPlayCallBack callBack,
			boolean blocked) {
		StandInStream s;
		synchronized (LOCK) {
			StandInDevice d = logins.get(userId);
			if (d == null || callBack == null) {
				return failId(ERR_BAD_HANDLE);
			}
			if (!d.hasChannel(clientInfo.lChannel)) {
				return failId(ERR_BAD_CHANNEL);
			}
			s = open("live " + clientInfo.lChannel, callBack);
		}
		return start(s, blocked);
	}

	/** Views the zero channel (channel 1), all cameras in one picture. */
	public int NET_DVR_ZeroStartPlay(int userId, NET_DVR_CLIENTINFO clientInfo, RealPlayCallBack callBack,
			boolean blocked) {
		StandInStream s;
		synchronized (LOCK) {
			StandInDevice d = logins.get(userId);
			if (d == null || callBack == null) {
				return failId(ERR_BAD_HANDLE);
			}
			if (!d.zeroChannel || clientInfo.lChannel != 1) {
				return failId(ERR_BAD_CHANNEL);
			}
			s = open("zero " + clientInfo.lChannel, callBack);
		}
		return start(s, blocked);
	}

	public boolean NET_DVR_StopRealPlay(int realHandle) {
		return stop(realHandle, "live ");
	}

	public boolean NET_DVR_ZeroStopPlay(int realHandle) {
		return stop(realHandle, "zero ");
	}

	/** Opens a playback of the channel's recordings from start to end; it starts on PlayBackControl_V40. */
	public int NET_DVR_PlayBackByTime(int userId, int channel, NET_DVR_TIME start, NET_DVR_TIME end) {
		synchronized (LOCK) {
			StandInDevice d = logins.get(userId);
			if (d == null) {
				return failId(ERR_BAD_HANDLE);
			}
			if (!d.hasChannel(channel)) {
				return failId(ERR_BAD_CHANNEL);
			}
			String from = format(start);
			String to = format(end);
			// Both read as yyyy-MM-dd HH:mm:ss, so text order is time order.
			if (from.compareTo(to) > 0) {
				return failId(ERR_BAD_PARAMETER);
			}
			return open("playback " + channel + " " + from + " " + to, null).id;
		}
	}

	public boolean NET_DVR_SetPlayDataCallBack(int playHandle, PlaybackCallBack callBack) {
		synchronized (LOCK) {
			StandInStream s = streams.get(playHandle);
			if (s == null || s.isLive() || callBack == null) {
				return fail(ERR_BAD_HANDLE);
			}
			s.setPlaybackCallBack(callBack);
			return true;
		}
	}

	/** Command 1 starts the playback's deliveries; no other command is known here. */
	public boolean NET_DVR_PlayBackControl_V40(int playHandle, int command, byte[] inBuffer, int inLength,
			byte[] outBuffer) {
		StandInStream s;
		synchronized (LOCK) {
			s = streams.get(playHandle);
			if (s == null || s.isLive() || !s.hasCallBack() || s.getState() != Thread.State.NEW) {
				return fail(ERR_BAD_HANDLE);
			}
			if (command != 1) {
				return fail(ERR_BAD_PARAMETER);
			}
		}
		s.start();
		return true;
	}

	public boolean NET_DVR_StopPlayBack(int playHandle) {
		return stop(playHandle, "playback ");
	}

	/** stop 0 starts the move, 1 stops it; only on a live camera channel. */
	public boolean NET_DVR_PTZControl(int realHandle, int command, int stop) {
		synchronized (LOCK) {
			StandInStream s = streams.get(realHandle);
			if (s == null || !s.description.startsWith("live ")) {
				return fail(ERR_BAD_HANDLE);
			}
			boolean known = false;
			for (int c : PTZ_COMMANDS) {
				known |= c == command;
			}
			if (!known || (stop != 0 && stop != 1)) {
				return fail(ERR_BAD_PARAMETER);
			}
			String channel = s.description.substring("live ".length());
			ptzCommands.add(channel + " " + command + " " + stop);
			log("ptz " + channel + " " + command + " " + stop);
			return true;
		}
	}

	private static StandInStream open(String description, RealPlayCallBack callBack) {
		StandInStream s = new StandInStream(nextStreamId++, description, callBack);
		streams.put(s.id, s);
		log("open " + s.id + " " + description);
		return s;
	}

	private static int start(StandInStream s, boolean blocked) {
		s.start();
		if (blocked && !s.awaitHeader(START_TIMEOUT_MS)) {
			Log.w(TAG, "stream " + s.id + " gave no header in time");
		}
		return s.id;
	}

	private static boolean stop(int handle, String kind) {
		StandInStream s;
		synchronized (LOCK) {
			s = streams.get(handle);
			if (s == null || !s.description.startsWith(kind)) {
				return fail(ERR_BAD_HANDLE);
			}
			streams.remove(handle);
			log("stop " + handle + " " + s.description);
		}
		// Outside the lock: a callback under way may still call the SDK.
		s.finish();
		return true;
	}

	private static void stopAll() {
		List<StandInStream> open;
		synchronized (LOCK) {
			open = new ArrayList<StandInStream>(streams.values());
			streams.clear();
			logins.clear();
		}
		for (StandInStream s : open) {
			s.finish();
		}
	}

	private static String format(NET_DVR_TIME t) {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", t.dwYear, t.dwMonth, t.dwDay, t.dwHour,
				t.dwMinute, t.dwSecond);
	}

	private static boolean fail(int error) {
		lastError = error;
		return false;
	}

	private static int failId(int error) {
		lastError = error;
		return -1;
	}

	private static void log(String line) {
		Log.d(TAG, line);
		if (logFile == null) {
			return;
		}
		try {
			FileWriter out = new FileWriter(logFile, true);
			out.write(line + "\n");
			out.close();
		} catch (IOException e) {
			Log.w(TAG, "log file: " + e);
		}
	}
}
