/*
 * Wraps an embedded SIP SDK for a call controller: it converts the SDK's integer state and error
 * codes into the controller's enums and keeps one service handle and one session handle for calls.
 * The lifecycle runs in a fixed order: initialize, createService (which creates the service and
 * then its single session), setupParameters while the service is still in state 0,
 * setMediaCapabilities and startService, then connect, accept, reject and disconnect on the
 * session, and finally deleteService or cleanup. The value -1 in mServiceId or mSessionId means no
 * handle. Most methods lock on the SDK object in mSupree around the state checks and SDK calls.
 * The class also keeps the last and current remote numbers and media types for its callers.
 */
package jp.co.brarara.callcontroller;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jp.co.brarara.callcontroller.CallConstants.CallDirection;
import jp.co.brarara.callcontroller.CallConstants.CallState;
import jp.co.brarara.callcontroller.CallConstants.ControllerState;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.callcontroller.CallSettingsProvider.Key;
import jp.co.brarara.supree.SupreeEmbedded;
import jp.co.brarara.supree.SupreeEmbedded.MediaCapabilities;
import jp.co.brarara.supree.SupreeEmbedded.SupreeCallbackListener;

class Supree {

	/**
	 * Service handle filled by createService, with -1 meaning none. deleteService and cleanup
	 * reset it. setMediaCapabilities, startService, stopService and isServiceStarted also need it
	 * to be greater than 0, not merely different from -1.
	 */
	private int mServiceId;
	/**
	 * Session handle created together with the service, with -1 meaning none. getSetupMediaType,
	 * the DTMF getters and the candidate methods pass it to the SDK without checking it first.
	 */
	private int mSessionId;
	/**
	 * SDK object fetched once in the constructor. It is also the monitor for every synchronized
	 * block here, so the field checks and SDK calls inside those blocks are serialized.
	 */
	private final SupreeEmbedded mSupree;
	/**
	 * Set only after the SDK's initialize succeeds and the callback is installed, and cleared only
	 * by cleanup. A second initialize while it is true returns INVALID_STATE.
	 */
	private boolean mInitialized;
	/**
	 * Only read and written through its getter and setter. This class itself only resets it to ""
	 * in startService and cleanup.
	 */
	private String mLastRemoteTelephoneNumber;
	/**
	 * Remote id from the last successful connect that had a non-empty id. getRemoteTelephoneNumber
	 * returns it once the SDK session is back in state 0.
	 */
	private String mCurrentRemoteTelephoneNumber;
	private MediaType mLastMediaType;
	private static final String Tag = "Supree";
	/**
	 * Context saved by initialize. setupParameters opens the TLS certificate from its assets, so
	 * initialize must run before setupParameters.
	 */
	private Context context;
	/**
	 * Media type from the last successful connect that had a remote id. getSupreeCurrentMediaType
	 * returns it while the session is in state 5. It starts as null and no reset method clears it.
	 */
	private MediaType mCurrentMediaType;

	/**
	 * Starts with no service, no session and no SDK initialization. Nothing reaches the SDK until
	 * initialize is called.
	 */
	Supree() {
		LogUtil.trace(Tag, "Supree");
		mServiceId = -1;
		mSessionId = -1;
		mSupree = SupreeEmbedded.getInstance();
		mInitialized = false;
		mLastRemoteTelephoneNumber = "";
		mCurrentRemoteTelephoneNumber = "";
		mLastMediaType = MediaType.OTHER_MEDIA;
	}

	/**
	 * Collects the whole stream in 10240-byte chunks. For example, a 25000-byte stream whose reads
	 * fill the buffer arrives as 10240 + 10240 + 4520 bytes, and then -1 ends the loop. The caller
	 * owns the stream and closes it.
	 */
	private static byte[] convertStreamToByteArray(final InputStream is) throws IOException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final byte[] buff = new byte[10240];
		while (true) {
			final int count = is.read(buff, 0, buff.length);
			// A read that returns 0 also ends the loop, not only -1 at end of stream.
			if (count <= 0) {
				break;
			}
			baos.write(buff, 0, count);
		}
		return baos.toByteArray();
	}

	/**
	 * Both SDK codes 0 and 1 give AUDIO. A BASIC media type therefore comes back as AUDIO after a
	 * round trip through getMediaType(MediaType), which maps BASIC to 0. Any code outside 0..3
	 * gives OTHER_MEDIA.
	 */
	static MediaType getMediaType(final int mediaType) {
		final MediaType media;
		switch (mediaType) {
		case 0:
			media = MediaType.AUDIO;
			break;
		case 1:
			media = MediaType.AUDIO;
			break;
		case 2:
			media = MediaType.VIDEO;
			break;
		case 3:
			media = MediaType.VIDEO_AUDIO;
			break;
		default:
			media = MediaType.OTHER_MEDIA;
			break;
		}
		LogUtil.trace(Tag, "getMediaType (" + mediaType + " -> " + media + ")");
		return media;
	}

	/**
	 * Code 3 maps to FAILED. Code 0 (created, not started) and any unlisted code become INIT.
	 */
	final static ControllerState getControllerState(final int serviceState) {
		LogUtil.trace(Tag, "getControllerState >> (" + serviceState + ")");
		final ControllerState state;
		// -1 gives INVALID. Codes 2 (IDLE) and 3 (FAILED) are the two states that isSdkAvailable
		// treats as usable.
		switch (serviceState) {
		case -1:
			state = ControllerState.INVALID;
			break;
		case 0:
			state = ControllerState.INIT;
			break;
		case 1:
			state = ControllerState.STARTING;
			break;
		case 2:
			state = ControllerState.IDLE;
			break;
		case 3:
			state = ControllerState.FAILED;
			break;
		case 4:
			state = ControllerState.STOPPING;
			break;
		default:
			state = ControllerState.INIT;
			break;
		}
		LogUtil.trace(Tag, "getControllerState << (" + state + ")");
		return state;
	}

	/**
	 * The cases are not in numeric order: 5 (DISCONNECTING) is listed right after 0. Unknown codes
	 * fall back to IDLE, the same as 0, so a caller cannot tell them apart. For example, 4 gives
	 * CONNECTED.
	 */
	final static CallState getCallState(final int sessionState) {
		LogUtil.trace(Tag, "getCallState >> (" + sessionState + ")");
		final CallState state;
		switch (sessionState) {
		case 0:
			state = CallState.IDLE;
			break;
		case 5:
			state = CallState.DISCONNECTING;
			break;
		case 1:
			state = CallState.OUTGOING;
			break;
		case 2:
			state = CallState.OUTGOING_RINGING;
			break;
		case 3:
			state = CallState.INCOMING;
			break;
		case 4:
			state = CallState.CONNECTED;
			break;
		case 6:
			state = CallState.TRANSFERING;
			break;
		default:
			state = CallState.IDLE;
			break;
		}
		LogUtil.trace(Tag, "getCallState << (" + state + ")");
		return state;
	}

	/**
	 * These string helpers ask SDK getInstance() again instead of using mSupree, which is why they
	 * can be static and need no Supree object. Each returns the SDK's text for a raw setting
	 * value.
	 */
	static String getStringServiceType(final int value) {
		return SupreeEmbedded.getInstance().getString_SUPREE_SERVICETYPE(value);
	}

	static String getStringCertFormat(final int value) {
		return SupreeEmbedded.getInstance().getString_SUPREE_CERTFORMAT(value);
	}

	static String getStringMediaTransport(final int value) {
		return SupreeEmbedded.getInstance().getString_SUPREE_MEDIATRANSPORT(value);
	}

	static String getStringMediaCrypto(final int value) {
		return SupreeEmbedded.getInstance().getString_SUPREE_MEDIACRYPTO(value);
	}

	/**
	 * Code 0 is the only success, and -1 and -2 are generic program and system errors. The other
	 * codes come in bands by hundreds: -3..-8, -101..-115, -201..-212, -301..-323, -401..-407 and
	 * -501..-503. For example, -206 gives SUPREE_BUSY. Any code not listed becomes UNKNOWN, so a
	 * new SDK code does not throw.
	 */
	final static Result getErrorCode(final int error) {
		final Result result;
		switch (error) {
		case 0:
			result = Result.SUCCESSFUL;
			break;
		case -3:
			result = Result.INVALID_PARAM;
			break;
		case -4:
			result = Result.SUPREE_NOT_INITIALIZED;
			break;
		case -5:
			result = Result.SUPREE_INVALID_SERVICESTATE;
			break;
		case -6:
			result = Result.SUPREE_INVALID_SESSIONSTATE;
			break;
		case -7:
			result = Result.SUPREE_INVALID_CHANGEMEDIASTATE;
			break;
		case -8:
			result = Result.SUPREE_INSUFFICIENT_RESOURCE;
			break;
		case -101:
			result = Result.SUPREE_NOT_SET_LOCAL_ID;
			break;
		case -102:
			result = Result.SUPREE_INVALID_LOCAL_ID;
			break;
		case -103:
			result = Result.SUPREE_INVALID_LOCAL_PORT;
			break;
		case -104:
			result = Result.SUPREE_NOT_SET_SIP_SERVER_ADDRESS;
			break;
		case -105:
			result = Result.SUPREE_INVALID_SIP_SERVER_PORT;
			break;
		case -106:
			result = Result.SUPREE_NETWORK_IF_NOT_FOUND;
			break;
		case -107:
			result = Result.SUPREE_UNSUPPORTED_ADDRESSFAMILY;
			break;
		case -108:
			result = Result.SUPREE_UNSUPPORTED_SIPURISCHEME;
			break;
		case -109:
			result = Result.SUPREE_INVALID_SIP_REGISTER_EXPIRE_TIME;
			break;
		case -110:
			result = Result.SUPREE_INVALID_SIP_MIN_SESSION_EXPIRE_TIME;
			break;
		case -111:
			result = Result.SUPREE_INVALID_SIP_SESSION_EXPIRE_TIME;
			break;
		case -112:
			result = Result.SUPREE_INVALID_TLS_PARAM;
			break;
		case -113:
			result = Result.SUPREE_HGW_NOT_FOUND;
			break;
		case -114:
			result = Result.SUPREE_HGW_TEL_NUM_WAS_ALREADY_USING;
			break;
		case -115:
			result = Result.SUPREE_NETWORK_LINKDOWN;
			break;
		case -201:
			result = Result.SUPREE_SIP_PORT_IN_USE;
			break;
		case -202:
			result = Result.SUPREE_REGISTER_TIMEOUT;
			break;
		case -203:
			result = Result.SUPREE_REGISTER_FAILED;
			break;
		case -204:
			result = Result.SUPREE_SIP_AUTH_FAILED;
			break;
		case -205:
			result = Result.SUPREE_INVALID_REMOTE_ID;
			break;
		case -206:
			result = Result.SUPREE_BUSY;
			break;
		case -207:
			result = Result.SUPREE_NO_ANSWER;
			break;
		case -208:
			result = Result.SUPREE_NOT_ACCEPTABLE;
			break;
		case -209:
			result = Result.SUPREE_BAD_REQUEST;
			break;
		case -210:
			result = Result.SUPREE_FORBIDDEN;
			break;
		case -211:
			result = Result.SUPREE_SERVICE_CONGESTION;
			break;

		case -212:
			result = Result.SUPREE_RESTRICTED;
			break;

		// The -3xx cases are out of numeric order: -319 and -320 come first and -301 comes last.
		// Check the whole switch before adding a code, because a repeated case label does not
		// compile.
		case -319:
			result = Result.SUPREE_UNSUPPORTED_MEDIA_HIKARIDENWAUNI2;
			break;
		case -320:
			result = Result.SUPREE_UNSUPPORTED_BANDWIDTH_HIKARIDENWAUNI2;
			break;
		case -302:
			result = Result.SUPREE_INVALID_AUDIO_ENCODING_LIST;
			break;
		case -303:
			result = Result.SUPREE_INVALID_AUDIO_ENCODING_INFO;
			break;
		case -304:
			result = Result.SUPREE_INVALID_AUDIO_CRYPTO_LIST;
			break;
		case -305:
			result = Result.SUPREE_INVALID_VIDEO_ENCODING_LIST;
			break;
		case -306:
			result = Result.SUPREE_INVALID_VIDEO_ENCODING_INFO;
			break;
		case -307:
			result = Result.SUPREE_INVALID_VIDEO_CRYPTO_LIST;
			break;
		case -308:
			result = Result.SUPREE_INVALID_USER_CRYPTO_NAME;
			break;
		case -309:
			result = Result.SUPREE_DUPLICATED_PAYLOAD_TYPE;
			break;
		case -310:
			result = Result.SUPREE_NO_AVAILABLE_DYNAMIC_PAYLOAD_TYPE;
			break;
		case -311:
			result = Result.SUPREE_INVALID_APPLICATION_FORMAT;
			break;
		case -312:
			result = Result.SUPREE_INVALID_APPLICATION_TRANSPORT;
			break;
		case -313:
			result = Result.SUPREE_INVALID_APPLICATION_BANDWIDTH;
			break;
		case -314:
			result = Result.SUPREE_INVALID_APPLICATION_USER_PORT;
			break;
		case -315:
			result = Result.SUPREE_INVALID_AUDIO_FALLBACK_LIST_HIKARIDENWAUNI2;
			break;
		case -316:
			result = Result.SUPREE_INVALID_VIDEO_FALLBACK_LIST_HIKARIDENWAUNI2;
			break;
		case -317:
			result = Result.SUPREE_INVALID_AUDIO_VIDEO_FALLBACK_LIST_HIKARIDENWAUNI2;
			break;
		case -318:
			result = Result.SUPREE_INVALID_AUDIO_FALLBACK_LIST_PCMU_HIKARIDENWAUNI2;
			break;
		case -321:
			result = Result.SUPREE_INVALID_MEDIATYPE_IN_EMERGENCY_CALL;
			break;
		case -322:
			result = Result.SUPREE_TOO_MANY_MEDIA_LINES;
			break;
		case -323:
			result = Result.SUPREE_MEDIA_CALLBACK_FAILED;
			break;
		case -301:
			result = Result.SUPREE_NOT_IN_CAPABILITIES;
			break;
		case -401:
			result = Result.SUPREE_INCOMPATIBLE_NETWORK_PROTOCOL;
			break;
		case -402:
			result = Result.SUPREE_INCOMPATIBLE_NETWORK_ADDRESS_FORMATS;
			break;
		case -403:
			result = Result.SUPREE_INCOMPATIBLE_TRANSPORT_PROTOCOL;
			break;
		case -404:
			result = Result.SUPREE_INCOMPATIBLE_CRYPTO_TYPE;
			break;
		case -405:
			result = Result.SUPREE_MEDIA_TYPE_NOT_AVAILABLE;
			break;
		case -406:
			result = Result.SUPREE_INCOMPATIBLE_MEDIA_FORMAT;
			break;
		case -407:
			result = Result.SUPREE_INSUFFICIENT_BANDWIDTH;
			break;
		case -501:
			result = Result.SUPREE_APPLICATION_MEDIA_PORT_IN_USE;
			break;
		case -502:
			result = Result.SUPREE_APPLICATION_MEDIA_DISCONNECTED;
			break;
		case -503:
			result = Result.SUPREE_APPLICATION_MEDIA_ABORTED;
			break;

		case -1:
			result = Result.PROGRAM_ERROR;
			break;
		case -2:
			result = Result.SYSTEM_ERROR;
			break;

		default:
			result = Result.UNKNOWN;
			break;
		}

		return result;
	}

	/**
	 * The context is stored before the callback is checked, so even a call rejected with
	 * INVALID_PARAM replaces this.context. The callback is installed only after the SDK's own
	 * initialize reports success. Any other SDK result is returned as is and leaves mInitialized
	 * false, so initialize can be retried.
	 */
	Result initialize(final Context context, final SupreeCallbackListener callback) {
		LogUtil.trace(Tag, "initialize");

		this.context = context;

		final Result result;

		if (callback == null) {
			result = Result.INVALID_PARAM;
		} else {

			// The check and the set of mInitialized happen under one lock, so two threads cannot
			// both run the SDK initialization.
			synchronized (this.mSupree) {
				if (this.mInitialized) {
					result = Result.INVALID_STATE;
				} else {
					this.mSupree.setContext(context);
					result = getErrorCode(this.mSupree.initialize());
					if (result != Result.SUCCESSFUL) {
						LogUtil.error(Tag, "initialize error " + result);
					} else {
						this.mSupree.setCallback(callback);

						// When both log flags are true, the second call runs last and the level
						// ends at 6.
						if (Configurations.LogTrace) {
							this.mSupree.setLogLevel(3);
						}

						if (Configurations.LogError) {
							this.mSupree.setLogLevel(6);
						}
						this.mInitialized = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Needs an initialized SDK and no existing service or session. Otherwise it returns
	 * INVALID_STATE at once, even when config is valid. In NGN mode the service type is fixed at
	 * 100 and Key.ServiceType is not read.
	 */
	Result createService(final Configurations config) {
		LogUtil.trace(Tag, "createService");

		Result result;

		if (config == null) {
			result = Result.INVALID_PARAM;
		} else {

			synchronized (this.mSupree) {
				if (this.mInitialized && (this.mServiceId == -1) && (this.mSessionId == -1)) {
					// ok
				} else {
					return Result.INVALID_STATE;
				}

				final boolean bIsNgnMode = config.getBoolean(Key.IsNgn);

				final int serviceType = (bIsNgnMode) ? 100 : config.getInt(Key.ServiceType);

				// A one-element array that the SDK fills with the new handle. The field is updated
				// only when the call succeeds.
				final int[] serviceId = { -1 };
				result = getErrorCode(this.mSupree.createService(serviceId, serviceType));
				if (result != Result.SUCCESSFUL) {
					LogUtil.error(Tag, "createService error " + result);
					return result;
				} else {
					// If createSession then fails, mServiceId stays set while mSessionId stays -1.
					// createService then refuses with INVALID_STATE until deleteService clears the
					// service.
					this.mServiceId = serviceId[0];
				}

				final int[] session = { -1 };
				result = getErrorCode(this.mSupree.createSession(session, this.mServiceId));
				if (result != Result.SUCCESSFUL) {
					LogUtil.error(Tag, "createSession error " + result);
					return result;
				} else {
					this.mSessionId = session[0];
				}
			}

			result = Result.SUCCESSFUL;
		}
		return result;
	}

	/**
	 * Pushes the configuration into the created service. It needs both handles and an SDK service
	 * state of 0 (INIT), which means it must run before startService. It stops at the first
	 * failing SDK call and returns that result, and the settings already applied stay in place.
	 */
	Result setupParameters(final Configurations config) {
		LogUtil.trace(Tag, "setupParameters");

		Result result;

		if (config == null) {
			result = Result.INVALID_PARAM;
		} else {

			synchronized (this.mSupree) {
				if (this.mInitialized && (this.mServiceId != -1) && (this.mSessionId != -1)) {
					// ok
				} else {
					return Result.INVALID_STATE;
				}

				// Any state other than 0, including a started or failed service, is refused here.
				final int serviceState = this.mSupree.getServiceState(this.mServiceId);
				if (serviceState != 0) {
					LogUtil.error(Tag, "Invalid service state : " + serviceState);
					return Result.INVALID_STATE;
				}

				final boolean bIsNgnMode = config.getBoolean(Key.IsNgn);

				// NGN mode sets only the local id, and only when the extension is non-empty. None
				// of the TLS, server, credential or push settings below are applied in that mode.
				if (bIsNgnMode) {

					final String ngnExtension = config.getString(Key.NgnExtension);
					if (ngnExtension != null && !ngnExtension.isEmpty()) {
						result = getErrorCode(this.mSupree.setLocalId(this.mServiceId, ngnExtension));
						if (result != Result.SUCCESSFUL) {
							LogUtil.error(Tag, "setLocalId error (HIKARI-DENWA): " + result);
							return result;
						}
					}

				} else {

					final int serviceType = config.getInt(Key.ServiceType);

					// Only service types 2 and 3 receive a URI scheme and a CA certificate format.
					// getStringServiceType gives the SDK's names for these values.
					if (serviceType == 2 || serviceType == 3) {
						final int uriScheme = config.getInt(Key.UriScheme);
						result = getErrorCode(this.mSupree.setSipUriScheme(this.mServiceId, uriScheme));
						if (result != Result.SUCCESSFUL) {
							LogUtil.error(Tag, "setSipUriScheme error " + result);
							return result;
						}

						final int tlsFormat = config.getInt(Key.TlsCertFormatType);

						result = getErrorCode(this.mSupree.setTlsCaCertFormat(this.mServiceId, tlsFormat));
						if (result != Result.SUCCESSFUL) {
							LogUtil.error(Tag, "setTlsCaCert error " + result);
							return result;
						}

						// Formats 0 and 1 stop after the format call. Any other format value loads
						// a certificate file from assets and then sets its password.
						if (tlsFormat != 0 && tlsFormat != 1) {
							{

								final String certFileName = config.getString(Key.TlsCertFileName);
								InputStream inputStream = null;
								try {

									// The certificate is found by name in the app's assets. A
									// missing file gives CERT_FILE_NOT_FOUND. Other read errors,
									// and an OutOfMemoryError on a very large file, give
									// CERT_FILE_READ_ERROR.
									inputStream = this.context.getAssets().open(certFileName);
									final byte[] buffer = new byte[inputStream.available()];

									final byte[] file = convertStreamToByteArray(inputStream);

									result = getErrorCode(this.mSupree.setTlsCaCert(this.mServiceId, file, file.length));

									if (result != Result.SUCCESSFUL) {
										LogUtil.error(Tag, "setTlsCaCert error " + result);
										return result;
									}

								} catch (final FileNotFoundException e) {

									LogUtil.error(Tag, e);

									return Result.CERT_FILE_NOT_FOUND;

								} catch (final IOException e) {

									LogUtil.error(Tag, e);

									return Result.CERT_FILE_READ_ERROR;

								} catch (final OutOfMemoryError e) {

									LogUtil.error(Tag, e);
									return Result.CERT_FILE_READ_ERROR;

								} finally {

									// The stream is closed on every path. Because the finally
									// block returns, a failed close replaces whatever the try or
									// catch produced with CERT_FILE_READ_ERROR.
									if (inputStream != null) {
										try {
											inputStream.close();
										} catch (final IOException e) {
											LogUtil.error(Tag, e);
											return Result.CERT_FILE_READ_ERROR;
										}
									}
								}
							}

							{

								// The password is sent only after the certificate bytes were
								// accepted, since every failure above has already returned.
								final String certPass = config.getString(Key.TlsCertPass);

								result = getErrorCode(this.mSupree.setTlsCaCertPassword(this.mServiceId, certPass));
								if (result != Result.SUCCESSFUL) {
									LogUtil.error(Tag, "setTlsCaCert error " + result);
									return result;
								}
							}

						}
					}

					// set ip
					result = getErrorCode(this.mSupree.setSipAddressFamily(this.mServiceId, 1));
					if (result != Result.SUCCESSFUL) {
						LogUtil.error(Tag, "setSipAddressFamily error " + result);
						return result;
					}

					String sipServerAddress = config.getString(Key.Server);
					String sipDomain = config.getString(Key.SipDomain);
					String setLocalId = config.getString(Key.SipExtension);
					if (sipServerAddress.isEmpty()) {

						// No server configured yet: use a placeholder address and domain
						sipServerAddress = "0.0.0.0";
						sipDomain = "0.0.0.0";
						LogUtil.error(Tag, "Default first time set sipServerAddress= " + sipServerAddress);
					}
					if (setLocalId.isEmpty()) {
						// No extension configured yet: use a placeholder local id
						setLocalId = "0";

					}
					// The settings are applied in this order: server address, local id, domain,
					// server port, local port, user id, password, register expiry, inactive
					// detection, then the contact option. The first failure returns.
					result = getErrorCode(this.mSupree.setSipServerAddress(this.mServiceId, sipServerAddress));
					if (result != Result.SUCCESSFUL) {
						LogUtil.error(Tag, "setSipServerAddress error " + result);
						return result;
					}
					result = getErrorCode(this.mSupree.setLocalId(this.mServiceId, setLocalId));
					if (result != Result.SUCCESSFUL) {
						LogUtil.error(Tag, "setLocalId error " + result);
						return result;
					}
					result = getErrorCode(this.mSupree.setSipDomain(this.mServiceId, sipDomain));
					if (result != Result.SUCCESSFUL) {
						LogUtil.error(Tag, "setSipDomain error " + result);
						return result;
					}
					result = getErrorCode(this.mSupree.setSipServerPort(this.mServiceId, config.getInt(Key.SipServerPort)));
					if (result != Result.SUCCESSFUL) {
						LogUtil.error(Tag, "setSipServerPort error " + result);
						return result;
					}
					result = getErrorCode(this.mSupree.setSipLocalPort(this.mServiceId, config.getInt(Key.SipLocalPort)));
					if (result != Result.SUCCESSFUL) {
						LogUtil.error(Tag, "setSipLocalPort error " + result);
						return result;
					}
					// An empty user id or password is sent as the string "-1" rather than "".
					result = getErrorCode(this.mSupree.setSipUserId(this.mServiceId, ((config.getString(Key.SipUser).equals("")) ? "-1" : config.getString(Key.SipUser))));
					if (result != Result.SUCCESSFUL) {
						LogUtil.error(Tag, "setSipUserId error " + result);
						return result;
					}
					result = getErrorCode(this.mSupree.setSipPassword(this.mServiceId, ((config.getString(Key.SipPassword).equals("")) ? "-1" : config.getString(Key.SipPassword))));
					if (result != Result.SUCCESSFUL) {
						LogUtil.error(Tag, "setSipPassword error " + result);
						return result;
					}

					result = getErrorCode(this.mSupree.setSipRegisterExpireTimer(this.mServiceId, config.getInt(Key.SipRegisterExpireTimer)));
					if (result != Result.SUCCESSFUL) {
						LogUtil.error(Tag, "setSipRegisterExpireTimer error " + result);
						return result;
					}

					// Inactive detection is always set with the value 1. Its error, like the push
					// messages below, goes to android Log directly instead of LogUtil.
					result = getErrorCode(this.mSupree.setInactiveDetection(this.mServiceId, 1));
					if (result != Result.SUCCESSFUL) {
						Log.e(Tag, "setInactiveDetection error " + result);
						return result;
					}

					// An empty option is only logged and is still sent to the SDK. A failure to
					// set it is logged through result2 and does not change the SUCCESSFUL result.
					final String strOption = createBrekekePushContactOption(config);
					if (strOption == null || strOption.isEmpty()) {
						Log.e(Tag, "Push Notification settings are not set");
					}

					LogUtil.trace(Tag, "contactOption:" + strOption);

					final Result result2 = getErrorCode(this.mSupree.setSipRegisterContactOption(this.mServiceId, strOption));
					if (result2 != Result.SUCCESSFUL) {
						Log.e(Tag, "setSipRegisterContactOption error " + result2);
					}
				}

			}

			result = Result.SUCCESSFUL;
		}
		return result;
	}

	/**
	 * Builds the push contact parameters only when both the app id and the token are non-empty,
	 * and returns "" otherwise. For example, app id "a" and token "t" give "app-id=a;", then the
	 * fixed pn-type parameter, then "pn-tok=t;".
	 */
	private String createBrekekePushContactOption(final Configurations config) {

		String strOption = "";
		if (config == null) {
			Log.e(Tag, "config is null");
		} else {

			final String appId = config.getString(Key.PushNotificationAppId);
			final String token = config.getString(Key.PushNotificationToken);

			if (appId == null || appId.isEmpty() || token == null || token.isEmpty()) {
				// do nothing
			} else {
				strOption = "app-id=" + appId + ";" + "pn-type=google;" + "pn-tok=" + token + ";";
			}

		}
		return strOption;
	}

	/**
	 * Does nothing beyond a trace log if the SDK is not initialized or no service exists.
	 * mInitialized stays true, so createService can run again right after this.
	 */
	void deleteService() {
		LogUtil.trace(Tag, "deleteService");

		synchronized (this.mSupree) {
			if (!this.mInitialized || (this.mServiceId == -1)) {
				LogUtil.trace(Tag, "Invalid State");
			} else {

				if (this.mSessionId >= 0) {
					// session确立状態なら切断
					if (this.mSupree.getSessionState(this.mSessionId) != 0) {
						this.mSupree.disconnect(this.mSessionId);
					}
					this.mSupree.deleteSession(this.mSessionId);
				}
				// Reset even when no session existed, so both ids are -1 after any teardown
				// through this path.
				this.mSessionId = -1;

				this.mSupree.deleteService(this.mServiceId);
				this.mServiceId = -1;
			}
		}

	}

	/**
	 * The PROGRAM_ERROR start value is always overwritten: the state branch sets INVALID_STATE and
	 * the SDK branch sets the converted code.
	 */
	Result setMediaCapabilities(final MediaCapabilities capability) {
		LogUtil.trace(Tag, "setMediaCapabilities");

		Result result = Result.PROGRAM_ERROR;

		synchronized (this.mSupree) {

			if (!this.mInitialized || this.mServiceId <= 0) {
				LogUtil.error(Tag, "invalid state");
				result = Result.INVALID_STATE;
			} else {
				result = getErrorCode(this.mSupree.setMediaCapabilities(this.mServiceId, capability));
				if (result != Result.SUCCESSFUL) {
					LogUtil.error(Tag, "setMediaCapabilities error " + result);
					return result;
				}
			}

		}

		return result;
	}

	/**
	 * The local address and DTMF capability are set on the service first, and startService follows
	 * only if both succeed. Only a successful start clears the remembered last and current numbers
	 * and the last media type. mCurrentMediaType is left as it is.
	 */
	Result startService(final String sipLocalAddress, final int dtmfType) {
		LogUtil.trace(Tag, "startService(" + sipLocalAddress + ", dtmfType = " + dtmfType + ")");

		Result result = Result.PROGRAM_ERROR;

		synchronized (this.mSupree) {

			if (!this.mInitialized || this.mServiceId <= 0) {
				LogUtil.error(Tag, "invalid state");
				result = Result.INVALID_STATE;
			} else {

				result = getErrorCode(this.mSupree.setSipLocalAddress(this.mServiceId, sipLocalAddress));
				if (result != Result.SUCCESSFUL) {
					LogUtil.error(Tag, "setSipLocalAddress error " + result);
					return result;
				}

				result = getErrorCode(this.mSupree.setDtmfCapability(this.mServiceId, dtmfType));
				if (result != Result.SUCCESSFUL) {
					LogUtil.error(Tag, "setDtmfCapability error " + result);
					return result;
				}

				result = getErrorCode(this.mSupree.startService(this.mServiceId));
				if (result != Result.SUCCESSFUL) {
					LogUtil.error(Tag, "startService error " + result);
					return result;
				} else {
					this.mLastRemoteTelephoneNumber = "";
					this.mCurrentRemoteTelephoneNumber = "";
					this.mLastMediaType = MediaType.OTHER_MEDIA;
				}
			}
		}

		return result;
	}

	/**
	 * The SDK's stopService result is ignored, so this returns SUCCESSFUL whenever the state check
	 * passes. Both handles are kept, so the service can later be deleted or started again.
	 */
	Result stopService() {
		LogUtil.trace(Tag, "stopService");

		synchronized (this.mSupree) {
			if (!this.mInitialized || this.mServiceId <= 0) {
				LogUtil.error(Tag, "Not Initialized");
				return Result.INVALID_STATE;
			}

			this.mSupree.stopService(this.mServiceId);
		}

		return Result.SUCCESSFUL;
	}

	/**
	 * Runs whatever the current state is. It ends and deletes any session, forgets both handles,
	 * runs the SDK cleanup, and clears mInitialized so that initialize can run again.
	 */
	void cleanup() {
		LogUtil.trace(Tag, "cleanup");

		synchronized (this.mSupree) {

			if (this.mSessionId >= 0) {
				if (this.mSupree.getSessionState(this.mSessionId) != 0) {
					this.mSupree.disconnect(this.mSessionId);
				}

				this.mSupree.deleteSession(this.mSessionId);
			}

			this.mSessionId = -1;
			this.mServiceId = -1;

			this.mSupree.cleanup();
			this.mInitialized = false;

			this.mLastRemoteTelephoneNumber = "";
			this.mCurrentRemoteTelephoneNumber = "";
			this.mLastMediaType = MediaType.OTHER_MEDIA;
		}
	}

	/**
	 * An empty id is turned into null before the SDK call, while null stays null. The media
	 * mapping matches getMediaType(MediaType) except that VIDEO is refused here. For example,
	 * AUDIO becomes 1, while VIDEO returns UNSUPPORTED before any state check or locking.
	 */
	Result connect(String remoteId, final MediaType mediaType) {
		LogUtil.trace(Tag, "connect (" + ((remoteId == null) ? "null" : remoteId) + ", " + mediaType + ")");

		if (remoteId != null && remoteId.isEmpty()) {
			remoteId = null;
		}

		final Result result;

		final int supreeMedia;

		switch (mediaType) {
		case VIDEO_AUDIO:
			supreeMedia = 3;
			break;
		case AUDIO:
			supreeMedia = 1;
			break;
		case BASIC:
			supreeMedia = 0;
			break;

		case VIDEO:
		default:
			LogUtil.info(Tag, "This media type is not supported yet." + mediaType);
			result = Result.UNSUPPORTED;
			return result;
		}

		synchronized (this.mSupree) {

			if (!this.mInitialized || this.mSessionId == -1) {
				result = Result.INVALID_STATE;
			} else {

				result = getErrorCode(this.mSupree.connect(this.mSessionId, remoteId, supreeMedia, 0, 0));
				if (result != Result.SUCCESSFUL) {
					LogUtil.error(Tag, "connect error " + result);
				}

				else if (remoteId != null && !remoteId.isEmpty()) {
					this.mCurrentRemoteTelephoneNumber = remoteId;
					this.mCurrentMediaType = mediaType;
				}
			}
		}

		return result;
	}

	/**
	 * Does nothing when there is no session. The SDK result is ignored, and the session stays
	 * allocated for the next call.
	 */
	void disconnect() {
		LogUtil.trace(Tag, "disconnect");

		synchronized (this.mSupree) {
			if (this.mSessionId >= 0) {
				this.mSupree.disconnect(this.mSessionId);
			}
		}
	}

	/**
	 * Answers the pending session through the SDK's acceptMediaTypes. It is a no-op without a
	 * session, and the SDK result is not returned.
	 */
	void accept() {
		LogUtil.trace(Tag, "accept");

		synchronized (this.mSupree) {
			if (this.mSessionId >= 0) {
				this.mSupree.acceptMediaTypes(this.mSessionId);
			}
		}
	}

	/**
	 * The counterpart of accept, using rejectMediaTypes. It is also a no-op without a session and
	 * also ignores the result.
	 */
	void reject() {
		LogUtil.trace(Tag, "reject");

		synchronized (this.mSupree) {
			if (this.mSessionId >= 0) {
				this.mSupree.rejectMediaTypes(this.mSessionId);
			}
		}
	}

	/**
	 * Runs without the lock and passes the session id as it is, even -1.
	 */
	boolean isLastCallConnected() {
		return this.mSupree.isLastSessionConnected(this.mSessionId);
	}

	/**
	 * SDK code 0 gives LOCAL and 1 gives REMOTE. Any other value fails the assert when assertions
	 * are enabled, and otherwise gives REMOTE.
	 */
	CallDirection getLastCallConnectDirection() {

		final CallDirection direction;

		switch (this.mSupree.getLastSessionConnectDirection(this.mSessionId)) {
		case 0:
			direction = CallDirection.LOCAL;
			break;
		case 1:
			direction = CallDirection.REMOTE;
			break;
		default:
			assert (false);
			direction = CallDirection.REMOTE;
			break;
		}

		return direction;
	}

	/**
	 * Uses the same mapping and fallback as getLastCallConnectDirection, but for the side that
	 * ended the call.
	 */
	CallDirection getLastCallDisconnectDirection() {

		final CallDirection direction;

		switch (this.mSupree.getLastSessionDisconnectDirection(this.mSessionId)) {
		case 0:
			direction = CallDirection.LOCAL;
			break;
		case 1:
			direction = CallDirection.REMOTE;
			break;
		default:
			assert (false);
			direction = CallDirection.REMOTE;
			break;
		}

		return direction;
	}

	String getLastRemoteTelephoneNumber() {
		return this.mLastRemoteTelephoneNumber;
	}

	void setLastRemoteTelephoneNumber(final String lastRemoteNumber) {
		this.mLastRemoteTelephoneNumber = lastRemoteNumber;
	}

	MediaType getLastMediaType() {
		return this.mLastMediaType;
	}

	void setLastMediaType(final MediaType lastMediaType) {
		this.mLastMediaType = lastMediaType;
	}

	/**
	 * This helper takes no lock. Every caller already holds the mSupree lock when it calls it.
	 * Only SDK states 2 and 3 count as usable, so a service in state 1 (STARTING) gives false.
	 */
	private boolean isSdkAvailable() {
		boolean available = false;
		if (this.mInitialized) {
			final int serviceState = this.mSupree.getServiceState(this.mServiceId);
			if ((serviceState == 2) || (serviceState == 3)) {
				available = true;
			}
		}
		return available;
	}

	/**
	 * Also requires a session handle, and is used by getRemoteTelephoneNumber before it asks for
	 * the remote id.
	 */
	private boolean isSessionAvailable() {
		return isSdkAvailable() && this.mSessionId >= 0;
	}

	/**
	 * Returns "" when the SDK is not usable, when the call fails, or when the address is null or
	 * empty, so callers never get null. The SDK writes the address into the one-element array.
	 */
	String getLocalAddress() {
		LogUtil.trace(Tag, "getLocalAddress >>");
		final String sdkAddress[] = { "" };

		synchronized (this.mSupree) {
			if (!isSdkAvailable()) {
				return "";
			}

			final Result result = getErrorCode(this.mSupree.getSipLocalAddress(this.mServiceId, sdkAddress));
			if (result != Result.SUCCESSFUL) {
				LogUtil.error(Tag, "getLocalAddress error " + result);
				return "";
			}
		}

		if (sdkAddress[0] == null || sdkAddress[0].isEmpty()) {
			return "";
		} else {
			LogUtil.trace(Tag, "getLocalAddress << (" + sdkAddress[0] + ")");
			return sdkAddress[0];
		}

	}

	/**
	 * The SDK fills sdkNumber. If it succeeds but leaves null there, null is returned, because
	 * unlike getLocalAddress there is no empty check.
	 */
	String getExtensionNumber() {
		LogUtil.trace(Tag, "getExtensionNumber");

		final String sdkNumber[] = { "" };

		synchronized (this.mSupree) {
			if (!isSdkAvailable()) {
				return "";
			}

			final Result result = getErrorCode(this.mSupree.getLocalId(this.mServiceId, sdkNumber));
			if (result != Result.SUCCESSFUL) {
				LogUtil.error(Tag, "getExtNum error " + result);
				return "";
			}
		}

		return sdkNumber[0];
	}

	/**
	 * Asks for the external id at index 0 of the service and returns "" whenever the SDK is not
	 * usable or the call fails.
	 */
	String getExternalTelephoneNumber() {
		LogUtil.trace(Tag, "getExternalTelephoneNumber");

		synchronized (this.mSupree) {
			if (!isSdkAvailable()) {
				return "";
			}

			final String sdkNumber[] = { "" };

			final Result result = getErrorCode(this.mSupree.getExternalId(this.mServiceId, 0, sdkNumber));
			if (result != Result.SUCCESSFUL) {
				LogUtil.error(Tag, "getExternalTelNum error " + result);
				return "";
			}

			return sdkNumber[0];
		}
	}

	void setCurrentRemoteTelephoneNumber(final String remoteNumber) {
		this.mCurrentRemoteTelephoneNumber = remoteNumber;
	}

	/**
	 * With the session back in state 0, it returns the number kept from connect or
	 * setCurrentRemoteTelephoneNumber instead of asking the SDK. In any other state it asks the
	 * SDK and returns "" if the SDK returns anything other than 0.
	 */
	String getRemoteTelephoneNumber() {
		LogUtil.trace(Tag, "getRemoteTelephoneNumber");

		synchronized (this.mSupree) {
			if (!isSessionAvailable()) {
				return "";
			}

			final int sessionState = this.mSupree.getSessionState(this.mSessionId);

			if (sessionState == 0) {
				LogUtil.trace(Tag, "workarond");
				return this.mCurrentRemoteTelephoneNumber;
			} else {
				final String remoteId[] = { "" };
				final int result = this.mSupree.getRemoteId(this.mSessionId, remoteId);
				if (result != 0) {
					return "";
				} else {
					return remoteId[0];
				}
			}
		}
	}

	/**
	 * There is no state check. The SDK code goes through getMediaType(int), so codes 0 and 1 both
	 * report AUDIO.
	 */
	MediaType getSetupMediaType() {
		LogUtil.trace(Tag, "getSetupMediaType");
		synchronized (this.mSupree) {
			return getMediaType(this.mSupree.getSetupMediaType(this.mSessionId));
		}
	}

	MediaType getCurrentMediaType() {
		return this.mCurrentMediaType;
	}

	void setCurrentMediaType(final MediaType currentMediaType) {
		this.mCurrentMediaType = currentMediaType;
	}

	/**
	 * In session state 5 (DISCONNECTING) it returns the media type kept from connect or
	 * setCurrentMediaType instead of the SDK's value. The local variable has the same name as the
	 * field.
	 */
	MediaType getSupreeCurrentMediaType() {
		LogUtil.trace(Tag, "getCurrentMediaType");
		synchronized (this.mSupree) {
			MediaType mCurrentMediaType;
			final int sessionState = this.mSupree.getSessionState(this.mSessionId);

			if (sessionState == 5) {
				mCurrentMediaType = this.mCurrentMediaType;
			} else {
				mCurrentMediaType = getMediaType(this.mSupree.getCurrentMediaType(this.mSessionId));
			}
			return mCurrentMediaType;
		}
	}

	/**
	 * Passes any session id through and returns the raw SDK code, not a Result.
	 */
	int getRemoteId(final int sessionId, final String remoteId[]) {
		return this.mSupree.getRemoteId(sessionId, remoteId);
	}

	/**
	 * Checks for an initialized SDK and a session but takes no lock. The crypto values go to the
	 * SDK without a session or service id.
	 */
	Result setMediaCryptoInfo(final long crypto, final String key, final String prm, final String ver) {
		LogUtil.trace(Tag, "setMediaCryptoInfo");

		final Result result;

		if (!this.mInitialized || (this.mSessionId == -1)) {
			LogUtil.error(Tag, "setMediaCryptoInfo  Invalid State");
			result = Result.INVALID_STATE;
		} else {

			result = getErrorCode(this.mSupree.setMediaCryptoInfo(crypto, key, prm, ver));
			if (result != Result.SUCCESSFUL) {
				LogUtil.error(Tag, "setMediaCryptoInfo error " + result);
				return result;
			}

		}
		return result;
	}

	/**
	 * Returns INIT without asking the SDK when it is not initialized or has no service. Otherwise
	 * the SDK's service state goes through the static mapping above.
	 */
	ControllerState getControllerState() {
		LogUtil.trace(Tag, "getControllerState");
		synchronized (this.mSupree) {
			final ControllerState controllerState;
			if (!this.mInitialized || this.mServiceId == -1) {
				controllerState = ControllerState.INIT;
			} else {
				controllerState = getControllerState(this.mSupree.getServiceState(this.mServiceId));
			}
			return controllerState;
		}
	}

	/**
	 * Any SDK state other than -1 and 0 counts as started, so STARTING, IDLE, FAILED and STOPPING
	 * all return true. A service id of 0 or less gives false.
	 */
	boolean isServiceStarted() {
		boolean started = false;
		LogUtil.trace(Tag, "isServiceStarted");
		synchronized (this.mSupree) {
			if (this.mInitialized && this.mServiceId > 0) {
				final int serviceState = this.mSupree.getServiceState(this.mServiceId);

				switch (serviceState) {
				case -1:
				case 0:
					started = false;
					break;
				default:
					started = true;
					break;
				}
			}
			return started;
		}
	}

	/**
	 * Returns IDLE without asking the SDK when the service is not in state 2 or 3, or when there
	 * is no session.
	 */
	CallState getCallState() {
		LogUtil.trace(Tag, "getCallState");
		synchronized (this.mSupree) {
			final CallState state;
			if (!isSdkAvailable()) {
				state = CallState.IDLE;
			} else if (this.mSessionId < 0) {
				state = CallState.IDLE;
			} else {
				state = getCallState(this.mSupree.getSessionState(this.mSessionId));
			}
			return state;
		}
	}

	/**
	 * The DTMF getters pass the session id unchecked and return the SDK's raw integers.
	 */
	int getCurrentDtmfType() {
		LogUtil.trace(Tag, "getCurrentDtmfType");
		synchronized (this.mSupree) {
			return this.mSupree.getCurrentDtmfType(this.mSessionId);
		}
	}

	int getDtmfLocalPayloadType() {
		LogUtil.trace(Tag, "getDtmfLocalPayloadType");
		synchronized (this.mSupree) {
			return this.mSupree.getCurrentDtmfLocalPayloadType(this.mSessionId);
		}
	}

	int getDtmfRemotePayloadType() {
		LogUtil.trace(Tag, "getDtmfRemotePayloadType");
		synchronized (this.mSupree) {
			return this.mSupree.getCurrentDtmfRemotePayloadType(this.mSessionId);
		}
	}

	/**
	 * An unmapped media type such as OTHER_MEDIA returns UNSUPPORTED before the SDK call.
	 * Otherwise the SDK's clear result is ignored and SUCCESSFUL is returned.
	 */
	Result clearLocalCandidate(final MediaType mediaType) {
		LogUtil.trace(Tag, "clearLocalCandidate(" + mediaType.name() + ")");
		final int supreeMedia = getMediaType(mediaType);
		if (supreeMedia == -1) return Result.UNSUPPORTED;
		synchronized (this.mSupree) {
			this.mSupree.clearLocalCandidate(this.mSessionId, supreeMedia);
		}
		return Result.SUCCESSFUL;
	}

	/**
	 * Forwards one local candidate for the mapped media code and returns the first SDK error, if
	 * any.
	 */
	Result addLocalCandidate(final MediaType mediaType, final String foundation, final int componentId, final int priority, final String address, final int port, final int candidateType, final String rAddress, final int rPort) {
		LogUtil.trace(Tag, "addLocalCandidate(" + mediaType.name() + ", foundation = " + foundation + ", componentId = " + componentId + ", priority = " + priority + ", address = " + address + ", port = " + port + ", candidateType = " + candidateType + ", rAddress = " + rAddress + ", rPort = " + rPort + ")");
		final int supreeMedia = getMediaType(mediaType);
		if (supreeMedia == -1) return Result.UNSUPPORTED;
		synchronized (this.mSupree) {
			final Result result = getErrorCode(this.mSupree.addLocalCandidate(this.mSessionId, supreeMedia, foundation, componentId, priority, address, port, candidateType, rAddress, rPort));
			if (result != Result.SUCCESSFUL) {
				Log.e(Tag, "addLocalCandidate error " + result);
				return result;
			}
			return Result.SUCCESSFUL;
		}
	}

	/**
	 * Returns 0 for an unmapped media type, which looks the same as a media type that has no
	 * candidates.
	 */
	int getLocalCandidateCount(final MediaType mediaType) {
		LogUtil.trace(Tag, "getLocalCandidateCount(" + mediaType.name() + ")");
		final int supreeMedia = getMediaType(mediaType);
		if (supreeMedia == -1) return 0;
		synchronized (this.mSupree) {
			final int result = this.mSupree.getLocalCandidateCount(this.mSessionId, supreeMedia);
			return result;
		}
	}

	/**
	 * Same contract as getLocalCandidateCount, but for the candidates the SDK holds from the
	 * remote side.
	 */
	int getRemoteCandidateCount(final MediaType mediaType) {
		LogUtil.trace(Tag, "getRemoteCandidateCount(" + mediaType.name() + ")");
		final int supreeMedia = getMediaType(mediaType);
		if (supreeMedia == -1) return 0;
		synchronized (this.mSupree) {
			final int result = this.mSupree.getRemoteCandidateCount(this.mSessionId, supreeMedia);
			return result;
		}
	}

	/**
	 * Returns null for an unmapped media type or an SDK error. Otherwise it builds the result from
	 * the one-element arrays the SDK filled.
	 */
	IPCRemoteCandidate getRemoteCandidate(final MediaType mediaType, final int index) {
		LogUtil.trace(Tag, "getRemoteCandidate(" + mediaType.name() + ", " + index + ")");

		final int supreeMedia = getMediaType(mediaType);
		if (supreeMedia == -1) return null;

		final String pszFoundation[] = new String[1];
		final int uComponentId[] = new int[1];
		final int uPriority[] = new int[1];
		final String pszAddress[] = new String[1];
		final int usPort[] = new int[1];
		final int uCandidateId[] = new int[1];
		final String pszrAddress[] = new String[1];
		final int usrPort[] = new int[1];
		synchronized (this.mSupree) {
			final Result result = getErrorCode(this.mSupree.getRemoteCandidate(this.mSessionId, supreeMedia, index, pszFoundation, uComponentId, uPriority, pszAddress, usPort, uCandidateId, pszrAddress, usrPort));
			if (result != Result.SUCCESSFUL) {
				Log.e(Tag, "getRemoteCandidate error " + result);
				return null;
			}
			LogUtil.trace(Tag, "getRemoteCandidate: " + "foundation = " + pszFoundation[0] + ", ComponentId = " + uComponentId[0] + ", Priority = " + uPriority[0] + ", Address = " + pszAddress[0] + ", Port = " + usPort[0] + ", CandidateId = " + uCandidateId[0] + ", rAddress = " + pszrAddress[0] + ", rPort = " + usrPort[0]);
			// The constructor takes componentId and the candidate id first, which is not the order
			// in which the SDK returns the values.
			return new IPCRemoteCandidate(uComponentId[0], uCandidateId[0], pszFoundation[0], uPriority[0], pszAddress[0], usPort[0], pszrAddress[0], usrPort[0]);
		}
	}

	/**
	 * The reverse of getMediaType(int): BASIC gives 0, AUDIO 1, VIDEO 2, VIDEO_AUDIO 3, and
	 * anything else -1. Unlike connect, this accepts VIDEO.
	 */
	static int getMediaType(final MediaType mediaType) {
		final int supreeMedia;

		switch (mediaType) {
		case VIDEO_AUDIO:
			supreeMedia = 3;
			break;
		case AUDIO:
			supreeMedia = 1;
			break;
		case BASIC:
			supreeMedia = 0;
			break;
		case VIDEO:
			supreeMedia = 2;
			break;
		default:
			Log.i(Tag, "This media type is not supported yet. " + mediaType);
			return -1;
		}
		LogUtil.trace(Tag, "getMediaType (" + mediaType + " -> " + supreeMedia + ")");
		return supreeMedia;
	}
}
