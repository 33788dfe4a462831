/*
 * Runs the call controller as an Android bound service. Client requests arrive through the binder
 * stub, while the SIP stack, the audio controller, the network manager, licensing and the phone's
 * own call state report events into this class. Nearly every request and event is forwarded, under
 * one shared lock, to the current state handler, which the factory picks from the single
 * ServiceState field. setServiceState leaves the old handler, enters the new one and then tells
 * registered listeners; updateServiceState works out which ServiceState applies from the SIP
 * controller state, call state, audio playback, pending timers and license progress. Most of the
 * remaining methods read or write entries in the shared configuration.
 */
package jp.co.brarara.callcontroller;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jp.co.brarara.audioengine.SFAudioEngine;
import jp.co.brarara.callcontroller.CallConstants.AudioCodecType;
import jp.co.brarara.callcontroller.CallConstants.AudioInputDevice;
import jp.co.brarara.callcontroller.CallConstants.AudioOutputDevice;
import jp.co.brarara.callcontroller.CallConstants.CallDirection;
import jp.co.brarara.callcontroller.CallConstants.CallState;
import jp.co.brarara.callcontroller.CallConstants.ControllerState;
import jp.co.brarara.callcontroller.CallConstants.EchoCancellerType;
import jp.co.brarara.callcontroller.CallConstants.LicenseState;
import jp.co.brarara.callcontroller.CallConstants.Lifecycle;
import jp.co.brarara.callcontroller.CallConstants.MediaCrypto;
import jp.co.brarara.callcontroller.CallConstants.MediaTransport;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Network;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.supree.SupreeEmbedded;
import jp.co.brarara.supree.SupreeEmbedded.EncodingInfo;
import jp.co.brarara.supree.SupreeEmbedded.MediaCryptoInfo;

/**
 * Implements three callback interfaces so that the network manager, the audio controller and the
 * SIP stack all report into the same state machine and share one lock with client calls.
 */
public class CallService extends Service implements
		NetManager.NetStateListener,
		AudioController.AudioCallbackListener,
		SupreeEmbedded.SupreeCallbackListener {
	private final static String Tag = "CallService";
	/**
	 * Static and built with the no-argument constructor, so it is bound to the Looper of the
	 * thread that first initializes the class. Deferred work (initialization, audio start and
	 * stop, crypto clearing, ordered broadcast results) runs on that thread.
	 */
	private final static Handler mHandler = new Handler();
	/**
	 * Static, but re-created by every constructor call; reads and writes are guarded by
	 * mStateLock, and setServiceState iterates it while holding that lock.
	 */
	private static ArrayList<ServiceStateListener> mServiceStateListenerList = null;
	/**
	 * Guards mState, mStateHandler and the listener list. Every call into the state handler from a
	 * client request, timer, telephony event or SIP callback is made while holding this lock, so
	 * handler methods never run concurrently with each other.
	 */
	private final Object mStateLock = new Object();

	/**
	 * Three listener instances that differ only in which handler method receives the result.
	 * updateServiceState asks the licensee whether its current listener is one of these exact
	 * objects to tell which authentication is in progress, so each instance must be kept and
	 * reused rather than recreated.
	 */
	final Licensee.AuthenticationListener mLicenseeCompleteInitializeListener = new Licensee.AuthenticationListener() {
		@Override
		public void onComplete(final String promotionCode, final Result reason) {
			LogUtil.trace(Tag, "mLicenseeCompleteInitializeListener.onComplete (" + reason + ")");
			synchronized (mStateLock) {
				mStateHandler.onCompleteAuthAtInitialization(reason);
			}
		}
	};

	final Licensee.AuthenticationListener mLicenseeCompleteConnectListener = new Licensee.AuthenticationListener() {
		@Override
		public void onComplete(final String promotionCode, final Result reason) {
			LogUtil.trace(Tag, "mLicenseeCompleteConnectListener.onComplete (" + reason + ")");
			synchronized (mStateLock) {
				mStateHandler.onCompleteAuthAtCall(reason);
			}
		}
	};

	final Licensee.AuthenticationListener mLicenseeCompleteAuthenticateListener = new Licensee.AuthenticationListener() {
		@Override
		public void onComplete(final String promotionCode, final Result reason) {
			LogUtil.trace(Tag, "mLicenseeCompleteAuthenticateListener.onComplete (" + reason + ")");
			synchronized (mStateLock) {
				// The handler also receives the licensing state as read at completion time, not as
				// it was when authentication started.
				mStateHandler.onCompleteAuthUser(mImpl.getLicensee().getLicensingState(), promotionCode, reason);
			}
		}
	};

	/**
	 * Translates the phone's telephony call states into handler events under the state lock; any
	 * other integer state is ignored.
	 */
	PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(final int state, final String incomingNumber) {
			LogUtil.trace(Tag, "onCallStateChanged >> (" + state + ")");
			synchronized (mStateLock) {
				switch (state) {
					case TelephonyManager.CALL_STATE_IDLE:
						mStateHandler.on3GIdle();
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						mStateHandler.on3GRinging();
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						mStateHandler.on3GOffHook();
						break;
					default:
						break;
				}
			}
			LogUtil.trace(Tag, "onCallStateChanged <<");
		}
	};

	/**
	 * Null only until the constructor's first setServiceState call; while it is null,
	 * setServiceState skips leave() and treats the previous controller and call states as IDLE.
	 */
	private IStateHandler mStateHandler = null;
	private ServiceState mState = null;
	/**
	 * Field initializers run top to bottom, so mImpl already exists when the factory and binder
	 * stub below are constructed with it.
	 */
	private CallControllerImpl mImpl = new CallControllerImpl(this);
	private final StateHandlerFactory mStateHandlerFactory = new StateHandlerFactory(mImpl);
	private final CallControllerStub mBinder = new CallControllerStub(this);
	/**
	 * Kept only in memory on this instance, not in the configuration, so it starts as true again
	 * for each new service instance.
	 */
	private boolean mRelayServerEnable;

	public interface ServiceStateListener {
		void onChangeServiceState(final CallService service,final ServiceState prevState,final ServiceState nextState,final Result reason);
	}

	/**
	 * The listener list must exist before setServiceState runs, because setServiceState iterates
	 * it. The first transition enters SERVICE_DOWN with a null previous state.
	 */
	public CallService() {
		LogUtil.trace(Tag, "CallService");
		mServiceStateListenerList = new ArrayList<ServiceStateListener>();
		setServiceState(ServiceState.SERVICE_DOWN, Result.SUCCESSFUL);
		mRelayServerEnable = true;
	}

	/**
	 * Listeners added here are called synchronously inside setServiceState while mStateLock is
	 * held.
	 */
	public void addServiceStateListener(final ServiceStateListener listener) {
		LogUtil.trace(Tag, "addServiceStateListener >>");
		synchronized (mStateLock) {
			mServiceStateListenerList.add(listener);
		}
		LogUtil.trace(Tag, "addServiceStateListener <<");
	}

	public void removeServiceStateListener(final ServiceStateListener listener) {
		LogUtil.trace(Tag, "removeServiceStateListener >>");
		synchronized (mStateLock) {
			mServiceStateListenerList.remove(listener);
		}
		LogUtil.trace(Tag, "removeServiceStateListener <<");
	}

	/**
	 * Either failure path, a non-success result or a RuntimeException thrown inside
	 * mImpl.onCreate, ends in the catch block. There the receivers are cleaned up and the state is
	 * set to SERVICE_DOWN. If mImpl.onCreate itself throws, result is still PROGRAM_ERROR and that
	 * is the reason reported; if it returns, for example, SYSTEM_ERROR, that value is reported
	 * instead.
	 */
	@Override
	public void onCreate() {
		LogUtil.trace(Tag, "onCreate >>");
		super.onCreate();
		Result result = Result.PROGRAM_ERROR;
		try {
			result = mImpl.onCreate();
			if (result != Result.SUCCESSFUL) {
				throw new RuntimeException("onCreate error " + result);
			}
		} catch (final RuntimeException e) {
			LogUtil.error(Tag, e);
			mImpl.getReceivers().cleanup();
			setServiceState(ServiceState.SERVICE_DOWN, result);
		}
		LogUtil.trace(Tag, "onCreate <<");
	}

	@Override
	public IBinder onBind(final Intent intent) {
		LogUtil.trace(Tag, "onBind");
		return mBinder;
	}

	/**
	 * The implementation tears down its parts before the framework's own onDestroy runs.
	 */
	@Override
	public void onDestroy() {
		LogUtil.trace(Tag, "onDestroy >>");
		mImpl.onDestroy();
		LogUtil.trace(Tag, "onDestroy <<");
		super.onDestroy();
	}

	/**
	 * Works out the ServiceState that matches the current controller, call, audio, timer and
	 * license conditions and applies it. It returns true when the resulting state equals the one
	 * held before, and false when the state changed. The checks have a fixed precedence: missing
	 * receivers or configuration first, then the stopping states, then network availability, then
	 * the SIP controller state.
	 */
	boolean updateServiceState(final Result reason) {
		LogUtil.trace(Tag, "updateServiceState >>");
		synchronized (mStateLock) {
			final ServiceState prevState = mState;
			boolean result = true;
			// Missing receivers or configuration forces SERVICE_DOWN even during a stop, because
			// this check comes before the stopping check.
			if (!mImpl.getReceivers().isInitialized() || mImpl.getConfig() == null) {
				setServiceState(ServiceState.SERVICE_DOWN, reason);
				LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
				// For example, a call made while already SERVICE_DOWN re-enters the same state and
				// returns true.
				result = prevState == ServiceState.SERVICE_DOWN;
			} else if (mState == ServiceState.FORCE_STOPPING
					|| mState == ServiceState.STOPPING_TO_CLEANUP) {
				// the state is kept while stopping
			} else if (!mImpl.isNetworkAvailable()) {
				setServiceState(ServiceState.NETWORK_DOWN, reason);
				LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
				result = prevState == ServiceState.NETWORK_DOWN;
			} else {
				final LicenseState licenseState = mImpl.getLicensee().getLicensingState();
				final ControllerState controllerState = mImpl.getSupree().getControllerState();
				switch (controllerState) {
					// In the INIT controller state, the service reports that it is authenticating
					// only when the license check in progress belongs to the initialization
					// listener; otherwise it falls back to STOPPED.
					case INIT:
						if (licenseState == LicenseState.IN_PROGRESS
								&& mImpl.getLicensee()
								.isSameListener(mLicenseeCompleteInitializeListener)) {
							setServiceState(ServiceState.AUTHENTICATING_AT_INITIALIZATION,reason);
							LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
							result = prevState == ServiceState.AUTHENTICATING_AT_INITIALIZATION;
						} else {
							setServiceState(ServiceState.STOPPED, reason);
							LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
							result = prevState == ServiceState.STOPPED;
						}
						break;
					case STARTING:
						setServiceState(ServiceState.CONFIGURING, reason);
						result = prevState == ServiceState.CONFIGURING;
						break;
					case IDLE: {
						final CallState callState = mImpl.getSupree().getCallState();
						switch (callState) {
							// A connected call maps to a state chosen by the playback id the audio
							// controller reports, so the same SIP call state can appear as ONCALL
							// or one of the answering states.
							case CONNECTED: {
								final AudioPlaying playing = AudioPlaying.valueOf(mImpl.getAudio().getPlayingId());
								switch (playing) {
									case OnCallPlaying:
										setServiceState(ServiceState.ONCALL, reason);
										LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
										result = prevState == ServiceState.ONCALL;
										break;
									case AnsweringAttendentPlaying:
										setServiceState(ServiceState.ANSWERING_ATENDANT, reason);
										LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
										result = prevState == ServiceState.ANSWERING_ATENDANT;
										break;
									case AnsweringEndPlaying:
										setServiceState(ServiceState.ANSWERING_END, reason);
										LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
										result = prevState == ServiceState.ANSWERING_END;
										break;
									// When no distinguishing playback is running, the order
									// decides the state: a pending answering-record timer wins
									// over file recording, which wins over an active cellular
									// call, and plain ONCALL comes last.
									default:
										// 102: answering record timer
										if (mImpl.getTimer().hasMessages(102)) {
											setServiceState(ServiceState.ANSWERING_RECORDING,reason);
											LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
											result = prevState == ServiceState.ANSWERING_RECORDING;
										} else if (mImpl.getAudio().isFileRecording()) {
											setServiceState(ServiceState.ONCALL_RECORDING,reason);
											LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
											result = prevState == ServiceState.ONCALL_RECORDING;
										} else if (mImpl.getReceivers().isIn3GCall()) {
											setServiceState(ServiceState.IN3GCALL,reason);
											LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
											result = prevState == ServiceState.IN3GCALL;
										} else {
											setServiceState(ServiceState.ONCALL, reason);
											LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
											result = prevState == ServiceState.ONCALL;
										}
										break;
								}
							}
							break;
							// An idle session with the busy-tone timer still pending is shown as
							// DISCONNECTED until that timer fires.
							case IDLE:
								// 104: busy tone timer
								if (mImpl.getTimer().hasMessages(104)) {
									setServiceState(ServiceState.DISCONNECTED,reason);
									LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
									result = prevState == ServiceState.DISCONNECTED;
									break;
								}
								// While a license check runs during an idle session, the
								// registered listener object decides between call-time and user
								// authentication. Any other listener is logged, and the state
								// falls back to REGISTRATION_FAILED.
								if (licenseState == LicenseState.IN_PROGRESS) {
									ServiceState service = ServiceState.REGISTRATION_FAILED;
									if (mImpl.getLicensee().isSameListener(mLicenseeCompleteConnectListener)) {
										service = ServiceState.AUTHENTICATING_AT_CALL;
									} else if(mImpl.getLicensee().isSameListener(mLicenseeCompleteAuthenticateListener)) {
										service = ServiceState.AUTHENTICATING_USER;
									} else {
										LogUtil.error(Tag, "Unexpected authentication");
									}
									setServiceState(service, reason);
									LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
									result = prevState == service;
									break;
								}
								// Reached only when no busy tone is pending and no license check
								// is in progress.
								setServiceState(ServiceState.READY, reason);
								LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
								result = prevState == ServiceState.READY;
								break;
							case DISCONNECTING:
								setServiceState(ServiceState.DISCONNECTING, reason);
								LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
								result = prevState == ServiceState.DISCONNECTING;
								break;
							case INCOMING:
								setServiceState(ServiceState.RINGING, reason);
								LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
								result = prevState == ServiceState.RINGING;
								break;
							case OUTGOING:
								setServiceState(ServiceState.CALLING, reason);
								LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
								result = prevState == ServiceState.CALLING;
								break;
							case OUTGOING_RINGING:
								setServiceState(ServiceState.CALLING_RINGBACK,reason);
								LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
								result = prevState == ServiceState.CALLING_RINGBACK;
								break;
							case ANSWERING:
							case IN3GCALL:
							case TRANSFERING:
							case INCOMING_EXPIRED:
							default:
								// With assertions disabled, execution continues and these call
								// states are reported as REGISTRATION_FAILED.
								assert false;
								setServiceState(ServiceState.REGISTRATION_FAILED, reason);
								LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
								result = prevState == ServiceState.REGISTRATION_FAILED;
								break;
						}
					}
					break;
					case STOPPING:
						setServiceState(ServiceState.STOPPING, reason);
						result = prevState == ServiceState.STOPPING;
						break;
					case STOPPED:
					case FAILED:
					default:
						// The same fallback applies to controller states that this switch does not
						// expect while the network is up.
						assert false;
						setServiceState(ServiceState.REGISTRATION_FAILED, reason);
						LogUtil.trace(Tag, "updateServiceState << (" + mState + ")");
						result = prevState == ServiceState.REGISTRATION_FAILED;
						break;
				}
			}
			return result;
		}
	}

	/**
	 * Reads the state and maps it under the lock, so the mapping always uses a single consistent
	 * value.
	 */
	ControllerState getCallControllerState() {
		LogUtil.trace(Tag, "getCallControllerState");
		synchronized (mStateLock) {
			return getCallControllerState(getServiceState());
		}
	}

	/**
	 * Collapses the detailed ServiceState into the coarser controller state that clients see.
	 * Every call-related state (READY, RINGING, CALLING, ONCALL, DISCONNECTED and so on) maps to
	 * IDLE. For example, NETWORK_DOWN gives INIT and FORCE_STOPPING gives STOPPING.
	 */
	ControllerState getCallControllerState(final ServiceState state) {
		LogUtil.trace(Tag, "getCallControllerState >>");
		ControllerState result = ControllerState.IDLE;
		switch (state) {
			case SERVICE_DOWN:
			case NETWORK_DOWN:
			case AUTHENTICATING_AT_INITIALIZATION:
				result = ControllerState.INIT;
				break;
			case STOPPED:
				result = ControllerState.STOPPED;
				break;
			case STOPPING:
			case FORCE_STOPPING:
			case STOPPING_TO_CLEANUP:
				result = ControllerState.STOPPING;
				break;
			case CONFIGURING:
				result = ControllerState.STARTING;
				break;
			case REGISTRATION_FAILED:
				result = ControllerState.FAILED;
				break;
			default:
				result = ControllerState.IDLE;
				break;
		}
		LogUtil.trace(Tag, "getCallControllerState << (" + result + ")");
		return result;
	}

	CallState getCallState() {
		LogUtil.trace(Tag, "getCallState >>");
		CallState result = CallState.IDLE;
		synchronized (mStateLock) {
			result = getCallState(getServiceState());
		}
		LogUtil.trace(Tag, "getCallState << (" + result + ")");
		return result;
	}

	/**
	 * Collapses ServiceState into the call state shown to clients. States with no call in progress
	 * give IDLE, as do the two AUTHENTICATING states through the default.
	 */
	CallState getCallState(final ServiceState state) {
		LogUtil.trace(Tag, "getCallState >>(" + state + ")");
		CallState result = CallState.IDLE;
		switch (state) {
			case SERVICE_DOWN:
			case NETWORK_DOWN:
			case AUTHENTICATING_AT_INITIALIZATION:
				result = CallState.IDLE;
				break;
			case READY:
				result = CallState.IDLE;
				break;
			case CONFIGURING:
				result = CallState.IDLE;
				break;
			case REGISTRATION_FAILED:
				result = CallState.IDLE;
				break;
			case STOPPING:
			case FORCE_STOPPING:
			case STOPPING_TO_CLEANUP:
				result = CallState.IDLE;
				break;
			// A ringing call counts as expired only in answering mode, and only after timer 101 is
			// no longer pending. For example, with answering mode on and timer 101 already fired,
			// the result is INCOMING_EXPIRED; with answering mode off, the result is INCOMING
			// regardless of timers.
			case RINGING:
				if (!mImpl.getConfig().getBoolean(CallSettingsProvider.Key.AnsweringMode)) {
					result = CallState.INCOMING;
				} else if (mImpl.getTimer().hasMessages(101)) {
					// 101: ringing term timer still running
					result = CallState.INCOMING;
				} else {
					result = CallState.INCOMING_EXPIRED;
				}
				break;
			case CALLING:
				result = CallState.OUTGOING;
				break;
			case CALLING_RINGBACK:
				result = CallState.OUTGOING_RINGING;
				break;
			case ONCALL:
			case ONCALL_RECORDING:
				result = CallState.CONNECTED;
				break;
			// All three answering phases look the same to clients.
			case ANSWERING_ATENDANT:
			case ANSWERING_RECORDING:
			case ANSWERING_END:
				result = CallState.ANSWERING;
				break;
			case DISCONNECTING:
				result = CallState.DISCONNECTING;
				break;
			case DISCONNECTED:
				result = CallState.DISCONNECTED;
				break;
			case IN3GCALL:
				result = CallState.IN3GCALL;
				break;
			case AUTHENTICATING_USER:
			case AUTHENTICATING_AT_CALL:
			default:
				break;
		}
		LogUtil.trace(Tag, "getCallState << (" + result + ")");
		return result;
	}

	ServiceState getServiceState() {
		LogUtil.trace(Tag, "getServiceState >>");
		synchronized (mStateLock) {
			LogUtil.trace(Tag, "getServiceState << (" + mState + ")");
			return mState;
		}
	}

	/**
	 * Performs a transition in a fixed order: the old handler's leave(newState), then the swap of
	 * mState and mStateHandler, then enter(prevState) on the new handler, then listener
	 * notification. Everything runs under mStateLock.
	 */
	void setServiceState(final ServiceState newState, final Result reason) {
		synchronized (mStateLock) {
			LogUtil.trace(Tag, "setServiceState (" + (mState == null ? "null" : mState) + " -> "
					+ newState + ")");
			if (mStateHandler != null) {
				LogUtil.trace(Tag, " - leave (-> " + newState + ") at setServiceState");
				mStateHandler.leave(newState);
			}
			// These are computed before mState is reassigned, so they describe the state being
			// left.
			final ControllerState prevControllerState = (mStateHandler == null) ? ControllerState.IDLE
					: getCallControllerState();
			final CallState prevCallState = (mStateHandler == null) ? CallState.IDLE
					: getCallState();
			final ServiceState prevState = mState;
			// A transition to the same state is not short-circuited: the handler still runs leave
			// and enter, and listeners are still notified.
			if (mState == newState) {
				LogUtil.trace(Tag, " - setServiceState - same state");
			}
			mState = newState;
			mStateHandler = mStateHandlerFactory.getStateHandler(newState);
			LogUtil.trace(Tag, " - enter (<- " + prevState + ") at setServiceState");
			// A failed enter is only logged; the new state stays in place.
			final Result result = mStateHandler.enter(prevState);
			if (result != Result.SUCCESSFUL) {
				LogUtil.info(Tag, "enter error " + result);
			}
			// If enter moved on to another state through a nested setServiceState (synchronized
			// blocks are reentrant, so this can happen on the same thread), mState no longer
			// equals newState. Listeners are then not told about the intermediate state, and the
			// nested call handles its own notification.
			if (mState != newState) {
				LogUtil.trace(Tag, " - setServiceState - skipped");
			} else {
				// Listeners run while the list is being iterated, so a listener must not add or
				// remove listeners from inside this callback.
				for (final ServiceStateListener listener : mServiceStateListenerList) {
					listener.onChangeServiceState(this, prevState, newState, reason);
				}
			}
			LogUtil.trace(Tag, "setServiceState <<");
		}
	}

	/**
	 * Dispatches timer expiries by message id to the current handler under the state lock. Unknown
	 * ids only trip the assertion.
	 */
	void handleMessage(final Message msg) {
		LogUtil.trace(Tag, "handleMessage (" + msg.what + ")");
		synchronized (mStateLock) {
			switch (msg.what) {
				case 105:
					// client keep-alive timer
					keepAliveClient();
					// Cancelling before restarting leaves exactly one pending keep-alive,
					// scheduled with the interval currently configured, so a changed interval
					// takes effect on the next tick.
					mImpl.getTimer().cancel(105);
					mImpl.getTimer().start(
							105,
							mImpl.getConfig().getInt(
									CallSettingsProvider.Key.ClientKeepAliveInterval));
					break;
				case 101:
					mStateHandler.onSessionRingingExpired();
					break;
				case 100:
					mStateHandler.onReinitialization();
					break;
				case 102:
					mStateHandler.onCompleteAnsweringRecording();
					break;
				case 103:
					mStateHandler.onCompleteOnCallRecording();
					break;
				case 104:
					mStateHandler.onCompleteBusyTone();
					break;
				default:
					assert false;
					break;
			}
		}
	}

	/**
	 * Audio errors are forwarded to whatever state is current when they arrive.
	 */
	@Override
	public void onAudioError(Result reason) {
		LogUtil.trace(Tag, "onAudioError (" + reason + ")");
		synchronized (mStateLock) {
			mStateHandler.onAudioError(reason);
		}
	}

	@Override
	public void onCompletePlayAudioFile(final int playingId) {
		LogUtil.trace(Tag, "onCompletePlayAudioFile");
		synchronized (mStateLock) {
			mStateHandler.onCompletePlayAudio(AudioPlaying.valueOf(playingId));
		}
	}

	/**
	 * Every ICE result from the audio controller is reported to the handler as AUDIO media.
	 */
	@Override
	public void onIceCompleted(final Result result,
										final SFAudioEngine.IceComponentType componentType, final SFAudioEngine.IceCandidateType candidateType,
										final String address, final int port) {
		LogUtil.trace(Tag, "onIceCompleted(result=" + result.name() + ", componentType="
				+ componentType + ", candidateType=" + candidateType + ", address="
				+ address + ", port=" + port);
		synchronized (mStateLock) {
			mStateHandler.onIceCompleted(MediaType.AUDIO, result, componentType, candidateType,
					address, port);
		}
	}

	/**
	 * The handler decides which network to use and its choice is returned to the network manager.
	 */
	@Override
	public Network onNetworkConnected(final Network current,
												final Network connected) {
		LogUtil.trace(Tag, "onNetworkConnected");
		synchronized (mStateLock) {
			return mStateHandler.onNetworkConnected(current, connected);
		}
	}

	@Override
	public void onNetworkDisconnected() {
		LogUtil.trace(Tag, "onNetworkDisconnected");
		synchronized (mStateLock) {
			mStateHandler.onNetworkDisconnected();
		}
	}

	/**
	 * Runs from the keep-alive timer while the state lock is held. When the notifier reports no
	 * client is still alive, the current SIP call is disconnected.
	 */
	void keepAliveClient() {
		LogUtil.trace(Tag, "keepAliveClient");
		if (!mImpl.getNotifier().notifyStillAlive()) {
			LogUtil.info(Tag, "Client died.");
			mImpl.getSupree().disconnect();
		}
	}

	/**
	 * The current controller state is passed along with a newly registered call listener.
	 */
	void addListener(final String hostname, final IPCCallListener listener) {
		LogUtil.trace(Tag, "addListener (" + hostname + ")");
		mImpl.getNotifier().addListener(hostname, listener, getCallControllerState());
	}

	void removeListener(final String hostname, final IPCCallListener listener) {
		LogUtil.trace(Tag, "removeListener (" + hostname + ")");
		mImpl.getNotifier().removeListener(hostname, listener);
	}

	void addListener(final String hostname, final IPCMediaListener listener) {
		LogUtil.trace(Tag, "addListener >> (" + hostname + ")");
		mImpl.getNotifier().addListener(hostname, listener);
		LogUtil.trace(Tag, "addListener <<");
	}

	/**
	 * Removing a media listener always disconnects the current call. Once the SIP service is
	 * running and no media listeners remain, the address recorded at connect, answer or idle is
	 * compared with the receivers' current address. Force-stopping starts when the receivers
	 * report no address, or when both addresses are known and differ, for example address A
	 * recorded but address B now. A null recorded address with a non-empty current one does not
	 * stop the service.
	 */
	void removeListener(final String hostname, final IPCMediaListener listener) {
		LogUtil.trace(Tag, "removeListener (" + hostname + ")");
		mImpl.getNotifier().removeListener(hostname, listener);

		mImpl.getSupree().disconnect();

		final boolean isSupreeStarted = mImpl.getSupree().isServiceStarted();
		if (isSupreeStarted && mImpl.getNotifier().getMediaListenerCount() <= 0) {
			final String supreeLocalAddress = mImpl.getLocalAddress();
			final String receiverLocalAddress = mImpl.getReceivers().getCurrentLocalAddress();
			if (receiverLocalAddress == null || receiverLocalAddress.isEmpty() ||
					(supreeLocalAddress != null && !receiverLocalAddress.equals(supreeLocalAddress))) {
				LogUtil.trace(Tag, "Start force stopping service.");
				setServiceState(ServiceState.FORCE_STOPPING, Result.SUCCESSFUL);
			}
		}
	}

	String getVideoCapability() {
		LogUtil.trace(Tag, "getVideoCapability");
		return mImpl.getConfig().getString(CallSettingsProvider.Key.MediaCapability);
	}

	/**
	 * Only queues the work on mHandler. The returned value says whether the post was accepted, not
	 * whether initialization succeeded. A later failure is reported to clients through the
	 * notifier together with the controller state.
	 */
	Result initialize() {
		LogUtil.trace(Tag, "initialize >>");

		final boolean result = mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (mStateLock) {
					LogUtil.trace(Tag, "initialize (run)");
					final Result result = mImpl.initializeService();
					if (result != Result.SUCCESSFUL) {
						mImpl.getNotifier().notifyChangeCallControllerState(mImpl.getService().getCallControllerState(), result);
					}
				}
			}
		});

		LogUtil.trace(Tag, "initialize <<");
		return result ? Result.SUCCESSFUL : Result.SYSTEM_ERROR;
	}

	/**
	 * A null action or a negative delay returns INVALID_PARAM without posting. A delay of 0 posts
	 * immediately, and a positive delay posts with that many milliseconds. SYSTEM_ERROR means the
	 * handler refused the message.
	 */
	Result post(final Runnable action, final int delay) {
		final Result result;
		if (action == null || delay < 0) {
			result = Result.INVALID_PARAM;
		} else {
			final boolean isResult;
			if (delay == 0) {
				isResult = mHandler.post(action);
			} else {
				isResult = mHandler.postDelayed(action, delay);
			}
			result = isResult ? Result.SUCCESSFUL : Result.SYSTEM_ERROR;
		}
		return result;
	}

	/**
	 * Routes the ordered broadcast's result receiver to mHandler's thread.
	 */
	void sendOrderedBroadcast(final Intent intent, final String receiverPermission,
											final BroadcastReceiver resultReceiver, final int initialCode, final String initialData,
											final Bundle initialExtras) {
		sendOrderedBroadcast(intent, receiverPermission, resultReceiver, mHandler,
				initialCode, initialData, initialExtras);
	}

	/**
	 * Builds a Runnable that applies a state change later, under the lock, when it runs. The local
	 * class's own mState and mResult fields shadow the service fields, and setServiceState still
	 * updates the service's mState.
	 */
	Runnable createChangeStateCleanupHandler(final ServiceState state,
															 final Result reason) {
		final class ChangeStateClueanup implements Runnable {
			ServiceState mState;
			Result mResult;

			Runnable set(final ServiceState state, final Result result) {
				mState = state;
				mResult = result;
				return this;
			}

			@Override
			public void run() {
				synchronized (mStateLock) {
					setServiceState(mState, mResult);
				}
			}
		}
		return new ChangeStateClueanup().set(state, reason);
	}

	/**
	 * If the SIP controller is IDLE, cleanup goes through the STOPPING_TO_CLEANUP state and its
	 * handler; otherwise the implementation cleans up directly.
	 */
	void cleanup() {
		LogUtil.trace(Tag, "cleanup >>");
		synchronized (mStateLock) {
			if (mImpl.getSupree().getControllerState() == ControllerState.IDLE) {
				setServiceState(ServiceState.STOPPING_TO_CLEANUP, Result.SUCCESSFUL);
			} else {
				mImpl.cleanupService(Result.SUCCESSFUL);
			}
		}
		LogUtil.trace(Tag, "cleanup <<");
	}

	/**
	 * Registration requests are answered by the current state handler, so the same call can
	 * succeed or be refused depending on the state.
	 */
	Result startRegister() {
		LogUtil.trace(Tag, "startRegister >>");
		final Result result;
		synchronized (mStateLock) {
			result = mStateHandler.startRegister();
		}
		LogUtil.trace(Tag, "startRegister <<");
		return result;
	}

	Result stopRegister() {
		LogUtil.trace(Tag, "stopRegister >>");
		final Result result;
		synchronized (mStateLock) {
			result = mStateHandler.stopRegister();
		}
		LogUtil.trace(Tag, "stopRegister <<");
		return result;
	}

	/**
	 * The SIP stack's local address is recorded before connecting, so that removeListener can
	 * later tell whether the device's address has moved.
	 */
	Result connect(final String destination, final MediaType mediaType) {
		LogUtil.trace(Tag, "connect >>");
		synchronized (mStateLock) {
			mImpl.setLocalAddress(mImpl.getSupree().getLocalAddress());
			final Result result = mStateHandler.connect(destination, mediaType);
			LogUtil.trace(Tag, "connect <<");
			return result;
		}
	}

	void disconnect() {
		LogUtil.trace(Tag, "disconnect >>");
		synchronized (mStateLock) {
			mStateHandler.disconnect();
		}
		LogUtil.trace(Tag, "disconnect <<");
	}

	/**
	 * As in connect, the local address is recorded before the handler answers.
	 */
	Result answer(final String ack) {
		LogUtil.trace(Tag, "answer >>");
		final Result result;
		synchronized (mStateLock) {
			mImpl.setLocalAddress(mImpl.getSupree().getLocalAddress());
			result = mStateHandler.answer(ack);
		}
		LogUtil.trace(Tag, "answer <<");
		return result;
	}

	Result startAuthentication(final String userCode) {
		LogUtil.trace(Tag, "startAuthentication (w)");
		synchronized (mStateLock) {
			return mStateHandler.startAuthentication(userCode);
		}
	}

	/**
	 * The user code is derived by the licensee from the MAC address stored in the configuration,
	 * then passed to the same handler path as the explicit-code overload.
	 */
	Result startAuthentication() {
		LogUtil.trace(Tag, "startAuthentication (w/o)");
		synchronized (mStateLock) {
			final String userCode = mImpl.getLicensee().getCode(
					mImpl.getConfig().getString(CallSettingsProvider.Key.MacAddress));
			return mStateHandler.startAuthentication(userCode);
		}
	}

	Result abortAuthentication() {
		LogUtil.trace(Tag, "abortAuthentication");
		synchronized (mStateLock) {
			return mStateHandler.abortAuthentication();
		}
	}

	Result startRecordingAudio(final String audioFilePath, final int maxTimeMsec) {
		LogUtil.trace(Tag, "startRecordingAudio");
		synchronized (mStateLock) {
			return mStateHandler.startAudioRecording(audioFilePath, maxTimeMsec);
		}
	}

	void stopRecordingAudio() {
		LogUtil.trace(Tag, "stopRecordingAudio");
		synchronized (mStateLock) {
			mStateHandler.stopAudioRecording();
		}
	}

	/**
	 * ON_CREATE re-runs service initialization under the lock. The state-related errors listed
	 * below mean initialization is already in place, so they are only traced; any other failure is
	 * sent to clients. Other lifecycle values change nothing and return SUCCESSFUL.
	 */
	Result changeActivityState(final String packageName, final Lifecycle state) {
		LogUtil.trace(Tag, "changeActivityState >> (" + packageName + ", " + state + ")");
		Result result = Result.SUCCESSFUL;
		switch (state) {
			case ON_CREATE: {
				synchronized (mStateLock) {
					result = mImpl.initializeService();
					if (result != Result.SUCCESSFUL) {
						if (result == Result.SUPREE_INVALID_SERVICESTATE || result == Result.SFLC_INVALID_STATE
								|| result == Result.INVALID_STATE) {
							LogUtil.trace(Tag, "initialized " + result);
						} else {
							LogUtil.error(Tag, "initializeService error " + result);
							mImpl.getNotifier().notifyError(result);
						}
					}
				}
			}
			break;
			// When a destroyed activity belongs to the media-handling client, its call is dropped.
			// The pending-intent host name is reset to the configured default in every case. This
			// branch does not take the state lock.
			case ON_DESTROY: {
				if (mImpl.getNotifier().isMediaHandlingClient(packageName)) {
					mImpl.getSupree().disconnect();
				}
				mImpl.setPendingIntentHostName(mImpl.getConfig().getString(
						CallSettingsProvider.Key.DefaultNotificationName));
			}
			break;
			default:
				break;
		}
		LogUtil.trace(Tag, "changeActivityState <<");
		return result;
	}

	public MediaType getCallMediaType() {
		LogUtil.trace(Tag, "getCallMediaType");
		synchronized (mStateLock) {
			return mStateHandler.getMediaType();
		}
	}

	/**
	 * Accepts only the sixteen DTMF symbols: digits, a to d in either case, '#' and '*'. For
	 * example, 'e' returns INVALID_PARAM without reaching the audio controller.
	 */
	Result sendDtmf(final char dtmf) {
		LogUtil.trace(Tag, "sendDtmf");
		if ("0123456789abcdABCD#*".indexOf(dtmf) < 0) {
			return Result.INVALID_PARAM;
		}
		return mImpl.getAudio().sendDtmf(dtmf);
	}

	/**
	 * Ringtone muting goes through the state handler, so its effect depends on the current state;
	 * speaker muting below goes straight to the audio controller.
	 */
	public Result muteRingTone(boolean mute) {
		synchronized (mStateLock) {
			return mStateHandler.muteRingtone(mute);
		}
	}

	Result muteSpeaker(boolean mute) {
		synchronized (mStateLock) {
			return mImpl.getAudio().muteSpeaker(mute);
		}
	}

	/**
	 * Playback is tagged with the OnCallPlaying id, which updateServiceState maps to ONCALL and
	 * which onCompletePlayAudioFile hands back to the handler.
	 */
	Result playAudioFile(final boolean loop, final String mediafilepath) {
		LogUtil.trace(Tag, "playAudioFile");
		synchronized (mStateLock) {
			return mImpl.getAudio().startPlaying(loop, mediafilepath,
					AudioPlaying.OnCallPlaying.toValue());
		}
	}

	void stopPlayAudioFile() {
		LogUtil.trace(Tag, "stopPlayAudioFile");
		synchronized (mStateLock) {
			mImpl.getAudio().stopPlaying();
		}
	}

	Result muteMic(final boolean mute) {
		synchronized (mStateLock) {
			return mStateHandler.muteMic(mute);
		}
	}

	boolean isMicMute() {
		synchronized (mStateLock) {
			return mStateHandler.isMicMute();
		}
	}

	boolean isIn3GCall() {
		return mImpl.getReceivers().isIn3GCall();
	}

	boolean isNetworkConnected() {
		LogUtil.trace(Tag, "isNetworkConnected");
		return mImpl.isNetworkAvailable();
	}

	Network getCurrentNetwork() {
		return mImpl.getReceivers().getCurrentNetwork();
	}

	boolean isAutoStartup() {
		LogUtil.trace(Tag, "isAutoStartup");
		return mImpl.getConfig().getBoolean(CallSettingsProvider.Key.AutoStartup);
	}

	/**
	 * Maps a result code to display text. A resource id of -1 gives an empty string, -2 asks the
	 * SIP library for its own text for the code, and any other id is looked up as an Android
	 * string resource. A null from the library also becomes an empty string.
	 */
	String getErrorString(final int code) {
		LogUtil.trace(Tag, "getErrorString");
		final Result result = Result.valueOf(code);
		final int resourceId = result.getStringResourceId();
		String reason = "";
		if (resourceId == -1) {
			reason = "";
		} else if (resourceId == -2) {
			reason = SupreeEmbedded.getInstance().getString_SUPREE_RESULT(code);
		} else {
			reason = getString(resourceId);
		}
		if (reason == null) {
			reason = "";
		}
		return reason;
	}

	/**
	 * Returns whole days from today to the trial expiry date, or -1 when no date is stored or it
	 * cannot be parsed. A bad number or a string without three dash-separated parts throws a
	 * RuntimeException, which is caught here.
	 */
	int getRemainingTrialTerm() {
		LogUtil.trace(Tag, "getRemainingTrialTerm");
		int result = -1;
		try {
			final TimeZone tz = TimeZone.getTimeZone("JST");
			final Calendar time = Calendar.getInstance(tz);
			String date = mImpl.getLicensee().getTrialExpiredDate();
			if (date != null && !date.isEmpty()) {
				String[] ymd = date.split("-");
				// Calendar months are zero-based, so a month field of 3 is stored as 2. The expiry
				// calendar keeps the current time of day in the "JST" zone.
				time.set(Integer.valueOf(ymd[0]), Integer.valueOf(ymd[1]) - 1, Integer.valueOf(ymd[2]));
				Calendar now = Calendar.getInstance();
				now.set(Calendar.HOUR, 0);
				now.set(Calendar.MINUTE, 0);
				now.set(Calendar.SECOND, 0);
				now.set(Calendar.MILLISECOND, 0);
				// toDays truncates toward zero, so a difference of 2.5 days in milliseconds gives
				// 2, and a date already passed gives zero or a negative count.
				long diffMillis = time.getTimeInMillis() - now.getTimeInMillis();
				result = (int) TimeUnit.MILLISECONDS.toDays(diffMillis);
			}
		} catch (final RuntimeException e) {
			LogUtil.error(Tag, e);
		}
		return result;
	}

	/**
	 * EAR_SPEAKER counts as available whenever the speakerphone is off. Unknown devices, or a
	 * missing AudioManager, give false.
	 */
	boolean isAudioOutputDeviceAvailable(AudioOutputDevice device) {
		LogUtil.trace(Tag, "isAudioDeviceAvailable");
		boolean result = false;
		AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (manager == null) {
			LogUtil.error(Tag, "Manager is null");
		} else {
			switch (device) {
				case EAR_SPEAKER:
					result = !manager.isSpeakerphoneOn();
					break;
				case BLUETOOTH_SPEAKER:
					result = manager.isBluetoothA2dpOn();
					break;
				case OUT_SPEAKER:
					result = manager.isSpeakerphoneOn();
					break;
				default:
					break;
			}
		}
		return result;
	}

	String getExtensionNumber() {
		LogUtil.trace(Tag, "getExtensionNumber");
		return mImpl.getSupree().getExtensionNumber();
	}

	String getExternalTelephoneNumber() {
		LogUtil.trace(Tag, "getExternalTelephoneNumber");
		return mImpl.getSupree().getExternalTelephoneNumber();
	}

	String getRemoteTelephoneNumber() {
		LogUtil.trace(Tag, "getRemoteTelephoneNumber");
		return mStateHandler.getRemoteTelephoneNumber();
	}

	boolean isLastCallConnected() {
		return mImpl.getSupree().isLastCallConnected();
	}

	CallDirection getLastCallConnectDirection(){
		return mImpl.getSupree().getLastCallConnectDirection();
	}

	CallDirection getLastCallDisconnectDirection(){
		return mImpl.getSupree().getLastCallDisconnectDirection();
	}
	String getLastRemoteTelephoneNumber(){
		return mImpl.getSupree().getLastRemoteTelephoneNumber();
	}

	MediaType getLastMediaType()
	{
		return mImpl.getSupree().getLastMediaType();
	}

	String getLocalAddress() {
		LogUtil.trace(Tag, "getLocalAddress");
		return mImpl.getSupree().getLocalAddress();
	}

	AudioCodecType getAudioCodec() {
		LogUtil.trace(Tag, "getAudioCodec");
		return mImpl.getAudio().getCurrentCodec();
	}

	boolean isAudioRecording() {
		LogUtil.trace(Tag, "isAudioRecording");
		return mImpl.getAudio().isFileRecording();
	}

	boolean isAudioFilePlaying() {
		LogUtil.trace(Tag, "isAudioFilePlaying");
		return mImpl.getAudio().isFilePlaying();
	}

	boolean isAudioMute() {
		LogUtil.trace(Tag, "isAudioMute");
		return mImpl.getAudio().isMicMute();
	}

	boolean isRingToneMute() {
		LogUtil.trace(Tag, "isRingToneMute");
		// The ringtone counts as muted for any ringer mode other than normal, such as silent or
		// vibrate.
		return mImpl.getTone().getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}

	AudioOutputDevice getCurrentSpeakerDevice() {
		LogUtil.trace(Tag, "getCurrentSpeakerDevice");
		return mImpl.getAudio().getCurrentSpeaker();
	}

	AudioInputDevice getCurrentMicDevice() {
		LogUtil.trace(Tag, "getCurrentMicDevice");
		return mImpl.getAudio().getCurrentMic();
	}

	boolean isEchoCancellerAvailable() {
		LogUtil.trace(Tag, "isEchoCancellerAvailable");
		return mImpl.getConfig().getBoolean(CallSettingsProvider.Key.EchoCancellerAvailable);
	}

	boolean getAnsweringMode() {
		LogUtil.trace(Tag, "isAnsweringAvailable");
		return mImpl.getConfig().getBoolean(CallSettingsProvider.Key.AnsweringMode);
	}

	/**
	 * The stored term is divided by 1000 with integer division, so 30500 reads as 30.
	 * setRingingTerm writes its argument unchanged.
	 */
	int getRingingTerm() {
		LogUtil.trace(Tag, "getRingingTerm");
		return mImpl.getConfig().getInt(CallSettingsProvider.Key.RingingTerm)/1000;
	}

	int getAnsweringRecordTerm() {
		LogUtil.trace(Tag, "getAnsweringRecordTerm");
		return mImpl.getConfig().getInt(CallSettingsProvider.Key.AnsweringRecordTerm)/1000;
	}

	/**
	 * These call-behaviour settings are written under mStateLock, so a write cannot land while a
	 * state handler runs on another thread.
	 */
	Result setEchoCancellerAvailable(boolean available) {
		LogUtil.trace(Tag, "setEchoCancellerAvailable");
		synchronized (mStateLock) {
			mImpl.getConfig().setBoolean(CallSettingsProvider.Key.EchoCancellerAvailable, available);
		}
		return Result.SUCCESSFUL;
	}

	Result setEchoCancellerType(EchoCancellerType type) {
		LogUtil.trace(Tag, "setEchoCancellerType");
		synchronized (mStateLock) {
			mImpl.getConfig().setInt(CallSettingsProvider.Key.EchoCancellerType, type.toValue());
		}
		return Result.SUCCESSFUL;
	}

	/**
	 * The stored integer is converted back to the enum with valueOf; setEchoCancellerType stores
	 * toValue(), so the two round-trip.
	 */
	EchoCancellerType getEchoCancellerType() {
		LogUtil.trace(Tag, "getEchoCancellerType");
		return EchoCancellerType.valueOf(mImpl.getConfig().getInt(CallSettingsProvider.Key.EchoCancellerType));
	}

	Result setEchoCancellerLevel(int level) {
		LogUtil.trace(Tag, "setEchoCancellerLevel");
		synchronized (mStateLock) {
			mImpl.getConfig().setInt(CallSettingsProvider.Key.EchoCancellerLevel, level);
		}
		return Result.SUCCESSFUL;
	}

	int getEchoCancellerLevel() {
		LogUtil.trace(Tag, "getEchoCancellerLevel");
		return mImpl.getConfig().getInt(CallSettingsProvider.Key.EchoCancellerLevel);
	}

	Result setAnsweringMode(final boolean available) {
		LogUtil.trace(Tag, "setAnsweringMode");
		synchronized (mStateLock) {
			mImpl.getConfig().setBoolean(CallSettingsProvider.Key.AnsweringMode, available);
		}
		return Result.SUCCESSFUL;
	}

	Result setRingingTerm(final int term) {
		LogUtil.trace(Tag, "setRingingTerm");
		synchronized (mStateLock) {
			mImpl.getConfig().setInt(CallSettingsProvider.Key.RingingTerm, term);
		}
		return Result.SUCCESSFUL;
	}

	Result setRingTonePath(final String path) {
		LogUtil.trace(Tag, "setRingTonePath");
		synchronized (mStateLock) {
			mImpl.getConfig().setString(CallSettingsProvider.Key.RingTonePath, path);
		}
		return Result.SUCCESSFUL;
	}

	/**
	 * Speaker changes go through the state handler, unlike speaker muting.
	 */
	Result setSpeaker(final AudioOutputDevice device) {
		LogUtil.trace(Tag, "setSpeaker");
		synchronized (mStateLock) {
			return mStateHandler.changeSpeaker(device);
		}
	}

	Result setAnsweringRecordTerm(final int term) {
		LogUtil.trace(Tag, "setAnsweringRecordTerm");
		synchronized (mStateLock) {
			mImpl.getConfig().setInt(CallSettingsProvider.Key.AnsweringRecordTerm, term);
		}
		return Result.SUCCESSFUL;
	}

	String getVideoFilePath() {
		LogUtil.trace(Tag, "getVideoFilePath");
		return mImpl.getConfig().getString(CallSettingsProvider.Key.VideoFilePath);
	}

	int getVideoResourceId() {
		LogUtil.trace(Tag, "getVideoResourceId");
		return mImpl.getConfig().getInt(CallSettingsProvider.Key.VideoResourceId);
	}

	/**
	 * Exactly one video source is kept, and the other is cleared. A negative resourceId selects
	 * the path and stores -1 as the id; otherwise the id is stored and the path is set to null.
	 * For example, an empty path with id 5 stores id 5, a path with id -1 stores the path, and a
	 * non-empty path with id 0 returns INVALID_PARAM.
	 */
	Result setVideoSource(final String videoFilePath, final int resourceId) {
		LogUtil.trace(Tag, "setVideoSource");
		final Result result;
		// a file path and a resource id must not be given together
		if (videoFilePath != null && !videoFilePath.isEmpty() && resourceId >= 0) {
			result = Result.INVALID_PARAM;
		} else {
			synchronized (mStateLock) {
				final Configurations config = mImpl.getConfig();
				if(resourceId < 0) {
					config.setString(CallSettingsProvider.Key.VideoFilePath, videoFilePath);
					config.setInt(CallSettingsProvider.Key.VideoResourceId, -1);
				} else {
					config.setString(CallSettingsProvider.Key.VideoFilePath, null);
					config.setInt(CallSettingsProvider.Key.VideoResourceId, resourceId);
				}
			}
			result = Result.SUCCESSFUL;
		}
		return result;
	}

	String getRingTonePath() {
		LogUtil.trace(Tag, "setRingTonePath");
		return mImpl.getConfig().getString(CallSettingsProvider.Key.RingTonePath);
	}

	boolean isNgn() {
		LogUtil.trace(Tag, "isNgn");
		return mImpl.getConfig().getBoolean(CallSettingsProvider.Key.IsNgn);
	}

	boolean isMobileNetworkAvailable() {
		LogUtil.trace(Tag, "isMobileNetworkAvailable");
		return mImpl.getConfig().getBoolean(CallSettingsProvider.Key.UseMobileNetwork);
	}

	LicenseState getLicensingState() {
		LogUtil.trace(Tag, "getLicensingState");
		return mImpl.getLicensee().getLicensingState();
	}

	String getTrialExpiredDate() {
		LogUtil.trace(Tag, "getTrialExpiredDate");
		return mImpl.getLicensee().getTrialExpiredDate();
	}

	/**
	 * A null or empty name is ignored, so the previously set host name stays in effect.
	 */
	void setPendingNotification(final String hostname) {
		LogUtil.trace(Tag, "setPendingNotification");
		if (hostname == null || hostname.isEmpty()) {
			LogUtil.trace(Tag, "Unnamed");
		} else {
			mImpl.setPendingIntentHostName(hostname);
		}
	}

	/**
	 * These getters read the configuration directly, with no lock and no validation.
	 */
	String getNgnExtensionNumber() {
		LogUtil.trace(Tag, "getNgnExtensionNumber");
		return mImpl.getConfig().getString(CallSettingsProvider.Key.NgnExtension);
	}

	String getSipServer() {
		LogUtil.trace(Tag, "getSipServer");
		return mImpl.getConfig().getString(CallSettingsProvider.Key.Server);
	}

	int getServiceType() {
		LogUtil.trace(Tag, "getServiceType");
		return mImpl.getConfig().getInt(CallSettingsProvider.Key.ServiceType);
	}

	int getUriScheme() {
		LogUtil.trace(Tag, "getUriScheme");
		return mImpl.getConfig().getInt(CallSettingsProvider.Key.UriScheme);
	}

	String getCertFileName() {
		LogUtil.trace(Tag, "getCertFileName");
		return mImpl.getConfig().getString(CallSettingsProvider.Key.TlsCertFileName);
	}

	String getCertPass() {
		LogUtil.trace(Tag, "getCertPass");
		return mImpl.getConfig().getString(CallSettingsProvider.Key.TlsCertPass);
	}

	int getCertFormatType() {
		LogUtil.trace(Tag, "getCertFormatType");
		return mImpl.getConfig().getInt(CallSettingsProvider.Key.TlsCertFormatType);
	}

	/**
	 * The stored integer is turned back into an enum, matching the toValue() written by
	 * setMediaTransport.
	 */
	MediaTransport getMediaTransport() {
		LogUtil.trace(Tag, "getMediaTransport");
		return MediaTransport.valueOf(mImpl.getConfig().getInt(CallSettingsProvider.Key.MediaTransport));
	}

	MediaCrypto getMediaCrypto() {
		LogUtil.trace(Tag, "getMediaCrypto");
		return MediaCrypto.valueOf(mImpl.getConfig().getInt(CallSettingsProvider.Key.MediaCrypto));
	}

	String getSipNumber() {
		LogUtil.trace(Tag, "getSipNumber");
		return mImpl.getConfig().getString(CallSettingsProvider.Key.SipExtension);
	}

	String getSipDomain() {
		LogUtil.trace(Tag, "getSipDomain");
		return mImpl.getConfig().getString(CallSettingsProvider.Key.SipDomain);
	}

	String getSipUser() {
		LogUtil.trace(Tag, "getSipUser");
		return mImpl.getConfig().getString(CallSettingsProvider.Key.SipUser);
	}

	String getSipPassword() {
		LogUtil.trace(Tag, "getSipPassword");
		return mImpl.getConfig().getString(CallSettingsProvider.Key.SipPassword);
	}

	int getSipLocalPort() {
		LogUtil.trace(Tag, "getSipLocalPort");
		return mImpl.getConfig().getInt(CallSettingsProvider.Key.SipLocalPort);
	}

	int getSipServerPort() {
		LogUtil.trace(Tag, "getSipServerPort");
		return mImpl.getConfig().getInt(CallSettingsProvider.Key.SipServerPort);
	}

	int getSipRegisterExpireTimer() {
		LogUtil.trace(Tag, "getSipRegisterExpireTimer");
		return mImpl.getConfig().getInt(CallSettingsProvider.Key.SipRegisterExpireTimer);
	}

	boolean getAutoCodec() {
		LogUtil.trace(Tag, "getAutoCodec");
		return mImpl.getConfig().getBoolean(CallSettingsProvider.Key.IsAutoCodec);
	}

	int getTypeCodecApply() {
		LogUtil.trace(Tag, "getTypeCodecApply");
		return mImpl.getConfig().getInt(CallSettingsProvider.Key.typeCodec);
	}

	/**
	 * Unlike the echo-canceller and answering setters above, these connection settings are written
	 * without taking mStateLock.
	 */
	Result setNgnExtensionNumber(final String extensionNumber) {
		LogUtil.trace(Tag, "setNgnExtensionNumber");
		mImpl.getConfig().setString(CallSettingsProvider.Key.NgnExtension, extensionNumber);
		return Result.SUCCESSFUL;
	}

	Result setSipServer(final String server) {
		LogUtil.trace(Tag, "setSipServer");
		mImpl.getConfig().setString(CallSettingsProvider.Key.Server, server);
		return Result.SUCCESSFUL;
	}

	Result setServiceType(int serviceType) {
		LogUtil.trace(Tag, "setServiceType(" + serviceType + ")");
		mImpl.getConfig().setInt(CallSettingsProvider.Key.ServiceType, serviceType);
		return Result.SUCCESSFUL;
	}

	Result setUriScheme(int uriScheme) {
		LogUtil.trace(Tag, "setUriScheme(" + uriScheme + ")");
		mImpl.getConfig().setInt(CallSettingsProvider.Key.UriScheme, uriScheme);
		return Result.SUCCESSFUL;
	}

	Result setTlsCertFileName(final String tlsCertFileName) {
		LogUtil.trace(Tag, "setTlsCertFileName(" + tlsCertFileName + ")");
		mImpl.getConfig().setString(CallSettingsProvider.Key.TlsCertFileName, tlsCertFileName);
		return Result.SUCCESSFUL;
	}

	Result setTlsCertPass(final String tlsCertPass) {
		LogUtil.trace(Tag, "setTlsCertPass");
		mImpl.getConfig().setString(CallSettingsProvider.Key.TlsCertPass, tlsCertPass);
		return Result.SUCCESSFUL;
	}

	Result setTlsCertFormatType(final int tlsCertFormatType) {
		LogUtil.trace(Tag, "setTlsCertFormatType(" + tlsCertFormatType + ")");
		mImpl.getConfig().setInt(CallSettingsProvider.Key.TlsCertFormatType, tlsCertFormatType);
		return Result.SUCCESSFUL;
	}

	Result setMediaTransport(MediaTransport transportType) {
		LogUtil.trace(Tag, "setMediaTransport(" + transportType.toString() + ")");
		mImpl.getConfig().setInt(CallSettingsProvider.Key.MediaTransport, transportType.toValue());
		return Result.SUCCESSFUL;
	}

	Result setMediaCrypto(MediaCrypto mediaCrypto) {
		LogUtil.trace(Tag, "setMediaCrypto(" + mediaCrypto.toString() + ")");
		mImpl.getConfig().setInt(CallSettingsProvider.Key.MediaCrypto, mediaCrypto.toValue());
		return Result.SUCCESSFUL;
	}

	Result setSipNumber(final String number) {
		LogUtil.trace(Tag, "setSipNumber");
		mImpl.getConfig().setString(CallSettingsProvider.Key.SipExtension, number);
		return Result.SUCCESSFUL;
	}

	Result setSipDomain(final String domain) {
		LogUtil.trace(Tag, "setSipDomain");
		mImpl.getConfig().setString(CallSettingsProvider.Key.SipDomain, domain);
		return Result.SUCCESSFUL;
	}

	Result setSipUser(final String user) {
		LogUtil.trace(Tag, "setSipUser");
		mImpl.getConfig().setString(CallSettingsProvider.Key.SipUser, user);
		return Result.SUCCESSFUL;
	}

	Result setSipPassword(final String password) {
		LogUtil.trace(Tag, "setSipPassword");
		mImpl.getConfig().setString(CallSettingsProvider.Key.SipPassword, password);
		return Result.SUCCESSFUL;
	}

	Result setSipLocalPort(final int localPort) {
		LogUtil.trace(Tag, "setSipLocalPort");
		mImpl.getConfig().setInt(CallSettingsProvider.Key.SipLocalPort, localPort);
		return Result.SUCCESSFUL;
	}

	Result setSipServerPort(final int serverPort) {
		LogUtil.trace(Tag, "setSipServerPort");
		mImpl.getConfig().setInt(CallSettingsProvider.Key.SipServerPort, serverPort);
		return Result.SUCCESSFUL;
	}

	Result setAutoCodec(final boolean autoCodec) {
		LogUtil.trace(Tag, "setAutoCodec : " + autoCodec);
		mImpl.getConfig().setBoolean(CallSettingsProvider.Key.IsAutoCodec, autoCodec);
		return Result.SUCCESSFUL;
	}

	Result setTypeCodecApply(final int type) {
		LogUtil.trace(Tag, "setTypeCodecApply : " + type);
		mImpl.getConfig().setInt(CallSettingsProvider.Key.typeCodec, type);
		return Result.SUCCESSFUL;
	}

	Result setSipRegisterExpireTimer(final int registerExpireTimer) {
		LogUtil.trace(Tag, "setSipRegisterExpireTimer");
		mImpl.getConfig().setInt(CallSettingsProvider.Key.SipRegisterExpireTimer, registerExpireTimer);
		return Result.SUCCESSFUL;
	}

	Result setAutoStartup(final boolean bAutoStart) {
		LogUtil.trace(Tag, "setAutoStartup:" + bAutoStart);
		mImpl.getConfig().setBoolean(CallSettingsProvider.Key.AutoStartup, bAutoStart);
		return Result.SUCCESSFUL;
	}

	Result setNgn(final boolean bNGN) {
		LogUtil.trace(Tag, "setNgn");
		mImpl.getConfig().setBoolean(CallSettingsProvider.Key.IsNgn, bNGN);
		return Result.SUCCESSFUL;
	}

	Result setMobileNetworkAvailable(final boolean bMobile) {
		LogUtil.trace(Tag, "setMobileNetworkAvailable");
		mImpl.getConfig().setBoolean(CallSettingsProvider.Key.UseMobileNetwork, bMobile);
		return Result.SUCCESSFUL;
	}

	/**
	 * The configured default notification name is passed along with the caller's user name.
	 */
	void setIncomingUserName(String userName) {
		LogUtil.trace(Tag, "setIncomingUserName(" + userName + ")");
		mImpl.setIncomingUserName(userName
				, mImpl.getConfig().getString(CallSettingsProvider.Key.DefaultNotificationName));
	}

	/**
	 * Only the in-memory field changes; nothing is written to the configuration.
	 */
	Result setRelayServerEnable(final boolean value) {
		LogUtil.trace(Tag, "setRelayServerEnable(" + value + ")");
		mRelayServerEnable = value;
		return Result.SUCCESSFUL;
	}

	boolean isRelayServerEnable() {
		LogUtil.trace(Tag, "getRelayServerEnable(" + mRelayServerEnable + ")");
		return mRelayServerEnable;
	}

	Result setDTMFType(int dtmfType) {
		LogUtil.trace(Tag, "setDTMFType");
		mImpl.getConfig().setInt(CallSettingsProvider.Key.DTMFType, dtmfType);

		return Result.SUCCESSFUL;
	}

	int getDTMFType() {
		LogUtil.trace(Tag, "getDTMFType()");
		return mImpl.getConfig().getInt(CallSettingsProvider.Key.DTMFType);
	}

	Result setPushNotificationAppId(final String appId) {
		LogUtil.trace(Tag, "setPushNotificationAppId(" + appId + ")");
		mImpl.getConfig().setString(CallSettingsProvider.Key.PushNotificationAppId, appId);
		return Result.SUCCESSFUL;
	}

	String getPushNotificationAppId() {
		LogUtil.trace(Tag, "getPushNotificationAppId()");
		return mImpl.getConfig().getString(CallSettingsProvider.Key.PushNotificationAppId);
	}

	Result setPushNotificationToken(final String token) {
		LogUtil.trace(Tag, "setPushNotificationToken");
		mImpl.getConfig().setString(CallSettingsProvider.Key.PushNotificationToken, token);
		return Result.SUCCESSFUL;
	}

	String getPushNotificationToken() {
		LogUtil.trace(Tag, "getPushNotificationToken()");
		return mImpl.getConfig().getString(CallSettingsProvider.Key.PushNotificationToken);
	}

	/**
	 * These framework callbacks only trace and then defer to the default Service behaviour;
	 * onStartCommand returns whatever the superclass returns.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		LogUtil.trace(Tag, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		LogUtil.trace(Tag, "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onRebind(final Intent intent) {
		LogUtil.trace(Tag, "onRebind");
		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		LogUtil.trace(Tag, "onStartCommand (" + startId + ")");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		LogUtil.trace(Tag, "onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * This is a Supree callback that is wrapped in the state lock, like the session
	 * callbacks.
	 */
	@Override
	public void onChangeServiceState(int serviceId, int state, int reason) {
		LogUtil.trace(Tag, "onChangeServiceState (ServiceState =" + state + ", reason="
				+ Supree.getErrorCode(reason) + ") >>");

		// 0: init, 1: starting, 2: idle, 3: inactive, 4: stopping
		synchronized (mStateLock) {
			// Each SIP service state is forwarded to the matching handler method, with the raw
			// reason converted to a Result. Values outside 0 to 4 are ignored.
			switch(state)
			{
				case 0:
					mStateHandler.onSupreeInit(Supree.getErrorCode(reason));
					break;
				case 1:
					mStateHandler.onSupreeStarting(Supree.getErrorCode(reason));
					break;
				case 2:
					// The local address is refreshed before the handler sees the idle state, so
					// code triggered by onSupreeIdle and a later removeListener comparison use the
					// current address.
					mImpl.setLocalAddress(mImpl.getSupree().getLocalAddress());
					mStateHandler.onSupreeIdle(Supree.getErrorCode(reason));
					break;
				case 3:
					mStateHandler.onSupreeInactive(Supree.getErrorCode(reason));
					break;
				case 4:
					mStateHandler.onSupreeStopping(Supree.getErrorCode(reason));
					break;
				default:
					break;
			}
		}
		LogUtil.trace(Tag, "onChangeServiceState <<");
	}

	/**
	 * Only traces; options results do not reach the state machine.
	 */
	@Override
	public void onOptionsCallback(int serviceId, String[] userCallbackData, int reason) {
		LogUtil.trace(Tag, "onOptionsCallback (serviceId = " + serviceId + ", userCallbackData = "
				+ userCallbackData.toString() + ", reason = " + Supree.getErrorCode(reason) + ") >>");
		LogUtil.trace(Tag, "onOptionsCallback <<");
	}

	@Override
	public void onChangeSessionState(int sessionId, int state, int reason) {
		LogUtil.trace(Tag, "onChangeSessionState (state=" + Supree.getCallState(state) + " reason="
				+ Supree.getErrorCode(reason) + ") >>");
		synchronized (mStateLock) {
			// Session states are converted to CallState and forwarded under the lock. ANSWERING,
			// IN3GCALL, INCOMING_EXPIRED and TRANSFERING only trip the assertion, because this
			// service derives those states itself.
			final CallState callState = Supree.getCallState(state);
			switch (callState) {
				case IDLE:
					// The remote number and media type are saved before onSessionIdle runs, while
					// the current handler still answers for the ending call. The getLast...
					// accessors return these saved values.
					mImpl.getSupree().setLastRemoteTelephoneNumber(getRemoteTelephoneNumber());
					mImpl.getSupree().setLastMediaType(mImpl.getSupree().getCurrentMediaType());
					mStateHandler.onSessionIdle(Supree.getErrorCode(reason));
					break;
				case ANSWERING:
					assert false;
					break;
				case CONNECTED:
					mImpl.getSupree().setCurrentMediaType(mImpl.getSupree().getCurrentMediaType());
					mStateHandler.onSessionConnected(Supree.getErrorCode(reason));
					break;
				case DISCONNECTING:
					mStateHandler.onSessionDisconnecting(Supree.getErrorCode(reason));
					break;
				case INCOMING:
					// getRemoteId fills the one-element array as an out-parameter and returns 0 on
					// success. On any other return the number is stored as an empty string, so
					// later readers never see a stale caller.
					String[] telePhoneIn = {""};
					int result = mImpl.getSupree().getRemoteId(sessionId, telePhoneIn);
					if (result == 0) {
						mImpl.getSupree().setCurrentRemoteTelephoneNumber(telePhoneIn[0]);
					} else {
						mImpl.getSupree().setCurrentRemoteTelephoneNumber("");
					}
					// For an incoming call, the media type negotiated at setup becomes the current
					// media type before the handler starts ringing.
					mImpl.getSupree().setCurrentMediaType(mImpl.getSupree().getSetupMediaType());
					mStateHandler.onSessionRinging(Supree.getErrorCode(reason));
					break;
				case IN3GCALL:
					assert false;
					break;
				case INCOMING_EXPIRED:
					assert false;
					break;
				case OUTGOING:
					mStateHandler.onSessionCalling(Supree.getErrorCode(reason));
					break;
				case OUTGOING_RINGING:
					mStateHandler.onSessionCallingRingback(Supree.getErrorCode(reason));
					break;
				case TRANSFERING:
					assert false;
					break;
				default:
					break;
			}
		}
		LogUtil.trace(Tag, "onChangeSessionState  <<");
	}

	/**
	 * Cleans up before the framework's default handling of the removed task.
	 */
	@Override
	public void onTaskRemoved(final Intent rootIntent) {
		LogUtil.trace(Tag, "onTaskRemoved  >>");
		cleanup();
		super.onTaskRemoved(rootIntent);
		LogUtil.trace(Tag, "onTaskRemoved  <<");
	}

	@Override
	public void onChangeMediaState(int sessionId, int state, int reason) {
		LogUtil.trace(Tag, "onChangeMediaState (state=" + state + " reason="
				+ Supree.getErrorCode(reason) + ") >>");

		// Only state 2 acts, by accepting the session; states 0 and 1 are logged and others
		// ignored. This callback does not take the state lock.
		switch (state) {
			case 0:
			case 1:
				LogUtil.info(Tag, "ignores");
				break;
			case 2:
				mImpl.getSupree().accept();
				break;
			default:
				break;
		}

		LogUtil.trace(Tag, "onChangeMediaState <<");
	}

	/**
	 * Returns true only when both the audio and the video parts of the offer are acceptable. A
	 * media kind absent from the offer counts as acceptable. For example, an audio-only offer with
	 * OPUS and no crypto gives true, while an offer that also carries video over transport 1 gives
	 * false.
	 */
	@Override
	public boolean onOfferedMedia(final int sessionId, final int mediaTransport,
										   final EncodingInfo info, final MediaCryptoInfo cryptoInfo) {
		LogUtil.trace(Tag, "onOfferedMedia >>");
		final int fSid = sessionId;
		final int fMediaTransport = mediaTransport;
		final EncodingInfo fInfo = info;
		final MediaCryptoInfo fMediaCryptoInfo = cryptoInfo;
		boolean video = true;
		boolean audio = true;

		// mediaType bit 1: audio, bit 2: video
		if ((info.mediaType & 1) != 0) {
			// G711_1 is accepted only when the licensing state allows it; G711, G729 and OPUS are
			// always accepted, and any other codec is refused.
			switch (mImpl.getAudio().findCodec(info.encodingName)) {
				case G711_1:
					if (!Capabilities.isAudioAvailable(mImpl.getLicensee().getLicensingState())) {
						LogUtil.info(Tag, "Audio is not available");
						audio = false;
					}
					break;
				case G711:
				case G729:
				case OPUS:
					break;
				default:
					audio = false;
					break;
			}
			// When crypto is offered, its type must match the single type the implementation
			// supports; an offer without crypto is not checked here.
			if (fMediaCryptoInfo != null) {
				if (fMediaCryptoInfo.cryptoType != mImpl.getSupportSupreeMediaCryptoType()) {
					LogUtil.info(Tag, "CryptType unsupported:" + fMediaCryptoInfo.cryptoType);
					audio = false;
				}
			}

		}

		if ((fInfo.mediaType & 2) != 0) {
			// transport 1 is SRTP
			if (fMediaTransport == 1) {
				LogUtil.info(Tag, "Video doesn't support SRTP");
				video = false;
			} else {
				// Clients are told about the video offer before the capability check decides, so
				// they see it even when the offer is refused.
				final IPCEncodingInfo ipcInfo = new IPCEncodingInfo(fInfo);
				mImpl.getNotifier().notifyOfferedMedia(fSid, ipcInfo);
				boolean isQvgaOnly = mImpl.getConfig().getBoolean(CallSettingsProvider.Key.IsQvgaOnly);
				video = Capabilities.onOfferedMedia(fInfo, isQvgaOnly);
			}
		}

		LogUtil.trace(Tag, "onOfferedMedia << (audio=" + audio + ", video=" + video + ")");
		return audio && video;
	}

	/**
	 * Prepares local media for a session and writes the chosen local port into port[0], which is
	 * passed back to the SIP stack. It returns false when no local address has been recorded. Only
	 * infoList[0]'s media bits decide which paths run.
	 */
	@Override
	public boolean onPrepareMedia(final int sessionId, final int mediaTransport,
									 final EncodingInfo[] infoList, String localAddress, final int[] port) {
		LogUtil.trace(Tag, "onPrepareMedia >>");
		boolean result = false;

		StringBuffer sb = new StringBuffer();
		sb.append("mdeiaTransport=" + mediaTransport);
		for (int i = 0; i < infoList.length; ++i) {
			sb.append("[" + i + "] bw=" + infoList[i].bandwidth + " cr=" + infoList[i].clockRate + " pt="
					+ infoList[i].defaultPayloadType
					+ " enc=" + infoList[i].encodingName + " param=" + infoList[i].encodingParam + " fmt="
					+ infoList[i].formatParam + " fr=" + infoList[i].frameRate + " mt=" + infoList[i].mediaType
					+ " ptime=" + infoList[i].ptime);
			LogUtil.trace(Tag, sb.toString());
		}

		if(mImpl.getLocalAddress() == null) {
			LogUtil.trace(Tag, "onPrepareMedia << (No address)");
		} else {
			boolean audio = true;
			boolean video = true;
			final IPCEncodingInfo[] ipcInfo = new IPCEncodingInfo[infoList.length];
			{
				for (int i = 0; i < infoList.length; ++i) {
					ipcInfo[i] = new IPCEncodingInfo(infoList[i]);
				}
			}
			// The dynamic port is picked before either branch. The audio path uses it as is; the
			// video path receives the whole array, so the notifier may change the port that is
			// passed back.
			port[0] = Capabilities.generateDynamicMediaPort();
			if ((infoList[0].mediaType & 1) != 0) {
				mStateHandler.onPrepareAudio(mediaTransport, ipcInfo, localAddress, port[0]);
				LogUtil.trace(Tag, "audio port = " + port[0]);
			}
			if ((infoList[0].mediaType & 2) != 0) {
				video = mImpl.getNotifier().notifyPrepareMedia(sessionId, ipcInfo, port);
				LogUtil.trace(Tag, "video port = " + port[0]);
			}
			LogUtil.trace(Tag, "onPrepareMedia << (audio=" + audio + ", video=" + video + ")");

			result = audio && video;
		}
		return result;
	}

	/**
	 * Starts media for an accepted session. Audio start is posted to mHandler, so it runs after
	 * this method returns, and its outcome does not affect the return value. The return value is
	 * false only when video is present and a client rejects it.
	 */
	@Override
	public boolean onStartMedia(final int sessionId, final int mediaTransport,
										 final EncodingInfo info, final String address, final int[] port,
										 final int direction, final MediaCryptoInfo localMediaCryptoInfo,
										 final MediaCryptoInfo remoteMediaCryptoInfo) {
		if (Configurations.LogTrace) {
			LogUtil.trace(Tag, "onStartMedia >> (address=" + address + " port=" + port + " dir="
							+ direction + " pt=" + info.defaultPayloadType
							+ "localMediaCryptoInfo =" + localMediaCryptoInfo + "remoteMediaCryptoInfo = " + remoteMediaCryptoInfo);
			if (localMediaCryptoInfo != null) {
				LogUtil.trace(Tag, "localMediaCryptoInfo cryptoType"
						+ localMediaCryptoInfo.cryptoType + ", keyMethod:" + localMediaCryptoInfo.keyMethod
						+ ", sessionParam:" + localMediaCryptoInfo.sessionParam + ", userCryptoName:"
						+ localMediaCryptoInfo.userCryptoName);
			}

			if (remoteMediaCryptoInfo != null) {
				LogUtil.trace(Tag, "remoteMediaCryptoInfo cryptoType"
						+ remoteMediaCryptoInfo.cryptoType + ", keyMethod:" + remoteMediaCryptoInfo.keyMethod
						+ ", sessionParam:" + remoteMediaCryptoInfo.sessionParam + ", userCryptoName:"
						+ remoteMediaCryptoInfo.userCryptoName);
			}
		}
		boolean result = true;
		final IPCEncodingInfo ipcInfo = new IPCEncodingInfo(info);
		// The audio values are copied into finals before posting, so the Runnable uses the
		// parameters of this callback even if the SIP stack reuses them.
		if ((info.mediaType & 1) != 0) {
			IPCMediaCryptoInfo localCryptInfo = null;
			IPCMediaCryptoInfo remoteCryptInfo = null;
			// crypto info is used only for SRTP (transport 1)
			if (mediaTransport == 1) {
				if (localMediaCryptoInfo != null) {
					localCryptInfo = new IPCMediaCryptoInfo(localMediaCryptoInfo);
				}
				if (remoteMediaCryptoInfo != null) {
					remoteCryptInfo = new IPCMediaCryptoInfo(remoteMediaCryptoInfo);
				}
			}
			final String fRemoteAddress = address;
			final int fRemotePort = port[0];
			final int fDirection = direction;
			final IPCMediaCryptoInfo fLocalMediaCryptoInfo = localCryptInfo;
			final IPCMediaCryptoInfo fRemoteMediaCryptoInfo = remoteCryptInfo;
			// The DTMF type and payload types are read now, on the calling thread, rather than
			// when the posted Runnable runs.
			final int dtmfType = mImpl.getSupree().getCurrentDtmfType();
			final int dtmfLocalPayloadType = mImpl.getSupree().getDtmfLocalPayloadType();
			final int dtmfRemotePayloadType = mImpl.getSupree().getDtmfRemotePayloadType();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mStateHandler.onStartAudio(ipcInfo, fRemoteAddress, fRemotePort, fDirection, fLocalMediaCryptoInfo, fRemoteMediaCryptoInfo,
							CallConstants.getDtmfType(dtmfType), dtmfLocalPayloadType, dtmfRemotePayloadType);
				}
			});
		}
		if ((info.mediaType & 2) != 0
				&& !mImpl.getNotifier().notifyStartMedia(sessionId, ipcInfo, address, port[0], direction)) {
			LogUtil.trace(Tag, "onStartMedia << (video=false)");
			result = false;
		} else {
			LogUtil.trace(Tag, "onStartMedia << (true)");
		}

		return result;
	}

	/**
	 * Audio stop is posted to mHandler, while the video stop notification is sent immediately, so
	 * clients may hear about video stopping before audio actually stops.
	 */
	@Override
	public void onStopMedia(final int sessionId, final int mediaTransport,
								 final int mediaType) {
		LogUtil.trace(Tag, "onStopMedia >>");

		final int fMediaType = mediaType;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if ((fMediaType & 1) != 0) {
					mStateHandler.onStopAudio();
				}
			}
		});

		if ((mediaType & 2) != 0) {
			mImpl.getNotifier().notifyStopMedia(sessionId, Supree.getMediaType(mediaType));
		}

		LogUtil.trace(Tag, "onStopMedia <<");
	}

	/**
	 * Runs synchronously and returns the handler's answer for audio. Only the first entry's media
	 * bits are checked, and a set without audio returns false.
	 */
	@Override
	public boolean onSetupMediaCrypto(int sessionId, EncodingInfo[] encodingSet, long localInfo, String securityParameter) {
		LogUtil.trace(Tag, "onSetupMediaCrypto");
		Boolean result = false;

	    IPCEncodingInfo[] ipcInfo = new IPCEncodingInfo[encodingSet.length];

	    for (int i = 0; i < encodingSet.length; ++i) {
	      ipcInfo[i] = new IPCEncodingInfo(encodingSet[i]);
	    }
		if ((encodingSet[0].mediaType & 1) != 0) {
			result = mStateHandler.onSetupAudioCrypto(ipcInfo, localInfo, securityParameter);
		}
		return result;
	}

	/**
	 * Clearing crypto is posted to mHandler, so it happens after this callback returns.
	 */
	@Override
	public void onClearMediaCrypto(int sessionId, String securityParameter) {
		LogUtil.trace(Tag, "onClearMediaCrypto");
		final int fSessionId = sessionId;
		final String fKeyInfo = securityParameter;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mStateHandler.onClearAudioCrypto(fSessionId, fKeyInfo);
			}
		});

	}

	/**
	 * Only traces; user callbacks do not reach the state machine.
	 */
	@Override
	public void onUserCallback(Object userCallbackData) {
		LogUtil.trace(Tag, "onUserCallback ( userCallbackData = "
				+ userCallbackData.toString() + ")");
	}
}
