/*
 * Logs messages to Android logcat and, when a log path is configured, appends the same lines to a
 * timestamped file. setLogger opens or closes the shared writer, and each level method checks its
 * Configurations flag before calling dump, which writes only while a writer is open.
 */
package jp.co.brarara.callcontroller;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

public final class LogUtil {
	static final String Tag = LogUtil.class.getSimpleName();
	static final SimpleDateFormat FILEPATH = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.getDefault());
	static final SimpleDateFormat LOGGING = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault());
	/**
	 * Shared file writer; null means file logging is off and dump does nothing.
	 */
	static Writer logger = null;

	/**
	 * ログファイル出力の設定.
	 * @param options ロガー初期項目
	 */
	static void setLogger(Properties options) {
		String logpath = options.getProperty("logpath");
		Log.d(Tag, (logpath != null) ? logpath : "");
		if (logpath != null && !logpath.isEmpty()) {
			// The property is a prefix: "/data/log/call_" becomes "/data/log/call_" followed by
			// the yyyyMMdd-HHmmss-SSS timestamp and ".log".
			logpath += FILEPATH.format(Calendar.getInstance().getTime()) + ".log";
			Writer logfile = null;;
			try {
				File target = new File(logpath);
				logfile = new FileWriter(target);
				logfile.write("### " + logpath + " ###\n");
				// The writer is published only after the header line is written, so a failed open
				// leaves logger unchanged.
				logger = logfile;
			} catch (IOException e) {
				if (logfile != null) {
					try {
						logfile.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		} else {
			// A missing or empty logpath turns file logging off by closing any open writer.
			if (logger != null) {
				try {
					logger.close();
				} catch (IOException e) {
					if (Configurations.LogError) {
						Log.e(Tag, "failed to close logging file.", e);
					}
				} finally {
					// Cleared even when close fails, so later dump calls stop writing to the
					// broken writer.
					logger = null;
				}
			}
		}
	}

	/**
	 * ログファイル書き込み.
	 * @param priority レベル
	 * @param tag タグ
	 * @param message ログメッセージ
	 */
	static void dump(String priority, String tag, String message) {
		// LOG出力.
		if (logger != null) {
			StringBuffer sb = new StringBuffer();
			// Each file line looks like "2024/… [E] Tag : message"; a null priority or tag is
			// written as "?".
			sb.append(LOGGING.format(Calendar.getInstance().getTime()))
				.append(" [").append((priority == null) ? "?" : priority).append("] ")
				.append((tag == null) ? "?" : tag).append(" : ").append(message).append("\n");
			try {
				// Locking on the writer keeps lines from different threads from interleaving, and
				// flushing each line puts it in the file immediately.
				synchronized (logger) {
					logger.write(sb.toString());
					logger.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * デバッグメッセージの出力.
	 * @param tag タグ
	 * @param message ログメッセージ
	 */
	static void trace(String tag, String message) {
		if (Configurations.LogTrace) {
			// LOG出力.
			Log.d(tag, message);
			dump("D", tag, message);
		}
	}

	/**
	 * エラーメッセージの出力.
	 * @param tag タグ
	 * @param message ログメッセージ
	 */
	static void error(String tag, String message) {
		if (Configurations.LogError) {
			// LOG出力.
			Log.e(tag, message);
			dump("E", tag, message);
		}
	}

	/**
	 * 例外メッセージの出力.
	 * @param tag タグ
	 * @param e 例外オブジェクト
	 */
	static void error(String tag, Throwable e) {
		if (Configurations.LogError) {
			// LOG出力.
			String message = e.getMessage();
			// Log.e gets a single space for an empty message, while the file line gets "exception"
			// in its place.
			Log.e(tag, ((TextUtils.isEmpty(message)) ? " " : message), e);
			dump("E", tag, (TextUtils.isEmpty(message)) ? "exception" : message);
		}
	}

	/**
	 * 情報メッセージの出力.
	 * @param tag タグ
	 * @param message ログメッセージ
	 */
	static void info(String tag, String message) {
		// info uses the LogTrace flag, as do trace and warn; only the two error methods depend on
		// LogError.
		if (Configurations.LogTrace) {
			// LOG出力.
			Log.i(tag, message);
			dump("I", tag, message);
		}
	}

	/**
	 * 警告メッセージの出力.
	 * @param tag タグ
	 * @param message ログメッセージ
	 */
	static void warn(String tag, String message) {
		if (Configurations.LogTrace) {
			// LOG出力.
			Log.w(tag, message);
			dump("W", tag, message);
		}
	}

}
