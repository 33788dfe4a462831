/*
 * Runs the lifecycle of a call service. onCreate loads configuration and readies the receivers,
 * then initializeService brings up the licensee, supree, audio and timer in that order before the
 * service is made foreground in NETWORK_DOWN state. The supree service is handled by separate
 * calls: createAndSetupSupreeService and startupSupree bring it up, and stopSupree and
 * deleteSupreeService take it down. cleanupService undoes startup and returns the service to
 * SERVICE_DOWN; it runs on destroy and after a failed initialization. Between those points the
 * controller holds per-call state (pending call, recording path, mic mute, audio call info, local
 * address) that its callers read and write through accessors.
 */
package jp.co.brarara.callcontroller;

import android.app.Notification;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.PowerManager;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Random;

import jp.co.brarara.supree.SupreeEmbedded;

public class CallControllerImpl {
    private static final String Tag = "CallControllerImpl";
    private static final int NotificationId = 1;
    private static final String SystemTag = "LivyTalkCallControllerService";
    private static final String ApplicationName = "LivyTalk for Android";
    private static final String ApiKey = "YOUR_API_KEY";
    /**
     * Appended to the app version name when registering with the licensee, so version 2.1 is sent
     * as "2.1.NN".
     */
    private static final String NNMarker = ".NN";

    private final CallService mService;
    private final TonePlayer mTone;
    private final CallNotifier mNotifier;
    private final ServiceStateNotificationManager mStateNotificationManager;
    private final Licensee mLicensee;
    private final Supree mSupree;
    private final AudioController mAudio;
    private final Receivers mReceivers;
    private final Random mRandomizer;
    private CallInfo mPendingCall;
    /**
     * Static, so constructing another controller replaces the handler that every instance's
     * getTimer and keep-alive methods use.
     */
    private static TimerHandler mTimerHandler;
    /**
     * Null until onCreate builds it, so getConfig and every method that reads settings need
     * onCreate to have run first.
     */
    private Configurations mConfig;
    private String mAudioRecordingFilePath;
    private boolean mMicMuteMode;
    /**
     * Starts empty and becomes null after deleteSupreeService; setLocalAddress only ever replaces
     * it with a non-empty address.
     */
    private String mLocalAddress;
    private AudioCallInfo mAudioCallInfo;

    CallControllerImpl(CallService service) {
        LogUtil.trace(Tag, "CallControllerImpl");
        mService = service;
        mRandomizer = new Random();
        mSupree = new Supree();
        mLicensee = new Licensee();
        mNotifier = new CallNotifier();
        mStateNotificationManager = new ServiceStateNotificationManager();
        mReceivers = new Receivers();
        mAudio = new AudioController(mService);
        mTone = new TonePlayer(mService, mAudio);
        // The constructor only builds the collaborators; they are initialized later by onCreate
        // and initializeService.
        mTimerHandler = new TimerHandler(mService);

        // initial values
        mPendingCall = null;
        mConfig = null;
        mAudioRecordingFilePath  = null;
        mMicMuteMode = false;
        mLocalAddress = "";
        mAudioCallInfo = null;
    }


    /**
     * Runs only from SERVICE_DOWN and brings subsystems up in a fixed order: MAC address,
     * licensee, supree, audio, timer. A failure after the MAC step throws into the catch blocks
     * below, which run cleanupService and return the failing result. The INVALID_STATE and
     * MAC_NOT_FOUND returns exit early, without cleanup and without the closing trace.
     */
    CallConstants.Result initializeService() {
        LogUtil.trace(Tag, "initializeService >>");
        CallConstants.Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            if (getService().getServiceState() != ServiceState.SERVICE_DOWN) {
                LogUtil.info(Tag, "Service is " + getService().getServiceState());
                res = CallConstants.Result.INVALID_STATE;
                return res;
            }
            // Retrieve the MAC address
            String macAddress = getConfig().getString(CallSettingsProvider.Key.MacAddress);
            assert macAddress != null;
            // An empty stored MAC falls back to the Wi-Fi receiver, and a found address is saved
            // so later starts skip the lookup.
            if (macAddress.isEmpty()) {
                macAddress = getReceivers().getMacAddress();
                if (macAddress == null) {
                    LogUtil.info(Tag, "Wi-Fi may be unavailable.");
                    res = CallConstants.Result.MAC_NOT_FOUND;
                    return res;
                }
                getConfig().setString(CallSettingsProvider.Key.MacAddress, macAddress);
            }

            // licensee
            String packageName = getService().getApplicationContext().getPackageName();
            final String version = getService().getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).versionName;
            LogUtil.trace(Tag, "version : " + version);
            res = getLicensee().initialize(ApplicationName, ApiKey, (String.format("%s" + NNMarker, version)), macAddress);
            if (res != CallConstants.Result.SUCCESSFUL) {
                throw new RuntimeException("Licensee error " + res);
            }
            // supree
            res = getSupree().initialize(getService().getApplicationContext(), getService());
            if (res != CallConstants.Result.SUCCESSFUL) {
                throw new RuntimeException("supree initialization error " + res);
            }
            // audio
            res = getAudio().initialize(getService());
            // INVALID_STATE from audio is accepted like success; only other codes abort startup.
            if (res != CallConstants.Result.SUCCESSFUL && res != CallConstants.Result.INVALID_STATE) {
                throw new RuntimeException("audio initialization");
            }
            // timer
            res = getTimer().initialize();
            if (res != CallConstants.Result.SUCCESSFUL) {
                throw new RuntimeException("Timer error " + res);
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            LogUtil.error(Tag, nnfe);
            cleanupService(res);
        } catch (RuntimeException re) {
            LogUtil.error(Tag, re);
            cleanupService(res);
        }
        LogUtil.trace(Tag, "initializeService <<");
        return res;
    }

    /**
     * Runs three dependent steps, each only if the previous one returned SUCCESSFUL, and returns
     * the first failing result. It passes mConfig directly, so onCreate must have run first.
     */
    CallConstants.Result createAndSetupSupreeService() {
        LogUtil.trace(Tag, "createAndSetupSupreeService");
        CallConstants.Result res = getSupree().createService(mConfig);
        if (res != CallConstants.Result.SUCCESSFUL) {
            LogUtil.error(Tag, "createService failed : " + res);
        } else {
            res = getSupree().setupParameters(mConfig);
            if (res != CallConstants.Result.SUCCESSFUL) {
                LogUtil.error(Tag, "setupParameters failed : " + res);
            } else {

                final boolean isNgn = getConfig().getBoolean(CallSettingsProvider.Key.IsNgn);
                final boolean isQvgaOnly = getConfig().getBoolean(CallSettingsProvider.Key.IsQvgaOnly);

                CallConstants.MediaTransport media = CallConstants.MediaTransport.RTP;
                // NGN always uses RTP; otherwise the stored integer setting picks the transport.
                if (isNgn) {
                    media = CallConstants.MediaTransport.RTP;
                } else {
                    int settinfMediaValue = getConfig().getInt(CallSettingsProvider.Key.MediaTransport);
                    media = CallConstants.MediaTransport.valueOf(settinfMediaValue);
                }

                int crypto = getConfig().getInt(CallSettingsProvider.Key.MediaCrypto);
                // The capabilities depend on the current licensing state as well as on the
                // configured quality, transport and crypto settings.
                final SupreeEmbedded.MediaCapabilities caps = Capabilities.getMediaCapability(
                        mConfig, mLicensee.getLicensingState(), isQvgaOnly, media, CallConstants.MediaCrypto.valueOf(crypto));
                res = getSupree().setMediaCapabilities(caps);
                if (res != CallConstants.Result.SUCCESSFUL) {
                    LogUtil.error(Tag, "setMediaCapabilities failed : " + res);
                }
            } // setupParameters()
        } // createService()
        return res;
    }

    void deleteSupreeService() {
        LogUtil.trace(Tag, "deleteSupreeService");
        mSupree.deleteService();
        // getLocalAddress returns null after this until a non-empty address is set again.
        mLocalAddress = null;
    }

    CallConstants.Result startupSupree() {
        LogUtil.trace(Tag, "startupSupree >>");
        CallConstants.Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            // start service
            res = getSupree().startService(mReceivers.getCurrentLocalAddress(), getConfig().getInt(CallSettingsProvider.Key.DTMFType));
            if (res != CallConstants.Result.SUCCESSFUL) {
                LogUtil.error(Tag, "startService failed : " + res);
            }
        } catch (RuntimeException re) {
            LogUtil.error(Tag, re);
        }
        LogUtil.trace(Tag, "startupSupree <<");
        return res;
    }

    CallConstants.Result stopSupree() {
        LogUtil.trace(Tag, "stopSupree >>");
        CallConstants.Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            res = getSupree().stopService();
        } catch (RuntimeException re) {
            LogUtil.error(Tag, re);
        }
        LogUtil.trace(Tag, "stopSupree <<");
        return res;
    }


    /**
     * Returns SUCCESSFUL only if every step completes; otherwise it logs the exception and returns
     * the last result.
     */
    CallConstants.Result onCreate() {
        LogUtil.trace(Tag, "onCreate >>");
        CallConstants.Result res = CallConstants.Result.PROGRAM_ERROR;
        try {
            mConfig = new Configurations(mService);
            assert mConfig != null;

            // Receivers
            res = getReceivers().initialize(getService(), SystemTag, mService.mPhoneStateListener, mService);
            if (res != CallConstants.Result.SUCCESSFUL) {
                throw new RuntimeException("receivers initialization " + res);
            }

            res = initializeService();
            // initializeService has already run cleanupService on its own failures, so this path
            // only logs and returns the code.
            if (res != CallConstants.Result.SUCCESSFUL) {
                throw new RuntimeException("initializeService failed : " + res);
            }
            // Add a client to state listener list
            getService().addServiceStateListener(mNotifier);
            // set notification name
            mStateNotificationManager.initNotification(NotificationId,
                    getConfig().getString(CallSettingsProvider.Key.DefaultNotificationName));
            // Add a client to service state listener
            getService().addServiceStateListener(mStateNotificationManager);

            // change state to idle
            getService().setServiceState(ServiceState.NETWORK_DOWN, CallConstants.Result.SUCCESSFUL);

            // foregrounded
            final Notification notify = mStateNotificationManager.getNotification();
            // The notification comes from initNotification above, so that step must precede
            // startForeground.
            assert notify != null;
            getService().startForeground(NotificationId, notify);

            // call register wifi
            res = getReceivers().registerWifiState();
            // A failure here is only logged and returned; the foreground status and listeners set
            // above stay in place.
            if (res != CallConstants.Result.SUCCESSFUL) {
                throw new RuntimeException("registerWifiState failed : " + res);
            }

            res = CallConstants.Result.SUCCESSFUL;
        } catch (RuntimeException re) {
            LogUtil.error(Tag, re);
        }
        LogUtil.trace(Tag, "onCreate <<");
        return res;
    }

    /**
     * Tears down in a fixed order. It first stops timers, tone and media, then disconnects supree
     * and clears the per-call state. It then releases the subsystems and the wake lock. Finally it
     * sets SERVICE_DOWN while both listeners are still registered, removes them, and leaves the
     * foreground. It runs both after a failed start and on destroy.
     */
    void cleanupService(CallConstants.Result initRes) {
        LogUtil.trace(Tag, "cleanupService");

       // notifier
       mNotifier.cancelKickActivity();
       // timer
       mTimerHandler.cleanup();
       // stop TonePlayer
       mTone.stop();
       // stop AudioRecoding and AudioStreaming
       mAudio.stopRecording();
       mAudio.stopPlaying();

       // disconnect supree
       mSupree.disconnect();
       mSupree.disconnect();

       // clear member
       mPendingCall = null;
       mAudioRecordingFilePath  = null;
       mMicMuteMode = false;
       mAudioCallInfo = null;

       // release resources and wake up call
       mAudio.cleanup();
       mSupree.cleanup();
       mLicensee.cleanup();
       mReceivers.releaseWakeupCall();
       mReceivers.cleanup();

       // clear Service state
       getService().setServiceState(ServiceState.SERVICE_DOWN, CallConstants.Result.SUCCESSFUL);
       getService().removeServiceStateListener(mNotifier);
       // clear Service state notification
       mStateNotificationManager.cancelNotification(getService());
       getService().removeServiceStateListener(mStateNotificationManager);
       // Passing true also removes the foreground notification.
       getService().stopForeground(true);
    }

    void onDestroy() {
        LogUtil.trace(Tag, "onDestroy");
        cleanupService(CallConstants.Result.SUCCESSFUL);

    }

    /**
     * Starts the timer only when none is queued, so repeated calls never stack a second one; the
     * interval comes from configuration.
     */
    void startKeepAliveClient() {
        LogUtil.trace(Tag, "startKeepAliveClient");
        // 105: client keep-alive timer message
        if (!mTimerHandler.hasMessages(105)) {
            mTimerHandler.start(105, getConfig().getInt(CallSettingsProvider.Key.ClientKeepAliveInterval));
        }
    }

    void stopKeepAliveClient() {
        LogUtil.trace(Tag, "stopKeepAliveClient");
        if (mTimerHandler.hasMessages(105)) {
            mTimerHandler.cancel(105);
        }
    }

    /**
     * Shows a toast only for a non-null, non-empty reason; otherwise nothing happens.
     */
    void showDenyReasonIfExists() {
        LogUtil.trace(Tag, "showDenyReasonIfExists");
        final String denyReason = getLicensee().getDenyReason();
        if (denyReason != null  &&  !denyReason.isEmpty()) {
            LogUtil.info(Tag, denyReason);
            Toast.makeText(mService, denyReason, Toast.LENGTH_LONG).show();
        }
    }

    // Mobile networks are usable only when not NGN and mobile use is enabled.
    boolean isNetworkAvailable() {
        LogUtil.trace(Tag, "isNetworkAvailable");
        final CallConstants.Network network = mReceivers.getCurrentNetwork();
        // WIMAX and MOBILE share one rule, DOWN is rejected outright, and any other network defers
        // to the receivers' own check.
        switch(network) {
        case WIMAX:
        case MOBILE:
            boolean isNgn = getConfig().getBoolean(CallSettingsProvider.Key.IsNgn);
            boolean isUseMobileNetwork = getConfig().getBoolean(CallSettingsProvider.Key.UseMobileNetwork);
            if (isNgn  ||  !isUseMobileNetwork) {
                LogUtil.trace(Tag, "Unsupport Network : Network = " + network
                          + ", IsNgn = " + isNgn + ", UseMobileNetwork = " + isUseMobileNetwork);
                return false;
            }
            break;

        case DOWN:
            return false;
        default:
            break;
        }
        return mReceivers.isNetworkAvailable();
    }

    // setter and getter for Local Address
    String getLocalAddress() {
        return mLocalAddress;
    }

    void setLocalAddress(String localAddress) {
        LogUtil.trace(Tag, "setLocaladdress (" +  localAddress + ")");
        // Null or empty input is ignored, and the previous address is kept.
        if (localAddress != null  &&  !localAddress.isEmpty()) {
            mLocalAddress = localAddress;
        }
    }

    /**
     * Reads a whole uncompressed asset into memory with one read call. It returns null on an I/O
     * error, or when that read returns fewer bytes than the asset length; for example, a 4000-byte
     * asset that reads back 2048 bytes gives null.
     */
    byte[] readAudioAsset(String assetName) {
        LogUtil.trace(Tag, "readAudioAsset >> (" + assetName + ")");
        AssetFileDescriptor assetFD = null;
        FileInputStream fin = null;
        byte[] buff = null;
        try {
            assetFD = mService.getAssets().openFd(assetName);
            fin = assetFD.createInputStream();
            // The length is cast to int, so the asset must fit in a single array.
            buff = new byte[((int)assetFD.getLength())];
            final int size = fin.read(buff);
            if (size != assetFD.getLength()) {
                buff = null;
            } else {
                LogUtil.trace(Tag, "readAudioAsset << (" + buff.length + ")");
            }
        } catch (IOException ie) {
            LogUtil.error(Tag, ie);
            buff = null;
        } finally {
            // The stream is closed before its descriptor, and close failures are only logged
            // without changing the result.
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException ie) {
                    LogUtil.error(Tag, ie);
                }
            }
            if (assetFD != null) {
                try {
                    assetFD.close();
                } catch (IOException ie) {
                    LogUtil.error(Tag, ie);
                }
            }
        }
        return buff;
    }

    int getReinitializationInterval() {
        LogUtil.trace(Tag, "getReinitializationInterval");
        // Adds random jitter in [0, range) to the base interval: base 30 and range 10 give 30 to
        // 39. nextInt throws IllegalArgumentException when the range setting is zero or negative.
        return (getConfig().getInt(CallSettingsProvider.Key.ReinitializeInterval) + mRandomizer.nextInt(getConfig().getInt(CallSettingsProvider.Key.ReinitializeIntervalRange)));
    }

    void setPendingIntentHostName(String hostName) {
        LogUtil.trace(Tag, "setPendingIntentHostName : host = " + hostName);
        mStateNotificationManager.setPendingIntentHostName(mService, hostName);
    }

    /**
     * Picks the wake lock by media type: VIDEO and VIDEO_AUDIO get the bright-screen lock.
     * OTHER_MEDIA is logged and then falls through to the dim-screen default used for every other
     * type.
     */
    CallConstants.Result lockWakeupCall(CallConstants.MediaType media) {
        String name = null;
        int levelAndFlags = 0;
        switch (media) {
        case VIDEO_AUDIO :
        case VIDEO:
            name = "wakeupAudio";
            levelAndFlags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
            break;
        case OTHER_MEDIA:
            LogUtil.error(Tag, "Unknown media");
            // @fall through
        default:
            name = "wakeupVideo";
            levelAndFlags = PowerManager.SCREEN_DIM_WAKE_LOCK;
            break;
        }

        // Returns the receivers' result unchanged; a failure is only traced.
        final CallConstants.Result res = mReceivers.lockWakeupCallImpl(name, levelAndFlags);
        if (res != CallConstants.Result.SUCCESSFUL) {
            LogUtil.trace(Tag, "lockWakeup error " + res);
        }
        return res;
    }

    String getAudioRecordingFilePath() {
        return mAudioRecordingFilePath;
    }

    void setAudioRecordingFilePath(String filePath) {
        mAudioRecordingFilePath  = filePath;
    }

    boolean getMicMuteMode() {
        return mMicMuteMode;
    }

    void setMicMuteMode(boolean micMuteMode) {
        mMicMuteMode = micMuteMode;
    }

    CallInfo getPendingCall() {
        return mPendingCall;
    }

    /**
     * Replaces any earlier pending call; cleanupService resets it to null.
     */
    void setPendingCall(CallInfo pendingCall) {
        mPendingCall = pendingCall;
    }

    AudioCallInfo getAudioCallInfo() {
        return mAudioCallInfo;
    }

    /**
     * Overwrites any previous info; cleanupService resets it to null.
     */
    void setAudioCallInfo(AudioCallInfo audioCallInfo) {
        mAudioCallInfo = audioCallInfo;
    }

    CallService getService() {
        return mService;
    }

    TimerHandler getTimer() {
        return mTimerHandler;
    }

    TonePlayer getTone() {
        return mTone;
    }

    CallNotifier getNotifier() {
        return mNotifier;
    }

    Licensee getLicensee() {
        return mLicensee;
    }

    Configurations getConfig() {
        return mConfig;
    }

    AudioController getAudio() {
        return mAudio;
    }

    Supree getSupree() {
        return mSupree;
    }

    Receivers getReceivers() {
        return mReceivers;
    }

    /**
     * Returns the raw MediaCrypto setting, the same integer that createAndSetupSupreeService
     * converts with MediaCrypto.valueOf.
     */
    int getSupportSupreeMediaCryptoType() {
        LogUtil.trace(Tag, "getSupportSupreeMediaCryptoType");
        return getConfig().getInt(CallSettingsProvider.Key.MediaCrypto);
    }

    void setIncomingUserName(String callerId, String dnsServerPath) {
        LogUtil.trace(Tag, "setIncomingUserName(" + callerId + ", " + dnsServerPath + ")");
        // Passes dnsServerPath before callerId, the reverse of this method's parameter order.
        mStateNotificationManager.setIncomingUserName(mService, dnsServerPath, callerId);
    }


    /**
     * Number and media type of a pending call
     */
    static class CallInfo {
        String mNumber;
        CallConstants.MediaType mMedia;

        String getNumber() {
            return mNumber;
        }

        void setNumber(String number) {
            mNumber = number;
        }

        CallConstants.MediaType getMediaType() {
            return mMedia;
        }

        void setMediaType(CallConstants.MediaType media) {
            mMedia = media;
        }
    }

    /**
     * Holds the codec, remote RTP and RTCP endpoints and key info for one audio call. The
     * controller keeps a single instance through setAudioCallInfo, and unset ports stay 0 while
     * unset strings stay null.
     */
    static class AudioCallInfo {
        String encodingName;
        int defaultPayloadType;
        String remoteRtpAddress;
        int remoteRtpPort;
        String remoteRtcpAddress;
        int remoteRtcpPort;
        String keyInfo;

        public String getEncodingName() {
            return encodingName;
        }

        public void setEncodingName(String encodingName) {
            this.encodingName = encodingName;
        }

        public int getDefaultPayloadType() {
            return defaultPayloadType;
        }

        public void setDefaultPayloadType(int defaultPayloadType) {
            this.defaultPayloadType = defaultPayloadType;
        }

        public String getRemoteRtpAddress() {
            return remoteRtpAddress;
        }

        public void setRemoteRtpAddress(String remoteRtpAddress) {
            this.remoteRtpAddress = remoteRtpAddress;
        }

        public int getRemoteRtpPort() {
            return remoteRtpPort;
        }

        public void setRemoteRtpPort(int remoteRtpPort) {
            this.remoteRtpPort = remoteRtpPort;
        }

        public String getRemoteRtcpAddress() {
            return remoteRtcpAddress;
        }

        public void setRemoteRtcpAddress(String remoteRtcpAddress) {
            this.remoteRtcpAddress = remoteRtcpAddress;
        }

        public int getRemoteRtcpPort() {
            return remoteRtcpPort;
        }

        public void setRemoteRtcpPort(int remoteRtcpPort) {
            this.remoteRtcpPort = remoteRtcpPort;
        }

        public String getKeyInfo() {
            return keyInfo;
        }

        public void setKeyInfo(String keyInfo) {
            this.keyInfo = keyInfo;
        }
    }
}
