package jp.co.brarara.livytalksmof.call.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.brarara.callcontroller.CallConstants;
import jp.co.brarara.callcontroller.CallConstants.CallState;
import jp.co.brarara.callcontroller.CallConstants.ControllerState;
import jp.co.brarara.callcontroller.CallConstants.EchoCancellerType;
import jp.co.brarara.callcontroller.CallConstants.LicenseState;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.callcontroller.CallConstants.VideoInputDevice;
import jp.co.brarara.callcontroller.CallController;
import jp.co.brarara.callcontroller.CallSettingsProvider;
import jp.co.brarara.callcontroller.ICallListener;
import jp.co.brarara.callcontroller.push.IGcmCallListener;
import jp.co.brarara.callcontroller.push.PushCallController;
import jp.co.brarara.core.component.PressedStateImageView;
import jp.co.brarara.core.util.ConnectionUtil;
import jp.co.brarara.core.util.DateUtil;
import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.CallHistoryController;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.item.CallRecord;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.item.CallRecord.CallDirection;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.listener.OnCallRecordCreateHandler;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.LocalContact;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnGetUserListener;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnCheckCallStatusRequestHandler;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.call.AlarmPlayer;
import jp.co.brarara.livytalksmof.call.DtmfTask;
import jp.co.brarara.livytalksmof.call.constant.CallView;
import jp.co.brarara.livytalksmof.call.ui.CallLayoutView.CallCommandCode;
import jp.co.brarara.livytalksmof.component.CustomAlertDialog;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.config.AppDefinition;
import jp.co.brarara.livytalksmof.main.app.SSSystemBaseActivity;
import jp.co.brarara.livytalksmof.main.listener.OnCallResetDone;
import jp.co.brarara.livytalksmof.main.ui.BundleFragment;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.settings.ui.SettingsFragment;
import jp.co.brarara.livytalksmof.util.CallUtil;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * Acts as the CallController listener, the layout's button handler, the top-bar click handler and
 * the push-call listener at once, so every call event and user action for the call screen passes
 * through this one object and its shared fields.
 */
public class CallFragment extends BundleFragment implements ICallListener, CallLayoutView.OnCallLayoutButtonClick, View.OnClickListener, IGcmCallListener {

    /**
     * Paired with TAG_INTENT_STOP_VIBRATION to build the intent that is handed straight to
     * MainActivity's vibration receiver when a call goes IDLE or CONNECTED.
     */
    public final static String KEY_STOP_VIBRATION = "STOP_VIBRATION";
    public final static String TAG_INTENT_STOP_VIBRATION = "INTENT_STOP_VIBRATION";
    /**
     * Asset name handed to AlarmPlayer.playLoop by startRingToneInSilentMode; it plays only while
     * the controller's own ringtone is muted.
     */
    private static final String DEFAULT_RINGTONE_EXTERNAL_CALL = "rt_44100_2ch.mp3";
    /**
     * Static, so one value is shared by every instance: hangUpCall sets it to true, and the IDLE
     * branch of changeViewBaseOnCallState sets it back to false, at once or 400 ms later when a
     * failed outgoing call is reported.
     */
    public static boolean isHangUpCall = false;

    private View mCallTopBar;
    private CallLayoutView mCallLayoutView;
    private TextView mCallTitle;
    private PressedStateImageView mBtnBack;
    /**
     * Timer that is cancelled and set to null whenever the screen moves to IDLE, CONNECTED,
     * DISCONNECTING or DISCONNECTED.
     */
    Timer mInComeNotify;

    /**
     * Receives screen changes, unhandled back presses and remote-user updates; each notify helper
     * checks it for null, so the fragment also works with no listener set.
     */
    private OnCallFragmentListener mLayoutChangeListener;
    private SSSystemBaseActivity mActivity;

    /**
     * Set only by queryRemoteUserInfo when the remote number matches a device-local contact, and
     * cleared when the call goes IDLE.
     */
    private Contact mLocalContact;

    /**
     * Delay in milliseconds before the push-mode spam check in the IDLE controller-state branch
     * looks again at whether a call ever arrived.
     */
    private static final int DELAY_HANDLE_SPAM_CALL = 1000;
    /**
     * Starts as OUTBAND; setDtmfType replaces it and getDtmfType reports it, so the settings
     * screen can read back the last value chosen here.
     */
    private CallConstants.DTMFType dtmfType = CallConstants.DTMFType.OUTBAND;
    /**
     * Set by startCall in server time; createNewOutgoingCallRecord uses it as the record time, so
     * every outgoing record carries the moment dialing began, not the moment it connected.
     */
    long startCallTime;
    /**
     * Scratch values of makeCall; a String call object yields a new Contact whose name and number
     * are both the string.
     */
    String phoneNumber = "";
    Contact contact = null;
    boolean isAnonymousCall = false;
    /**
     * Set by makeCall; startCall passes this field, not its own isInternal argument, to
     * sendOutgoingCallHistory, so the recorded direction comes from the last makeCall.
     */
    boolean isInternalCall = false;
    /**
     * Id of the called contact for internal calls and "" otherwise; used as the callee id in the
     * outgoing history record.
     */
    String contactId = "";
    /**
     * Set on CONNECTED for an outgoing, non-anonymous call that is not disconnecting, and cleared
     * when the screen returns to READY.
     */
    boolean isSavedOutgoingHistory = false;

    /**
     * True only after makeExternalCall; when it is false, executeCall prefixes the organization id
     * to the number before looking up the user on the server.
     */
    private boolean isExternalCall = false;

    // For setting
    private boolean isSettingDTMFType = false;
    private boolean isSettingAutoCodec = false;
    private boolean isAutoCodec = true;
    private boolean isSettingCodec = false;
    /**
     * Fallback codec type used when the PREF_CODEC_TYPE preference has no value; setCodec
     * overwrites it.
     */
    private int typeCodec = 2;

    /**
     * '#' followed by '9' makes the hold sequence sent for the hold button, the transfer button
     * and an IN3GCALL state; '*' is sent to release the hold.
     */
    private static final char DTMF_CODE_HOLD_CALL_CHAR_1 = '#';
    private static final char DTMF_CODE_HOLD_CALL_CHAR_2 = '9';
    private static final char DTMF_CODE_RELEASE_HOLD_CALL = '*';

    /**
     * Can be null: push mode sets it to null after a failed create or a forced destroy, and
     * onIncoming, restartCallController, startCall and setEchoCanceller replace it with a new
     * instance, so a reference saved elsewhere can go stale.
     */
    private CallController mCallController;

    /**
     * Name shown instead of the contact or number for anonymous calls; showCallInfoToUI prefers it
     * whenever it is non-empty, and it is reset to "" when the call goes IDLE.
     */
    private String mCallAlias;
    private Contact mContact;
    private Timer mTimer = null;
    /**
     * Time in milliseconds when the current incoming call was first seen; repeated INCOMING
     * updates keep the same value, so the incoming history record's local id stays the same. Any
     * other state clears it.
     */
    private Long mIncomingCallID = null;
    /**
     * Screen that onCreateView shows first; it stays READY in this class.
     */
    private CallView mDefaultCallView = CallView.READY;
    /**
     * Must be set through setShowBackButton before the view is created, because onCreateView and
     * the BACK command read it to decide whether the top-bar back button is shown.
     */
    private boolean mIsShowBackButtonOnMainView = true;
    /**
     * Public and static, so its value is shared across instances; INCOMING sets it and IDLE clears
     * it, and it decides which history updates and failed-outgoing notices apply.
     */
    public static boolean mIsIncomingCall = false;
    private boolean mIsInternalCall;
    private boolean mIsAnonymousCall;
    private String mPhoneNumber = "";
    /**
     * Set on CONNECTED; at IDLE it tells a call that really talked, and so gets an END_CALL
     * history update, from one that never connected.
     */
    private boolean mIsCallConnected = false;
    /**
     * Set when the OUTGOING screen is shown; at IDLE, together with "never connected and not
     * disconnecting", it shows that the outgoing call failed.
     */
    private boolean isOutGoing = false;
    boolean isDisconnecting = false;

    /**
     * True from makeCall until the call view is handed over; while it is true, an IDLE state does
     * not reset the screen to READY and refreshUI does nothing, so the outgoing screen survives
     * the controller restart in push mode.
     */
    private boolean isOutgoingToShowCallView = false;
    /**
     * Tracks whether the hold DTMF sequence has been sent; the hold button, the transfer toggle
     * and IN3GCALL set it, the release paths clear it, and CONNECTED uses it to release a hold
     * that IN3GCALL started.
     */
    private boolean mIsCallHeld = false;

    /**
     * The record last passed to sendCallHistoryRecord; updateCallHistoryRecord changes it in place
     * at connect and at end, and IDLE clears it.
     */
    private CallRecord mCurrentCallRecord;
    private OnCallRecordCreateHandler mOnCallRecordCreated = new OnCallRecordCreateHandler() {
        @Override
        public void onCallHistoryCreateDone(CallRecord callRecord) {
            // Creation is asynchronous, so the server id is copied onto the current record only if
            // the fragment is still attached and the call has not already cleared
            // mCurrentCallRecord; a late reply after the call ends is dropped.
            if (isAdded() && mCurrentCallRecord != null) {
                mCurrentCallRecord.setId(callRecord.getId());
            }
        }

        @Override
        public void onCallHistoryCreateFailed(ErrorCode errorCode, String messageError) {
            LogUtils.error(TAG, messageError);
        }
    };

    /**
     * Creates and initializes the controller unless one already exists; when one exists, it only
     * re-adds this listener and brings back an incoming call that is still ringing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an SSSystemBaseActivity; several later paths also cast it to
        // MainActivity, so those paths need a MainActivity host.
        mActivity = (SSSystemBaseActivity) getActivity();
        // Registers for push incoming events, which arrive in onIncoming.
        PushCallController.getInstance().setCallListener(this);
        if (mCallController == null) {
            LogUtils.trace(TAG, "Create CallController in CallFragment>>>>>>");
            mCallController = new CallController(mActivity.getApplicationContext(), mActivity.getString(R.string.default_call_host_incoming));
            mCallController.addCallListener(this);
            Result result = mCallController.onCreate();
            // On failure a FATAL_ERROR toast is shown and the controller is destroyed, but the
            // field keeps the reference, so later calls that check only for null still reach that
            // instance.
            if (result != Result.SUCCESSFUL) {
                LogUtils.trace(TAG, "CallController onCreate Failed result = " + result);
                showErrorToast(Result.FATAL_ERROR);
                if (mCallController != null) {
                    mCallController.removeCallListener(this);
                    mCallController.onDestroy();
                }
            }
        } else {
            LogUtils.trace(TAG, "Do not create Call Controller, just add listener.");
            mCallController.addCallListener(this);
            // An INCOMING call that started before the screen existed is shown at once instead of
            // waiting for the next state callback.
            if (mCallController.getCallState() == CallState.INCOMING) {
                LogUtils.trace(TAG, "Show Incoming Call when terminate app");
                changeViewBaseOnCallState(CallState.INCOMING);
            }
        }
    }

    /**
     * Builds the top bar and layout views; setShowBackButton must be called before this for its
     * value to affect the back button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.call_layout_fragment, container, false);
        // init views
        mCallTopBar = rootView.findViewById(R.id.callTopBar);
        mCallLayoutView = (CallLayoutView) rootView.findViewById(R.id.callView);
        mCallTitle = (TextView) mCallTopBar.findViewById(R.id.tvCallTitle);
        mBtnBack = (PressedStateImageView) mCallTopBar.findViewById(R.id.btnBack);
        // set event
        mCallLayoutView.setOnButtonClick(this);
        mBtnBack.setOnClickListener(this);

        if (mIsShowBackButtonOnMainView) {
            ViewUtils.makeViewVisibility(mBtnBack);
        } else {
            ViewUtils.makeViewGone(mBtnBack);
        }

        // The user's avatar URL is set as the default image and also loaded, so the idle screen
        // shows the user's own picture until a call supplies a remote avatar.
        mCallLayoutView.setDefaultAvatar(LoginController.getInstance().getUserAvatarUrl(mActivity));
        mCallLayoutView.loadAvatar(LoginController.getInstance().getUserAvatarUrl(mActivity));

        // Shows mDefaultCallView (READY), even if a call is in progress; the real state is applied
        // by later callbacks or by refreshUI.
        mCallLayoutView.changeToView(mDefaultCallView);
        return rootView;
    }

    /**
     * The lifecycle methods from here to onStop pass each step on to the controller when one
     * exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mCallController != null) {
            mCallController.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCallController != null) {
            mCallController.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mCallController != null) {
            mCallController.onPause();
        }
        super.onPause();
    }

    /**
     * Stops the silent-mode ringtone and cancels any pending remote-user lookup before stopping
     * the controller, so neither outlives the visible screen.
     */
    @Override
    public void onStop() {
        stopRingToneInSilentMode();
        cancelRequestToQueryRemoteUser();
        if (mCallController != null) {
            mCallController.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The listeners are removed so that the layout and back button do not hold a reference to
        // this fragment after its views are destroyed.
        mCallLayoutView.setOnButtonClick(null);
        mBtnBack.setOnClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // An active call is ended and registration stopped before the controller is torn down.
        if (mCallController != null && mCallController.getCallState() != CallState.IDLE) {
            finishCallSession();
            mCallController.stopRegister();
        }

        // Teardown order: remove the listener first so no callback reaches a dying fragment, then
        // release media, then destroy the controller.
        if (mCallController != null) {
            mCallController.removeCallListener(this);
            mCallController.cleanupMedia();
            mCallController.onDestroy(true);
        }

        // Unhooks the push listener registered in onCreate.
        PushCallController.getInstance().removeCallListener();
        super.onDestroy();
    }

    //GCM Push
    @Override
    public void onIncoming(String pushToken) {
        // In push mode each push discards any leftover controller and builds a new one; its IDLE
        // controller-state callback then shows the incoming call or handles the prepared call.
        // Outside push mode the push is only logged.
        LogUtils.info(TAG, "onIncoming(" + pushToken + ")");
        if (!PushCallController.getInstance().isPushMode()) {
            LogUtils.warn(TAG, "Do not execute Push in Service mode.");
        } else {
            // A controller still here means the last cleanup did not run; it is stopped, detached
            // and cleaned before the field is set to null and replaced.
            if (mCallController != null) {
                LogUtils.warn(TAG, "Missed cleanup last time!");
                mCallController.onStop();
                mCallController.removeCallListener(this);
                mCallController.cleanup();
                mCallController = null;
            }

            LogUtils.trace(TAG, "Restart CallController...");
            mCallController = new CallController(mActivity.getApplicationContext(), mActivity.getString(R.string.default_call_host_incoming));
            mCallController.addCallListener(this);
            Result result = mCallController.onCreate();
            // On failure the new controller is cleaned but stays in the field, so the next push
            // again takes the "missed cleanup" path.
            if (result != Result.SUCCESSFUL) {
                LogUtils.trace(TAG, "CallController onCreate Failed result = " + result);
                showErrorToast(Result.FATAL_ERROR);
                if (mCallController != null) {
                    mCallController.removeCallListener(this);
                    mCallController.cleanup();
                }
            }
        }
    }

    /**
     * Dispatches layout buttons; the KEYPAD and TRANSFER cases change the title, and onClick and
     * showCallAction compare that title with these strings to know which sub-screen is open.
     */
    @Override
    public void onButtonClick(CallCommandCode commandCode, View buttonView) {
        switch (commandCode) {
            case ANSWER:
                pickUpIncomingCall();
                break;
            case END_CALL:
                hangUpCall();
                break;
            case SPEAKER:
                onButtonSpeakerClicked(buttonView);
                break;
            case MUTE:
                onButtonMuteClicked(buttonView);
                break;
            case HOLD:
                onButtonHoldClicked(buttonView);
                break;
            // Only the title and back button change here; the keypad view itself is switched by
            // CallLayoutView.
            case DTMF_KEYPAD:
                ViewUtils.makeViewVisibility(mBtnBack);
                mCallTitle.setText(mActivity.getString(R.string.keypad));
                break;
            // The transfer toggle's state decides whether hold or release is sent before the title
            // is set.
            case TRANSFER:
                onButtonTransferClicked(buttonView);
                ViewUtils.makeViewVisibility(mBtnBack);
                mCallTitle.setText(mActivity.getString(R.string.transfer));
                break;
            // Returns the back button to the visibility configured for the main view.
            case BACK:
                if (mIsShowBackButtonOnMainView) {
                    ViewUtils.makeViewVisibility(mBtnBack);
                } else {
                    ViewUtils.makeViewGone(mBtnBack);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDTMFButtonClick(char dtmfCode) {
        sendDTMF(dtmfCode);
    }

    /**
     * Handles both back-button ids: the layout may consume the press; otherwise the listener gets
     * it.
     */
    @Override
    public void onClick(View v) {
        //handle back button visible
        if (R.id.btnBack == v.getId() || v.getId() == R.id.bt_back) {
            // Becomes true only if CallLayoutView.doBackAction handled the back press itself.
            boolean res = false;
            hideKeyboard();
            if (mCallLayoutView != null) {
                res = mCallLayoutView.doBackAction(false);
                // When no group is selected and the keypad or transfer sub-screen was open, the
                // title returns to "calling"; a transfer toggle that is still checked is
                // unchecked, and onButtonTransferClicked then sends the release '*' so the far end
                // is not left on hold.
                if (mCallLayoutView.groupIdSelected.size() == 0 && (mCallTitle.getText().equals(mActivity.getString(R.string.keypad)) || mCallTitle.getText().equals(mActivity.getString(R.string.transfer)))) {
                    mCallTitle.setText(mActivity.getString(R.string.call_status_calling));
                    ToggleButton button = mCallLayoutView.getButtonTransfer();
                    if (button != null && button.isChecked()) {
                        button.setChecked(false);
                        onButtonTransferClicked(button);
                    }
                }
            }
            // A press the layout did not consume is passed to the host listener through
            // notifyBackButtonClicked.
            if (!res) {
                notifyBackButtonClicked();
            }
        }
    }

    /**
     * Main driver of the call screen: reacts to the controller's registration lifecycle and, once
     * the controller is IDLE, prepares media and either dials a pending number, handles a push
     * call or replays the current call state.
     */
    @Override
    public void onChangeCallControllerState(ControllerState controllerState, Result reason) {
        LogUtils.info(TAG, "onChangeCallControllerState ControllerState :" + controllerState + ", Reason: " + reason);
        switch (controllerState) {
            // A failed INIT or STARTING only refreshes a SettingsFragment on top, so its call
            // options match the controller.
            case INIT:
            case STARTING:
                if (reason != Result.SUCCESSFUL) {
                    MainActivity mainActivity = (MainActivity) mActivity;
                    Fragment fragmentTop = mainActivity.getTopFragment();
                    if (fragmentTop != null && fragmentTop instanceof SettingsFragment) {
                        SettingsFragment settingsFragment = (SettingsFragment) fragmentTop;
                        if (settingsFragment != null) {
                            settingsFragment.updateCallUI(true);
                        }
                    }
                }
                break;
            // IDLE means the controller is ready. Steps in order: reset the screen if there is no
            // call, select the earpiece, initialize media, set up video, refresh settings, handle
            // push mode, reset the setting flags, then dial or replay the state.
            case IDLE: {
                // Runs only when no call is active; an incoming call that is already INCOMING
                // keeps its screen.
                if (mCallController.getCallState() == CallState.IDLE) {
                    // Removes the flags that let the screen turn on over the lock screen, since
                    // there is no call to show.
                    if (ViewUtils.isScreenLocked(getActivity())) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }
                        });
                    }
                    // The READY screen and the user's own info are shown only when no outgoing
                    // call view is being kept open.
                    if (!isOutgoingToShowCallView) {
                        mCallTitle.setText(mActivity.getString(R.string.call_waiting));
                        mCallLayoutView.changeToView(CallView.READY);
                        notifyLayoutChanged(CallView.READY);
                        showInfoUserLogin();
                    }
                    // For non-internal calls the remote contact and number are dropped; internal
                    // calls keep them because queryCallInfo below reuses mPhoneNumber to dial.
                    if (!mIsInternalCall) {
                        mContact = null;
                        mPhoneNumber = "";
                    }
                }
                // Audio is routed to the earpiece before media is initialized, so the next call
                // starts on the earpiece.
                setSpeaker(CallConstants.AudioOutputDevice.EAR_SPEAKER);
                // Uses the current call's media type if there is a call, otherwise the last type
                // used.
                MediaType mediaType = getMediaType();
                // A failed initializeMedia ends the session and leaves the switch; a
                // RuntimeException is only logged and the flow goes on to setupCall.
                try {
                    LogUtils.trace(TAG, "initializeMedia");
                    Result initResult = mCallController.initializeMedia(mediaType);
                    if (initResult != Result.SUCCESSFUL) {
                        showErrorToast(initResult);
                        LogUtils.error(TAG, "initializeMedia failed!");
                        finishCallSession();
                        break;
                    }
                } catch (RuntimeException e) {
                    LogUtils.error(TAG, e);
                }
                // Picks the video input device for video calls before any dialing.
                Result result = setupCall(mediaType);
                if (result != Result.SUCCESSFUL) {
                    showErrorToast(result);
                    LogUtils.error(TAG, "setupCall failed!");
                    finishCallSession();
                    break;
                }
                // The settings screen, if it is on top, is told to refresh its call options now
                // that the controller is usable.
                MainActivity mainActivity = (MainActivity) mActivity;
                Fragment fragmentTop = mainActivity.getTopFragment();
                if (fragmentTop != null && fragmentTop instanceof SettingsFragment) {
                    SettingsFragment settingsFragment = (SettingsFragment) fragmentTop;
                    if (settingsFragment != null) {
                        settingsFragment.updateCallUI(true);
                    }
                }
                // Push mode has three outcomes: re-register if the saved device token differs from
                // the controller's, tear down and wait for the next push if nothing is pending, or
                // handle an incoming or prepared outgoing call.
                if (PushCallController.getInstance().isPushMode()) {
                    final String deviceToken = DeviceUtil.getSharedPreferencesString(mActivity.getApplication(), "PREF_PUSH_DEVICE_TOKEN");
                    LogUtils.trace(TAG, "PushCall mode!");
                    // Re-registration happens only with no prepared call, a non-empty saved token
                    // and a controller token that exists and differs; with equal tokens the else
                    // branch runs instead.
                    if (!PushCallController.getInstance().isPreparingCall() && !deviceToken.isEmpty()
                            && mCallController.getPushNotificationToken() != null
                            && !deviceToken.equals(mCallController.getPushNotificationToken())) {
                        // The registered push token is outdated: register again with the current one
                        result = mCallController.stopRegister();
                        // Each step's failure is only logged; the next step still runs, so
                        // registration starts even if setting the app id or the token failed.
                        if (result != Result.SUCCESSFUL) {
                            LogUtils.error(TAG, "stopRegister failed: " + result);
                        }
                        LogUtils.info(TAG, "Setting Brekeke Push Notification...");
                        result = mCallController.setPushNotificationAppID(getString(R.string.default_server_push_sender_id));
                        if (result != Result.SUCCESSFUL) {
                            LogUtils.error(TAG, "setPushNotificationAppID failed: " + result);
                        }
                        result = mCallController.setPushNotificationToken(deviceToken);
                        if (result != Result.SUCCESSFUL) {
                            LogUtils.error(TAG, "setPushNotificationToken failed: " + result);
                        }
                        result = mCallController.startRegister();
                        if (result != Result.SUCCESSFUL) {
                            LogUtils.error(TAG, "startRegister failed: " + result);
                        }
                    } else {
                        // With nothing prepared, the controller is not needed until the next push
                        // arrives, so all call components are torn down and the rest of the IDLE
                        // steps are skipped.
                        if (!PushCallController.getInstance().isPreparingCall() && !deviceToken.isEmpty()) {
                            LogUtils.trace(TAG, "PushCall mode! Stop CallController, wait for PhoneCall ");
                            ((MainActivity) mActivity).cleanUpAllCallComponentView();
                            break;
                        }
                        // A call that arrived before the controller finished starting is shown
                        // now.
                        if (mCallController.getCallState() == CallState.INCOMING) {
                            LogUtils.trace(TAG, "PushCall mode! INCOMING CALL");
                            changeViewBaseOnCallState(CallState.INCOMING);
                        } else if (PushCallController.getInstance().isPreparingCall()) {
                            // A prepared call with a number and no name is an outgoing push call;
                            // it is dialed only when this callback reports SUCCESSFUL. A prepared
                            // name means an incoming push call, and the name is passed on to the
                            // controller.
                            LogUtils.trace(TAG, "PushCall mode! isPreparingCall = true");
                            if (!PushCallController.getInstance().getPreparingPhoneNumber().equals("")
                                    && PushCallController.getInstance().getPreparingName().equals("")
                                    && reason == Result.SUCCESSFUL) {
                                LogUtils.trace(TAG, "PushCall mode! Make Outgoing Call");
                                connect(PushCallController.getInstance().getPreparingPhoneNumber(),
                                        MediaType.valueOf(PushCallController.getInstance().getPreparingMediaType()));
                            } else if (!PushCallController.getInstance().getPreparingName().equals("")) {
                                LogUtils.info(TAG, "Has Push incoming call.");
                                mCallController.setIncomingUserName(PushCallController.getInstance().getPreparingName());
                            }
                            // The spam-check flag is cleared before scheduling, so only one check
                            // runs per prepared call.
                            if (PushCallController.getInstance().isCheckSpamCall()) {
                                PushCallController.getInstance().setCheckSpamCall(false);
                                // After 1000 ms, if the controller is gone, or is not STARTING and
                                // its call is still IDLE, no real call followed the push: the
                                // prepared number and name are cleared, the widget is hidden, an
                                // outgoing view is closed, and components are torn down if a call
                                // is still marked as prepared.
                                mActivity.getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtils.trace(TAG, "PushCall mode! Check spam call");
                                        // The controller is read again at run time because it may
                                        // have been replaced or set to null during the delay.
                                        if (mCallController == null
                                                || (mCallController.getCallControllerState() != ControllerState.STARTING
                                                && mCallController.getCallState() == CallState.IDLE)) {
                                            LogUtils.trace(TAG, "SPAM CALL =====");
                                            PushCallController.getInstance().setPreparingName("");
                                            PushCallController.getInstance().setPreparingPhoneNumber("");
                                            if (((MainActivity) mActivity).isShownCallWidget()) {
                                                ((MainActivity) mActivity).hideCallWidgetView();
                                            }
                                            if (isOutgoingToShowCallView) {
                                                finishCallSession();
                                            }
                                            if (!deviceToken.isEmpty() && PushCallController.getInstance().isPreparingCall()) {
                                                LogUtils.trace(TAG, "SPAM CALL ===== Stop CallController, wait for PhoneCall");
                                                if (((MainActivity) mActivity).isShownCallWidget()) {
                                                    ((MainActivity) mActivity).hideCallWidgetView();
                                                }
                                                ((MainActivity) mActivity).cleanUpAllCallComponentView();
                                                PushCallController.getInstance().setPreparingCall(false);
                                            }
                                        }
                                    }
                                }, DELAY_HANDLE_SPAM_CALL);
                            }
                            // Every prepared push call leaves here, so the setting flags and the
                            // dialing step below run only for a ready controller with nothing
                            // prepared.
                            break;
                        }
                    }
                }
                isSettingDTMFType = false;
                isSettingAutoCodec = false;
                isSettingCodec = false;
                // The state is read again after the push handling, which may have changed it.
                CallState callState = mCallController.getCallState();
                LogUtils.trace(TAG, "getCallState() = " + callState);
                // With no call yet, queryCallInfo fills mPhoneNumber (from the existing value, the
                // controller's remote number or the launching intent); an invalid number ends the
                // session, a valid one is dialed, and a failed dial shows an error and ends the
                // session.
                if (callState == CallState.IDLE) {
                    queryCallInfo();
                    if (!CallUtil.isNumberValid(mPhoneNumber)) {
                        finishCallSession();
                        break;
                    }
                    result = connect(mPhoneNumber, mediaType);
                    LogUtils.trace(TAG, "invite call result = " + result);
                    if (result != Result.SUCCESSFUL) {
                        LogUtils.trace(TAG, "connect LOCAL failed");
                        showErrorToast(result);
                        finishCallSession();
                    }
                    break;
                }
                // A call already in progress, for example incoming, is replayed through
                // onChangeCallState so the screen and bookkeeping catch up.
                onChangeCallState(callState, Result.SUCCESSFUL);
                break;
            }
            // A register timeout refreshes the settings screen and asks the app to re-register
            // SIP; there is no break, so the default steps run as well.
            case FAILED:
                if (reason == Result.SUPREE_REGISTER_TIMEOUT) {
                    LogUtils.trace(TAG, "getCallControllerState = SUPREE_REGISTER_TIMEOUT reRegisterSip >>>>>>>");
                    MainActivity mainActivity = (MainActivity) mActivity;
                    Fragment fragmentTop = mainActivity.getTopFragment();
                    if (fragmentTop != null && fragmentTop instanceof SettingsFragment) {
                        SettingsFragment settingsFragment = (SettingsFragment) fragmentTop;
                        if (settingsFragment != null) {
                            settingsFragment.updateCallUI(true);
                        }
                    }
                    mActivity.getApp().reRegisterSip();
                }

            // Any other controller state, and FAILED, shows the unregistered NOT_READY screen, a
            // PROGRAM_ERROR toast, and ends the session.
            default:
                if (ViewUtils.isScreenLocked(getActivity())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    });
                }
                mCallTitle.setText(mActivity.getString(R.string.call_unregister));
                mCallLayoutView.changeToView(CallView.NOT_READY);
                notifyLayoutChanged(CallView.NOT_READY);
                showErrorToast(Result.PROGRAM_ERROR);
                finishCallSession();
                break;
        }
    }

    /**
     * changeViewBaseOnCallState updates the screen first; the switch then keeps per-call
     * bookkeeping, and the settings codec option is refreshed last, unless the IN3GCALL branch
     * returned early.
     */
    @Override
    public void onChangeCallState(CallConstants.CallState callState, CallConstants.Result reason) {
        LogUtils.trace(TAG, "onChangeCallState CallState: " + callState + " Reason : " + reason);
        changeViewBaseOnCallState(callState);
        switch (callState) {
            // A call still being prepared in push mode is not ended here, because this IDLE state
            // only means the new controller has not dialed yet.
            case IDLE: {
                if (!PushCallController.getInstance().isPreparingCall()) {
                    finishCallSession();
                    stopRingToneInSilentMode();
                    setSpeaker(CallConstants.AudioOutputDevice.EAR_SPEAKER);
                }

                // Stops a remote-user lookup that would otherwise update the screen after the call
                // ended.
                cancelRequestToQueryRemoteUser();

                // CallActivity hosts this screen too; only MainActivity plays the vibration.
                if (mActivity instanceof MainActivity && ((MainActivity) mActivity).isPlayVibration()) {
                    Intent intentStopVibration = new Intent();
                    intentStopVibration.putExtra(TAG_INTENT_STOP_VIBRATION, KEY_STOP_VIBRATION);
                    ((MainActivity) mActivity).getVibrationReceiver().onReceive((MainActivity) mActivity, intentStopVibration);
                }

                // END_CALL history is written only for calls that connected and were either
                // outgoing and not anonymous, or incoming from outside. An internal incoming call
                // (incoming true, internal true) or an outgoing call that never connected gets no
                // update.
                boolean isOutgoingCall = !mIsIncomingCall && !mIsAnonymousCall && mIsCallConnected;
                boolean isExternalIncomingCall = mIsIncomingCall && !mIsInternalCall && mIsCallConnected;

                if (isOutgoingCall || isExternalIncomingCall) {
                    updateCallHistoryRecord(CallRecord.CallType.END_CALL, mCallLayoutView.getCallDuration());
                }

                //reset view type call out-in
                mIsCallConnected = false;
                // All per-call state is reset so the next call starts clean; mIsIncomingCall is
                // static, so other instances see the reset too.
                mIsIncomingCall = false;
                mIsInternalCall = false;
                mIsAnonymousCall = false;
                mCallAlias = "";
                mPhoneNumber = "";
                mContact = null;
                mLocalContact = null;
                mCurrentCallRecord = null;
                isExternalCall = false;
                mIsCallHeld = false;
                // The saved push token decides whether push-mode teardown follows.
                String deviceToken = DeviceUtil.getSharedPreferencesString(mActivity.getApplication(), "PREF_PUSH_DEVICE_TOKEN");
                LogUtils.trace(TAG, "cleanup clearPreparingCall cleanUpAllCallComponentView deviceToken empty = " + deviceToken.isEmpty());
                // In push mode with a token, the prepared call is cleared; 300 ms later, if the
                // call is still IDLE and no new call has been prepared, all call components are
                // torn down until the next push.
                if (PushCallController.getInstance().isPushMode() && !deviceToken.isEmpty()) {
                    LogUtils.trace(TAG, "cleanup clearPreparingCall cleanUpAllCallComponentView");
                    PushCallController.getInstance().clearPreparingCall();
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallController != null && mCallController.getCallState() == CallState.IDLE) {
                                if (!PushCallController.getInstance().isPreparingCall() && mActivity instanceof MainActivity)
                                    ((MainActivity) mActivity).cleanUpAllCallComponentView();
                            }
                        }
                    }, 300);
                }
            }
            break;

            // The controller's ringtone is muted in silent mode; when the user enables the option,
            // the app's own looping ringtone plays instead.
            case INCOMING:
                mIsIncomingCall = true;
                boolean isRingToneMute = mCallController.isRingToneMute();
                if (isRingToneMute) {
                    startRingToneInSilentMode();
                }
                break;
            case OUTGOING:
                break;
            // Marks the call connected so IDLE will write END_CALL; the START_CALL update uses the
            // same outgoing or external-incoming rule as at IDLE, without the connected check.
            case CONNECTED:
                mIsCallConnected = true;
                //Outgoing or Incoming case
                boolean isOutgoingCall = !mIsIncomingCall && !mIsAnonymousCall;
                boolean isExternalIncomingCall = mIsIncomingCall && !mIsInternalCall;
                // CallActivity hosts this screen too; only MainActivity plays the vibration.
                if (mActivity instanceof MainActivity && ((MainActivity) mActivity).isPlayVibration()) {
                    Intent intentStopVibration = new Intent();
                    intentStopVibration.putExtra(TAG_INTENT_STOP_VIBRATION, KEY_STOP_VIBRATION);
                    ((MainActivity) mActivity).getVibrationReceiver().onReceive((MainActivity) mActivity, intentStopVibration);
                }

                if (isOutgoingCall || isExternalIncomingCall) {
                    updateCallHistoryRecord(CallRecord.CallType.START_CALL, mCallLayoutView.getCallDuration());
                }

                // A hold started by IN3GCALL is released: the speaker is unmuted and '*' is sent,
                // either through the transfer toggle's uncheck path or directly.
                if (mIsCallHeld) {
                    mIsCallHeld = false;
                    if (mCallController != null) {
                        mCallController.muteSpeaker(false);
                    }
                    ToggleButton button = mCallLayoutView.getButtonTransfer();
                    if (button != null) {
                        if (button.isChecked()) {
                            button.setChecked(false);
                            onButtonTransferClicked(button);
                        } else {
                            doSendDTMF(null, new DtmfTask.DtmfItem(DTMF_CODE_RELEASE_HOLD_CALL));
                        }
                    }
                }
                break;

            // The controller gave up on an unanswered incoming call, so the session is closed.
            case INCOMING_EXPIRED:
                //Stop progress and release call controller
                finishCallSession();
                break;

            case DISCONNECTING:
            case DISCONNECTED: {
                break;
            }

            // A parallel mobile-network call mutes the speaker and puts this call on hold with
            // "#9"; a second IN3GCALL while already held returns before the settings refresh.
            case IN3GCALL: {
                if(mCallController != null) {
                    mCallController.muteSpeaker(true);
                }
                if (mIsCallHeld != false) {
                    LogUtils.warn(TAG, "Call is already held. Skip!");
                    return;
                }

                mIsCallHeld = true;
                DtmfTask.DtmfItem item = new DtmfTask.DtmfItem();
                item.add(DTMF_CODE_HOLD_CALL_CHAR_1);
                item.add(DTMF_CODE_HOLD_CALL_CHAR_2);
                doSendDTMF(null, item);
                break;
            }

            case OUTGOING_RINGING:
                break;

            case ANSWERING:
                break;
            case TRANSFERING:
                break;
            // Unknown states end the session so the screen does not stay stuck.
            default:
                LogUtils.error(TAG, "CallState is illegal.");
                finishCallSession();
                break;
        }
        // Whether codec options can be edited depends on the call state that was just applied.
        callFragmentSettingSetEnableCodec();
    }

    /**
     * Audio file, recording, authentication and preview callbacks are not used by this screen.
     */
    @Override
    public void onCompletePlayAudioFile(Result result) { }

    @Override
    public void onCompleteRecordingAudio(Result result) { }

    @Override
    public void onCompleteAuthentication(LicenseState licenseState, Result reason) { }

    @Override
    public void onChangePreview(SurfaceView previewView, CallConstants.VideoInputDevice videoDevice) { }

    /**
     * Decides how far to reset after a controller error: a full restart, a teardown without
     * restart, a toast only, or a network-loss cleanup.
     */
    @Override
    public void onError(Result reason) {
        LogUtils.trace(TAG, "onError >> Reason is " + reason);
        switch (reason) {
            // The app destroys the controller and, in the completion callback, creates a new one,
            // so the order is destroy first, then recreate.
            case FATAL_ERROR:
            case SERVICE_DISCONNECTED:
                LogUtils.trace(TAG, "onError FATAL_ERROR or SERVICE_DISCONNECTED");
                mActivity.getApp().cleanUpCallController(new OnCallResetDone() {
                    @Override
                    public void onCallResetDone() {
                        LogUtils.trace(TAG, "onError onCallResetDone >>");
                        mActivity.getApp().initiateCallController(null);
                        LogUtils.trace(TAG, "onError onCallResetDone <<");
                    }
                }, false);
                break;

            // Out-of-resource errors tear the controller down without a restart and tell the user.
            case SUPREE_INSUFFICIENT_RESOURCE:
            case SFAE_INSUFFICIENT_MEMORY:
            case SFVE_INSUFFICIENT_MEMORY:
            case SFLC_INSUFFICIENT_RESOURCE:
                mActivity.getApp().cleanUpCallController(null, false);
                showErrorToast(reason);
                break;


            case SFLC_UNSUPPORTED:
                showErrorToast(reason);
                break;

            // During a call only media is released; with no call but an outgoing view open, the
            // IDLE state is replayed and the call panel and widget are closed.
            case WIFI_DISCONNECTED:
                if (mCallController != null && mCallController.getCallState() != CallState.IDLE) {
                    mCallController.cleanupMedia();
                } else if (mCallController != null && mCallController.getCallState() == CallState.IDLE && isOutgoingToShowCallView) {
                    onChangeCallState(mCallController.getCallState(), Result.SUCCESSFUL);
                    if (((MainActivity) mActivity).isOpenCallSlidingFragment()) {
                        ((MainActivity) mActivity).closeCallSlidingFragment();
                    }
                    ((MainActivity) mActivity).hideCallWidgetView();
                    isOutgoingToShowCallView = false;
                }
                break;

            default:
                break;
        }
        LogUtils.trace(TAG, "onError <<");
    }

    /**
     * Logs the ICE result and, on failure, shows a dialog that only dismisses itself.
     */
    @Override
    public void onIceCompleted(MediaType mediaType, Result reason, int componentType, int candidateType, String address, int port) {
        LogUtils.trace(TAG, "MediaType: " + mediaType.name() + ", reason: " + reason.name() + ", componentType: " + componentType +
                ", candidateType: " + candidateType + ", address: " + address + ", port: " + port);
        if (reason != Result.SUCCESSFUL) {
            ((MainActivity) getActivity()).showDialog(null, getString(R.string.error_sfae_ice_error),
                    getString(R.string.ok), new CustomAlertDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog alertDialog) {
                            ((MainActivity) getActivity()).dismissSecureDialog(alertDialog);
                        }
                    }, null, null, false);
        }
    }

    /**
     * Destroys any controller through forceDestroyHostCall, then builds, starts, resumes and
     * registers a new one in that order.
     */
    public void restartCallController() {
        LogUtils.info(TAG, "restartCallController()  \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510");
        // forceDestroyHostCall can return early (controller STARTING, or onStop or onDestroy
        // failing), in which case the old instance is only replaced in the field.
        forceDestroyHostCall();

        mCallController = new CallController(mActivity.getApplicationContext(), mActivity.getString(R.string.default_call_host_incoming));
        mCallController.addCallListener(this);
        Result result = mCallController.onCreate();
        // After a failed create the method returns without starting or registering. As in
        // forceDestroyHostCall, the field is set to null only in push mode.
        if (result != Result.SUCCESSFUL) {
            LogUtils.trace(TAG, "CallController onCreate Failed result = " + result);
            showErrorToast(Result.FATAL_ERROR);
            if (mCallController != null) {
                mCallController.removeCallListener(this);
                mCallController.cleanup();
                if (PushCallController.getInstance().isPushMode()) {
                    mCallController = null;
                }
            }
            return;
        }
        // Start and resume must come before startRegister so registration runs on an active
        // controller.
        mCallController.onStart();
        mCallController.onResume();
        mCallController.startRegister();
        LogUtils.info(TAG, "restartCallController()  \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518");
    }

    /**
     * Ends any call and tears the controller down, stopping early if the controller is STARTING or
     * a teardown step fails.
     */
    public void forceDestroyHostCall() {
        LogUtils.info(TAG, "forceDestroyHostCall()  \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510");
        if (mCallController != null) {
            LogUtils.info(TAG, "forceDestroyHostCall()--- mCallController != null");
            // disconnect is called a second time if the first did not bring the call to IDLE; an
            // exception is logged and teardown continues.
            if (mCallController.getCallState() != CallState.IDLE) {
                LogUtils.info(TAG, "forceDestroyHostCall()--- disconnect current call");
                try {
                    mCallController.disconnect();
                    if (mCallController.getCallState() != CallState.IDLE) {
                        mCallController.disconnect();
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, e);
                }
                // The disconnect screen is shown at once rather than waiting for the controller
                // callback.
                changeViewBaseOnCallState(CallState.DISCONNECTED);
                if (PushCallController.getInstance().isPreparingCall()) {
                    PushCallController.getInstance().setPreparingPhoneNumber("");
                    PushCallController.getInstance().setPreparingName("");
                    PushCallController.getInstance().setPreparingCall(false);
                }
            }

            // The prepared flag is cleared even with no active call, so a pending push call cannot
            // dial after the teardown.
            PushCallController.getInstance().setPreparingCall(false);
            // A STARTING controller is left alone: the method returns without stopping or cleaning
            // it.
            if (mCallController.getCallControllerState() == ControllerState.STARTING) {
                LogUtils.info(TAG, "forceDestroyHostCall()--- STARTING");
                return;
            } else {
                LogUtils.info(TAG, "forceDestroyHostCall()--- un Starting");
                // Order: stop, detach listener, release media, clean up, destroy; a failed stop or
                // destroy returns and keeps the field.
                Result result = mCallController.onStop();
                if(result != Result.SUCCESSFUL) {
                    LogUtils.error(TAG, "forceDestroyHostCall()--- onStop --- FAIL");
                    return;
                }
                mCallController.removeCallListener(this);
                mCallController.cleanupMedia();
                mCallController.cleanup();
                result = mCallController.onDestroy();
                if(result != Result.SUCCESSFUL) {
                    LogUtils.error(TAG, "forceDestroyHostCall()--- onDestroy --- FAIL");
                    return;
                }
                // The field becomes null only in push mode; in service mode the destroyed instance
                // stays in the field.
                if(PushCallController.getInstance().isPushMode()) {
                    LogUtils.info(TAG, "Set CallController = null in PushCall mode");
                    mCallController = null;
                }

            }
        }
        LogUtils.info(TAG, "forceDestroyHostCall()  \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518");
    }

    /**
     * Records the DTMF type and applies it now to the live controller in service mode, or stores
     * it for the next controller in push mode.
     */
    public void setDtmfType(CallConstants.DTMFType dtmfType) {

        LogUtils.info(TAG, "setDtmfType(" + dtmfType + ") \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510");

        isSettingDTMFType = true;
        this.dtmfType = dtmfType;
        // Service mode: registration is stopped, the type applied, and registration started again
        // 700 ms later on the main thread; the controller is read when the delay ends, not now.
        if (!PushCallController.getInstance().isPushMode()) {
            LogUtils.info(TAG, "setDtmfType>>>> Mode Service");
            mCallController.stopRegister();
            mCallController.setDTMFType(dtmfType);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Result result = mCallController.startRegister();
                    if (result != Result.SUCCESSFUL) {
                        LogUtils.error(TAG, "startRegister FAILED: " + result);
                    }
                }
            }, 700L);
        } else {
            LogUtils.info(TAG, "setDtmfType>>>> Mode Push" + " - DTMFType: " + dtmfType);

            // Push mode: the value goes into the app's call settings and the PREF_DTMF_TYPE
            // preference, for the controller created on the next push.
            mActivity.getApp().setIntCallSettings(CallSettingsProvider.Key.DTMFType, dtmfType.toValue());
            DeviceUtil.saveSharedPreferences(getActivity().getApplicationContext(), "PREF_DTMF_TYPE", dtmfType.toValue());

        }
        LogUtils.info(TAG, "setDtmfType()  \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518");
    }

    /**
     * Records the auto-codec choice; in service mode this disconnects any current call and
     * re-registers after 700 ms.
     */
    public void setAutoCodec(boolean isAutoCodec) {
        LogUtils.info(TAG, "setAutoCodec(" + isAutoCodec + ") \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510");
        this.isAutoCodec = isAutoCodec;
        if (!PushCallController.getInstance().isPushMode()) {
            LogUtils.info(TAG, "setAutoCodec>>> Service mode");
            // The current call is disconnected before registration stops, so changing this setting
            // ends a call in progress.
            mCallController.disconnect();
            mCallController.stopRegister();
            mCallController.saveAutoCodecApp(isAutoCodec);
            DeviceUtil.saveSharedPreferences(getActivity().getApplicationContext(), "PREF_AUTO_CODEC", isAutoCodec);
            // With auto codec off, the codec type saved in PREF_CODEC_TYPE is applied too, falling
            // back to typeCodec when none is saved.
            if (!isAutoCodec) {
                mCallController.saveTypeCodecApp(DeviceUtil.getSharedPreferencesInt(getActivity().getApplicationContext(), "PREF_CODEC_TYPE", typeCodec));
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Result result = mCallController.startRegister();
                    if (result != Result.SUCCESSFUL) {
                        LogUtils.error(TAG, "startRegister FAILED: " + result);
                    }
                }
            }, 700L);
        } else {
            // Push mode only stores the values in the app's call settings and preferences; nothing
            // is re-registered.
            LogUtils.info(TAG, "setAutoCodec>>>> Mode Push");
            mActivity.getApp().setBooleanCallSettings(CallSettingsProvider.Key.IsAutoCodec, isAutoCodec);
            DeviceUtil.saveSharedPreferences(getActivity().getApplicationContext(), "PREF_AUTO_CODEC", isAutoCodec);

            if (!isAutoCodec) {
                mActivity.getApp().setIntCallSettings(CallSettingsProvider.Key.typeCodec, DeviceUtil.getSharedPreferencesInt(getActivity().getApplicationContext(), "PREF_CODEC_TYPE", typeCodec));
            }
        }
        LogUtils.info(TAG, "setAutoCodec()  \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518");
    }

    /**
     * Only push mode stores the type; in service mode just the field changes, and setAutoCodec
     * later uses it as the fallback codec type.
     */
    public void setCodec(int typeCodec) {
        LogUtils.info(TAG, "setCodec(type= " + String.valueOf(typeCodec) + ") \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510");
        this.typeCodec = typeCodec;
        if (PushCallController.getInstance().isPushMode()) {
            LogUtils.info(TAG, "setCodec>>> Mode Push");
            mActivity.getApp().setIntCallSettings(CallSettingsProvider.Key.typeCodec, typeCodec);
            DeviceUtil.saveSharedPreferences(getActivity().getApplicationContext(), "PREF_CODEC_TYPE", typeCodec);
        }
        LogUtils.info(TAG, "setCodec()  \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518");
    }

    public CallConstants.DTMFType getDtmfType() {
        return dtmfType;
    }

    public boolean isAutoCodec() {
        return isAutoCodec;
    }

    public void setOnLayoutCallFragmentChanged(OnCallFragmentListener listener) {
        mLayoutChangeListener = listener;
    }

    public void setShowBackButton(boolean show) {
        mIsShowBackButtonOnMainView = show;
    }

    /**
     * Needs the view to have been created, since it asks mCallLayoutView directly.
     */
    public CallView getCurrentView() {
        return mCallLayoutView.getCurrentCallView();
    }

    public String getRemotePhoneNumber() {
        return mPhoneNumber;
    }

    public Contact getRemoteContact() {
        return mContact;
    }

    /**
     * Passes an empty number and the current call's media type to connect; this is the ANSWER
     * button's action.
     */
    public void pickUpIncomingCall() {
        connect("", getMediaType());
        callFragmentSettingSetEnableCodec();
    }

    /**
     * The three make methods differ in the internal and anonymous flags passed to makeCall and in
     * isExternalCall, which decides whether executeCall adds the organization prefix.
     */
    public void makeInternalCall(Object callObject) {
        isExternalCall = false;
        makeCall(callObject, MediaType.AUDIO, true, false);
    }

    public void makeExternalCall(Object callObject) {
        isExternalCall = true;
        makeCall(callObject, MediaType.AUDIO, false, false);
    }

    /**
     * The alias is what the call screen shows; makeAnonymousCall leaves isExternalCall unchanged
     * until the next IDLE resets it.
     */
    public void makeAnonymousCall(Object callObject, String alias) {
        mCallAlias = alias;
        makeCall(callObject, MediaType.AUDIO, false, true);
    }

    /**
     * Cancels the remote lookup, ends the session, then sets the static flag that the next IDLE
     * screen update clears.
     */
    public void hangUpCall() {
        LogUtils.trace(TAG, "hangUpCall >>>");
        cancelRequestToQueryRemoteUser();
        finishCallSession();
        isHangUpCall = true;
        callFragmentSettingSetEnableCodec();
        LogUtils.trace(TAG, "hangUpCall <<<");
    }

    /**
     * An exception, including the one thrown when there is no controller, is logged and ignored;
     * decreaseAudioVolume does the same.
     */
    public void increaseAudioVolume() {
        try {
            mCallController.changeAudioVolume(CallConstants.AudioVolume.VOLUME_RAISE);
        } catch (Exception ex) {
            LogUtils.error(TAG, ex);
        }
    }

    public void decreaseAudioVolume() {
        try {
            mCallController.changeAudioVolume(CallConstants.AudioVolume.VOLUME_LOWER);
        } catch (Exception ex) {
            LogUtils.error(TAG, ex);
        }
    }

    /**
     * Refresh UI of CallFragment according to the current call state
     */
    public void refreshUI() {
        // Re-applies the controller's current call state to the screen, except while an outgoing
        // call view is being kept open, which would otherwise be replaced by READY.
        LogUtils.trace(TAG, "refreshUI >>>");
        if (mCallController != null) {
            if (isOutgoingToShowCallView) {
                LogUtils.trace(TAG, "refreshUI>>> isOutgoingToShowCallView = " + isOutgoingToShowCallView);
            } else {
                changeViewBaseOnCallState(mCallController.getCallState());
            }
        }
    }

    /**
     * Reload the avatar of the logged-in user
     */
    public void updateAvatar() {
        mCallLayoutView.setDefaultAvatar(LoginController.getInstance().getUserAvatarUrl(mActivity));
        mCallLayoutView.loadAvatar(LoginController.getInstance().getUserAvatarUrl(mActivity));
    }

    /**
     * Sends one key through the controller directly and logs any exception; multi-key sequences
     * use doSendDTMF.
     */
    private void sendDTMF(char dtmfCode) {
        try {
            mCallController.sendDtmf(dtmfCode);
        } catch (Exception ex) {
            LogUtils.error(TAG, ex);
        }
    }

    /**
     * Sets up an outgoing call from a String or Contact: strips the organization prefix, checks
     * the call can be made, stores the flags and calls startCall.
     */
    private void makeCall(Object callObject, CallConstants.MediaType mediaType, boolean isInternalCall, boolean isAnonymousCall) {
        LogUtils.info(TAG, "makeCall: MediaType = " + mediaType + ", isInternalCall = " + isInternalCall + ", isAnonymousCall = " + isAnonymousCall);
        if (callObject == null) {
            LogUtils.error(TAG, "Call object is null.");
            return;
        }

        // A string becomes a new Contact whose number and name are both the string; any other type
        // that is not a Contact keeps the previous phoneNumber and contact fields.
        if (callObject instanceof String) {
            phoneNumber = (String) callObject;
            contact = new Contact();
            contact.setNumber(phoneNumber);
            contact.setFullName(phoneNumber);
        } else {
            if (callObject instanceof Contact) {
                contact = (Contact) callObject;
                phoneNumber = contact.getNumber();
            }
        }

        // The organization prefix is removed: "12_3456" becomes "3456", "a_b_c" becomes "b", and a
        // number without '_' is unchanged.
        String[] arr = phoneNumber.split("_");
        if (arr.length >= 2) {
            phoneNumber = arr[1];
        }

        // checkCallAvailable shows its own dialogs or toasts, so a false result needs no further
        // message here.
        if (checkCallAvailable(phoneNumber)) {
            String msg;
            if (callObject instanceof Contact) {
                String name = ((Contact) callObject).getFullName();
                // An empty contact name is replaced with the number; debug builds also add the
                // number in parentheses.
                if (TextUtils.isEmpty(name)) {
                    name += contact.getNumber();
                }
                if (AppConfiguration.getInstance().isShownDebugInfo()) {
                    name += " (" + phoneNumber + ")";
                }
                msg = String.format(getString(R.string.confirm_call), name);
            } else if (callObject instanceof String) {
                msg = String.format(getString(R.string.confirm_call), callObject);
            } else {
                msg = String.format(getString(R.string.confirm_call), "");
            }

            LogUtils.trace(TAG, "Make a call: number = " + phoneNumber + ", mediaType = " + mediaType + ", isInternal = " + isInternalCall);

            this.isInternalCall = isInternalCall;
            this.isAnonymousCall = isAnonymousCall;
            // Set before startCall so that, in push mode, startCall opens the outgoing screen
            // while the controller is created.
            isOutgoingToShowCallView = true;
            if (isAnonymousCall) {
                startCall(phoneNumber, contact, mediaType, isInternalCall, isAnonymousCall, msg);
            } else {
                // Only internal calls record the contact id for history; external and anonymous
                // calls use "".
                contactId = isInternalCall && contact != null ? contact.getId() : "";
                startCall(phoneNumber, contact, mediaType, isInternalCall, isAnonymousCall, msg);
            }
        }
    }

    /**
     * Shows a progress bar, asks the server for call status, and then calls the contact, a
     * representative or the service number.
     */
    private void checkContactStatus(final Contact contact, final String number, final MediaType mediaType, final boolean isInternal) {
        mActivity.showProgressBarFullScreen(mActivity, true, getString(R.string.loading));

        // For internal calls the callee's status is checked; for external calls the logged-in
        // owner's id is checked instead.
        String userId = isInternal ? contact.getId() : LoginController.getInstance().getOwnerId(mActivity.getApplicationContext());
        LoginController.getInstance().checkCallStatus(userId, new OnCheckCallStatusRequestHandler() {
            @Override
            public void onCheckCallStatusSuccessful(boolean isOnline, boolean isNotifyEnabled, boolean isInternalCallEnabled, List<String> listTransferUserId, List<Boolean> listTransferUserIsOnline, List<Boolean> listTransferUserIsNotify, List<Boolean> listTransferUserIsInternalCall, final String serviceNumber) {
                // External calls start as soon as the status arrives; none of the status values
                // are used for them.
                if (!isInternal) {
                    LogUtils.trace(TAG, "Make a external call !");
                    startCall(number, contact, mediaType, false, false, null);

                } else {
                    // Internal calls the callee has disabled get a dialog; online callees with
                    // notifications on are called directly.
                    if (!isInternalCallEnabled) {
                        showDisabledNotifyDialog();
                    } else {
                        if (isOnline && isNotifyEnabled) {
                            LogUtils.trace(TAG, "Make a internal call !");
                            startCall(number, contact, mediaType, true, false, null);
                        } else {
                            // Otherwise the transfer lists are searched: the id list and the three
                            // Boolean lists share indexes, and the first user who allows internal
                            // calls, is online and has notifications on becomes the
                            // representative.
                            boolean hasNoRepresentative = listTransferUserId.isEmpty();

                            if (!hasNoRepresentative) {
                                Contact representative = null;

                                // Stops at the first match; with none found the service number is
                                // called instead.
                                for (int i = 0; i < listTransferUserId.size(); i++) {
                                    if (listTransferUserIsInternalCall.get(i) && listTransferUserIsOnline.get(i) && listTransferUserIsNotify.get(i)) {
                                        representative = ContactController.getInstance().getContactById(listTransferUserId.get(i));
                                        break;
                                    }
                                }
                                if (representative == null) {
                                    LogUtils.trace(TAG, "Don't find a representative in employee list !");
                                    callToServiceNumber(serviceNumber, contact, mediaType);
                                } else {
                                    LogUtils.trace(TAG, "Preparing to make a internal call to a representative !");

                                    //send start record before call to representative
                                    sendOutgoingCallHistory(representative.getId(), representative.getNumber(), true, contact.getDepartmentName(), contact.getOrganizationName());

                                    // A start record for the representative is written before the
                                    // forwarding notice, so history shows the forward even if the
                                    // delayed call never starts.
                                    mActivity.showProgressBarFullScreen(mActivity, true, getString(R.string.call_transfer_forward));

                                    // The delay comes from a string resource parsed as
                                    // milliseconds; a non-numeric value throws
                                    // NumberFormatException.
                                    int maxTimeDelay = Integer.parseInt(getString(R.string.default_max_delay_time_call_transfer));

                                    final Contact finalRepresentative = representative;
                                    // Interval and duration are equal, so onTick does nothing
                                    // useful and only onFinish matters: it closes dialogs and
                                    // starts the call to the representative.
                                    new CountDownTimer(maxTimeDelay, maxTimeDelay) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {

                                        }

                                        @Override
                                        public void onFinish() {
                                            mActivity.hideAllDialogs();
                                            LogUtils.trace(TAG, "Call to a representative callee !");
                                            startCall(finalRepresentative.getNumber(), finalRepresentative, mediaType, true, false, null);
                                        }
                                    }.start();
                                }
                            } else {
                                LogUtils.trace(TAG, "There is no a representative !");
                                callToServiceNumber(serviceNumber, contact, mediaType);
                            }

                        }
                    }
                }
            }

            @Override
            public void onCheckCallStatusFailed(ErrorCode errorCode, String messageError) {
                mActivity.showProgressBarFullScreen(mActivity, false, "");
            }
        });
    }

    /**
     * Calls the service number as an internal call, using a copy of the original contact that
     * carries the service number; an empty number is only logged.
     */
    private void callToServiceNumber(String serviceNumber, Contact ct, MediaType mediaType) {
        mActivity.showProgressBarFullScreen(mActivity, false, "");
        LogUtils.trace(TAG, "Call to service number : " + serviceNumber);

        if (TextUtils.isEmpty(serviceNumber)) {
            LogUtils.error(TAG, "Service number is null or empty !");
        } else {
            // The copy keeps the caller-facing contact details while adding the service number for
            // display and history.
            Contact contact = new Contact(ct);
            contact.setServiceNumber(serviceNumber);
            startCall(serviceNumber, contact, mediaType, true, false, null);
        }
    }

    /**
     * Last shared step of every outgoing path: writes start history, stores the call state, and
     * dials now in service mode or prepares a push-mode call.
     */
    private void startCall(String phoneNumber, Contact contact, MediaType mediaType, boolean isInternal, boolean isAnonymousCall, String msg) {
        mActivity.showProgressBarFullScreen(mActivity, false, "");
        // Converted to server time so outgoing records agree with server-side times.
        startCallTime = DateUtil.convertDateLocalToServer(System.currentTimeMillis());

        // Anonymous calls are not recorded in history. The parameter is stored in
        // mIsAnonymousCall after this check.
        if (!isAnonymousCall) {
            if (contact != null) {
                sendOutgoingCallHistory(contactId, phoneNumber, isInternalCall, contact.getDepartmentName(), contact.getOrganizationName());
            } else {
                sendOutgoingCallHistory(contactId, phoneNumber, isInternalCall, phoneNumber, phoneNumber);
            }
        }

        // These fields must be set before dialing, because state callbacks read them as soon as
        // connect returns.
        mContact = contact;
        mPhoneNumber = phoneNumber;
        mIsInternalCall = isInternal;
        mIsAnonymousCall = isAnonymousCall;

        // The connect result is not checked here; failures show up in later state callbacks.
        if (!PushCallController.getInstance().isPushMode()) {
            connect(phoneNumber, mediaType);
        } else {
            // Push mode: the number and media type are left in PushCallController, and the IDLE
            // controller-state callback dials them once the controller is registered.
            PushCallController.getInstance().setPreparingCall(true);
            PushCallController.getInstance().setPreparingPhoneNumber(phoneNumber);
            PushCallController.getInstance().setPreparingMediaType(mediaType.toValue());

            LogUtils.info(TAG, "Start register and make an OutgoingCall for PUSH mode.");
            // Only calls from makeCall have this flag set; for those the outgoing screen and the
            // call panel are shown while the controller starts.
            if (isOutgoingToShowCallView) {
                queryCallInfo();

                if (mIsInternalCall) {
                    showCallInfoToUI();
                } else {
                    showCallInfoToUI();
                    queryRemoteUserInfo(false, System.currentTimeMillis());
                }
                mCallTitle.setText(mActivity.getString(R.string.call_status_calling));
                // The end-call button is disabled for 700 ms so an early tap cannot end a call the
                // controller has not started yet.
                mCallLayoutView.changeToView(CallView.OUTGOING);
                mCallLayoutView.disableView(mCallLayoutView.getBtnEndCall());
                notifyLayoutChanged(CallView.OUTGOING);

                if (!((MainActivity) mActivity).isOpenCallSlidingFragment()) {
                    ((MainActivity) mActivity).openCallSlidingFragment();
                }

                mActivity.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.trace(TAG, "Delay enable Endcall button");
                        mCallLayoutView.enableView(mCallLayoutView.getBtnEndCall());
                    }
                }, 700);
            }

            // A controller is created only if none exists; a failed create drops both the
            // controller and the prepared call.
            if (mCallController == null) {
                LogUtils.info(TAG, "Create CallController to make OutgoingCall for PUSH mode.");
                mCallController = new CallController(mActivity.getApplicationContext(), mActivity.getString(R.string.default_call_host_incoming));
                mCallController.addCallListener(this);
                Result result1 = mCallController.onCreate();

                if (result1 != Result.SUCCESSFUL) {
                    LogUtils.trace(TAG, "CallController onCreate Failed result = " + result1);
                    showErrorToast(Result.FATAL_ERROR);

                    if (mCallController != null) {
                        mCallController.removeCallListener(this);
                        mCallController.cleanupMedia();
                        mCallController.cleanup();
                        mCallController = null;
                    }
                    // The prepared call is dropped too, so the next call is not checked against a
                    // controller that no longer exists.
                    PushCallController.getInstance().clearPreparingCall();
                    return;
                }
                // Start and resume follow a successful create; registration and dialing are left
                // to the controller-state callbacks.
                mCallController.onStart();
                mCallController.onResume();
            }
        }
    }

    private void showDisabledNotifyDialog() {
        mActivity.showProgressBarFullScreen(mActivity, false, "");
        // Uses -1 to leave out the title and second button of the dialog.
        mActivity.showDialog(-1, R.string.error_user_disabled_internal_call, R.string.ok, null, -1, null);
    }

    private void showOfflineNotifyDialog() {
        mActivity.showProgressBarFullScreen(mActivity, false, "");
        mActivity.showDialog(-1, R.string.error_user_is_offline, R.string.ok, null, -1, null);
    }

    /**
     * Wraps controller.connect: a failed result is logged and returned, while an exception,
     * including one from a null controller, is logged and SUCCESSFUL, the starting value, is
     * returned.
     */
    private Result connect(String number, MediaType mediaType) {
        LogUtils.info(TAG, "connect(" + number + ", " + mediaType + ")");
        Result result = Result.SUCCESSFUL;
        try {
            result = mCallController.connect(number, mediaType);
            if (result != Result.SUCCESSFUL) {
                LogUtils.error(TAG, "connect to number failed");
            }
        } catch (Exception ex) {
            LogUtils.error(TAG, ex.toString());
        }

        return result;
    }

    /**
     * Mutes or unmutes the microphone and shows a toast if the controller refuses.
     */
    private void changeMute(boolean isMuted) {
        Result result = mCallController.muteMic(isMuted);
        LogUtils.trace(TAG, "changeMute result = " + result);
        if (result != Result.SUCCESSFUL) {
            showErrorToast(result);
        }
    }

    /**
     * Exceptions from the controller, including a missing controller, are logged and ignored.
     */
    private void setSpeaker(CallConstants.AudioOutputDevice device) {
        try {
            mCallController.setSpeaker(device);
        } catch (Exception ex) {
            LogUtils.error(TAG, ex.toString());
        }
    }

    /**
     * For video calls the default camera is tried first and an image file used if it fails; a
     * device whose Build.MODEL is "SC-02B" always uses the image file. Audio calls change nothing,
     * and every path returns SUCCESSFUL.
     */
    private Result setupCall(MediaType mediaType) {
        LogUtils.trace(TAG, "setupCall mediaType=" + mediaType);
        if (mediaType == MediaType.VIDEO_AUDIO) {
            Result result = mCallController.setVideoDeviceDefaultCamera();
            if (result != Result.SUCCESSFUL) {
                LogUtils.trace(TAG, "setVideoDeviceDefaultCamera = " + result);
                mCallController.setVideoInputDevice(VideoInputDevice.IMAGE_FILE);
            }
            if (Build.MODEL.equals("SC-02B")) {
                mCallController.setVideoInputDevice(VideoInputDevice.IMAGE_FILE);
            }
        }

        return Result.SUCCESSFUL;
    }

    /**
     * Ends the current call, or, if an outgoing view is open on a controller that is not yet
     * registered, just closes the call UI.
     */
    private void finishCallSession() {
        LogUtils.info(TAG, "finishCallSession()");
        if (mCallController != null) {
            try {
                ControllerState controllerState = mCallController.getCallControllerState();
                // The flag is cleared first, so the nested finishCallSession that
                // onChangeCallState(IDLE) makes goes the disconnect path instead of coming back
                // here.
                if (isOutgoingToShowCallView) {
                    isOutgoingToShowCallView = false;
                    LogUtils.trace(TAG, "ShowingCallView finishCallSession >>> CallControllerState = " + mCallController.getCallControllerState().toString());
                    LogUtils.trace(TAG, "ShowingCallView finishCallSession >>> CallState = " + mCallController.getCallState().toString());

                    // With the controller still STARTING, INIT or INVALID there is no SIP call to
                    // disconnect, so the current state is replayed and the call panel and widget
                    // are closed.
                    if (controllerState == ControllerState.STARTING || controllerState == ControllerState.INIT || controllerState == ControllerState.INVALID) {
                        LogUtils.trace(TAG, "ShowingCallView finishCallSession >>> CallControllerState = " + mCallController.getCallControllerState().toString());

                        onChangeCallState(mCallController.getCallState(), Result.SUCCESSFUL);
                        if (((MainActivity) mActivity).isOpenCallSlidingFragment()) {
                            ((MainActivity) mActivity).closeCallSlidingFragment();
                        }
                        ((MainActivity) mActivity).hideCallWidgetView();
                        return;
                    }
                }
                LogUtils.trace(TAG, "finishCallSession >>> CallControllerState = " + mCallController.getCallControllerState().toString());
                LogUtils.trace(TAG, "finishCallSession >>> CallState = " + mCallController.getCallState().toString());
                // A second disconnect is sent if the first did not reach IDLE; any exception is
                // logged.
                mCallController.disconnect();

                if (mCallController.getCallState() != CallState.IDLE) {
                    mCallController.disconnect();
                }
            } catch (Exception ex) {
                LogUtils.error(TAG, ex);
            }
        } else {
            ((MainActivity) mActivity).hideCallWidgetView();
        }
    }

    /**
     * IDLE and DISCONNECTED report the last media type used; active states report the current
     * call's type; any other state, such as TRANSFERING, or a missing controller gives
     * OTHER_MEDIA.
     */
    private MediaType getMediaType() {
        MediaType mediaType = CallConstants.MediaType.OTHER_MEDIA;
        if (mCallController != null) {
            switch (mCallController.getCallState()) {
                case IDLE:
                case DISCONNECTED:
                    mediaType = mCallController.getLastMediaType();
                    break;
                case INCOMING:
                case OUTGOING:
                case CONNECTED:
                case INCOMING_EXPIRED:
                case DISCONNECTING:
                case OUTGOING_RINGING:
                case ANSWERING:
                case IN3GCALL:
                    mediaType = mCallController.getCallMediaType();
                    break;
            }
        }

        return mediaType;
    }

    /**
     * Fills mPhoneNumber and mContact from the best source, only when mPhoneNumber is still empty.
     */
    private void queryCallInfo() {
        LogUtils.info(TAG, "queryCallInfo()");
        // A number that is already set is kept as it is.
        String number = mPhoneNumber;
        if (!TextUtils.isEmpty(number)) {
            LogUtils.trace(TAG, "number = " + number);
        } else {
            Intent intent = mActivity.getIntent();
            if (intent != null) {
                String action = intent.getAction();
                LogUtils.trace(TAG, "action = " + action);
                // The launching intent is read only for dial-type actions; PhoneNumberUtils pulls
                // the number from its data.
                if (Intent.ACTION_CALL.equals(action) || Intent.ACTION_SENDTO.equals(action) || Intent.ACTION_DIAL.equals(action) ||
                        Intent.ACTION_VIEW.equals(action) || "android.intent.action.CALL_PRIVILEGED".equals(action)) {
                    number = PhoneNumberUtils.getNumberFromIntent(intent, mActivity);
                    LogUtils.trace(TAG, "number = " + number);
                }
            }

            // With a controller present, its remote number replaces the intent number.
            if (mCallController != null) {
                number = mCallController.getRemoteTelephoneNumber();
            }
            Contact contact = ContactController.getInstance().getContactByPhoneNumber(number);

            //check number phone in LocalContact
            LocalContact localContact = checkNumberPhoneInLocalContact(number);

            // A contact with an id wins; otherwise a device-local match is converted; otherwise
            // the raw number is kept and mContact is left as it was.
            if (contact != null && !TextUtils.isEmpty(contact.getId())) {
                mContact = contact;
                mPhoneNumber = contact.getNumber();
            } else if (localContact != null) {
                mContact = convertLocalContactToContact(localContact);
                mPhoneNumber = localContact.getPhoneNumber();
            } else {
                mPhoneNumber = number;
            }
        }
    }

    /**
     * Checks run in order: number format, network, length (up to 32 characters), then controller
     * readiness. Each failure shows a message and returns false; for example, a 33-digit number
     * shows the invalid-number dialog.
     */
    private boolean checkCallAvailable(String number) {
        LogUtils.info(TAG, "checkCallAvailable(" + number + ")");
        boolean result = false;
        // CallUtil.isNumberValid decides the format; empty or malformed numbers stop here.
        if (!CallUtil.isNumberValid(number)) {
            LogUtils.error(TAG, "this number is invalid or empty.");
            mActivity.showDialog(-1, R.string.number_is_invalid, R.string.ok, null, -1, null);
        } else if (!ConnectionUtil.isConnected(mActivity.getApplicationContext())) {
            showErrorToast(Result.WIFI_DISCONNECTED);
        } else if (TextUtils.isEmpty(number) || number.length() > 32) {
            LogUtils.error(TAG, "This number is over the maximum number of digits.");
            mActivity.showDialog(-1, R.string.number_is_invalid, R.string.ok, null, -1, null);
        } else {
            // Service mode needs a controller that exists, is registered (IDLE) and has no call in
            // progress.
            if (!PushCallController.getInstance().isPushMode()) {
                if (mCallController == null) {
                    LogUtils.error(TAG, "CallController is null. Try to restart!");

                    mActivity.showDialog(-1, R.string.error_callcontroller_cant_connect_call_server, R.string.ok, null, -1, null);
                    mActivity.showProgressBarFullScreen(mActivity, false, "");
                    return false;
                } else if (mCallController.getCallControllerState() != ControllerState.IDLE) {
                    mActivity.showDialog(-1, R.string.error_callcontroller_cant_connect_call_server, R.string.ok, null, -1, null);
                    mActivity.showProgressBarFullScreen(mActivity, false, "");
                    return false;
                } else if (mCallController.getCallState() != CallState.IDLE) {
                    mActivity.showDialog(-1, R.string.error_call_busy, R.string.ok, null, -1, null);
                    mActivity.showProgressBarFullScreen(mActivity, false, "");
                    return false;
                } else {
                    result = true;
                }
            } else if (PushCallController.getInstance().isPushMode() && PushCallController.getInstance().isPreparingCall()) {
                // Push mode with a call already prepared repeats the readiness checks without the
                // null check.
                if (mCallController.getCallControllerState() != ControllerState.IDLE) {
                    mActivity.showDialog(-1, R.string.error_callcontroller_cant_connect_call_server, R.string.ok, null, -1, null);
                    mActivity.showProgressBarFullScreen(mActivity, false, "");
                    return false;
                } else if (mCallController.getCallState() != CallState.IDLE) {
                    mActivity.showDialog(-1, R.string.error_call_busy, R.string.ok, null, -1, null);
                    mActivity.showProgressBarFullScreen(mActivity, false, "");
                    return false;
                } else {
                    result = true;
                }
            } else {
                // Push mode with nothing prepared passes, because startCall will create and
                // register the controller.
                result = true;
            }
        }

        return result;
    }

    /**
     * Looks up a device-local contact by number, using the device language name for the lookup.
     */
    private LocalContact checkNumberPhoneInLocalContact(String numberPhone) {
        LocalContact localContact = ContactController.getInstance().getLocalContactByPhoneNumber(numberPhone, AppConfiguration.getInstance().getDeviceLanguage(getActivity().getApplicationContext()).name());
        return localContact;
    }

    /**
     * Local contacts get their id offset by 10000 to tell them apart from internal contacts.
     */
    private Contact convertLocalContactToContact(LocalContact localContact) {
        // Local contact ids are shifted up by 10000: local id "25" becomes "10025". executeCall
        // treats ids over 10000 as local and ids under 10000 as internal.
        Contact contact = new Contact();
        AppConfiguration.Languages language = AppConfiguration.getInstance().getDeviceLanguage(mActivity);
        String name = localContact.getNameForDisplay(language.name());
        contact.setFullName(name);

        // The local id is used first and the device contact id second; with neither, the Contact
        // keeps no id.
        if (!TextUtils.isEmpty(localContact.getId())) {
            int temp = Integer.parseInt(localContact.getId()) + 10000;
            contact.setId(String.valueOf(temp));
        } else if (!TextUtils.isEmpty(localContact.getIdDeivceContact())) {
            int temp = Integer.parseInt(localContact.getIdDeivceContact()) + 10000;
            contact.setId(String.valueOf(temp));
        }

        contact.setNumber(localContact.getPhoneNumber());
        return contact;
    }

    /**
     * Strips the organization prefix from mPhoneNumber, resolves a contact, and passes it on to
     * executeCall.
     */
    private void queryRemoteUserInfo(final boolean isIncomingCall, final Long callID) {
        LogUtils.info(TAG, "queryRemoteUserInfo( isIncomingCall =" + isIncomingCall + ")");

        // "7_101" becomes "101"; a number without '_' is unchanged.
        String[] arr = mPhoneNumber.split("_");
        if (arr.length >= 2) {
            mPhoneNumber = arr[1];
        }

        Contact contact = ContactController.getInstance().getContactByPhoneNumber(mPhoneNumber);
        //check number phone in LocalContact
        LocalContact localContact = checkNumberPhoneInLocalContact(mPhoneNumber);
        // A contact with an id is used as it is; a local match also becomes mLocalContact; no
        // match passes an empty Contact, which executeCall treats as no contact.
        if (contact != null && !TextUtils.isEmpty(contact.getId())) {
            executeCall(callID, isIncomingCall, contact);
        } else if (localContact != null) {
            mContact = convertLocalContactToContact(localContact);
            mLocalContact = mContact;
            executeCall(callID, isIncomingCall, mContact);
        } else {
            executeCall(callID, isIncomingCall, new Contact());
        }
    }

    /**
     * Classifies the contact, starts a server lookup of the user, and updates the screen; for
     * incoming calls it also writes history and sets the caller name.
     */
    private void executeCall(final Long callID, final boolean isIncomingCall, Contact contact) {
        LogUtils.info(TAG, "executeCall(isIncomingCall =" + isIncomingCall + ", Contact: " + contact.toString() + ")");

        // Ids under 10000 mean an internal contact and the call is marked internal; ids over 10000
        // mean a converted local contact; anything else clears mContact.
        if (contact != null && !TextUtils.isEmpty(contact.getId()) && Integer.parseInt(contact.getId()) < 10000) {
            LogUtils.info(TAG, "executeCall --- InternalContact");
            mIsInternalCall = true;
            mContact = contact;
        } else if (contact != null && !TextUtils.isEmpty(contact.getId()) && Integer.parseInt(contact.getId()) > 10000) {
            LogUtils.info(TAG, "executeCall --- LocalContact");
            mIsInternalCall = false;
            mContact = contact;
        } else {
            LogUtils.info(TAG, "executeCall --- contact = NULL");
            mIsInternalCall = false;
            mContact = null;
        }


        // Non-external numbers get the organization prefix for the server lookup: with
        // organization "7", "101" becomes "7_101".
        if (!isExternalCall && !mPhoneNumber.contains("_")) {
            mPhoneNumber = joinOrganizationWithSipNumber(mPhoneNumber);
        }
        // Asynchronous; a match replaces mContact and refreshes the screen on the UI thread. An
        // incoming call with no match writes history for non-internal callers and sets the name
        // shown by the controller.
        ContactController.getInstance().getUserByPhoneNumber(new OnGetUserListener() {
            @Override
            public void onFailure(ErrorCode errorCode, String messageError) {
                LogUtils.error(TAG, messageError);
            }

            @Override
            public void onSuccess(Contact contact) {
                LogUtils.error(TAG, "queryRemoteUserInfo >>> onSuccess");

                // Only a server contact with an id replaces the local one; an empty reply falls
                // through to the incoming handling.
                if (contact != null && !TextUtils.isEmpty(contact.getId())) {
                    mContact = contact;
                    LogUtils.error(TAG, "queryRemoteUserInfo >>> onSuccess --- mContact =" + mContact.getFullName() + " --- " + mContact.getNumber());
                    notifyRemoteUserInformationUpdated();
                    mCallLayoutView.post(new Runnable() {
                        @Override
                        public void run() {
                            showCallInfoToUI();
                        }
                    });
                } else if (isIncomingCall) {
                    if (mIsInternalCall) {
                        mContact.getId();
                    }

                    // Internal incoming callers get no start record here; external ones get one
                    // keyed by callID, with department and organization taken from the contact or,
                    // when there is none, from the number.
                    if (!mIsInternalCall) {
                        if (mContact != null) {
                            sendIncomingCallHistory(callID, "", mPhoneNumber, mIsInternalCall, mContact.getDepartmentName(), mContact.getOrganizationName());
                        } else {
                            sendIncomingCallHistory(callID, "", mPhoneNumber, mIsInternalCall, mPhoneNumber, mPhoneNumber);
                        }
                    }

                    // The controller shows "Unknown user" when no contact is known.
                    if (PushCallController.getInstance().isPushMode()) {
                        if (getCallController() != null) {
                            getCallController().setIncomingUserName(mContact != null ? mContact.getFullName() : "Unknown user");
                        }
                    } else {
                        getCallController().setIncomingUserName(mContact != null ? mContact.getFullName() : "Unknown user");
                    }
                }
            }
        }, mPhoneNumber);

        // The prefix is removed again for display once the lookup has been sent: "7_101" becomes
        // "101"; splits into more than two parts are left as they are.
        if (mContact == null || mPhoneNumber.contains("_")) {
            if (mPhoneNumber.split("_").length == 2) {
                mPhoneNumber = mPhoneNumber.split("_")[1];
            }
        }

        // The screen is updated only while attached and with a controller; incoming calls get the
        // incoming screen.
        if (isAdded() && mCallController != null) {
            showCallInfoToUI();
            if (isIncomingCall) {
                mCallTitle.setText(mActivity.getString(R.string.call_status_incoming));
                mCallLayoutView.disableView(mCallLayoutView.getBtnAnswer());
                mCallLayoutView.disableView(mCallLayoutView.getBtnReject());
                mCallLayoutView.changeToView(CallView.INCOMING);
                notifyLayoutChanged(CallView.INCOMING);
                // Answer and reject are enabled after 700 ms, so a tap in that time does nothing.
                mActivity.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.trace(TAG, "Delay to enable Answer and Reject button");
                        mCallLayoutView.enableView(mCallLayoutView.getBtnAnswer());
                        mCallLayoutView.enableView(mCallLayoutView.getBtnReject());
                    }
                }, 700);
            }
            notifyRemoteUserInformationUpdated();
        }
    }

    /**
     * Cancels the getUserByPhoneNumber request started by executeCall, so its result does not
     * update a finished call.
     */
    private void cancelRequestToQueryRemoteUser() {
        ContactController.getInstance().cancelGetUserByPhoneNumber();
    }

    /**
     * Incoming records are always EXTERNAL_CALLER START_CALL with duration 0, and their local id
     * is the incoming call's first-seen time.
     */
    private void sendIncomingCallHistory(Long callID, final String userId, String number, boolean isInternalCall, String department, String organization) {
        CallDirection callDirection = CallRecord.CallDirection.EXTERNAL_CALLER;
        CallRecord incomingCallRecord = createNewIncomingCallRecord(userId, number, 0L, callDirection, CallRecord.CallType.START_CALL, department, organization);
        incomingCallRecord.setLocalId(Long.toString(callID));
        sendCallHistoryRecord(incomingCallRecord);
    }

    /**
     * Outgoing records take their direction from the internal flag.
     */
    private void sendOutgoingCallHistory(final String userId, String number, boolean isInternalCall, String department, String organization) {
        CallRecord outgoingCallRecord = createNewOutgoingCallRecord(userId, number, 0L,
                isInternalCall ? CallDirection.INTERNAL_CALLER : CallDirection.EXTERNAL_CALLER,
                CallRecord.CallType.START_CALL, department, organization);
        sendCallHistoryRecord(outgoingCallRecord);
    }

    /**
     * The record becomes the current one before creation completes; mOnCallRecordCreated later
     * copies the server id onto it.
     */
    private void sendCallHistoryRecord(CallRecord record) {
        mCurrentCallRecord = record;
        CallHistoryController.getInstance().createRecord(mActivity, record, mOnCallRecordCreated);
    }

    /**
     * Changes the current record in place to the given type, duration and read flag, then sends an
     * update.
     */
    private void updateCallHistoryRecord(CallRecord.CallType callType, long callDuration) {
        LogUtils.info(TAG, "updateCallHistoryRecord()");
        if (mCurrentCallRecord != null) {
            mCurrentCallRecord.setType(callType);
            mCurrentCallRecord.setDuration(callDuration);
            mCurrentCallRecord.setRead(true);
        }

        CallHistoryController.getInstance().updateRecord(mActivity, mCurrentCallRecord, null);
    }

    private CallRecord createNewIncomingCallRecord(String userId, String number, long duration,
                                                   CallDirection callDirection, CallRecord.CallType callType, String callerDepartmentName, String callerOrganizationName) {
        CallRecord record = new CallRecord();
        record.setCallerId(userId);
        record.setCallerNumber(number);
        record.setCallerDepartmentName(callerDepartmentName);
        record.setCallerOrganizationName(callerOrganizationName);

        // The callee number is the last '_' part of the user's own SIP id: "7_101" gives "101".
        String[] partNumb = LoginController.getInstance().getSipId(mActivity.getApplicationContext()).split("_");
        record.setCalleeId(LoginController.getInstance().getOwnerId(mActivity.getApplicationContext()));
        record.setCalleeNumber(partNumb[partNumb.length - 1]);
        record.setCalleeOrganizationName(LoginController.getInstance().getOrganizationName(mActivity.getApplicationContext()));

        record.setTime(DateUtil.convertDateLocalToServer(System.currentTimeMillis()));
        record.setDirection(callDirection);
        record.setDuration(duration);
        record.setType(callType);

        return record;
    }

    /**
     * The caller number here is the full SIP id, unsplit, and the time is startCallTime, not the
     * current time.
     */
    private CallRecord createNewOutgoingCallRecord(String userId, String number, long duration,
                                                   CallDirection callDirection, CallRecord.CallType callType, String calleeDepartmentName, String calleeOrganizationName) {
        CallRecord record = new CallRecord();
        record.setCalleeId(userId);
        record.setCalleeNumber(number);
        record.setCalleeDepartmentName(calleeDepartmentName);
        record.setCalleeOrganizationName(calleeOrganizationName);

        record.setCallerId(LoginController.getInstance().getOwnerId(mActivity.getApplicationContext()));
        record.setCallerNumber(LoginController.getInstance().getSipId(mActivity.getApplicationContext()));

        record.setTime(startCallTime);
        record.setDirection(callDirection);
        record.setDuration(duration);
        record.setType(callType);

        return record;
    }

    /**
     * Plays only when the app-wide flag and the user setting are both on: the controller ringtone
     * is muted and the app's file loops at the configured volume.
     */
    private void startRingToneInSilentMode() {
        if (AppDefinition.RING_CALL_IN_SILENT_MODE) {
            if (AppConfiguration.getInstance().isRingToneInSilentMode(mActivity.getApplicationContext())) {
                mCallController.muteRingTone(true);
                int valueSetting = AppConfiguration.getInstance().getRingToneVolume(mActivity.getApplicationContext());
                AlarmPlayer.getInstance().playLoop(DEFAULT_RINGTONE_EXTERNAL_CALL, valueSetting);
            }
        }
    }

    /**
     * Stops AlarmPlayer whenever the app-wide flag is on, whether or not a ringtone is playing.
     */
    private void stopRingToneInSilentMode() {
        if (AppDefinition.RING_CALL_IN_SILENT_MODE) {
            AlarmPlayer.getInstance().stop();
        }
    }

    /**
     * The name shown is the alias first, then the contact name (with the number in debug builds),
     * then the raw number.
     */
    private void showCallInfoToUI() {
        LogUtils.trace(TAG, "showCallInfoToUI >>> ");
        String name = mCallAlias;
        if (TextUtils.isEmpty(name)) {
            if (mContact != null) {
                name = mContact.getFullName();
                if (AppConfiguration.getInstance().isShownDebugInfo()) {
                    name += " (" + mPhoneNumber + ")";
                }
            } else {
                name = mPhoneNumber;
            }
        }

        // Without a contact an empty URL is loaded, which leaves the layout's default avatar in
        // place.
        String s = (mContact != null) ? mContact.getAvatarUrl() : "";
        mCallLayoutView.loadAvatar(s);

        mCallLayoutView.setPhoneNumberOrName(name);
        mCallLayoutView.setGroupName(getGroupName(mContact));
    }

    /**
     * Local users show their department, others their organization; null gives "".
     */
    public String getGroupName(Contact mContact) {
        String department = "";
        if (mContact != null) {
            if (mContact.isLocalUser()) {
                department = mContact.getDepartmentName();
            } else {
                department = mContact.getOrganizationName();
            }
        }

        return department;
    }


    /**
     * Maps a call state to the screen and title; nothing happens when the fragment is not
     * attached.
     */
    private void changeViewBaseOnCallState(CallState callStateNew) {
        LogUtils.trace(TAG, "changeScreen CallState : " + callStateNew);
        if (isAdded()) {
            switch (callStateNew) {
                // IDLE clears the incoming id, lock-screen flags and timer; a registered
                // controller gets READY, any other gets NOT_READY.
                case IDLE: {
                    mIncomingCallID = null;
                    if (ViewUtils.isScreenLocked(getActivity())) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }
                        });
                    }

                    if (mInComeNotify != null) {
                        mInComeNotify.cancel();
                        mInComeNotify = null;
                    }
                    // Only a registered (IDLE) controller shows READY; any other state shows the
                    // unregistered screen.
                    if (mCallController.getCallControllerState() == ControllerState.IDLE) {
                        if (!isOutgoingToShowCallView) {
                            mCallTitle.setText(mActivity.getString(R.string.call_waiting));
                            mCallLayoutView.changeToView(CallView.READY);
                            notifyLayoutChanged(CallView.READY);
                        }

                        // An outgoing call that was never connected, not incoming or anonymous,
                        // and not hung up is reported as OUTGOING_FAILED after 400 ms, for example
                        // when the callee is unreachable.
                        if(isOutGoing  && !mIsIncomingCall && !mIsAnonymousCall && !mIsCallConnected && !isDisconnecting) {
                            mActivity.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    notifyLayoutChanged(CallView.OUTGOING_FAILED);
                                    isHangUpCall = false;
                                }
                            }, 400);
                        } else {
                            isHangUpCall = false;
                        }

                        // The per-call flags used by the failure check are reset only after it has
                        // read them.
                        isOutGoing = false;
                        isDisconnecting = false;
                        isSavedOutgoingHistory = false;
                        showInfoUserLogin();
                    } else {
                        mCallTitle.setText(mActivity.getString(R.string.call_unregister));
                        mCallLayoutView.changeToView(CallView.NOT_READY);
                        notifyLayoutChanged(CallView.NOT_READY);
                    }

                    // The outgoing view flag is cleared in both branches, so the next IDLE resets
                    // the screen normally.
                    isOutgoingToShowCallView = false;
                }
                break;

                case OUTGOING:
                    mIncomingCallID = null;
                    mCallTitle.setText(mActivity.getString(R.string.call_status_calling));
                    mCallLayoutView.changeToView(CallView.OUTGOING);
                    notifyLayoutChanged(CallView.OUTGOING);
                    // Marks that an outgoing attempt was seen, for the IDLE failure check.
                    isOutGoing = true;
                    break;

                case INCOMING: {
                    // The first INCOMING sets the call id; repeats keep it, so one incoming call
                    // gets one history key.
                    if (mIncomingCallID == null) {
                        mIncomingCallID = System.currentTimeMillis();
                    }

                    // If the controller has already moved past INCOMING, the stale event is
                    // ignored.
                    if (mCallController != null && mCallController.getCallState() != CallState.INCOMING){
                        return;
                    }

                    queryCallInfo();
                    queryRemoteUserInfo(true, mIncomingCallID);

                    // update call notification
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer.purge();
                    }

                    // Any earlier timer is cancelled first; the new one re-sends INCOMING to the
                    // listener every second until the call leaves INCOMING.
                    mTimer = new Timer();
                    mTimer.schedule(new ActiveCallNotifyTask(), 0, 1000);
                    break;
                }
                case CONNECTED:
                    // Marks the outgoing history as saved once the call connects.
                    if (!isSavedOutgoingHistory && !mIsAnonymousCall && isOutGoing && !mIsIncomingCall && !isDisconnecting) {
                        isSavedOutgoingHistory = true;
                    }

                    if (mInComeNotify != null) {
                        mInComeNotify.cancel();
                        mInComeNotify = null;
                    }

                    mCallTitle.setText(mActivity.getString(R.string.call_status_talking));
                    mCallLayoutView.changeToView(CallView.INCALL);
                    notifyLayoutChanged(CallView.INCALL);
                    break;

                case INCOMING_EXPIRED:
                case ANSWERING:
                    break;

                case IN3GCALL:
                    break;

                case TRANSFERING:
                    break;

                // DISCONNECTING marks the call as disconnecting and then falls through to the
                // DISCONNECTED handling.
                case DISCONNECTING:
                    mIncomingCallID = null;
                    isDisconnecting = true;

                case DISCONNECTED:
                    mIncomingCallID = null;
                    isOutgoingToShowCallView = false;
                    if (mInComeNotify != null) {
                        mInComeNotify.cancel();
                        mInComeNotify = null;
                    }
                    mCallTitle.setText(mActivity.getString(R.string.call_status_disconnecting));

                    // A held call may have a sub-screen open; doBackAction(true) closes it before
                    // the disconnect screen is shown.
                    if (mIsCallHeld) {
                        mCallLayoutView.doBackAction(true);
                    }

                    mCallLayoutView.changeToView(CallView.DISCONNECT);
                    notifyLayoutChanged(CallView.DISCONNECT);

                    break;

                case OUTGOING_RINGING:
                    // Ringing means the call view has taken over, so later IDLE states reset the
                    // screen normally.
                    isOutgoingToShowCallView = false;
                    mCallLayoutView.changeToView(CallView.OUTGOING_RINGING);
                    notifyLayoutChanged(CallView.OUTGOING_RINGING);
                    break;

                default:
                    LogUtils.error(TAG, "CallState is invalid.");
                    break;
            }
        }
    }

    /**
     * The three notify helpers do nothing when no listener is set.
     */
    private void notifyLayoutChanged(CallView callView) {
        if (mLayoutChangeListener != null) {
            mLayoutChangeListener.onLayoutCallFragmentChanged(callView);
        }
    }

    private void notifyRemoteUserInformationUpdated() {
        if (mLayoutChangeListener != null) {
            mLayoutChangeListener.onCallRemoteInformationUpdated();
        }
    }

    private void notifyBackButtonClicked() {
        if (mLayoutChangeListener != null) {
            mLayoutChangeListener.onCallFragmentBackButtonClicked();
        }
    }

    /**
     * Posts showCallInfoToUI to the layout's message queue so it runs on the UI thread.
     */
    private void updateRemoteUserInformation() {
        mCallLayoutView.post(new Runnable() {
            @Override
            public void run() {
                showCallInfoToUI(); // update ui
            }
        });
    }

    /**
     * Runs on the Timer's thread; it re-checks the state on the UI thread before notifying,
     * because the call can leave INCOMING in between.
     */
    private class ActiveCallNotifyTask extends TimerTask {
        @Override
        public void run() {
            // Any failure, such as no activity after detach, cancels and drops the timer, as does
            // leaving INCOMING.
            try {
                if (mCallController.getCallState() == CallState.INCOMING) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallController.getCallState() == CallState.INCOMING) {
                                notifyLayoutChanged(CallView.INCOMING);
                            }
                        }
                    });
                } else {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
            } catch (Exception e) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
        }
    }

    /**
     * CallUtil shows the message for the result code, given the app and the controller.
     */
    private void showErrorToast(Result errorCode) {
        CallUtil.showErrorToast(mActivity.getApp(), mCallController, errorCode);
    }

    /**
     * Sends "#9" when the toggle is checked and '*' when it is unchecked; the toggle is disabled
     * during sending.
     */
    private void onButtonHoldClicked(View buttonView) {
        ToggleButton btnHold = (ToggleButton) buttonView;
        if (btnHold != null) {
            boolean isChecked = btnHold.isChecked();

            // If the toggle already matches mIsCallHeld nothing is sent, so a toggle changed by
            // code does not send the sequence twice.
            if (mIsCallHeld == isChecked) {
                LogUtils.warn(TAG, "Action is already. Skip!");
                return;
            }

            mIsCallHeld = isChecked;
            if (isChecked) {
                DtmfTask.DtmfItem item = new DtmfTask.DtmfItem();
                item.add(DTMF_CODE_HOLD_CALL_CHAR_1);
                item.add(DTMF_CODE_HOLD_CALL_CHAR_2);
                doSendDTMF(btnHold, item);
            } else {
                doSendDTMF(btnHold, new DtmfTask.DtmfItem(DTMF_CODE_RELEASE_HOLD_CALL));
            }
        }
    }

    /**
     * Runs a DTMF sequence through the DtmfTask singleton, disabling the given view before sending
     * and enabling it after; a null view means no button changes and a null item sends nothing.
     */
    void doSendDTMF(final View view, DtmfTask.DtmfItem item) {
        if (item == null) {
            return;
        }

        // The controller is set on every call because the field may have been replaced since the
        // last sequence.
        DtmfTask.getInstance().setCallController(mCallController);
        // Enable and disable are posted to the UI thread, since DtmfTask calls back from its own
        // run.
        DtmfTask.getInstance().run(item, new DtmfTask.OnDTMFTaskHandler() {
            @Override
            public void onBeforeSendDTMF() {
                if (view != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallLayoutView.disableView(view);
                        }
                    });
                }
            }

            @Override
            public void onAfterSendDTMF() {
                if (view != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallLayoutView.enableView(view);
                        }
                    });
                }
            }
        });
    }

    /**
     * The microphone mute follows the toggle's checked state.
     */
    private void onButtonMuteClicked(View buttonView) {
        ToggleButton btnMute = (ToggleButton) buttonView;
        if (btnMute != null) {
            changeMute(btnMute.isChecked());
        }
    }

    /**
     * Checked chooses OUT_SPEAKER and unchecked EAR_SPEAKER; setSpeaker runs only when
     * isSpeakerAvailable returns false for that device.
     */
    private void onButtonSpeakerClicked(View buttonView) {
        ToggleButton btnSpeaker = (ToggleButton) buttonView;
        if (btnSpeaker != null) {
            if (btnSpeaker.isChecked()) {
                boolean res = mCallController.isSpeakerAvailable(CallConstants.AudioOutputDevice.OUT_SPEAKER);
                if (!res) {
                    setSpeaker(CallConstants.AudioOutputDevice.OUT_SPEAKER);
                }
            } else {
                boolean res = mCallController.isSpeakerAvailable(CallConstants.AudioOutputDevice.EAR_SPEAKER);
                if (!res) {
                    setSpeaker(CallConstants.AudioOutputDevice.EAR_SPEAKER);
                }
            }
        }
    }

    /**
     * Checking holds the call with "#9" and shows the contact list to transfer to; unchecking
     * releases it with '*'.
     */
    private void onButtonTransferClicked(View buttonView) {
        ToggleButton btnTransfer = (ToggleButton) buttonView;
        if (btnTransfer != null) {
            boolean isChecked = btnTransfer.isChecked();

            DtmfTask.DtmfItem item = new DtmfTask.DtmfItem();
            if (isChecked) {
                item.add(DTMF_CODE_HOLD_CALL_CHAR_1);
                item.add(DTMF_CODE_HOLD_CALL_CHAR_2);
                doSendDTMF(buttonView,  item);
                mCallLayoutView.showInCallViewWithListContactTransfer();
                mIsCallHeld = true;
            } else {
                item.add(DTMF_CODE_RELEASE_HOLD_CALL);
                doSendDTMF(buttonView,  item);
                mIsCallHeld = false;
            }
        }
    }

    /**
     * Shows the user's own name and group on the idle screen.
     */
    public void showInfoUserLogin() {
        String fullName = LoginController.getInstance().getFullName(mActivity);
        String groupName = LoginController.getInstance().getUserGroupName(mActivity);
        mCallLayoutView.setPhoneNumberOrName(fullName);
        mCallLayoutView.setGroupName(groupName);
    }

    /**
     * Returns the current field, which may be null or replaced later, so callers should not keep
     * it.
     */
    public CallController getCallController() {
        return mCallController;
    }

    public void transferCall(final Contact contact) {
        ((MainActivity) mActivity).showProgressBarFullScreen(true);
        // The status values are not used; any successful reply sends the transfer, and a failed
        // reply releases the hold with '*'.
        LoginController.getInstance().checkCallStatus(contact.getId(), new OnCheckCallStatusRequestHandler() {
            @Override
            public void onCheckCallStatusSuccessful(boolean isOnline, boolean isNotifyEnabled, boolean isInternalCallEnabled, List<String> listTransferUserId, List<Boolean> listTransferUserIsOnline, List<Boolean> listTransferUserIsNotify, List<Boolean> listTransferUserIsInternalCall, String serviceNumber) {
                // The organization prefix is removed: "7_205" becomes "205", which is then sent as
                // the keys '2', '0', '5', '#'.
                String[] arr = contact.getNumber().split("_");
                String numberTemp = contact.getNumber();
                if (arr.length >= 2) {
                    numberTemp = arr[1];
                }
                String number = numberTemp;
                Log.d("internal", "" + isInternalCallEnabled);
                LogUtils.trace(TAG, "Transfer a internal call !");
                sendTransferDTMF(number);
            }

            @Override
            public void onCheckCallStatusFailed(ErrorCode errorCode, String messageError) {
                mIsCallHeld = false;
                onChooseContact(new DtmfTask.DtmfItem(DTMF_CODE_RELEASE_HOLD_CALL));
            }
        });
    }

    // Sends the transfer target number as DTMF, terminated by '#'
    private void sendTransferDTMF(String number) {
        ((MainActivity) mActivity).showProgressBarFullScreen(false);
        LogUtils.trace(TAG, "Transfer to number : " + number);

        // An empty number is only logged, so no DTMF is sent and the progress bar just disappears.
        if (TextUtils.isEmpty(number)) {
            LogUtils.error(TAG, "Number is null or empty !");
        } else {
            DtmfTask.DtmfItem dtmfItem = new DtmfTask.DtmfItem();
            for (int i = 0; i < number.length(); i++) {
                dtmfItem.add(number.charAt(i));
            }
            dtmfItem.add('#');

            onChooseContact(dtmfItem);
        }
    }

    /**
     * Uses the transfer toggle as the button disabled while the sequence is sent.
     */
    private void onChooseContact(DtmfTask.DtmfItem item) {
        onChooseContact(mCallLayoutView.getButtonTransfer(), item);
    }

    /**
     * Sends the sequence, clears a held state by unchecking the hold toggle, restores the in-call
     * view and hides the keyboard.
     */
    private void onChooseContact(final View view, DtmfTask.DtmfItem item) {
        ((MainActivity) mActivity).showProgressBarFullScreen(false);
        doSendDTMF(view, item);
        // setOnClickButton is called before setChecked(false) so the layout knows which button was
        // changed by code; mIsCallHeld is already false, so onButtonHoldClicked, if reached, sends
        // nothing.
        if (mIsCallHeld) {
            mIsCallHeld = false;
            ToggleButton button = mCallLayoutView.getButtonHoldButton();
            if (button != null) {
                mCallLayoutView.setOnClickButton(button);
                button.setChecked(false);
            }
        }
        showCallAction();
        getKeyboard().hide();
    }

    /**
     * Like the back button in onClick, but without the group-selection check, and it sends '*'
     * directly instead of unchecking the transfer toggle.
     */
    private void showCallAction() {
        boolean res = false;
        if (mCallLayoutView != null) {
            res = mCallLayoutView.doBackAction(false);
            if (mCallTitle.getText().equals(mActivity.getString(R.string.keypad)) || mCallTitle.getText().equals(mActivity.getString(R.string.transfer))) {
                mCallTitle.setText(mActivity.getString(R.string.call_status_calling));
                ToggleButton button = mCallLayoutView.getButtonTransfer();
                if (button != null && button.isChecked()) {
                    DtmfTask.DtmfItem item = new DtmfTask.DtmfItem();
                    item.add(DTMF_CODE_RELEASE_HOLD_CALL);
                    doSendDTMF(button, item);
                    mIsCallHeld = false;
                }
            }
        }
        if (!res) {
            notifyBackButtonClicked();
        }
    }

    /**
     * Builds "<organization id>_<number>", the form executeCall uses for the server user lookup.
     */
    private String joinOrganizationWithSipNumber(String sipNumber) {
        String idOrganization = LoginController.getInstance().getOrganizationId(mActivity.getApplicationContext());
        return idOrganization + "_" + sipNumber;
    }

    public void clearData() {
        mCallLayoutView.clearData();
    }

    /**
     * Enables or disables codec options on a SettingsFragment that is on top of MainActivity,
     * depending on the call state.
     */
    private void callFragmentSettingSetEnableCodec() {
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            Fragment fragmentTop = mainActivity.getTopFragment();
            if (fragmentTop != null && fragmentTop instanceof SettingsFragment) {
                SettingsFragment settingsFragment = (SettingsFragment) fragmentTop;
                if (settingsFragment != null) {
                    boolean isEnable = true;
                    if (!PushCallController.getInstance().isPushMode()) {
                        // Service mode: idle, ending or parallel-mobile-call states enable the
                        // options; ringing, dialing, answering and talking disable them;
                        // TRANSFERING leaves the default, enabled.
                        if (mCallController.getCallState() == CallState.IDLE || mCallController.getCallState() == CallState.DISCONNECTED || mCallController.getCallState() == CallState.DISCONNECTING || mCallController.getCallState() == CallState.IN3GCALL) {
                            isEnable = true;
                        } else if (mCallController.getCallState() == CallState.CONNECTED || mCallController.getCallState() == CallState.INCOMING || mCallController.getCallState() == CallState.INCOMING_EXPIRED
                                || mCallController.getCallState() == CallState.OUTGOING || mCallController.getCallState() == CallState.OUTGOING_RINGING || mCallController.getCallState() == CallState.ANSWERING) {
                            isEnable = false;
                        }
                    } else {
                        // Push mode: enabled when there is no controller, disabled while a call is
                        // prepared, otherwise enabled.
                        if (mCallController == null) {
                            isEnable = true;
                        } else if (PushCallController.getInstance().isPreparingCall()) {
                            isEnable = false;
                        }
                    }
                    settingsFragment.setEnableOptionCodec(isEnable);
                }
            }
        }
    }

    /**
     * Shows or hides MainActivity's full-screen progress bar.
     */
    public void showDialog(boolean isShow) {
        ((MainActivity)mActivity).showProgressBarFullScreen(isShow);
    }

    /**
     * Service mode asks the controller; push mode reads the value stored in PushCallController.
     */
    public boolean isEchoCancellerAvailable() {
        return !PushCallController.getInstance().isPushMode() ? mCallController.isEchoCancellerAvailable() : PushCallController.getInstance().isEchoCancellerAvailable();
    }

    /**
     * Maps a settings index to echo canceller values and applies them, directly in service mode or
     * by rebuilding the controller in push mode; it does nothing if the controller is missing or
     * STOPPED.
     */
    public void setEchoCanceller(int nType) {
        LogUtils.info(TAG, "setEchoCanceller(" + nType + ") \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510");
        if(mCallController != null && mCallController.getCallControllerState() != ControllerState.STOPPED) {
            boolean isAvailable = false;
            EchoCancellerType type = EchoCancellerType.OTHER;
            int level = -1;
            // 0 gives HANDSFREE level 1, 1 gives HANDSFREE level 2, 2 gives HANDSET level 1, 3
            // gives AGC_ONLY level 1; 4 and any other value turn it off with type OTHER and level
            // -1.
            switch (nType) {
                // Modes that require Echo Canceller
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
                // With type OTHER, the type and level calls below are skipped, so only the off
                // setting is applied.
                case 4:
                    // Modes that do not require Echo Canceller
                    isAvailable = false;
                    break;
                default:
                    break;
            }
            LogUtils.info(TAG, "setEchoCanceller: isAvailable=" + isAvailable + " ,type=" + type + " ,level=" + level);
            if(!PushCallController.getInstance().isPushMode()) {
                LogUtils.info(TAG, "Service Mode");
                Result result = setEchoCancellerAvailable(isAvailable);
                if (result != Result.SUCCESSFUL) {
                    LogUtils.error(TAG, "setEchoCancellerAvailable error:" + result);
                }
                // Type and level are applied only for a real type; failures are logged and do not
                // stop the other steps.
                if(type != EchoCancellerType.OTHER) {
                    result = setEchoCancellerType(type);
                    if (result != Result.SUCCESSFUL) LogUtils.error(TAG, "setEchoCancellerType failed with the error : " + result);
                    result = setEchoCancellerLevel(level);
                    if (result != Result.SUCCESSFUL) LogUtils.error(TAG, "setEchoCancellerLevel failed with the error : " + result);
                }
            } else {
                LogUtils.info(TAG, "Push Mode");
                // If availability, type and level all match what is stored, nothing is rebuilt.
                if(PushCallController.getInstance().isEchoCancellerAvailable() == isAvailable
                && PushCallController.getInstance().getEchoCancellerType() == type.toValue()
                && PushCallController.getInstance().getEchoCancellerLevel() == level) {
                    LogUtils.warn(TAG, "Same EchoCanceller settings.");
                    LogUtils.info(TAG, "setEchoCanceller() \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518");
                    return;
                }

                // The previous controller is stopped and cleaned up, and a new one replaces it. It is
                // then created, started and registered after 700 ms.
                mCallController.onStop();
                // The old controller is detached and cleaned before its replacement is assigned,
                // so only the new one sends callbacks to this fragment.
                mCallController.removeCallListener(this);
                mCallController.cleanup();
                // In push mode the setters below write to PushCallController and do not touch the
                // new controller.
                mCallController = new CallController(mActivity.getApplicationContext(), getString(R.string.default_call_host_incoming));
                mCallController.addCallListener(this);
                Result result = setEchoCancellerAvailable(isAvailable);
                if (result != Result.SUCCESSFUL) {
                    LogUtils.error(TAG, "setEchoCancellerAvailable error:" + result);
                }
                if(type != EchoCancellerType.OTHER) {
                    result = setEchoCancellerType(type);
                    if (result != Result.SUCCESSFUL) LogUtils.error(TAG, "setEchoCancellerType failed with the error : " + result);
                    result = setEchoCancellerLevel(level);
                    if (result != Result.SUCCESSFUL) LogUtils.error(TAG, "setEchoCancellerLevel failed with the error : " + result);
                }

                // A failed create drops the new controller and returns before the stored values
                // below are updated.
                result = mCallController.onCreate();
                if (result != Result.SUCCESSFUL) {
                    LogUtils.trace(TAG, "CallController onCreate Failed result = " + result);
                    showErrorToast(Result.FATAL_ERROR);

                    if (mCallController != null) {
                        mCallController.removeCallListener(this);
                        mCallController.cleanupMedia();
                        mCallController.cleanup();
                        mCallController = null;
                    }
                    return;
                }
                mCallController.onStart();
                mCallController.onResume();

                // Registration waits 700 ms after start and resume, and reads the field when the
                // delay ends.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Result result = mCallController.startRegister();
                        if (result != Result.SUCCESSFUL) {
                            LogUtils.error(TAG, "startRegister FAILED");
                        }
                    }
                }, 700L);

                // The stored values are written again once the rebuild has succeeded.
                PushCallController.getInstance().setEchoCancellerAvailable(isAvailable);
                PushCallController.getInstance().setEchoCancellerType(type.toValue());
                PushCallController.getInstance().setEchoCancellerLevel(level);
            }
            LogUtils.info(TAG, "setEchoCanceller() \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518");
        } else {
            LogUtils.warn(TAG, "CallController is stopped.");
        }
    }

    /**
     * Echo canceller parameter accessors
     */
    private Result setEchoCancellerAvailable(boolean available) {
        // Service mode passes the value to the controller (PROGRAM_ERROR without one); push mode
        // stores it in PushCallController and always reports SUCCESSFUL.
        Result result;
        if(!PushCallController.getInstance().isPushMode()) {
            result = mCallController != null? mCallController.setEchoCancellerAvailable(available) : Result.PROGRAM_ERROR;
        } else {
            PushCallController.getInstance().setEchoCancellerAvailable(available);
            result = Result.SUCCESSFUL;
        }
        return result;
    }

    /**
     * Without a controller in service mode this gives OTHER; push mode converts the stored value.
     */
    private EchoCancellerType getEchoCancellerType() {
        return !PushCallController.getInstance().isPushMode() ? mCallController != null? mCallController.getEchoCancellerType() : EchoCancellerType.OTHER
                : EchoCancellerType.valueOf(PushCallController.getInstance().getEchoCancellerType());
    }

    /**
     * Same rule as setEchoCancellerAvailable: PROGRAM_ERROR without a controller in service mode,
     * and always SUCCESSFUL in push mode.
     */
    private CallConstants.Result setEchoCancellerType(EchoCancellerType type) {
        Result result;
        if (!PushCallController.getInstance().isPushMode()) {
            result = mCallController != null ? mCallController.setEchoCancellerType(type) : Result.PROGRAM_ERROR;
        } else {
            PushCallController.getInstance().setEchoCancellerType(type.toValue());
            result = Result.SUCCESSFUL;
        }
        return result;
    }

    /**
     * Without a controller in service mode this gives -1; push mode reads the stored level.
     */
    private int getEchoCancellerLevel() {
        return !PushCallController.getInstance().isPushMode() ? mCallController != null ? mCallController.getEchoCancellerLevel() : -1
                : PushCallController.getInstance().getEchoCancellerLevel();
    }

    /**
     * Same rule as the other echo canceller setters: service mode goes to the controller, push
     * mode stores the level and reports SUCCESSFUL.
     */
    private CallConstants.Result setEchoCancellerLevel(int level) {
        Result result;
        if (!PushCallController.getInstance().isPushMode()) {
            result = mCallController != null ? mCallController.setEchoCancellerLevel(level) : Result.PROGRAM_ERROR;
        } else {
            PushCallController.getInstance().setEchoCancellerLevel(level);
            result = Result.SUCCESSFUL;
        }
        return result;
    }

    /**
     * Implemented by the host to follow screen changes, back presses the layout did not consume,
     * and updates to the remote user's details.
     */
    public interface OnCallFragmentListener {
        void onLayoutCallFragmentChanged(CallView callView);

        void onCallFragmentBackButtonClicked();

        void onCallRemoteInformationUpdated();
    }
}
