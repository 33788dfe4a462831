package jp.co.brarara.livytalksmof.main.app;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import jp.co.brarara.callcontroller.CallConstants.CertFormatType;
import jp.co.brarara.callcontroller.CallConstants.ControllerState;
import jp.co.brarara.callcontroller.CallConstants.DTMFType;
import jp.co.brarara.callcontroller.CallConstants.EchoCancellerType;
import jp.co.brarara.callcontroller.CallConstants.GenericSipServiceType;
import jp.co.brarara.callcontroller.CallConstants.MediaTransport;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.callcontroller.CallConstants.UriScheme;
import jp.co.brarara.callcontroller.CallController;
import jp.co.brarara.callcontroller.CallSettingsProvider;
import jp.co.brarara.callcontroller.CallSettingsProvider.Key;
import jp.co.brarara.callcontroller.DebuggingUtility;
import jp.co.brarara.callcontroller.push.PushCallController;
import jp.co.brarara.core.app.CoreApp;
import jp.co.brarara.core.http.FileDownloadManager;
import jp.co.brarara.core.util.AnimationCacher;
import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.core.util.FileUtils;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.CallHistoryController;
import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.push.PushController;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushUnregisterListener;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnLogoutRequestHandler;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.history.HistoryManager;
import jp.co.brarara.livytalksmof.main.listener.OnCallInitDone;
import jp.co.brarara.livytalksmof.main.listener.OnCallResetDone;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.util.CallUtil;

/**
 * The Class SSSystemCoreApp.
 */
public class SSSystemCoreApp extends CoreApp {

    /**
     * The TAG
     */
    protected String TAG = SSSystemCoreApp.class.getSimpleName()
            + "@" + Integer.toHexString(hashCode());

    /** Whether the app is currently logging out **/
    private boolean mIsLoggingOut = false;

    /**
     * The call controller
     */
    private CallController mCallController;

    static {
        // The log levels are fixed once when the class loads, before onCreate. Changing the
        // configuration later has no effect until the process restarts.
        LogUtils.logEnable = AppConfiguration.getInstance().isShownAppLogs();

        boolean isShowLog = AppConfiguration.getInstance().isShownCallControllerLogs();
        if (isShowLog) {
            DebuggingUtility.setLogLevel(DebuggingUtility.LogLevel.Trace);
        } else {
            DebuggingUtility.setLogLevel(DebuggingUtility.LogLevel.None);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {

        // Server Setting
        String apiServer = LoginController.getInstance().getServerUrl(this);
        // The server URL must be pushed into the controllers before CoreApp.onCreate runs, because
        // initialization in the superclass may already use them.
        initServer(apiServer);
        super.onCreate();
    }

    /**
     * Init server info to controller.
     *
     * @param url the api url
     */
    public void initServer(String url) {
        String serverUrl = url;
        LogUtils.info(TAG, "API server is " + serverUrl);

        // Login Controller
        LoginController.getInstance().setServerUrl(this, serverUrl);
        // The certificate resource is chosen per server URL, so it has to be looked up again
        // whenever the URL changes.
        int certificateId = AppConfiguration.getInstance().getAPIServerCertificationId(
                this, serverUrl);
        LoginController.getInstance().setCertificateFileRaw(this, certificateId);

        // Push Controller
        PushController.getInstance().setServerUrl(this, serverUrl);
        PushController.getInstance().setServerSenderId(this, getString(R.string.default_server_push_sender_id));

        // Default using Push for call
        PushCallController.getInstance().enablePushMode();
        PushCallController.getInstance().setBaseContext(getApplicationContext());
        PushCallController.getInstance().setServerSenderId(this, getString(R.string.default_server_push_sender_id));
    }

    /**
     * Check state if app is logging out
     *
     * @return TRUE when app is logging out, otherwise FALSE.
     */
    public boolean isLoggingOut() {
        return mIsLoggingOut;
    }

    /**
     * Set logging out state.
     *
     * @param loggingOut the logging out state
     */
    public void setLoggingOut(boolean loggingOut) {
        this.mIsLoggingOut = loggingOut;
    }

    /**
     * Initial CallController SDK when login successfully.
     *
     * @param onCallInitDone result of calling
     */
    public void initiateCallController(final OnCallInitDone onCallInitDone) {
        LogUtils.trace(TAG, "initiateCallController >>");

        if (mCallController == null) {
            LogUtils.trace(TAG, "initiateCallController new CallController()");
            // The controller is created only once and reused afterwards, but onCreate below is
            // called again on each initiation.
            mCallController = new CallController(this, getString(R.string.default_call_host_main));
        }
        mCallController.onCreate();
        // The callback fires 1500 ms after onCreate on the main thread whether or not the SDK has
        // finished starting. Callers must not treat it as proof of successful init. It is posted
        // again on every call, even when the controller already existed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onCallInitDone != null) {
                    onCallInitDone.onCallInitDone();
                }

            }
        },1500);
        LogUtils.trace(TAG, "initiateCallController <<");
    }

    /**
     * Gets the instance of the calling that the retrieval from the controller.
     *
     * @return the call controller instance
     */
    public CallController getCallController() {
        return mCallController;
    }

    /**
     * Return whether the CallController is existed or not.
     *
     * @return TRUE if CallController is initiated, otherwise FALSE
     */
    public boolean isCallControllerExisted() {
        return mCallController != null;
    }

    /**
     * the start function of android lifecycle
     */
    public void onStartCallController() {
        if (mCallController != null) {
            mCallController.onStart();
        }
    }

    /**
     * the resume function of android lifecycle
     */
    public void onResumeCallController() {
        if (mCallController != null) {
            mCallController.onResume();
        }
    }

    /**
     * the pause function of android lifecycle
     */
    public void onPauseCallController() {
        if (mCallController != null) {
            mCallController.onPause();
        }
    }

    /**
     * the stop function of android lifecycle
     */
    public void onStopCallController() {
        if (mCallController != null) {
            mCallController.onStop();
        }
    }

    /**
     * the destroy function of android lifecycle
     */
    public void onDestroyCallController() {
        if (mCallController != null) {
            mCallController.onDestroy();
        }
    }

    /**
     * Set local port to call controller.
     *
     * @param port the port
     * @return TRUE if success, otherwise FALSE.
     */
    public boolean setSipLocalPort(int port) {
        // Returns false both when no controller exists and when the SDK rejects the port.
        boolean result = false;
        if (mCallController != null) {
            LogUtils.trace(TAG, "set local port:" + port);
            Result resultSetting = mCallController.setSipLocalPort(port);
            if (resultSetting != Result.SUCCESSFUL) {
                LogUtils.error(TAG, "setSipLocalPort FAILED, port:" + port);
            } else {
                result = true;
            }
        }
        return result;
    }

    public void stopRegisterSip() {
        LogUtils.info(TAG, "reRegisterSip()");
        if (mCallController == null) {
            LogUtils.warn(TAG, "mCallController is Null.");
        } else {
            Result resultUnregister = mCallController.stopRegister();
            if (resultUnregister != Result.SUCCESSFUL) {
                LogUtils.error(TAG, "stopRegister FAILED");
            }
        }
    }

    /**
     * Re-Register Sip Server
     */
    public void reRegisterSip() {
        LogUtils.info(TAG, "reRegisterSip()");
        if (mCallController == null) {
            LogUtils.warn(TAG, "mCallController is Null.");
        } else {
            // Unregistering is skipped while the controller is stopped or a push call is being
            // prepared, so an incoming push call is not torn down; the delayed startRegister below
            // still runs in every case where the controller exists.
            if (mCallController.getCallControllerState() != ControllerState.STOPPED && !PushCallController.getInstance().isPreparingCall()) {
                Result resultUnregister = mCallController.stopRegister();
                if (resultUnregister != Result.SUCCESSFUL) {
                    LogUtils.error(TAG, "stopRegister FAILED");
                }
            }

            // The 700 ms delay gives stopRegister time to finish before registering again. The
            // runnable reads mCallController when it fires, not when it is posted.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.info(TAG, "reRegisterSip() >>>> startRegister");
                    Result resultRegister = mCallController.startRegister();
                    if (resultRegister != Result.SUCCESSFUL) {
                        LogUtils.error(TAG, "startRegister FAILED");
                    }
                }
            }, 700);
        }
    }

    /**
     * remove all setting information (after success logout)
     *
     * @param onCallResetDone result of calling
     * @param isForceLogout   whether the logout is forced
     */
    public void cleanUpCallController(final OnCallResetDone onCallResetDone, boolean isForceLogout) {
        LogUtils.trace(TAG, "cleanUpCallController >>");
        // In push mode, a forced or ongoing logout only rewrites the stored call settings and
        // never reaches doCleanUpCall. The controller is not cleaned up or destroyed, and
        // onCallResetDone is never invoked on this path.
        if ((PushCallController.getInstance().isPushMode()) && (isForceLogout || mIsLoggingOut)) {
            LogUtils.trace(TAG, "cleanUpCallController >> ForceLogout and Logout >> update CallSettings");
            // Clearing the flag here means a second cleanUpCallController call, whether forced or
            // not, falls through to the controller cleanup branches.
            mIsLoggingOut = false;
            String server = "0.0.0.0";
            String user = getString(R.string.default_call_sip_id);
            setStringCallSettings(Key.SipDomain, server);
            setStringCallSettings(Key.Server, server);
            setStringCallSettings(Key.SipExtension, user);
            setStringCallSettings(Key.SipUser, user);
            setStringCallSettings(Key.SipPassword, "");
            setIntCallSettings(Key.DTMFType, DTMFType.OUTBAND.toValue());
            setBooleanCallSettings(Key.IsAutoCodec, true);
            // These are the same defaults that releaseResource writes to the PREF_ keys: outband
            // DTMF, auto codec on and codec type 2. The provider settings and the preferences stay
            // in agreement after logout.
            setIntCallSettings(Key.typeCodec, 2);
        } else if (mCallController == null) {
            LogUtils.trace(TAG, "cleanUpCallController CallController is null.");
            // A controller is created just so that cleanup can run on it. The cleanup waits for
            // the 1500 ms init delay, so the reset callback arrives about 2.5 s later.
            initiateCallController(new OnCallInitDone() {
                @Override
                public void onCallInitDone() {
                    doCleanUpCall(onCallResetDone);
                }
            });
        } else {
            LogUtils.trace(TAG, "cleanUpCallController CallController available.");
            doCleanUpCall(onCallResetDone);
        }
        LogUtils.trace(TAG, "cleanUpCallController <<");
    }

    /**
     * Do unregister and clean up all call setting information.
     *
     * @param onCallResetDone the on call information reset.
     */
    private void doCleanUpCall(final OnCallResetDone onCallResetDone) {
        LogUtils.trace(TAG, "doCleanUpCall>>>>>>");
        if (mCallController != null) {
            mCallController.cleanup();
        }

        // This uses the Handler of the calling thread's looper, so doCleanUpCall must run on a
        // thread that has a Looper; the main thread is the usual case. The 1000 ms delay lets
        // cleanup finish before onDestroy. The field is not nulled, so isCallControllerExisted
        // stays true afterwards.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.trace(TAG, "CallController onDestroy");
                if (mCallController != null) {
                    mCallController.onDestroy();
                }
                if (onCallResetDone != null) {
                    onCallResetDone.onCallResetDone();
                }
            }
        }, 1000);
    }

    /**
     * Call function getEchoCancellerAvailable in SDK
     *
     * @return boolean
     */
    public boolean isEchoCancellerAvailable() {
        // Without a controller, the getters report OTHER, -1 or false, and the setters report
        // PROGRAM_ERROR.
        return mCallController != null ? mCallController.isEchoCancellerAvailable() : false;
    }

    /**
     * Call function setEchoCancellerAvailable in SDK
     *
     * @param available is echo canceller available
     * @return the result of calling.
     */
    public Result setEchoCancellerAvailable(boolean available) {
        return mCallController != null ?
                mCallController.setEchoCancellerAvailable(available) : Result.PROGRAM_ERROR;
    }

    /**
     * Call function getEchoCancellerType in SDK
     *
     * @return EchoCancellerType
     */
    public EchoCancellerType getEchoCancellerType() {
        return mCallController != null ?
                mCallController.getEchoCancellerType() : EchoCancellerType.OTHER;
    }

    /**
     * Call function setEchoCancellerType in SDK
     *
     * @param type the echo canceller type
     * @return Result
     */
    public Result setEchoCancellerType(EchoCancellerType type) {
        return mCallController != null ? mCallController.setEchoCancellerType(type) : Result.PROGRAM_ERROR;
    }

    /**
     * Call function getEchoCancellerLevel in SDK
     *
     * @return Echo canceller level
     */
    public int getEchoCancellerLevel() {
        return mCallController != null ? mCallController.getEchoCancellerLevel() : -1;
    }

    /**
     * Call function setEchoCancellerLevel in SDK
     *
     * @param level Echo canceller level
     * @return Result
     */
    public Result setEchoCancellerLevel(int level) {
        return mCallController != null ?
                mCallController.setEchoCancellerLevel(level) : Result.PROGRAM_ERROR;
    }

    /**
     * Set echo canceller configuration to Enable or Disable.
     *
     * @param mode 0/1 handsfree level 1/2, 2 handset, 3 AGC only, 4 off
     */
    public void setEchoCanceller(int mode) {
        // Do not configure when CallController is not initialized or stopped
        if (mCallController== null || mCallController.getCallControllerState() == ControllerState.STOPPED){
            LogUtils.warn(TAG, "CallController is stopped.");
            return;
        }

        boolean isAvailable = false;
        EchoCancellerType type = EchoCancellerType.OTHER;
        int level = -1;
        // Mode mapping: 0 gives handsfree level 1, 1 gives handsfree level 2, 2 gives handset
        // level 1, 3 gives AGC-only level 1, and 4 disables the canceller. Any other value also
        // disables it and keeps type OTHER with level -1.
        switch (mode) {
            case 0:
                isAvailable = true;
                type = EchoCancellerType.HANDSFREE;
                level = 1;
                break;
            case 1:
                isAvailable = true;
                type = EchoCancellerType.HANDSFREE;
                level = 2;
                break;
            case 2:
                isAvailable = true;
                type = EchoCancellerType.HANDSET;
                level = 1;
                break;
            case 3:
                isAvailable = true;
                type = EchoCancellerType.AGC_ONLY;
                level = 1;
                break;
            case 4:
                isAvailable = false;
                break;
            default:
                break;
        }

        LogUtils.info(TAG, "setEchoCanceller: isAvailable=" + isAvailable +
                " ,type=" + type + " ,level=" + level);
        Result result = setEchoCancellerAvailable(isAvailable);
        if (result != Result.SUCCESSFUL) {
            LogUtils.error(TAG, "setEchoCancellerAvailable error:" + result);
        }

        // Configuration
        if (type != EchoCancellerType.OTHER) {
            result = setEchoCancellerType(type);
            if (result != Result.SUCCESSFUL) {
                LogUtils.error(TAG, "setEchoCancellerType failed with the error : " + result);
            }

            result = setEchoCancellerLevel(level);
            if (result != Result.SUCCESSFUL) {
                LogUtils.error(TAG, "setEchoCancellerLevel failed with the error : " + result);
            }
        }
        //Set push mode
        PushCallController.getInstance().setEchoCancellerAvailable(isAvailable);
        // PushCallController always receives all three values, including OTHER and -1 for disabled
        // modes. Each failure above is only logged and does not stop later steps.
        PushCallController.getInstance().setEchoCancellerType(type.toValue());
        PushCallController.getInstance().setEchoCancellerLevel(level);
    }

    /**
     * Display the call error toast.
     *
     * @param reason the reason error
     */
    private void showCallErrorToast(Result reason) {
        CallUtil.showErrorToast(this, mCallController, reason);
    }


    // LOGOUT================================================================================
    /**
     * Perform logout.
     *
     * @param listener         the listener for handling events of logging out in an app.
     * @param quickLogout      quick logout without waiting for server's response or not.
     * @param clearServiceId   clear chat service id or not.
     * @param isForceLogout    whether the logout is forced
     */
    public void logout(final OnLogoutApp listener,
                       final boolean quickLogout, final boolean clearServiceId, final boolean isForceLogout) {
        // The flag is set before any callback so that cleanUpCallController and other checks see a
        // logout in progress. Every failure path resets it.
        if (!mIsLoggingOut) {
            mIsLoggingOut = true;
        }

        if (listener != null) {
            listener.onLogoutAppPreparing();
        }

        // Unregister PUSH
        LogUtils.trace(TAG, "Unregister PUSH First");

        Context context = getRootContext();
        // The call views are torn down before any logout network request, so no call UI stays
        // attached while logout is in progress. This only happens when the root context is the
        // MainActivity.
        if (context != null && context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.cleanUpAllCallComponentView();
        }
        // Quick logout skips the push unregistration and the server logout request and goes
        // straight to local cleanup. It also always passes isForceLogout as false.
        if (quickLogout) {
            cleanCallServiceAndDeleteLocalResource(listener, clearServiceId, false);
        } else {
            LogUtils.trace(TAG, "Unregister PUSH First");
            PushController.getInstance().sendUnregistrationToBackend(this, new OnPushUnregisterListener() {
                @Override
                public void onPushUnregisterSuccess() {
                    doLogout(listener, clearServiceId, isForceLogout);
                }

                @Override
                public void onPushUnregisterFailed(ErrorCode errorCode, String messageError) {
                    // These network and HTTP failures abort the logout and clear the flag so the
                    // user can retry. Any other error code is treated as good enough and the
                    // logout continues.
                    switch (errorCode) {
                        case DISCONNECTED:
                        case HTTP_INTERNAL_SERVER_ERROR:
                        case HTTP_AUTHENTICATION_FAILED:
                        case HTTP_WRONG_REQUEST:
                        case NETWORK_TIMEOUT:
                            if (mIsLoggingOut) {
                                mIsLoggingOut = false;
                            }
                            if (listener != null) {
                                listener.onLogoutAppFailed(errorCode, messageError);
                            }
                            break;
                        default:
                            doLogout(listener, clearServiceId, isForceLogout);
                    }
                }
            });
        }
    }

    /**
     * Logout.
     *
     * @param listener       the listener
     * @param clearServiceId the clear service id
     * @param isForceLogout  whether the logout is forced
     */
    private void doLogout(final OnLogoutApp listener,
                          final boolean clearServiceId,
                          final boolean isForceLogout) {
        LogUtils.trace(TAG, "Logout!");
        LoginController.getInstance().logout(this, new OnLogoutRequestHandler() {
            @Override
            public void onLogoutSuccessful() {
                cleanCallServiceAndDeleteLocalResource(listener, clearServiceId, isForceLogout);
            }

            @Override
            public void onLogoutFailed(ErrorCode errorCode, String messageError) {
                // The service id is cleared even when the server logout fails, but local data and
                // call settings are kept.
                if (clearServiceId) {
                    LoginController.getInstance().clearServiceId(SSSystemCoreApp.this);
                }
                if (mIsLoggingOut) {
                    mIsLoggingOut = false;
                }
                if (listener != null) {
                    listener.onLogoutAppFailed(errorCode, messageError);
                }
            }
        });
    }

    /**
     * Clean call service and delete local resource.
     *
     * @param listener       the listener
     * @param clearServiceId the clear service id
     * @param isForceLogout  whether the logout is forced
     */
    private void cleanCallServiceAndDeleteLocalResource(final OnLogoutApp listener,
                                                        final boolean clearServiceId,
                                                        final boolean isForceLogout) {
        // This order matters. cleanUpSipInfo runs while mLoggingOut is still true, and
        // cleanUpCallController then uses and clears that flag, before the background thread
        // resets the other controllers.
        cleanUpSipInfo();

        cleanUpCallController(null, isForceLogout);
        // Clear application cache in background thread

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clear application cache
                LoginController.getInstance().saveAutoLogin(SSSystemCoreApp.this, false);
                if (clearServiceId) {
                    LoginController.getInstance().clearServiceId(SSSystemCoreApp.this);
                }

                // Reset last opened chat room
                HistoryManager.getInstance().setLastOpenedChatRoomId(SSSystemCoreApp.this, "", -1);
                // releaseResource calls cleanUp on LoginController and AppConfiguration. The
                // LoginController.getInstance() call in clearUserInfoAndPushNotification then runs
                // after that cleanup.
                releaseResource();

                // Clear user data
                clearUserInfoAndPushNotification();
                if (listener != null) {
                    listener.onLogoutAppSuccessful();
                }
            }
        }).start();
    }

    /**
     * Clean ip address, extension and user.
     */
    public void cleanUpSipInfo() {
        LogUtils.trace(TAG, "CallController cleanupSipInfo");
        String server = getString(R.string.default_call_server_url);
        String user = getString(R.string.default_call_sip_id);
        // The SIP credentials reset to the default server and id with an empty password. Outside
        // push mode this also reconfigures and unregisters the controller.
        String pass = "";
        updateCallInformation(server, user, pass);
    }

    /**
     * Update new login info.
     *
     * @param sipServer the sip server
     * @param sipUser   the sip user
     * @param sipPass   the sip pass
     */
    public void updateCallInformation(String sipServer, String sipUser, String sipPass) {
        LogUtils.info(TAG, "updateCallInformation: " + sipServer + ", " + sipUser + ", " + "********");
        if (mCallController != null) {
            // While a push-triggered incoming call is being prepared, nothing is written. Neither
            // the provider settings nor the controller are changed, so that the call in progress
            // keeps its credentials.
            if(PushCallController.getInstance().isPushMode()
                    &&PushCallController.getInstance().isPreparingCall()){
                LogUtils.trace(TAG,"Push mode, has IncomingCall, not update setting.");
            }else {
                setStringCallSettings(Key.Server, sipServer);
                setStringCallSettings(Key.SipDomain, sipServer);
                setStringCallSettings(Key.SipExtension, sipUser);
                setStringCallSettings(Key.SipUser, sipUser);
                setStringCallSettings(Key.SipPassword, sipPass);
                //Disable unregister when Set PushMode
                if(!PushCallController.getInstance().isPushMode()) {
                    Result result = mCallController.stopRegister();
                    if (result == Result.SUCCESSFUL) {
                        mCallController.setNgn(false);
                        mCallController.setSipServer(sipServer);
                        mCallController.setSipDomain(sipServer);
                        mCallController.setSipNumber(sipUser);
                        mCallController.setSipUser(sipUser);
                        mCallController.setSipPassword(sipPass);
                        // PREF_DTMF_TYPE falls back to the outband value when it is unset.
                        // releaseResource resets it to 1.
                        mCallController.setDTMFType(DTMFType.valueOf(DeviceUtil.getSharedPreferencesInt(getApplicationContext(),
                                "PREF_DTMF_TYPE", DTMFType.OUTBAND.toValue())));
                        LogUtils.info(TAG, "updateCallInformation: >>> AFTER StopRegister sipServer= "
                                        + mCallController.getSipNumber()
                                        + ",  sipUser= " + mCallController.getSipUser()
                                        + ", " + "********"
                        );
                        //TRANSPORT TLS
                        mCallController.setMediaTransport(MediaTransport.RTP);
                        mCallController.setServiceType(GenericSipServiceType.GENERIC_SIP_TLS);//Transport Type
                        // Integer.parseInt throws NumberFormatException if these string resources
                        // are not plain integers. That would abort the update with the controller
                        // already partly configured.
                        mCallController.setSipServerPort(Integer.parseInt(getString(R.string.call_tls_port)));
                        // Port 0 leaves the local port choice to the SDK, as the inline note says.
                        mCallController.setSipLocalPort(0);//not specified
                        mCallController.setTlsCertFormatType(CertFormatType.PEM);
                        mCallController.setUriScheme(UriScheme.SUPREE_SIPURISCHEME_SIP); //TLS
                        mCallController.setTlsCertFileName(getString(R.string.call_tls_cert_file_name));
                        mCallController.setTlsCertPass(getString(R.string.call_tls_cert_password));
                        mCallController.setSipRegisterExpireTimer(Integer.parseInt(getString(R.string.call_register_expire_timer)));
                        mCallController.setMobileNetworkAvailable(true);
                        mCallController.setPushNotificationAppID(getString(R.string.default_server_push_sender_id));
                        mCallController.setPushNotificationToken(DeviceUtil.getSharedPreferencesString(getApplicationContext(), "PREF_PUSH_DEVICE_TOKEN"));
                        // Handset echo canceller, level 1
                        setEchoCanceller(2);

                        //Set push mode
                        PushCallController.getInstance().setServer(sipServer);
                        PushCallController.getInstance().setSipExtension(sipUser);
                        PushCallController.getInstance().setSipUser(sipUser);
                        PushCallController.getInstance().setSipPassword(sipPass);
                        //TRANSPORT TLS
                        PushCallController.getInstance().setMediaTransport(MediaTransport.RTP.toValue());
                        PushCallController.getInstance().setServiceType(GenericSipServiceType.GENERIC_SIP_TLS.toValue());//Transport Type
                        PushCallController.getInstance().setSipServerPort(Integer.parseInt(getString(R.string.call_tls_port)));
                        PushCallController.getInstance().setSipLocalPort(0);//not specified
                        PushCallController.getInstance().setTlsCertFormatType(CertFormatType.PEM.toValue());
                        PushCallController.getInstance().setUriScheme(UriScheme.SUPREE_SIPURISCHEME_SIP.toValue()); //TLS
                        PushCallController.getInstance().setTlsCertFileName(getString(R.string.call_tls_cert_file_name));
                        PushCallController.getInstance().setTlsCertPass(getString(R.string.call_tls_cert_password));
                        PushCallController.getInstance().setSipRegisterExpireTimer(Integer.parseInt(getString(R.string.call_register_expire_timer)));
                    } else {
                        LogUtils.info(TAG, "updateCallInformation: >>> stopRegister FAILED ");
                    }
                }
            }
        }
    }

    /**
     * Delete all temporary files stored in external SD card or /cache folder
     */
    public void deleteTempFolder() {
        LogUtils.trace(TAG, "Try to delete image temp folder");
        // Delete camera temp folder
        File tempFolder = getTempImageFolder();
        // If the image folder cannot be obtained, the file folder is not attempted either.
        if (tempFolder == null) {
            LogUtils.trace(TAG, "Temp image folder is deleted already!");
        } else {
            FileUtils.deleteFolder(tempFolder);

            tempFolder = getTempFileFolder();
            if (tempFolder == null) {
                LogUtils.trace(TAG, "Temp file folder is deleted already!");
            } else {
                // Delete temp file folder
                FileUtils.deleteFolder(tempFolder);
            }
        }
    }

    /**
     * Release resource.
     */
    public void releaseResource() {
        LogUtils.trace(TAG, "releaseResource>>>>>>>>>");
        HistoryManager.getInstance().reset(this);
        // Reset chat modified date preference
        DeviceUtil.saveSharedPreferences(this,
                getString(R.string.modified_chat_sent), 0);
        DeviceUtil.saveSharedPreferences(this,
                getString(R.string.modified_chat_received), 0);

        //cleanup DTMF Type, AutoCodec and TypeCodec preference
        DeviceUtil.saveSharedPreferences(getApplicationContext(), "PREF_DTMF_TYPE",
                1);
        DeviceUtil.saveSharedPreferences(getApplicationContext(), "PREF_AUTO_CODEC",
                true);
        DeviceUtil.saveSharedPreferences(getApplicationContext(), "PREF_CODEC_TYPE",
                2);
        // cleanup input external number
        DeviceUtil.saveSharedPreferences(getApplicationContext(), "PREF_INPUTTED_EXTERNAL_NUMBER", "");

        CallHistoryController.cleanUp();
        AppConfiguration.cleanUp();

        // Clear cache
        ChatController.getInstance().clearCacheHistory();
        ChatController.cleanUp();

        // Clean cache
        ContactController.cleanUp();
        LoginController.cleanUp();
        AnimationCacher.cleanUp();

        // Delete all temporary files stored in external SD card or /cache
        deleteTempFolder();
        LogUtils.trace(TAG, "releaseResource<<<<<<<<<<<");
    }

    /**
     * Clear user data after logout app from server.
     */
    public void clearUserInfoAndPushNotification() {
        LoginController.getInstance().resetData(this);
        // Reset push notification state
        PushController.getInstance().resetData(this);
    }

    /**
     * Get Temp image folder.
     *
     * @return the temp image folder
     */
    public File getTempImageFolder() {
        return getTempFolder("LivyTalkSmartOffice/Camera");
    }

    /**
     * Get temp file folder.
     *
     * @return the temp file folder
     */
    public File getTempFileFolder() {
        return getTempFolder("LivyTalkSmartOffice/File");
    }

    /**
     * Get a temp folder, created in external storage if possible,
     * otherwise the temp folder in internal memory.
     *
     * @param relativePath the relative path
     * @return the temp folder, or null if none could be created
     */
    private File getTempFolder(String relativePath) {
        File filePathFolder = null;

        // Try to create the temp folder in external memory/SDCard.
        boolean isOk = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (isOk) {
            filePathFolder = FileUtils.createFile(
                    Environment.getExternalStorageDirectory() + File.separator + relativePath);
            if (filePathFolder == null) {
                LogUtils.error(TAG, "Cannot create temp folder in external memory!");
            } else {
                if (!filePathFolder.exists()) {
                    filePathFolder.mkdirs();
                }

                if (filePathFolder.exists()) {
                    return filePathFolder;
                }
            }
        }

        // Fall back to the temp folder in internal memory.
        LogUtils.trace(TAG, "Try to create temp folder in internal memory!");
        filePathFolder = FileDownloadManager.getInstance().getTempFolder(this);

        if (filePathFolder == null) {
            LogUtils.error(TAG, "Cannot create temp folder in internal memory!");

            return null;
        }

        return filePathFolder;
    }

    /**
     * Set String DB in CallSettings
     *
     * @param key   Key
     * @param value value
     */
    public void setStringCallSettings(Key key, String value) {
        LogUtils.trace(TAG, "setStringCallSettings >>");
        // The password value is masked in the log. All other keys are logged in plain text.
        if (key == Key.SipPassword) {
            LogUtils.trace(TAG, "setString(" + key + ", " + "********" + ")");
        } else {
            LogUtils.trace(TAG, "setString(" + key + ", " + value + ")");
        }
        ContentValues cv = new ContentValues();
        cv.put("Value", value);
        int updated = getApplicationContext().getContentResolver()
                .update(CallSettingsProvider.getUri(key), cv, null, null);
        // A return of 1 is taken as success because each key URI addresses a single row. A failure
        // is only logged at trace level and the caller is not told.
        if (updated != 1) {
            LogUtils.trace(TAG, "setStringCallSettings >> FAIL");
        } else {
            LogUtils.trace(TAG, "setStringCallSettings << SUCCESS");
        }
    }

    /**
     * Set int DB in CallSettings
     *
     * @param key   Key
     * @param value value
     */
    public void setIntCallSettings(Key key, int value) {
        LogUtils.trace(TAG, "setIntCallSettings >>");
        LogUtils.trace(TAG, "setInt(" + key + ", " + value + ")");
        ContentValues cv = new ContentValues();
        cv.put("Value", value);
        int updated = getApplicationContext().getContentResolver()
                .update(CallSettingsProvider.getUri(key), cv, null, null);
        if (updated != 1) {
            LogUtils.trace(TAG, "setIntCallSettings >> FAIL");
        } else {
            LogUtils.trace(TAG, "setIntCallSettings << SUCCESS");
        }
    }

    /**
     * Set boolean DB in CallSettings
     *
     * @param key   Key
     * @param value value
     */
    public void setBooleanCallSettings(Key key, boolean value) {
        LogUtils.trace(TAG, "setBooleanCallSettings >>");
        LogUtils.trace(TAG, "setBoolean(" + key + ", " + value + ")");
        ContentValues cv = new ContentValues();
        // Booleans are stored as 1 or 0 because the provider keeps the value as an integer.
        cv.put("Value", value ? 1 : 0);
        int updated = getApplicationContext().getContentResolver()
                .update(CallSettingsProvider.getUri(key), cv, null, null);
        if (updated != 1) {
            LogUtils.trace(TAG, "setBooleanCallSettings >> FAIL");
        } else {
            LogUtils.trace(TAG, "setBooleanCallSettings << SUCCESS");
        }
    }

    /**
     * The Interface OnLogoutApp.
     * <p>
     * Support callback to main activity when start logout and logout finished .
     * </p>
     */
    public interface OnLogoutApp {

        /**
         * On logout app preparing.
         */
        void onLogoutAppPreparing();

        /**
         * On logout app failed.
         *
         * @param errorCode    the error code
         * @param messageError the message error
         */
        void onLogoutAppFailed(ErrorCode errorCode, String messageError);

        /**
         * On logout app successful.
         */
        void onLogoutAppSuccessful();
    }
}
