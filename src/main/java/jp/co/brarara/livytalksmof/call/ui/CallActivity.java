/*
 * Hosts the call screen: onCreate adds a CallFragment, which reports each CallView change back
 * through onLayoutCallFragmentChanged. Those changes acquire or release a proximity wake lock,
 * bind CallStatusOverlayService on an incoming call, and finish the activity once a started call
 * returns to READY or NOT_READY. While in INCALL, pausing releases the wake lock and shows the
 * overlay status view, and resuming does the reverse. Push messages received here are kept and
 * handed to the UI on destroy, and volume key presses go to the fragment.
 */
package jp.co.brarara.livytalksmof.call.ui;

import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.KeyEvent;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.core.push.PushController;
import jp.co.brarara.livytalkforoffice.core.push.PushItem;
import jp.co.brarara.livytalkforoffice.core.push.constant.PushMessageType;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushMessageEventListener;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.call.AlarmPlayer;
import jp.co.brarara.livytalksmof.call.CallStatusOverlayService;
import jp.co.brarara.livytalksmof.call.constant.CallView;
import jp.co.brarara.livytalksmof.main.app.SSSystemBaseActivity;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;

/**
 * Call Activity Screen
 */
public class CallActivity extends SSSystemBaseActivity implements
        OnPushMessageEventListener, CallFragment.OnCallFragmentListener,
        CallStatusOverlayService.ServiceCallback {

    /** PUSH message to be passed to Main UI */
    private PushItem mSavePushData;

    /**
     * Set by INCOMING or OUTGOING, so a READY or NOT_READY report finishes the activity only after
     * a call has started, not for the first state reported.
     */
    private boolean mIsCallProcessing;
    /** Wake Lock */
    private PowerManager.WakeLock mWakeLock = null;


    /**
     * The overlay service is bound only on INCOMING, and the flag turns true only in
     * onServiceConnected, so for outgoing calls showing and hiding the status view does nothing.
     */
    private CallStatusOverlayService mCallStatusService;
    private boolean mBoundCallStatus = false;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LogUtils.logEnterFunction(TAG);
        super.onCreate(savedInstanceState);

        // When opened from recent apps no call screen is built: the main screen is started if
        // needed and this activity finishes, leaving the wake lock null and the push listener
        // unregistered.
        if ((getIntent().getFlags() &
                Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            invokeMainActivity();
            finish();
        } else {
            setContentView(R.layout.call_layout);

            LogUtils.trace(TAG, "CallActivity>>>>> onCreate");

            FragmentTransaction callTrans = getFragmentManager().beginTransaction();
            CallFragment callFrag = new CallFragment();
            callFrag.setShowBackButton(false);
            callFrag.setOnLayoutCallFragmentChanged(this);

            callTrans.add(R.id.frameCallContainer, callFrag);

            callTrans.disallowAddToBackStack();
            callTrans.commit();

            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Created unheld; while held, this lock turns the screen off when the proximity sensor
            // is covered. It is acquired only on INCALL, OUTGOING or a resume during a call.
            mWakeLock = powerManager.newWakeLock(
                    PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                    getLocalClassName());

            // Do not close activity screen when touch outside
            setFinishOnTouchOutside(false);

            // Set context for Alarm
            AlarmPlayer.getInstance().setContext(this);
            // Registered only on the normal path and removed again in onDestroy.
            PushController.getInstance().addOnPushMessageEventListener(this);
            LogUtils.logLeaveFunction(TAG);
        }
    }

    /**
     * Start the main screen when no root context exists
     */
    private void invokeMainActivity() {
        // Nothing is started when a root context already exists. FLAG_ACTIVITY_NEW_TASK is needed
        // because the start goes through the application context.
        if (getApp().getRootContext() == null) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            getApplicationContext().startActivity(intent);
        }
    }

    private CallFragment getCallFragment() {
        return (CallFragment) getFragmentManager().findFragmentById(
                R.id.frameCallContainer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isInTalking()) {
            activeWakeLock();
            hideCallStatusView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isInTalking()) {
            deactiveWakeLock();
            showCallStatusView();
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.logEnterFunction(TAG);
        // Does nothing when the lock was never created or is not held.
        deactiveWakeLock();
        // Release Callback Listener
        PushController.getInstance().removeOnPushMessageEventListener(this);
        // Only the last message is forwarded, since each received message replaces the saved one.
        if (mSavePushData != null) {
            PushController.getInstance().passToUi(getApplicationContext(), mSavePushData);
        }
        super.onDestroy();
        LogUtils.logLeaveFunction(TAG);
    }

    @Override
    public void finish() {
        // Unbinding here covers the activity finishing itself after a call ends; it is skipped
        // when the service never connected.
        unbindCallStatusOverlayService();
        super.finish();
    }

    private void activeWakeLock() {
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    private void deactiveWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    private void bindCallStatusOverlayService() {
        Intent serviceIntent = new Intent(this, CallStatusOverlayService.class);
        // BIND_AUTO_CREATE creates the service if needed; the bound flag is set later, in
        // onServiceConnected.
        bindService(serviceIntent, mCallStatusServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindCallStatusOverlayService() {
        if (mBoundCallStatus) {
            unbindService(mCallStatusServiceConnection);
            mBoundCallStatus = false;
        }
    }

    private void showCallStatusView() {
        if (mBoundCallStatus && mCallStatusService != null) {
            mCallStatusService.showCallStatusView(true);
        }
    }

    private void hideCallStatusView() {
        if (mBoundCallStatus && mCallStatusService != null) {
            mCallStatusService.showCallStatusView(false);
        }
    }

    /**
     * Invoked Call screen
     */
    private void invokeCallActivity() {
        // A new call screen starts only when there is no top context; despite its name, top is
        // true when that context is null.
        boolean top = getApp().getTopContext() == null;
        if (top) {
            Intent intent = new Intent(getApplicationContext(), CallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
    }

    private boolean isInTalking() {
        // Only INCALL counts as talking, so ringing or outgoing states do not switch the wake lock
        // or overlay on pause and resume.
        CallView mCallView = getCallFragment().getCurrentView() ;
        return CallView.INCALL == mCallView;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes the event: a BACK key release never reaches the base class, and
        // a volume key press changes the call volume instead of the system volume. Other keys,
        // releases of volume keys, presses of BACK and any exception fall through to the base
        // class.
        boolean result = true;
        LogUtils.trace(TAG, "dispatchKeyEvent() >> (KeyEvent = "
                + event.toString() + ")");
        int keyEvent = event.getKeyCode();
        int keyAction = event.getAction();
        try {
            if (keyAction == KeyEvent.ACTION_UP) { // call key up
                if (keyEvent == KeyEvent.KEYCODE_BACK) { //BACK key
                    LogUtils.trace(TAG, "Press BACK Key");
                    return result;
                }
            } else if (keyAction == KeyEvent.ACTION_DOWN) { // call key down
                if (keyEvent == KeyEvent.KEYCODE_VOLUME_UP) { //VOLUME_UP
                    LogUtils.trace(TAG, "Press VOLUME UP Key");
                    getCallFragment().increaseAudioVolume();
                    return result;
                } else if (keyEvent == KeyEvent.KEYCODE_VOLUME_DOWN) { //VOLUME_DOWN
                    LogUtils.trace(TAG, "Press VOLUME DOWN Key");
                    getCallFragment().decreaseAudioVolume();
                    return result;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        LogUtils.trace(TAG, "dispatchKeyEvent() <<");
        result = super.dispatchKeyEvent(event);
        return result;
    }

    @Override
    public void onLayoutCallFragmentChanged(CallView callView) {
        switch (callView) {
            case READY:
            case NOT_READY:
                // The wake lock is released on every READY or NOT_READY report, even when no call
                // was in progress.
                deactiveWakeLock();
                if (mIsCallProcessing) {
                    mIsCallProcessing = false;
                    finish();
                }
                break;

            case INCALL:
                activeWakeLock();
                break;

            case INCOMING:
                mIsCallProcessing = true;
                // An incoming call binds the overlay service but does not take the wake lock; an
                // outgoing call takes the wake lock without binding. OUTGOING_RINGING, DISCONNECT
                // and OUTGOING_FAILED change nothing here.
                bindCallStatusOverlayService();
                break;
            case OUTGOING:
                mIsCallProcessing = true;
                activeWakeLock();
                break;
            default:
                break;
        }
    }

    private ServiceConnection mCallStatusServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Registers this activity as the service callback, so overlay clicks come back to
            // onCallStatusOverlayClicked.
            CallStatusOverlayService.LocalBinder binder = (CallStatusOverlayService.LocalBinder) service;
            mCallStatusService = binder.getService();
            mCallStatusService.setCallback(CallActivity.this);
            mBoundCallStatus = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; the service reference stays, but show and hide check the
            // flag first.
            mBoundCallStatus = false;
        }
    };

    @Override
    public void onLocaleChange() {
        // Do nothing
    }

    ////////////////////////////////////////////////
    // # Implement push event listener interface
    ////////////////////////////////////////////////

    @Override
    public void onReceivedPushMessage(PushItem pushData) {
        LogUtils.trace(TAG, "Open from PUSH Notification - onReceivedPushMessage");
        // A null message returns early and keeps any message saved before.
        if (pushData == null) {
            LogUtils.trace(TAG, "null PUSH data");
            return;
        }

        // A login-from-another-device message hangs up the call and marks the app as logging out;
        // it is still saved and passed to the UI on destroy.
        if (PushMessageType.LOGIN_OTHER_DEVICE.equals(pushData.getType())) {
            // Do hang up Call and logout if receiving Login other device message
            getCallFragment().hangUpCall();
            getApp().setLoggingOut(true);
        }

        mSavePushData = pushData;
    }

    @Override
    public void onCallRemoteInformationUpdated() {
        /* Do nothing */
    }

    @Override
    public void onCallFragmentBackButtonClicked() {
        /* Do nothing */
    }

    @Override
    public void onCallStatusOverlayClicked() {
        // The overlay is hidden first, then the call screen is started again if no top context
        // exists.
        hideCallStatusView();
        invokeCallActivity();
    }
}
