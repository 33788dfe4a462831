/*
 * Routes call audio between the loudspeaker, a wired headset and Bluetooth SCO headsets. The
 * constructor picks the output device and creates two handlers: broadcasts are delivered on the
 * main looper, while adapter restarts run on a private handler thread. start saves the current
 * audio mode, speakerphone and SCO settings, switches to communication mode, registers the
 * receiver and starts SCO if a bonded headset-class device exists. stop reverses this and restores
 * the saved settings. The receiver tracks plug and SCO events to switch the speakerphone, and
 * restarts the whole adapter when a hands-free or headset device connects.
 */
package jp.co.brarara.audioengine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.Set;

public class SFBluetoothAdapter {
    private static final String TAG = "SFBluetoothAdapter";

    private Context mContext = null;
    private AudioManager mAudioManager = null;
    private SFBluetoothAdapterReceiver mAudioReceiver = new SFBluetoothAdapterReceiver();
    private Handler mReceiverHandler = null;
    private Handler mDeviceHandler = null;
    private HandlerThread mDeviceHandlerThread = null;
    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * These audio settings are captured by start and written back by stop, so stop relies on a
     * prior start having filled them.
     */
    private int nOldAudioMode;
    private boolean bIsOldSpeakerPhoneOn;
    private boolean bIsOldBluetoothScoOn;
    private boolean mHeadsetPlugged = false;
    /**
     * Set only when the SCO broadcast reports CONNECTED; while it is true, unplugging a headset
     * does not turn the speakerphone back on.
     */
    private boolean mBluetoothScoStarted = false; 
    /**
     * 1 selects the loudspeaker and 2 the earpiece; only 1 lets disconnect and unplug events turn
     * the speakerphone on.
     */
    private int mWaveOutDeviceId = 0;
    private boolean mStarted = false;
    /**
     * Last SCO state seen. It starts at 0, which equals SCO_AUDIO_STATE_DISCONNECTED, so a first
     * DISCONNECTED broadcast counts as no change and is ignored.
     */
    private int mPreScoState = 0;

    public SFBluetoothAdapter(Context context, AudioManager audioManager, int nSfaeDev) {
        mContext = context;
        mAudioManager = audioManager;

        // Get the instance for Bluetooth Adaper.
        if( Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR2 ){
            // Use BluetoothManager on Android >= 4.3
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        }else {
            // Use conventional way on Android <= 4.2
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // Maps the engine device id to the output code: AUDIO_DEVICE_SPEAKER_ID (3) gives 1, while
        // the ear speaker id (5) and any other value give 2.
        if( nSfaeDev == SFConfig.AUDIO_DEVICE_SPEAKER_ID ) {
            mWaveOutDeviceId = 1;
        } else if( nSfaeDev == SFConfig.AUDIO_DEVICE_EAR_SPEAKER_ID ) {
            mWaveOutDeviceId = 2;
        } else {
            mWaveOutDeviceId = 2;
        }

        mReceiverHandler = new Handler(context.getMainLooper());

        // The receiver runs on the main looper through mReceiverHandler, so restarts get their own
        // thread; otherwise the one-second wait in restartAudioAdapter would stall broadcast
        // delivery.
        mDeviceHandlerThread = new HandlerThread("HandlerThread"); 
        mDeviceHandlerThread.start();
        mDeviceHandler = new Handler(mDeviceHandlerThread.getLooper());
    }

    synchronized public boolean start() {
        Log.v(TAG, "start()");
        nOldAudioMode = mAudioManager.getMode();
        bIsOldSpeakerPhoneOn = mAudioManager.isSpeakerphoneOn();
        bIsOldBluetoothScoOn = mAudioManager.isBluetoothScoOn();
        Log.i(TAG, "Mode: " + nOldAudioMode + ", Old speaker phone on: " + bIsOldSpeakerPhoneOn + ", Old Bluetooth sco on " + bIsOldBluetoothScoOn);

        // MODE_IN_COMMUNICATION exists only from Honeycomb on, so older releases fall back to
        // MODE_NORMAL.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
        // receiver start
        boolean run = false;
        boolean blu = false;
        // Without the BLUETOOTH permission only headset plug events are subscribed and SCO is
        // never started.
        final int res = mContext.getPackageManager().checkPermission(
                Manifest.permission.BLUETOOTH, mContext.getPackageName());
        if( res == PackageManager.PERMISSION_GRANTED ) {
            blu = true;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        if(blu) {
            intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        }
        // registerReceiver returns a matching sticky broadcast, if any. A null result is logged as
        // a failure and the Bluetooth steps are skipped, but mStarted is still set, so stop and
        // restarts still run.
        Intent intent = mContext.registerReceiver(mAudioReceiver,intentFilter,null,mReceiverHandler);
        mStarted = true;
        if( intent == null ) {
            Log.e(TAG, "Broadcast reciever regist failed.");
        } else if(blu == false) {
            Log.e(TAG, "No bluetooth permission");
        } else {
            // Bluetooth Adapter available, start to configure.
            if (mBluetoothAdapter != null) {
                // Scans bonded devices, not connected ones. The first device whose class is a
                // wearable headset, car audio or hands-free unit triggers startBluetoothSco and
                // ends the scan; devices with no class are skipped.
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                for (BluetoothDevice device : pairedDevices) {
                    BluetoothClass bc = device.getBluetoothClass();
                    if( bc == null ) {
                        continue;
                    }
                    int devClass = bc.getDeviceClass();
                    if( devClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET 
                     || devClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO 
                     || devClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ) {
                        try {
                            mAudioManager.startBluetoothSco();
                        }catch (NullPointerException npe) {
                            Log.d(TAG,"startBluetoothSco() failed. no bluetooth device connected.");
                        }
                        break;
                    }
                }
                // This is true whenever an adapter exists, whether or not a headset was found or
                // SCO started.
                run = true;
            } else {
                Log.v(TAG, "Bluetooth is not supported on this device ");
            }
        }
        return run; 
    }

    /**
     * Updates the speakerphone through onBluetoothDisconnect first, then stops SCO and
     * unregisters. The saved settings are restored last, so they take effect over the earlier
     * speakerphone change.
     */
    synchronized public void stop() {
        Log.v(TAG, "stop()");
        onBluetoothDisconnect();
        mAudioManager.stopBluetoothSco();
        mContext.unregisterReceiver(mAudioReceiver);
        mStarted = false;
        //restore
        mAudioManager.setBluetoothScoOn(bIsOldBluetoothScoOn);
        mAudioManager.setSpeakerphoneOn(bIsOldSpeakerPhoneOn);
        mAudioManager.setMode(nOldAudioMode);
        mHeadsetPlugged = false;
        mBluetoothScoStarted = false;
    }
    /**
     * Runs on mDeviceHandlerThread and does nothing unless started. wait releases this object's
     * lock for up to one second between stop and start, so other synchronized calls can run in
     * that gap.
     */
    synchronized private void restartAudioAdapter() {
        Log.v(TAG, "restartAudioAdapter()");
        if( !mStarted ) {
            return;
        }
        stop();
        try {
            wait(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        start();
    }

    /**
     * Shared by stop and the SCO DISCONNECTED/ERROR case. For example, with no headset plugged and
     * mWaveOutDeviceId 1, the speakerphone turns on; a plugged headset or earpiece output (2)
     * turns it off.
     */
    private void onBluetoothDisconnect() {
        Log.v(TAG, "onBluetoothDisconnect()");
        mBluetoothScoStarted = false; 
        // When Bluetooth diconnect, the speaker phone is turned on only
        // if no headset is plugged and the output device is the speaker.
        mAudioManager.setSpeakerphoneOn( !mHeadsetPlugged 
                                         &&  mWaveOutDeviceId == 1);
    }

    public class SFBluetoothAdapterReceiver extends BroadcastReceiver {
        private static final String TAG = "SFBluetoothAdapterReceiver";
        @SuppressLint("LongLogTag")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "onReceive" + " action=" + action);
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", 0);
                String name = intent.getStringExtra("name");
                int mic = intent.getIntExtra("microphone", 0);
                Log.i(TAG, "HEADSET_PLUG: state=" + state + ",name=" + name+ ",mic=" + mic);
                // An extra "state" of 1 means plugged; a missing extra counts as 0, which means
                // unplugged.
                mHeadsetPlugged = state == 1? true: false; 
                if( mWaveOutDeviceId == 1 ) {
                    // Applies only with speaker output. Plugging in, or an active SCO link, turns
                    // the speakerphone off; unplugging with no SCO link turns it back on.
                    mAudioManager.setSpeakerphoneOn(
                        state == 1 || mBluetoothScoStarted == true ? false : true);
                }
            } else if( AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED.equals(intent.getAction()) ) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,0);
                Log.d(TAG, "SCO_AUDIO_STATE_CHANGED: SCO_AUDIO_STATE=" + state);
                // Only a change of the SCO state is handled.
                if( mPreScoState != state ) {
                    mPreScoState = state;
                    switch( state ) {
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        Log.i(TAG, "State CONNECTED BlueToothScoStarted:" + (mBluetoothScoStarted?"true":"false"));
                        mBluetoothScoStarted = true;
                        mAudioManager.setSpeakerphoneOn(false);
                        // The speakerphone is forced off before SCO routing is enabled, so audio
                        // goes to the Bluetooth headset.
                        mAudioManager.setBluetoothScoOn(true); 
                        break;
                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                    case AudioManager.SCO_AUDIO_STATE_ERROR:
                        Log.i(TAG, "State DISCONNECTED or ERROR BlueToothScoStarted:" + (mBluetoothScoStarted?"true":"false"));
                        onBluetoothDisconnect();
                        Log.v(TAG, "Speaker phone is " + mAudioManager.isSpeakerphoneOn());
                        break;
                    case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                    default:
                        break;
                    }
                }
            }else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                // Restart BluetoothAdapter when Bluetooth device connect.
                BluetoothDevice devConnect = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothClass bc = devConnect.getBluetoothClass();
                if( bc != null ) {
                    int devClass = bc.getDeviceClass();
                    Log.i(TAG, "Bluetooth device connected class=" + devClass);
                    // Unlike the scan in start, car audio devices do not cause a restart here;
                    // only hands-free units and wearable headsets do.
                    if(devClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE 
                       ||
                       devClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
                        Log.v(TAG, "mDeviceHandler.post restartAudioAdapter()");
                        // The restart is posted so that stop, the wait and start run on the device
                        // thread, not on the main thread delivering this broadcast.
                        mDeviceHandler.post(new Runnable() {
                            public void run() {
                                restartAudioAdapter();
                            }
                        });
                    }
                }
            }
        }
    }
}
