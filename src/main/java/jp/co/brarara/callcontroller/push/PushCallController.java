/*
 * Holds process-wide push-call state behind a lazily created singleton: a push-mode flag, a
 * prepared incoming call (name, number, media type, flags) and a CallConfigurations object whose
 * getters and setters it forwards. startPush reads the stored sender id from shared preferences
 * and hands it to a PushTaskRegister running on the thread pool executor, relaying success or
 * failure to the caller's listener. When a push message arrives, onIncoming acts only in push
 * mode: it marks a call as preparing and spam-checkable, then passes the message to the registered
 * call listener or, with none set, starts an activity through the base context, so setBaseContext
 * must be called first.
 */
package jp.co.brarara.callcontroller.push;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

public class PushCallController {
    private static final String Tag = PushCallController.class.getSimpleName();

    private Context mBaseContext;
    /**
     * Shared preferences key under which setServerSenderId stores, and getServerSenderUrl reads,
     * the sender id passed to the registration task.
     */
    private static final String PROPERTY_SERVER_SENDER_ID = "SERVER_SENDER_ID";
    private boolean isPushMode = false;

    private boolean isPreparingCall = false;
    private String preparingName = "";
    private String preparingPhoneNumber = "";
    /**
     * Starts at -1 until a media type is set, while clearPreparingCall resets it to 0, so a fresh
     * instance and a cleared one report different values.
     */
    private int preparingMediaType = -1;

    /**
     * Turned on by onIncoming together with isPreparingCall; clearPreparingCall leaves it
     * unchanged, so only setCheckSpamCall turns it off again.
     */
    private boolean isCheckSpamCall = false;

    private IGcmCallListener iGcmCallListener;
    private CallConfigurations mConfig;

    private static PushCallController sInstance = null;

    /**
     * Private so instances come only from getInstance; each new instance starts with a fresh
     * CallConfigurations, so configuration set before cleanUp is not carried over.
     */
    private PushCallController() {
        LogUtils.info(Tag, "Initiate memory!");
        mConfig = new CallConfigurations();
    }

    @Override
    protected void finalize() throws Throwable {
        LogUtils.info(Tag, "Release memory!");
        super.finalize();
    }

    /**
     * Creates the instance on first use with no locking, so it relies on being reached from one
     * thread; after cleanUp the next call builds a new instance with default state.
     */
    public static PushCallController getInstance() {
        if (sInstance == null) {
            sInstance = new PushCallController();
        }
        return sInstance;
    }

    /**
     * Only drops the static reference: callers still holding the old instance keep using it, while
     * getInstance afterwards returns a different object.
     */
    public static void cleanUp() {
        LogUtils.info(Tag, "Clear singleton object!");
        sInstance = null;
    }

    /**
     * Used by onIncoming when no call listener is set; if it was never called, that path calls
     * startActivity on null and throws a NullPointerException.
     */
    public void setBaseContext(Context context) {
        mBaseContext = context;
    }

    public boolean isPushMode() {
        return isPushMode;
    }

    public void enablePushMode() {
        LogUtils.info(Tag, "PUSH mode is enabled.");
        isPushMode = true;
    }

    public void disablePushMode() {
        LogUtils.info(Tag, "PUSH mode is disabled.");
        isPushMode = false;
    }

    /**
     * Wraps onPushRegister so both outcomes are logged before being passed on; a null
     * onPushRegister is accepted and then only logging happens.
     */
    public void startPush(Context context, final IGcmRegisterListener onPushRegister) {
        LogUtils.trace(Tag, "Checking from GCM server...");
        try {
            PushTaskRegister asyncTask = new PushTaskRegister(context,
                    new IGcmRegisterListener() {
                        @Override
                        public void onPushRegisterSuccess(String token) {
                            LogUtils.trace(Tag, "GCM server: token is " + token);
                            if (onPushRegister != null) {
                                onPushRegister.onPushRegisterSuccess(token);
                            }
                        }

                        @Override
                        public void onPushRegisterFailed(ErrorCode errorCode, String messageError) {
                            LogUtils.error(Tag, "Register failed!");
                            // PushTaskRegister reports failure with an empty message, so in that
                            // case the error code is logged instead.
                            if (TextUtils.isEmpty(messageError)) {
                                LogUtils.error(Tag, errorCode.toString());
                            } else {
                                LogUtils.error(Tag, messageError);
                            }
                            if (onPushRegister != null) {
                                onPushRegister.onPushRegisterFailed(errorCode, messageError);
                            }
                        }
                    });

            // The stored sender id becomes the task's single parameter, read as params[0] in
            // doInBackground; THREAD_POOL_EXECUTOR lets this task run in parallel with other
            // AsyncTasks rather than waiting on the serial executor.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getServerSenderUrl(context));
        } catch (Exception e) {
            LogUtils.error(Tag + " - executeTask", e);
        }
    }

    public void setCallListener(IGcmCallListener callListener) {
        iGcmCallListener = callListener;
    }

    public void removeCallListener() {
        iGcmCallListener = null;
    }

    /**
     * Outside push mode the message is only logged and no state changes.
     */
    public void onIncoming(String message) {
        LogUtils.info(Tag, "onIncoming(" + message + ")");

        if (!isPushMode) {
            LogUtils.trace(Tag, "Service mode.");
        } else {
            // Flags are set before dispatch so the listener or the started activity can already
            // read them through isPreparingCall and isCheckSpamCall.
            isPreparingCall = true;
            isCheckSpamCall = true;

            if (iGcmCallListener != null) {
                iGcmCallListener.onIncoming(message);
            } else {
                LogUtils.info(Tag, "GcmCallListener is killed. Restart...");
                // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on a context
                // that need not be an Activity; the action string selects which activity handles
                // the call.
                Intent intent = new Intent("jp.co.brarara.livytalksmof.INCOMING_CALL");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mBaseContext.startActivity(intent);
            }
        }
    }

    /**
     * Must run before startPush, since startPush passes on whatever value is stored under this key
     * at that time.
     */
    public void setServerSenderId(Context context, String serverSenderId) {
        DeviceUtil.saveSharedPreferences(context, PROPERTY_SERVER_SENDER_ID, serverSenderId);
    }

    /**
     * Reads back the value saved by setServerSenderId under the same preferences key.
     */
    private String getServerSenderUrl(Context context) {
        return DeviceUtil.getSharedPreferencesString(context, PROPERTY_SERVER_SENDER_ID);
    }

    public boolean isPreparingCall() {
        LogUtils.info(Tag, "isPreparingCall() ---> " + isPreparingCall);
        return isPreparingCall;
    }

    public void setPreparingCall(boolean isPreparingCall) {
        LogUtils.info(Tag, "setPreparingCall(" + isPreparingCall + ")");
        this.isPreparingCall = isPreparingCall;
    }

    public String getPreparingName() {
        LogUtils.info(Tag, "getPreparingName() ---> " + preparingName);
        return preparingName;
    }

    public void setPreparingName(String preparingName) {
        LogUtils.info(Tag, "setPreparingName(" + preparingName + ")");
        this.preparingName = preparingName;
    }

    public String getPreparingPhoneNumber() {
        LogUtils.info(Tag, "getPreparingPhoneNumber() ---> " + preparingPhoneNumber);
        return preparingPhoneNumber;
    }

    public void setPreparingPhoneNumber(String preparingPhoneNumber) {
        LogUtils.info(Tag, "setPreparingPhoneNumber(" + preparingPhoneNumber + ")");
        this.preparingPhoneNumber = preparingPhoneNumber;
    }

    public int getPreparingMediaType() {
        LogUtils.info(Tag, "getPreparingMediaType() ---> " + preparingMediaType);
        return preparingMediaType;
    }

    public void setPreparingMediaType(int preparingMediaType) {
        LogUtils.info(Tag, "setPreparingMediaType(" + preparingMediaType + ")");
        this.preparingMediaType = preparingMediaType;
    }

    /**
     * Resets the prepared-call slot, so isPreparingCall returns false until the next push message
     * arrives in push mode or setPreparingCall is called.
     */
    public void clearPreparingCall() {
        LogUtils.info(Tag, "clearPreparingCall()");
        isPreparingCall = false;
        preparingName = "";
        preparingPhoneNumber = "";
        preparingMediaType = 0;
    }

    /**
     * These accessors only forward to mConfig, so their values live as long as this singleton
     * instance and return to defaults after cleanUp.
     */
    public String getServer() {
        return mConfig.getServer();
    }

    public void setServer(String server) {
        mConfig.setServer(server);
    }

    public String getSipDomain() {
        return mConfig.getSipDomain();
    }

    public void setSipDomain(String sipDomain) {
        mConfig.setSipDomain(sipDomain);
    }

    public String getSipUser() {
        return mConfig.getSipUser();
    }

    public void setSipUser(String sipUser) {
        mConfig.setSipUser(sipUser);
    }

    public String getSipExtension() {
        return mConfig.getSipExtension();
    }

    public void setSipExtension(String sipExtension) {
        mConfig.setSipExtension(sipExtension);
    }

    public String getSipPassword() {
        return mConfig.getSipPassword();
    }

    public void setSipPassword(String sipPassword) {
        mConfig.setSipPassword(sipPassword);
    }

    public int getServiceType() {
        return mConfig.getServiceType();
    }

    public void setServiceType(int serviceType) {
        mConfig.setServiceType(serviceType);
    }

    public int getUriScheme() {
        return mConfig.getUriScheme();
    }

    public void setUriScheme(int uriScheme) {
        mConfig.setUriScheme(uriScheme);
    }

    public int getTlsCertFormatType() {
        return mConfig.getTlsCertFormatType();
    }

    public void setTlsCertFormatType(int tlsCertFormatType) {
        mConfig.setTlsCertFormatType(tlsCertFormatType);
    }

    public String getTlsCertFileName() {
        return mConfig.getTlsCertFileName();
    }

    public void setTlsCertFileName(String tlsCertFileName) {
        mConfig.setTlsCertFileName(tlsCertFileName);
    }

    public String getTlsCertPass() {
        return mConfig.getTlsCertPass();
    }

    public void setTlsCertPass(String tlsCertPass) {
        mConfig.setTlsCertPass(tlsCertPass);
    }

    public int getSipLocalPort() {
        return mConfig.getSipLocalPort();
    }

    public void setSipLocalPort(int sipLocalPort) {
        mConfig.setSipLocalPort(sipLocalPort);
    }

    public int getSipServerPort() {
        return mConfig.getSipServerPort();
    }

    public void setSipServerPort(int sipServerPort) {
        mConfig.setSipServerPort(sipServerPort);
    }

    public int getSipRegisterExpireTimer() {
        return mConfig.getSipRegisterExpireTimer();
    }

    public void setSipRegisterExpireTimer(int sipRegisterExpireTimer) {
        mConfig.setSipRegisterExpireTimer(sipRegisterExpireTimer);
    }

    public int getMediaTransport() {
        return mConfig.getMediaTransport();
    }

    public void setMediaTransport(int mediaTransport) {
        mConfig.setMediaTransport(mediaTransport);
    }

    public int getMediaCrypto() {
        return mConfig.getMediaCrypto();
    }

    public void setMediaCrypto(int mediaCrypto) {
        mConfig.setMediaCrypto(mediaCrypto);
    }

    public boolean isEchoCancellerAvailable() {
        return mConfig.isEchoCancellerAvailable();
    }

    public void setEchoCancellerAvailable(boolean isEchoCancellerAvailable) {
        mConfig.setEchoCancellerAvailable(isEchoCancellerAvailable);
    }

    public int getEchoCancellerType() {
        return mConfig.getEchoCancellerType();
    }

    public void setEchoCancellerType(int echoCancellerType) {
        mConfig.setEchoCancellerType(echoCancellerType);
    }

    public int getEchoCancellerLevel() {
        return mConfig.getEchoCancellerLevel();
    }

    public void setEchoCancellerLevel(int echoCancellerLevel) {
        mConfig.setEchoCancellerLevel(echoCancellerLevel);
    }

    public boolean isCheckSpamCall() {
        return isCheckSpamCall;
    }

    public void setCheckSpamCall(boolean isCheckSpamCall) {
        this.isCheckSpamCall = isCheckSpamCall;
    }
}
