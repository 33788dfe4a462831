package jp.co.brarara.callcontroller;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import jp.co.brarara.callcontroller.CallConstants.LicenseState;
import jp.co.brarara.callcontroller.CallConstants.Result;

/**
 * Licence client. It asks the licence server about this installation and keeps the answer: the
 * licensing state and, when the server refuses, the reason it gives. The server's address is the
 * setting {@link #ServerProperty}, by default a server on this machine. A request runs on its own
 * thread and completes on the main thread through the listener given to authenticate.
 * <p>
 * No answer grants a licence here: the licence server's grant is not known to this client, so a
 * reply that is not a refusal is reported as SFLC_UNKNOWN and the state stays ERROR.
 */
class Licensee {

	/**
	 * Receives the end of an authentication, with the code that was sent and its result.
	 */
	interface AuthenticationListener {
		void onComplete(String promotionCode, Result reason);
	}

	/** System property holding the licence server's URL. */
	static final String ServerProperty = "jp.co.brarara.licence.server";

	private static final String Tag = "Licensee";
	private static final String DefaultServer = "http://127.0.0.1:8465/licence";
	private static final int TimeoutMillis = 10000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mRequestBody;
	private LicenseState mState = LicenseState.ERROR;
	private String mDenyReason = "";
	private AuthenticationListener mListener;
	private String mPromotionCode;
	/** Number of the current request; an answer to an older one is dropped. */
	private int mRequest;

	/**
	 * Keeps the identity that each request sends. It fails when a value is missing or when the
	 * client is already initialized.
	 */
	synchronized Result initialize(String appName, String apiKey, String version, String macAddress) {
		LogUtil.trace(Tag, "initialize (" + appName + ", " + version + ")");
		if (appName == null || apiKey == null || version == null || macAddress == null) {
			return Result.SFLC_INVALID_PARAM;
		}
		// initialize works only once; cleanup clears the body so the client can be initialized
		// again.
		if (mRequestBody != null) {
			return Result.SFLC_INVALID_STATE;
		}
		// Every value is form-encoded here, so the body can be sent as is and each request only
		// appends its code.
		mRequestBody = "app=" + encode(appName) + "&apikey=" + encode(apiKey)
				+ "&version=" + encode(version) + "&mac=" + encode(macAddress);
		return Result.SUCCESSFUL;
	}

	/**
	 * Starts asking the server. While a request is running, a forced one replaces it and any other
	 * is refused with SFLC_IN_PROGRESS.
	 */
	synchronized Result authenticate(final String promotionCode, AuthenticationListener listener, boolean force) {
		LogUtil.trace(Tag, "authenticate (force=" + force + ")");
		if (mRequestBody == null) {
			return Result.SFLC_INVALID_STATE;
		}
		if (listener == null) {
			return Result.SFLC_INVALID_PARAM;
		}
		if (mState == LicenseState.IN_PROGRESS && !force) {
			return Result.SFLC_IN_PROGRESS;
		}
		// A null promotion code is sent and reported as an empty string.
		final String code = (promotionCode == null) ? "" : promotionCode;
		final String body = mRequestBody + "&code=" + encode(code);
		// Each request gets a new number. An answer that arrives after another authenticate, abort
		// or cleanup carries an old number and is dropped in complete.
		final int request = ++mRequest;
		mState = LicenseState.IN_PROGRESS;
		mListener = listener;
		mPromotionCode = code;
		mDenyReason = "";
		// The blocking HTTP exchange runs on its own thread, so the caller's thread never waits on
		// the network.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ask(request, body);
			}
		}, Tag).start();
		return Result.SUCCESSFUL;
	}

	/**
	 * Stops a running request; its listener then completes with SFLC_ABORTED.
	 */
	synchronized void abort() {
		LogUtil.trace(Tag, "abort");
		if (mState == LicenseState.IN_PROGRESS) {
			// Raising the number makes the running thread's answer stale. This call then completes
			// under the new number, so the listener hears SFLC_ABORTED once.
			complete(++mRequest, Result.SFLC_ABORTED, "");
		}
	}

	/**
	 * Drops any running request, without completing it, and the identity set by initialize.
	 */
	synchronized void cleanup() {
		LogUtil.trace(Tag, "cleanup");
		// Raising the number drops the running request's answer, so its listener is never called.
		mRequest++;
		mRequestBody = null;
		mListener = null;
		mState = LicenseState.ERROR;
		mDenyReason = "";
	}

	synchronized LicenseState getLicensingState() {
		return mState;
	}

	/**
	 * The media capability that a licence grants; none is granted here.
	 */
	String getCapabilityString() {
		return "";
	}

	/**
	 * The user code of this device: its MAC address without separators, in capitals.
	 */
	String getCode(String macAddress) {
		// Every non-hex character is removed, so "00:1a:2b:3c:4d:5e" gives "001A2B3C4D5E".
		return (macAddress == null) ? "" : macAddress.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
	}

	/**
	 * The reason the server gave for its last refusal, or an empty string.
	 */
	synchronized String getDenyReason() {
		return mDenyReason;
	}

	/**
	 * The end of a trial licence, as year-month-day; empty, since no trial is granted here.
	 */
	String getTrialExpiredDate() {
		return "";
	}

	synchronized boolean isSameListener(AuthenticationListener listener) {
		return mListener == listener;
	}

	/**
	 * Runs on the request's thread: posts the form to the server and completes with its answer.
	 */
	private void ask(int request, String body) {
		// The property is read on each request, so a change applies to the next authenticate.
		String server = System.getProperty(ServerProperty, DefaultServer);
		Result result;
		String reason = "";
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(server).openConnection();
			connection.setConnectTimeout(TimeoutMillis);
			connection.setReadTimeout(TimeoutMillis);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			// A 2xx reply is not taken as a grant. 5xx means a server error and any other status a
			// refusal, whose error body becomes the deny reason.
			if (status / 100 == 2) {
				result = Result.SFLC_UNKNOWN;
			} else {
				result = (status / 100 == 5) ? Result.SFLC_SERVER_ERROR : Result.SFLC_AUTH_ERROR;
				reason = read(connection.getErrorStream());
			}
			LogUtil.info(Tag, "licence server answered " + status);
		} catch (SocketTimeoutException e) {
			LogUtil.error(Tag, e);
			result = Result.SFLC_REQUEST_TIMEOUT;
		} catch (IOException e) {
			LogUtil.error(Tag, e);
			result = Result.SFLC_NETWORK_ERROR;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// complete reads and writes the fields that authenticate, abort and cleanup change, so it
		// runs under the same lock.
		synchronized (this) {
			complete(request, result, reason);
		}
	}

	/**
	 * Ends request number {@code request} unless a newer one replaced it: the state becomes ERROR,
	 * as nothing is granted, and the listener hears the result on the main thread.
	 */
	private void complete(int request, final Result result, String reason) {
		if (request != mRequest) {
			return;
		}
		mState = LicenseState.ERROR;
		mDenyReason = reason;
		// The listener and code are copied under the lock, because cleanup may null mListener
		// before the posted runnable runs.
		final AuthenticationListener listener = mListener;
		final String code = mPromotionCode;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(code, result);
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// read returns -1 at the end of the stream. The loop stops there, and also on 0.
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8").trim();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			// Every Java platform must support UTF-8, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
	}
}
