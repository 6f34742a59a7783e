/*
 * Static logger that filters messages by tag and level, prefixes each with the caller's class,
 * method and line, then prints it to Android's log, appends it to a per-day text file, or both.
 * The d, e, i, v and w entry points all feed log, which reads the switches set by setLogMode and
 * the tag list from setFilterTagList. File output goes through writeLogtoFile, which builds the
 * target folder chain with createFilePath before each append. Files are named by date, so delFile
 * can remove the one dated days before today.
 */
package com.mm.android.dahua.utility;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LogHelper {
	public static enum LogType {
		CLOSE, VERBOSE, DEBUG, INFO, WARN, ERROR
	};

	private static final String LOG_FILE_NAME = "Log.txt";
	private static Boolean enableLog = false;
	private static Boolean enableWriteToFile = false;
	private static Boolean enablePrint = false;
	/**
	 * Chooses which levels take their own branch in log: VERBOSE lets every level through its
	 * matching branch, while any other value lets only that level do so.
	 */
	private static LogType outPutLogType = LogType.VERBOSE;
	// 保留最近几天的日志,0代表当天的日志
	private static int days = 0;
	/**
	 * Both formatters are used only inside the synchronized writeLogtoFile and delFile, so the
	 * class lock serialises their use.
	 */
	private static SimpleDateFormat logSdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat logFileDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Tags in this list are dropped by log before any output; matching uses the list's contains,
	 * so it relies on equals of the tag string.
	 */
	private static ArrayList filterTagList = new ArrayList();
	/**
	 * Folder for the daily files; it is the external storage root unless setLogSavePath replaces
	 * it.
	 */
	private static String logDesPath = Environment.getExternalStorageDirectory()
			.getPath();

	// 逐级创建目录
	private static boolean createFilePath(File src, String desPath) {
		// Creates one folder per call and recurses on the rest of the path. For "/sdcard/logs" the
		// leading slash is stripped and the root becomes the parent, "sdcard" is made if missing,
		// then the call repeats with "logs" under it. A path with no slash and no parent returns
		// false.
		String curDir = null;
		int index = desPath.indexOf("/");
		if (index == -1 && null == src) {// 无文件夹路径
			return false;
		}
		if (index == 0) {
			desPath = desPath.substring(index + 1, desPath.length());
			index = desPath.indexOf("/");
			if (null == src) {// an absolute path starts at the root
				src = new File("/");
			}
		}
		// No further slash means this segment runs to the end: "logs" gives index 4, and the whole
		// string becomes curDir.
		if (index == -1) {// the last folder of the path
			index = desPath.length();
		}
		curDir = desPath.substring(0, index);
		File file = null;
		if (null == src) {// 初始文件路径
			file = new File(curDir);
		} else {
			file = new File(src.getPath() + "/" + curDir);
		}
		if (!file.exists()) {
			if (!file.mkdir()) {
				return false;
			}
		}
		// Recurse only when text remains after the slash; "logs/" gives index 4 and length 5, so
		// the recursion stops.
		if (index < desPath.length() - 1) {
			createFilePath(file, desPath.substring(index + 1, desPath.length()));
		}
		return true;
	}

	public static void d(String tag, Object msg, StackTraceElement caller) {
		// The Object overloads call toString, so a null msg throws NullPointerException before log
		// is reached.
		log(tag, msg.toString(), LogType.DEBUG, caller);
	}

	public static void d(String tag, String msg, StackTraceElement caller) {
		log(tag, msg, LogType.DEBUG, caller);
	}

	public static synchronized void delFile() {
		// Removes the day file dated days before today; it holds the same class lock as
		// writeLogtoFile, so a delete does not overlap an append.
		Date dateBefore = getDateBefore();
		String today = logFileDateFormat.format(dateBefore);
		File file = new File(logDesPath, today + LOG_FILE_NAME);
		if (file.exists()) {
			file.delete();
		}
	}

	public static void e(String tag, Object msg, StackTraceElement caller) {
		log(tag, msg.toString(), LogType.ERROR, caller);
	}

	public static void e(String tag, String msg, StackTraceElement caller) {
		log(tag, msg, LogType.ERROR, caller);
	}

	public static String getCaller(StackTraceElement caller) {
		String callerStr = "";
		if (caller != null) {
			// The prefix is concatenated by log directly before the message with no separator; a
			// null caller gives an empty prefix.
			StringBuffer sb = new StringBuffer();
			sb.append("类名：");
			sb.append(caller.getClassName());
			sb.append(",方法名：");
			sb.append(caller.getMethodName());
			sb.append(",行数：");
			sb.append(caller.getLineNumber());
			callerStr = sb.toString();
		}
		return callerStr;
	}

	private static Date getDateBefore() {
		Date nowDate = new Date();
		Calendar now = Calendar.getInstance();
		now.setTime(nowDate);
		// Calendar is lenient by default, so a negative day rolls back into the previous month:
		// day 3 with days 5 gives day -2, which becomes the third-to-last day of the previous
		// month.
		now.set(Calendar.DAY_OF_MONTH,
				now.get(Calendar.DAY_OF_MONTH) - days);
		return now.getTime();
	}

	public static void i(String tag, Object msg, StackTraceElement caller) {
		log(tag, msg.toString(), LogType.INFO, caller);
	}

	public static void i(String tag, String msg, StackTraceElement caller) {
		log(tag, msg, LogType.INFO, caller);
	}

	private static void log(String tag, String msg, LogType type,
			StackTraceElement caller) {
		// Output stops here when setLogMode turned logging off, and filtered tags stop on the next
		// check.
		if (null != enableLog && !enableLog) {
			return;
		}

		if (null != filterTagList && filterTagList.contains(tag)) {
			return;
		}
		String header = LogHelper.getCaller(caller);
		String log = header + msg;
		String typeStr = null;
		// Each level's branch is taken only when outPutLogType equals that level or VERBOSE; a
		// message whose branch is not taken falls to the last branch and goes out through Log.v.
		// With outPutLogType WARN, for example, an ERROR message is printed with Log.v but written
		// to file with type ERROR.
		if (LogType.ERROR == type
				&& (LogType.ERROR == outPutLogType || LogType.VERBOSE == outPutLogType)) {
			if (null != enablePrint && enablePrint) {
				Log.e(tag, log);
			}
			typeStr = String.valueOf(type);
			if (null != enableWriteToFile && enableWriteToFile) {
				writeLogtoFile(typeStr, tag, log, caller);
			}
		} else if (LogType.WARN == type
				&& (LogType.WARN == outPutLogType || LogType.VERBOSE == outPutLogType)) {
			if (null != enablePrint && enablePrint) {
				Log.w(tag, log);
			}
			typeStr = String.valueOf(type);
			if (null != enableWriteToFile && enableWriteToFile) {
				writeLogtoFile(typeStr, tag, log, caller);
			}
		} else if (LogType.DEBUG == type
				&& (LogType.DEBUG == outPutLogType || LogType.VERBOSE == outPutLogType)) {
			if (null != enablePrint && enablePrint) {
				Log.d(tag, log);
			}
			typeStr = String.valueOf(type);
			if (null != enableWriteToFile && enableWriteToFile) {
				writeLogtoFile(typeStr, tag, log, caller);
			}
		} else if (LogType.INFO == type
				&& (LogType.INFO == outPutLogType || LogType.VERBOSE == outPutLogType)) {
			if (null != enablePrint && enablePrint) {
				Log.i(tag, log);
			}
			typeStr = String.valueOf(type);
			if (null != enableWriteToFile && enableWriteToFile) {
				writeLogtoFile(typeStr, tag, log, caller);
			}
		} else {
			if (null != enablePrint && enablePrint) {
				Log.v(tag, log);
			}
			typeStr = String.valueOf(type);
			if (null != enableWriteToFile && enableWriteToFile) {
				writeLogtoFile(typeStr, tag, log, caller);
			}
		}
	}

	public static void setFilterTagList(ArrayList lst) {
		// A null argument leaves the current list in place, so this setter keeps filterTagList
		// non-null.
		if (null != lst) {
			filterTagList = lst;
		}
	}

	/**
	 * 
	 * @param enable
	 *            是否允许打印日志
	 * @param info
	 *            是否允许打印
	 * @param isWriteToFile
	 *            是否允许写入文件
	 */
	public static void setLogMode(boolean enable, boolean info,
			boolean isWriteToFile) {
		// The switches are independent: with enable true but the other two false, log still runs
		// its checks and produces no output.
		enableLog = enable;
		enablePrint = info;
		enableWriteToFile = isWriteToFile;
	}

	public static void setLogSavePath(String path) {
		// Takes effect on the next write or delete; writeLogtoFile creates the folder chain when
		// it is needed.
		logDesPath = path;
	}

	public static void v(String tag, Object msg, StackTraceElement caller) {
		log(tag, msg.toString(), LogType.VERBOSE, caller);
	}

	public static void v(String tag, String msg, StackTraceElement caller) {
		log(tag, msg, LogType.VERBOSE, caller);
	}

	public static void w(String tag, Object msg, StackTraceElement caller) {
		log(tag, msg.toString(), LogType.WARN, caller);
	}

	public static void w(String tag, String msg, StackTraceElement caller) {
		log(tag, msg, LogType.WARN, caller);
	}

	private static synchronized void writeLogtoFile(String type, String tag, String msg,
			StackTraceElement caller) {
		Date nowDate = new Date();
		String today = logFileDateFormat.format(nowDate);
		String time = logSdf.format(nowDate);
		// Each line holds time, level, tag and message separated by four spaces, and is appended
		// to a file named by the day's date followed by Log.txt, so a new file starts when the
		// date changes.
		String logInfo = time + "    " + type + "    " + tag + "    " + msg;
		// Runs before every write, so a removed folder is recreated before the FileWriter opens in
		// append mode.
		createFilePath(null, logDesPath);
		File file = new File(logDesPath, today + LOG_FILE_NAME);
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			fw = new FileWriter(file, true);
			bw = new BufferedWriter(fw);
			bw.write(logInfo);
			bw.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the BufferedWriter flushes it and closes the FileWriter beneath it, so
				// the FileWriter is closed directly only when wrapping it failed.
				if (bw != null) bw.close(); else if (fw != null) fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
