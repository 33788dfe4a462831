/*
 * Runs the app's main screen: one container holds the content fragment chosen by the bottom
 * navigation bar plus its back stack, and a second sliding container holds the call UI. The
 * activity reacts to login state, push messages, network changes and call-view changes.
 * changeState drives startup: STATE_START shows login, and STATE_LOGGED_IN loads badges, registers
 * push, shows the chat list, attaches the CallFragment after a delay and starts a contact-status
 * timer. Work that arrives while another activity is on top, or before onResume, is stored in
 * flags, transactions or a runnable queue and replayed in onResume. Picker results flow through
 * onActivityResult into validatePickedFile and the registered OnFilePickListener.
 */
package jp.co.brarara.livytalksmof.main.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;

import com.theartofdev.edmodo.cropper.CropImage;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.brarara.callcontroller.CallConstants;
import jp.co.brarara.callcontroller.CallConstants.CallState;
import jp.co.brarara.callcontroller.CallConstants.CertFormatType;
import jp.co.brarara.callcontroller.CallConstants.ControllerState;
import jp.co.brarara.callcontroller.CallConstants.DTMFType;
import jp.co.brarara.callcontroller.CallConstants.GenericSipServiceType;
import jp.co.brarara.callcontroller.CallConstants.LicenseState;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.callcontroller.CallConstants.UriScheme;
import jp.co.brarara.callcontroller.CallConstants.VideoInputDevice;
import jp.co.brarara.callcontroller.CallController;
import jp.co.brarara.callcontroller.CallSettingsProvider;
import jp.co.brarara.callcontroller.ICallListener;
import jp.co.brarara.callcontroller.push.IGcmRegisterListener;
import jp.co.brarara.callcontroller.push.PushCallController;
import jp.co.brarara.core.http.FileDownloadManager;
import jp.co.brarara.core.listener.OnNetworkChangeListener;
import jp.co.brarara.core.util.ConnectionUtil;
import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.CallHistoryController;
import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.AcceptType;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.ChatRoomType;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Member;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatCreateRoomHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatRoomJoinHandler;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Group;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.LocalContact;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnContactListener;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.push.PushController;
import jp.co.brarara.livytalkforoffice.core.push.PushItem;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushMessageEventListener;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushRegisterListener;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushUnregisterListener;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.call.CallStatusOverlayService;
import jp.co.brarara.livytalksmof.call.constant.CallView;
import jp.co.brarara.livytalksmof.call.ui.CallFragment;
import jp.co.brarara.livytalksmof.call.ui.CallHistoryFragment;
import jp.co.brarara.livytalksmof.call.ui.CallWidgetView;
import jp.co.brarara.livytalksmof.call.ui.ExternalCallFragment;
import jp.co.brarara.livytalksmof.chat.constant.FileType;
import jp.co.brarara.livytalksmof.chat.listener.OnChatMessageSearchListener;
import jp.co.brarara.livytalksmof.chat.listener.OnChatMessageSelectedListener;
import jp.co.brarara.livytalksmof.chat.listener.OnChatMessageSendListener;
import jp.co.brarara.livytalksmof.chat.ui.ChatCreateMessageFragment;
import jp.co.brarara.livytalksmof.chat.ui.ChatCreateRoomFragment;
import jp.co.brarara.livytalksmof.chat.ui.ChatMemberAddFragment;
import jp.co.brarara.livytalksmof.chat.ui.ChatMemberListFragment;
import jp.co.brarara.livytalksmof.chat.ui.ChatMemberSelectingFragment;
import jp.co.brarara.livytalksmof.chat.ui.ChatMessageMentionedUserListFragment;
import jp.co.brarara.livytalksmof.chat.ui.ChatMessageReplyFragment;
import jp.co.brarara.livytalksmof.chat.ui.ChatMessageSearchFragment;
import jp.co.brarara.livytalksmof.chat.ui.ChatRoomFragment;
import jp.co.brarara.livytalksmof.chat.ui.ChatRoomListFragment;
import jp.co.brarara.livytalksmof.chat.ui.ChatRoomNameChangeFragment;
import jp.co.brarara.livytalksmof.chat.ui.ChatStartP2PFragment;
import jp.co.brarara.livytalksmof.chat.ui.ChatUnreadMemberListFragment;
import jp.co.brarara.livytalksmof.component.CustomAlertDialog;
import jp.co.brarara.livytalksmof.component.ExplorerDialog;
import jp.co.brarara.livytalksmof.component.ExplorerDialog.OnPickListener;
import jp.co.brarara.livytalksmof.component.FocusDetectEditText;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.config.AppDefinition;
import jp.co.brarara.livytalksmof.contact.listener.OnContactSelectionListener;
import jp.co.brarara.livytalksmof.contact.listener.OnGroupClickListener;
import jp.co.brarara.livytalksmof.contact.ui.ContactAddFragment;
import jp.co.brarara.livytalksmof.contact.ui.ContactDetailFragment;
import jp.co.brarara.livytalksmof.contact.ui.ContactListFragment;
import jp.co.brarara.livytalksmof.contact.ui.ContactSearchingFragment;
import jp.co.brarara.livytalksmof.contact.ui.ContactSelectingFragment;
import jp.co.brarara.livytalksmof.contact.ui.DepartmentSelectingFragment;
import jp.co.brarara.livytalksmof.contact.ui.TenantSelectingFragment;
import jp.co.brarara.livytalksmof.history.HistoryManager;
import jp.co.brarara.livytalksmof.history.listener.OnGetUnreadNumberListener;
import jp.co.brarara.livytalksmof.history.listener.OnHandlePushListener;
import jp.co.brarara.livytalksmof.login.ui.LoginLayoutFragment;
import jp.co.brarara.livytalksmof.main.StickyService;
import jp.co.brarara.livytalksmof.main.app.SSSystemBaseActivity;
import jp.co.brarara.livytalksmof.main.app.SSSystemBaseFragment;
import jp.co.brarara.livytalksmof.main.app.SSSystemCoreApp;
import jp.co.brarara.livytalksmof.main.listener.GestureFilter;
import jp.co.brarara.livytalksmof.main.listener.OnCallInitDone;
import jp.co.brarara.livytalksmof.main.listener.OnCallResetDone;
import jp.co.brarara.livytalksmof.main.listener.OnFilePickListener;
import jp.co.brarara.livytalksmof.main.listener.OnInterruptUiInprogressListener;
import jp.co.brarara.livytalksmof.main.ui.NavigationBarManager.BottomType;
import jp.co.brarara.livytalksmof.main.ui.NavigationBarManager.OnBottomNavigationBarClickedListener;
import jp.co.brarara.livytalksmof.receiver.PushInit;
import jp.co.brarara.livytalksmof.settings.ui.LicenseFragment;
import jp.co.brarara.livytalksmof.settings.ui.SettingAvatarChooserFragment;
import jp.co.brarara.livytalksmof.settings.ui.SettingChangePasswordFragment;
import jp.co.brarara.livytalksmof.settings.ui.SettingsFragment;
import jp.co.brarara.livytalksmof.util.FileUtils;
import jp.co.brarara.livytalksmof.util.TimeUtils;
import jp.co.brarara.livytalksmof.util.ViewAnimationUtils;
import jp.co.brarara.livytalksmof.util.ViewUtils;
import jp.co.brarara.livytalksmof.util.WebUtils;

public class MainActivity extends SSSystemBaseActivity implements
        FragmentManager.OnBackStackChangedListener,
        OnPushMessageEventListener,
        CallWidgetView.OnCallWidgetListener,
        SlidingLayer.OnInteractListener,
        CallFragment.OnCallFragmentListener,
        GestureFilter.OnSwipeGestureListener,
        CallStatusOverlayService.ServiceCallback {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Delay before the first contact status check
     */
    private static final int TIME_DELAY_START_TIMER_SCHEDULE = 5 * 1000;
    /**
     * Interval of the contact status check
     */
    private static final int TIME_SCHEDULE_CHECK_CONTACT_STATUS = 30 * 1000;
    /**
     * Request code for gallery activity
     */
    protected static final int REQUEST_CODE_GALLERY = 10001;
    /**
     * Request code for camera activity
     */
    protected static final int REQUEST_CODE_TAKE_PICTURE = 10002;
    /**
     * Request code for gallery and crop activity
     */
    protected static final int REQUEST_CODE_GALLERY_AND_CROP = 10003;
    /**
     * Request code for camera and crop activity
     */
    protected static final int REQUEST_CODE_TAKE_PICTURE_AND_CROP = 10004;
    /**
     * Request code ignore battery optimizations
     */
    protected static final int REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATIONS = 10005;
    /**
     * Request code for file chooser activity
     */
    protected static final int REQUEST_CODE_FILE_CHOOSER = 10006;

    /**
     * LruCache capacity. The cache's sizeOf counts each bitmap by its byte count, so this bounds
     * bytes, not the entry count.
     */
    private static final int MAX_SIZE = 5 * 1024 * 1024;
    /**
     * Bundle key under which onSaveInstanceState stores mFilePath and onRestoreInstanceState reads
     * it back. For camera captures, onActivityResult uses mFilePath rather than the returned
     * intent. If the activity is recreated while the camera is in front, this restored value is
     * the only record of where the image was written.
     */
    protected static final String FILE_PATH_KEY = "IMAGE_PATH_KEY";

    /**
     * Milliseconds (250) that mViewScreenFakeLock stays visible after changeTopScreen or the
     * STATE_START reset shows it. A posted Runnable hides it again, and onResume also hides it.
     */
    private static final int TIME_SHOW_SCREEN_FAKE = 250;

    /**
     * Shared-preference key for the last known push device token. startPush compares it with the
     * chat push registration id and rewrites it when the id changes. updateDirectCallInfor copies
     * it into the call settings as the push token.
     */
    public static final String PREF_PUSH_DEVICE_TOKEN = "PREF_PUSH_DEVICE_TOKEN";
    /**
     * Both flags are static, so they outlive any single MainActivity instance.
     * showChatRoomListFragment and showContactListFragment set them to true, and nothing in this
     * class sets them back to false.
     */
    public static boolean isChatRoomListClicked = false;
    public static boolean isContactListClicked = false;
    /**
     * Intent extra marking a notification intent as already offered to an interrupting fragment.
     * checkWithNewIntent sets it to true before handing the intent to an
     * OnInterruptUiInprogressListener. If that same intent reaches checkWithNewIntent again, the
     * interception step is skipped and the intent is processed directly.
     */
    private static final String EXTRA_INTERRUPT_CONFIRMED = "EXTRA_INTERRUPT_CONFIRMED";

    /**
     * Twelve 1000 ms values. Vibrator.vibrate reads a pattern as alternating off and on durations,
     * starting with off. This pattern is therefore one second of stillness, then one second of
     * vibration, six times over.
     */
    private static final long[] VibrationPattern = {1000, 1000, 1000, 1000, 1000,
            1000, 1000, 1000, 1000, 1000, 1000, 1000};

    /**
     * Passed as the repeat index of Vibrator.vibrate, not as a count. After the whole pattern
     * plays once, playback loops from index 10 (a 1000 ms off, 1000 ms on pair). It keeps looping
     * until vibrator.cancel() is called by the stop intent or by onDestroy.
     */
    private static final int vibrationCount = 10;

    private NavigationBarManager mNavigationBarManager;
    /**
     * Error dialog currently on screen, if any. showDialogMessageError dismisses it before showing
     * a new one, so that path never stacks two error dialogs.
     */
    private CustomAlertDialog mDialogError;
    /**
     * Authentication or settings-change dialog. showDialogAuthenticationError does nothing while
     * this one is still showing, so repeated auth failures produce one dialog.
     */
    private CustomAlertDialog mDialogOfChangingSetting;
    /**
     * Single receiver of picker outcomes. registerFileActionPick replaces it, and notifyFilePicked
     * and notifyFileCancelled do nothing while it is null.
     */
    private OnFilePickListener mOnFilePickListener;
    /**
     * In-app file browser, used when no installed app handles the gallery or file-chooser intent.
     * hideExplorerDialog hides it and drops the reference whenever fragments change.
     */
    private ExplorerDialog mExplorerDialog;
    /**
     * Path of the file being picked or captured. startCameraActivity sets it before the camera
     * launches. Gallery and file-chooser starts reset it to "", and onActivityResult fills it from
     * the returned URI or the crop result.
     */
    private String mFilePath;
    private View mProgressBar;
    private View mViewScreenFakeLock;

    /**
     * Time of the last back press on the chat tab with an empty back stack. It is compared against
     * the default_back_time resource to detect a second press.
     */
    private long mBackPressedLastTime;
    /**
     * Contact-status Timer created by startLoadContactStatus; it is cancelled on STATE_START and
     * in onDestroy.
     */
    private Timer timer;
    /**
     * In-memory bitmap cache keyed by image path, created in onCreate and read by loadBitmap.
     */
    private LruCache<String, Bitmap> mBitmapCacher;

    private GestureFilter mGestureFilter;
    private CallWidgetView mCallWidgetView;
    private SlidingLayer mCallSlidingLayer;
    /**
     * True from the end of onResume until the start of onPause. While it is true, call-view
     * handlers post sliding-layer tasks at once; while it is false, they queue them in
     * mListcallWhenAlready.
     */
    private boolean mAlready = false;

    public void setAlready(boolean alr) {
        mAlready = alr;
    }

    public boolean isAlready() {
        return mAlready;
    }

    /**
     * Tasks waiting for the next onResume. Access is guarded by synchronizing on the list itself,
     * both here and where onResume drains it.
     */
    private ArrayList<Runnable> mListcallWhenAlready = new ArrayList<Runnable>();

    /**
     * Queues a sliding-layer task at most once. A close request also drops a pending open, so the
     * later intent wins: a queue of [open] plus a close becomes [close]. An open that arrives
     * after a queued close is kept behind it, giving [close, open], and onResume runs them in that
     * order.
     */
    private void addCallViewWhenAlready(Runnable r) {
        synchronized (mListcallWhenAlready) {
            if (r == mCloseCallSlidingTask) {
                mListcallWhenAlready.remove(mOpenCallSlidingTask);
            }
            if (mListcallWhenAlready.indexOf(r) < 0) {
                mListcallWhenAlready.add(r);
            }
        }
    }

    /**
     * Opens the call layer for a ringing call. Because it may run much later from the queue, it
     * rechecks the call state when it runs. It does nothing unless the CallFragment's controller
     * still reports INCOMING; in that case it also acquires the proximity wake lock.
     */
    private Runnable mOpenCallSlidingTask = new Runnable() {
        @Override
        public void run() {
            if (getCallFragment() != null && getCallFragment().getCallController() != null) {
                if (getCallFragment().getCallController().getCallState() == CallState.INCOMING) {
                    activeWakeLock();
                    if (!isOpenCallSlidingFragment()) {
                        openCallSlidingFragment();
                    }
                }
            }
        }
    };

    /**
     * Releases the proximity wake lock and closes the call layer if it is open.
     * onLayoutCallFragmentChanged posts or queues it for the READY and NOT_READY views.
     */
    private Runnable mCloseCallSlidingTask = new Runnable() {
        @Override
        public void run() {
            deactiveWakeLock();
            if (isOpenCallSlidingFragment()) {
                closeCallSlidingFragment();
            }
        }
    };

    /**
     * Set by invokeMainActivity and cleared on every onResume. While it is set,
     * onLayoutCallFragmentChanged brings the activity forward with a reorder-to-front intent
     * instead of calling invokeMainActivity again.
     */
    private boolean mIsAppStartingFromInvoke = false;

    /**
     * App state, changed only through changeState; it stays STATE_START until login completes.
     * Push handling, back handling, opening the call layer and error display all branch on it.
     */
    private State mCurrentState = State.STATE_START;

    /**
     * Retry budget shared by both push registrations. Each failure callback post-decrements it and
     * calls startPush, which restarts both registrations. Starting from 5, failures that read 5,
     * 4, 3, 2 and 1 retry, and the failure that reads 0 stops, so there are at most five retries
     * in total across both.
     */
    private int mPushTryRemainTime = 5;

    /**
     * One-shot request to hide the back button. onBackStackChanged honours it on the next
     * back-stack change and then resets it to false.
     */
    private boolean mIsForceHidenBackButton = false;

    /**
     * Pop requested by popBackFragment while another activity was on top; onResume replays it
     * once.
     */
    private boolean mWillFragmentPopback = false;

    /**
     * Same deferral for clearStackFragment. onResume gives it precedence over a deferred pop.
     */
    private boolean mWillFragmentClearStack = false;

    /**
     * Content-fragment transaction built while another activity was on top, committed in onResume.
     * Only one is held, so a later deferred replaceFragment overwrites an earlier uncommitted one.
     */
    private FragmentTransaction mWillFragmentTransactionDo = null;

    /**
     * Deferred CallFragment attach transaction. onResume commits it after the content transaction.
     */
    private FragmentTransaction mWillCallFragmentTransactionDo = null;

    /**
     * Intent the activity was launched with, kept until login so notification extras can be acted
     * on. changeState(STATE_LOGGED_IN) and onResume pass it to checkWithNewIntent, which sets the
     * field to null.
     */
    private Intent mSavedIntentForPush = null;

    /**
     * Starts true and becomes false on the first STATE_LOGGED_IN; nothing in this class sets it
     * back. The screen-off receiver's one-second wake-up runs only while this is still true and
     * the user is logged in.
     */
    private boolean mIsAppStarted = true;

    /**
     * Last connectivity result seen by mNetworkChangeListener; it is true until the receiver first
     * runs. Logout, the call starters, the P2P chat starter and error handling consult it instead
     * of querying the system.
     */
    private boolean mIsNetworkConnected = true;

    /**
     * Proximity wake lock created in initCallComponent. It is acquired and released only through
     * activeWakeLock and deactiveWakeLock, which check isHeld first.
     */
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Soft back button handler. It acts only while the bar shows the back button. The top fragment
     * may consume the press through onBackSoftKeyPressed; otherwise one back-stack entry is
     * popped.
     */
    private View.OnClickListener mBackButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mNavigationBarManager.isBackButtonShowing()) {
                Fragment vf = getTopFragment();
                if (vf != null && vf instanceof SSSystemBaseFragment) {
                    if (((SSSystemBaseFragment) vf).onBackSoftKeyPressed()) {
                        return;
                    }
                }
                popBackFragment();
            }
        }
    };

    /**
     * Registered for ACTION_SCREEN_OFF in onCreate and also exposed through getVibrationReceiver.
     * A screen-off intent without extras starts a repeating vibration when either call controller
     * reports an incoming call. Any intent whose INTENT_STOP_VIBRATION extra equals
     * "STOP_VIBRATION" stops the vibration.
     */
    private BroadcastReceiver mVibrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.trace(TAG, "VibrationReceiver >>> OnReceive ");
            if (intent != null) {
                if (intent.getExtras() == null) {
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                        int ringerMode = audioManager.getRingerMode();
                        // Only silent mode suppresses the vibration; vibrate and normal ringer
                        // modes both fall through.
                        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                            return;
                        }

                        // Both the app-level controller and the CallFragment's controller must
                        // exist before either state is read.
                        if (getApp().getCallController() != null && getCallFragment() != null
                                && getCallFragment().getCallController() != null) {
                            LogUtils.trace(TAG, "VibrationReceiver >>> OnReceive getCallState= " + getApp().getCallController().getCallState());
                            LogUtils.trace(TAG, "VibrationReceiver >>> OnReceive CallFragmentState= " + getCallFragment().getCallController().getCallState());
                            // Either controller being in INCOMING is enough to start vibrating.
                            if ((getApp().getCallController().getCallState() == CallState.INCOMING) || (getCallFragment().getCallController().getCallState() == CallState.INCOMING)) {
                                isPlayVibration = true;
                                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                if (vibrator == null) {
                                    LogUtils.error(TAG, "Vibrator is null");
                                    return;
                                }
                                vibrator.vibrate(VibrationPattern, vibrationCount);
                            }
                        }
                    }
                }
                LogUtils.trace(TAG, "VibrationReceiver >>> Extra =  " + intent.getStringExtra("INTENT_STOP_VIBRATION"));
                // The stop check runs for any intent that reaches this receiver. isPlayVibration
                // is cleared even when no vibrator was ever obtained.
                if (intent.getStringExtra("INTENT_STOP_VIBRATION") != null) {
                    if (intent.getStringExtra("INTENT_STOP_VIBRATION").equals("STOP_VIBRATION")) {
                        isPlayVibration = false;
                        if (vibrator != null)
                            vibrator.cancel();
                    }
                }
            }
        }
    };

    /**
     * Registered in onStart and unregistered in onStop, so changes are handled only between those
     * calls. It refreshes mIsNetworkConnected, then acts on the new state. On loss it closes the
     * login progress dialog and shows the connection error. For any change it informs a top
     * fragment that implements OnNetworkChangeListener. On connection it restores the foreground
     * push status and asks CallHistoryController to send to the server. On loss it also hangs up
     * any call.
     */
    private BroadcastReceiver mNetworkChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = ConnectionUtil.isConnected(getApplicationContext());
            mIsNetworkConnected = isConnected;

            Fragment vf = getTopFragment();
            if (!isConnected) {
                if (vf instanceof LoginLayoutFragment) {
                    CustomAlertDialog progressDialog = ((LoginLayoutFragment) vf).getCustomAlertDialog();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                showDialogMessageError(ErrorCode.DISCONNECTED, getString(R.string.error_connection));
            }

            if (vf != null && vf instanceof OnNetworkChangeListener) {
                ((OnNetworkChangeListener) vf).onNetworkChangeListener(isConnected);
            }

            if (isConnected) {
                // Push status is switched back to foreground only if it had been set to
                // background, for example by onStop while connected.
                if (PushController.getInstance().isBackgroundStatus(getApplicationContext())) {
                    PushController.getInstance().setAppForegroundStatus(getApplicationContext());

                }

                CallHistoryController.getInstance().checkAndSendToServer(getApplicationContext());
            }

            // Losing connectivity ends the current call through the CallFragment; before the
            // fragment is attached, there is nothing to hang up.
            if (!isConnected) {
                if (getCallFragment() != null) {
                    getCallFragment().hangUpCall();
                }
            }
        }
    };

    /**
     * Shared by updateChatRoomBadgeNewNumber and updateCallBadgeNewNumber. Each successful load
     * passes both counts to the navigation bar. Failures are reported only while logged in, and
     * with isShowMessage false, so ordinary errors are logged rather than shown.
     */
    private OnGetUnreadNumberListener mOnGetUnreadNumberListener = new OnGetUnreadNumberListener() {
        @Override
        public void onGetUnreadNumberDone(int chatNumber, int callNumber) {
            if (mNavigationBarManager != null) {
                mNavigationBarManager.updateBadgeNewNumber(chatNumber, callNumber);
            }
        }

        @Override
        public void onGetUnreadNumberFailed(ErrorCode error, String stringError) {
            if (mCurrentState == State.STATE_LOGGED_IN) {
                processMessageError(error, stringError, false);
            }
        }
    };

    /**
     * Tapping the already selected tab does nothing. A different tab hides the back button, and
     * changeTopScreen resets the stack to that tab's root screen.
     */
    private OnBottomNavigationBarClickedListener mOnClickBottomButtonListener = new OnBottomNavigationBarClickedListener() {
        @Override
        public void onBottomNavigationButtonClicked(BottomType type, View view) {
            if (mNavigationBarManager.getSelectedBottomType() != type) {
                if (mNavigationBarManager != null) {
                    mNavigationBarManager.hideBackButton();
                }

                changeTopScreen(type);
            }
        }
    };

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.trace(TAG, "onCreate >>");
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        super.onCreate(savedInstanceState);
        // Registered before the root-instance check, so a duplicate instance that finishes
        // immediately has it too; onDestroy unregisters it unconditionally. mVibrationReceiver is
        // registered only after the check, which is why onDestroy wraps its unregister in a try.
        IntentFilter offfilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenoffEvent, offfilter);
        // Only one MainActivity acts as root. If the app already records a root context, this
        // instance finishes immediately and skips all setup below.
        if (getApp().getRootContext() != null) {
            LogUtils.warn(TAG, "Root activity is already running. Skip this instance!");
            finish();
            LogUtils.trace(TAG, "onCreate <<");
            return;
        }

        // Only the instance that set the root context clears it again, in onDestroy.
        getApp().setRootContext(this);
        // When the device is locked, these flags let the window show over the lock screen, turn
        // the screen on and keep it on. onResume and the INCOMING call view add the same flags.
        if (ViewUtils.isScreenLocked(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        // May launch the system battery-optimization request. Its result comes back to
        // onActivityResult with REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATIONS.
        requestIgnoreBatteryOptimizations();
        requestPermissionRunInBackGround();
        registerReceiver(mVibrationReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        // Capacity is 5 * 1024 * 1024 = 5242880 bytes, because sizeOf returns each bitmap's byte
        // count. A 1080 x 1920 ARGB_8888 bitmap is 8294400 bytes, larger than the whole cache.
        // LruCache therefore evicts it right after put, and loadBitmap decodes it again on the
        // next call.
        mBitmapCacher = new LruCache<String, Bitmap>(MAX_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };

        // Inflated with a null parent, which is what the InflateParams suppression on onCreate
        // covers.
        View contentView = getLayoutInflater().inflate(R.layout.main_activity, null);
        setContentView(contentView);
        mGestureFilter = new GestureFilter(this, this);

        // The back-button and bottom-tab listeners are field initialisers, so they already exist
        // when the bar is built here.
        mNavigationBarManager = new NavigationBarManager(this, mBackButtonOnClickListener, mOnClickBottomButtonListener);
        mNavigationBarManager.updateBadgeNewNumber(0, 0);

        mProgressBar = findViewById(R.id.progress_bar);
        mViewScreenFakeLock = findViewById(R.id.screen_fake_lock);

        // Must follow setContentView, because it looks up the sliding call container and the call
        // widget by id.
        initCallComponent();

        ConnectivityManager manager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        LoginController.getInstance().setConnectionManager(manager);

        // Each root instance starts with an emptied temp folder; camera, crop and chat files are
        // written there.
        deleteTempFolder();

        // Disable fragment manager debug logging
        FragmentManager.enableDebugLogging(false);

        // Acted on after login; see mSavedIntentForPush.
        mSavedIntentForPush = getIntent();

        // With the container still empty at this point, STATE_START adds the login fragment
        // directly.
        changeState(State.STATE_START);

        // With auto-login, the call controller is started now. Without it, login data left from an
        // earlier session is logged out, unregistered from push and reset, so the user starts from
        // a fresh login.
        if (LoginController.getInstance().isAutoLogin(getApplicationContext())) {
            LogUtils.trace(TAG, "onCreate isAutoLogin startCallService()");
            initiateMainHostCallController(null);
        } else {
            if (isLoggedInAlready()) {
                LoginController.getInstance().logout(getApplicationContext(), null);
                PushController.getInstance().sendUnregistrationToBackend(getApplicationContext(), null);
                PushController.getInstance().resetData(getApplicationContext());
                LoginController.getInstance().resetData(getApplicationContext());
            }
        }

        // Nothing in this class adds to this list. onCallStatusOverlayClicked dismisses its last
        // entry before opening the call layer.
        popupMenuArrayList = new ArrayList<>();
        startService(new Intent(MainActivity.this, StickyService.class));
        LogUtils.trace(TAG, "onCreate <<");
    }

    /**
     * Gets the incoming intent when the app is not finished
     *
     * @param intent Intent data
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // This action resets to the login state without treating the intent as a notification.
        if (intent.getAction() != null && intent.getAction().equals("jp.co.brarara.livytalksmof.CHANGE_START_STATE_ACTION")) {
            changeState(State.STATE_START);
            return;
        }
        // Any other new intent is treated as a possible notification tap, whatever the current
        // state.
        checkWithNewIntent(intent);
    }

    /**
     * Checks of the application start was from notification
     *
     * @param savedIntentForPush Intent data
     */
    private void checkWithNewIntent(Intent savedIntentForPush) {
        // Cleared first so onResume does not process the same intent a second time.
        mSavedIntentForPush = null;
        if (savedIntentForPush != null) {
            LogUtils.trace(TAG, "checkIfStartFromNotification - Start from notification!");
            boolean isInterruptConfirmed = savedIntentForPush.getBooleanExtra(EXTRA_INTERRUPT_CONFIRMED, false);
            LogUtils.trace(TAG, "checkIfStartFromNotification - EXTRA_INTERRUPT_CONFIRMED = " + isInterruptConfirmed);
            // Unless already confirmed, a top fragment implementing
            // OnInterruptUiInprogressListener may take over the intent. When it returns true,
            // nothing else happens here.
            if (!isInterruptConfirmed) {
                Fragment vf = getTopFragment();
                if (vf != null && vf instanceof OnInterruptUiInprogressListener) {
                    LogUtils.error(TAG, "checkIfStartFromNotification - Push was interrupted by " + vf);
                    // Set before the handoff, so an intent that comes back here later skips this
                    // step.
                    savedIntentForPush.putExtra(EXTRA_INTERRUPT_CONFIRMED, true);
                    if (((OnInterruptUiInprogressListener) vf).onInterruptUiInprogressListener(savedIntentForPush)) {
                        return;
                    }
                }
            }

            // Three exclusive sources are handled: a status-bar group tap (EXTRA_GROUP_NAME), a
            // popup tap (EXTRA_ITEM), or the call-notification action.
            if (savedIntentForPush.hasExtra("EXTRA_GROUP_NAME")) {
                LogUtils.trace(TAG, "checkIfStartFromNotification - Open from PUSH Notification - Status bar");

                // Open from status bar notification group
                String groupArr = savedIntentForPush.getStringExtra("EXTRA_GROUP_NAME");
                LogUtils.trace(TAG, "checkIfStartFromNotification - Group name = " + groupArr);
                // Extras are removed as they are read, so a retained intent does not trigger the
                // same navigation twice.
                savedIntentForPush.removeExtra("EXTRA_GROUP_NAME");
                if (!TextUtils.isEmpty(groupArr)) {
                    Fragment vf = getTopFragment();
                    // Only the "chat" group navigates; other group names are ignored. When the
                    // chat list is already on top, the switch is skipped rather than clearing and
                    // rebuilding the stack.
                    if (groupArr.equals("chat")) {
                        if (vf != null && vf instanceof ChatRoomListFragment) {
                            LogUtils.warn(TAG, "Already in chat list! Skip");
                        } else {
                            changeTopScreen(BottomType.CHAT);
                        }
                    }
                }
            } else if (savedIntentForPush.hasExtra("EXTRA_ITEM")) {
                LogUtils.trace(TAG, "checkIfStartFromNotification - Open from PUSH Notification - Popup");

                // Open from pop up
                Parcelable pitem = savedIntentForPush.getParcelableExtra("EXTRA_ITEM");
                savedIntentForPush.removeExtra("EXTRA_ITEM");
                if (pitem != null && pitem instanceof PushItem) {
                    PushItem item = (PushItem) pitem;
                    RoomChat room;
                    String roomId;
                    LogUtils.trace(TAG, "checkIfStartFromNotification - PUSH Type = " + item.getType());
                    // Only MESSAGE_CREATE pushes navigate; other types reach default and do
                    // nothing.
                    switch (item.getType()) {
                        case MESSAGE_CREATE:
                            LogUtils.trace(TAG, "checkIfStartFromNotification - Move to chat history");
                            roomId = item.getParentId();
                            if (TextUtils.isEmpty(roomId)) {
                                LogUtils.error(TAG, "checkIfStartFromNotification - Empty Room ID");
                                break;
                            }

                            // Minimal room object: the id comes from the push's parent id, plus
                            // one member built from the modifier id.
                            room = new RoomChat();
                            room.setId(roomId);

                            // We just need 1 member to check
                            room.getMemberList().add(new Member(item.getModifierId()));
                            // The call layer is closed so the chat room becomes visible.
                            if (isOpenCallSlidingFragment()) {
                                closeCallSlidingFragment();
                            }
                            Fragment vf = getTopFragment();
                            // If the same room is already open, it only scrolls to the newest
                            // message and stops. If a different room is open, the entries down to
                            // and including the latest ChatRoomFragment back-stack entry are
                            // popped first.
                            if (vf != null && vf instanceof ChatRoomFragment) {
                                if (checkHasDialogShow()) {
                                    hideAllDialogs();
                                }

                                RoomChat cr = ((ChatRoomFragment) vf).getChatRoom();
                                String crid = "";
                                if (cr != null) {
                                    crid = cr.getId();
                                }
                                if (!TextUtils.isEmpty(crid) && crid.equals(roomId)) {
                                    ((ChatRoomFragment) vf).focusNewestMessageWhenTapNotification();
                                    break;
                                } else {
                                    popBackFragment(ChatRoomFragment.BACK_STACK_TAG);
                                }
                            }

                            // Pushes the room with the add-member button hidden.
                            showChatRoomFragment(room, false);
                            // Stores an empty last-opened room id with type -1.
                            // showLastOpenedChatRoom does nothing for an empty id.
                            HistoryManager.getInstance().setLastOpenedChatRoomId(MainActivity.this,
                                    "", -1);
                            break;
                        default:
                            break;
                    }
                } else {
                    LogUtils.error(TAG, "checkIfStartFromNotification - Invalid data");
                }
            } else {
                // Intents with neither extra switch to the call history tab, and only for the
                // call-notification action.
                String action = savedIntentForPush.getAction();
                if (action != null && action.equals("jp.co.brarara.livytalksmof.history.CALL_NOTIFICATION")) {
                    changeTopScreen(BottomType.HISTORY);
                }
            }
        }
    }

    /**
     * Function to create a scheduler for check Contact Online / Offline status
     */
    private void startLoadContactStatus() {
        // Timer runs the task on its own background thread. The first run is after 5000 ms; each
        // later run is scheduled 30000 ms after the previous one actually started. This is
        // fixed-delay scheduling, so a late run pushes the following ones back.
        LogUtils.info(TAG, "loadContactStatus >> SetTimer");
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkContactsStatus();
            }
        }, TIME_DELAY_START_TIMER_SCHEDULE, TIME_SCHEDULE_CHECK_CONTACT_STATUS); // Execute every interval given
    }

    /**
     * Function to load Contact Status Online / Offline
     */
    private void checkContactsStatus() {
        // The list on screen is refreshed only when a ContactListFragment is on top and added.
        LogUtils.info(TAG, "checkContactsStatus >>");
        ContactController.getInstance().loadContactsStatus(new OnContactListener() {
            @Override
            public void onSuccess() {
                LogUtils.info(TAG, "checkContactsStatus << SUCCESS");
                Fragment fragmentTop = getTopFragment();
                if (fragmentTop != null && fragmentTop instanceof ContactListFragment) {
                    final ContactListFragment contactListFragment = (ContactListFragment) fragmentTop;
                    if (contactListFragment.isAdded()) {
                        LogUtils.info(TAG, "checkContactsStatus >> ContactListFragment");
                        // The adapter change is posted to the list view so it runs on the UI
                        // thread, whatever thread the callback arrives on.
                        contactListFragment.getListView().post(new Runnable() {
                            @Override
                            public void run() {
                                contactListFragment.getListAdapter().clear();
                                // Adds a copy of the controller's current list, so the adapter
                                // never holds the controller's list object.
                                contactListFragment.getListAdapter().addAll(new ArrayList<>(ContactController.getInstance().getContactList()));
                                contactListFragment.getListAdapter().notifyDataSetChanged();
                            }
                        });
                    }
                }
                LogUtils.info(TAG, "checkContactsStatus << DONE");
            }

            @Override
            public void onFailure(ErrorCode error, String stringError) {
                LogUtils.info(TAG, "checkContactsStatus << FAIL");
                // Failures use isShowMessage false, so a failed periodic check shows a dialog only
                // for the disconnection and authentication cases in processMessageError.
                processMessageError(error, stringError, false);
            }
        });
    }

    /**
     * Register the device on the server for push notification
     */
    private void startPush() {
        // Starts two independent registrations: chat push through PushController and call push
        // through PushCallController. Both can write PREF_PUSH_DEVICE_TOKEN and update the push
        // app id and token in the call settings.
        LogUtils.trace(TAG, "startPush>>>>>>>>");
        PushController.getInstance().startPush(getApplicationContext(), new OnPushRegisterListener() {
            @Override
            public void onPushRegisterSuccess() {
                LogUtils.trace(TAG, "Push register successfully!");
                String regId = PushController.getInstance().getRegistrationId(getApplicationContext());
                String regIdCall = DeviceUtil.getSharedPreferencesString(getApplicationContext(), PREF_PUSH_DEVICE_TOKEN);
                // The call-side token is refreshed only when the chat registration id differs from
                // the stored token. For example, with "A" stored and a new id "B", "B" is saved.
                // The call settings then get "B", unless no call controller exists or a call is
                // being prepared.
                if (!regId.equals(regIdCall)) {
                    LogUtils.info(TAG, "Register to web server again with new token");
                    DeviceUtil.saveSharedPreferences(getApplicationContext(), PREF_PUSH_DEVICE_TOKEN, regId);
                    CallController callController = getApp().getCallController();
                    String pushId = getString(R.string.default_server_push_sender_id);
                    if (callController != null && !PushCallController.getInstance().isPreparingCall()) {
                        // Settings are written only when the token or the app id actually differs.
                        if (!callController.getPushNotificationToken().equals(regId) ||
                                !callController.getPushNotificationAppID().equals(pushId)) {
                            LogUtils.info(TAG, "Update AppID and NotificationToken...");
                            getApp().setStringCallSettings(CallSettingsProvider.Key.PushNotificationAppId, pushId);
                            getApp().setStringCallSettings(CallSettingsProvider.Key.PushNotificationToken, regId);
                        }
                    }
                }
            }

            @Override
            public void onPushRegisterFailed(ErrorCode error, String stringError) {
                LogUtils.error(TAG, "Push register failed!");

                if (!isFinishing()) {
                    // Post-decrement: the check reads the old value, so a budget of 5 allows five
                    // retries.
                    if (mPushTryRemainTime-- > 0) {
                        startPush();
                    }
                }
            }
        });
        LogUtils.trace(TAG, "startPush<<<<<<<<<<");

        LogUtils.trace(TAG, "startPushCall>>>>>>>>");
        PushCallController.getInstance().startPush(getApplicationContext(), new IGcmRegisterListener() {
            @Override
            public void onPushRegisterSuccess(String deviceToken) {
                LogUtils.info(TAG, "Push register successfully, Device deviceToken = " + deviceToken);
                // An empty token is ignored and leaves the stored one unchanged.
                if (!deviceToken.isEmpty()) {
                    DeviceUtil.saveSharedPreferences(getApplicationContext(), PREF_PUSH_DEVICE_TOKEN, deviceToken);
                    CallController callController = getApp().getCallController();
                    String pushId = getString(R.string.default_server_push_sender_id);
                    if (callController != null) {
                        if (!callController.getPushNotificationToken().equals(deviceToken) ||
                                !callController.getPushNotificationAppID().equals(pushId)) {
                            LogUtils.info(TAG, "Update AppID and NotificationToken Call...");
                            getApp().setStringCallSettings(CallSettingsProvider.Key.PushNotificationAppId, pushId);
                            getApp().setStringCallSettings(CallSettingsProvider.Key.PushNotificationToken, deviceToken);
                        }
                    }

                    String regId = PushController.getInstance().getRegistrationId(getApplicationContext());
                    // When the call token differs from the chat registration id, the chat backend
                    // is sent the call token together with the existing id.
                    if (!deviceToken.equals(regId)) {
                        LogUtils.info(TAG, "Register to web server again with new token");
                        PushController.getInstance().sendRegistrationToBackend(getApplicationContext(), deviceToken, regId, null);
                    }
                }
            }

            @Override
            public void onPushRegisterFailed(ErrorCode error, String stringError) {
                LogUtils.error(TAG, "PushCall register failed!");

                if (!isFinishing()) {
                    // Uses the same budget as the chat registration, and a retry restarts both
                    // registrations.
                    if (mPushTryRemainTime-- > 0) {
                        startPush();
                    }
                }
            }
        });
        LogUtils.trace(TAG, "startPushCall<<<<<<<<<");
    }

    /**
     * Shows the progress bar
     *
     * @param isShown boolean value Show or hide the progress bar
     */
    public void showProgressBar(boolean isShown) {
        if (isShown) {
            ViewUtils.makeViewVisibility(mProgressBar);
        } else {
            ViewUtils.makeViewGone(mProgressBar);
        }
    }

    /**
     * Check progress bar is show or hide
     *
     * @return boolean
     */
    public boolean isShownProgressBar() {
        return mProgressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the progress bar fullscreen
     *
     * @param isShown     True display progress bar
     * @param textMessage Message Loading
     */
    public void showProgressBarFullScreen(boolean isShown, String textMessage) {
        super.showProgressBarFullScreen(this, R.style.FullscreenProgressDialog, isShown, textMessage);
    }

    /**
     * Shows the progress bar fullscreen
     *
     * @param isShown True display progress bar
     */
    public void showProgressBarFullScreen(boolean isShown) {
        super.showProgressBarFullScreen(this, R.style.FullscreenProgressDialog, isShown, getString(R.string.loading));
    }

    NavigationBarManager getNavigationBarManager() {
        return mNavigationBarManager;
    }

    //region Fragment V2

    /**
     * Return top fragment which is displayed in the activity.
     *
     * @return Fragment top of back stack manager
     */
    public Fragment getTopFragment() {
        // Returns whatever fragment occupies the content container, or null before the first one
        // is added. The CallFragment lives in a different container and is never returned here.
        return getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Process pop backStack with all fragment Awake
     */
    public void popBackFragment() {
        // While another activity is on top, the pop is only recorded and then replayed in
        // onResume. popBackStack is asynchronous, so the top fragment changes after this method
        // returns.
        if (getApp().getTopContext() != this) {
            mWillFragmentPopback = true;
            return;
        }
        hideAllDialogs();
        hideExplorerDialog();
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Process pop backStack with tag fragment Awake
     *
     * @param fragmentTag Fragment Tag
     */
    public void popBackFragment(String fragmentTag) {
        // POP_BACK_STACK_INCLUSIVE pops everything above and including the most recent entry named
        // fragmentTag; when no entry has that name, nothing is popped. A deferred call is replayed
        // in onResume through popBackFragment(), without the tag.
        if (getApp().getTopContext() != this) {
            mWillFragmentPopback = true;
            return;
        }
        hideAllDialogs();
        hideExplorerDialog();
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Force hide keyboard when screen change.
     */
    private void forceHideKeyboard() {
        Fragment topFrag = getTopFragment();
        if (topFrag != null && topFrag instanceof SSSystemBaseFragment) {
            ((SSSystemBaseFragment) topFrag).hideKeyboard();
        }
    }

    /**
     * Close File Explorer Dialog if it exist
     */
    private void hideExplorerDialog() {
        // Dropping the reference lets the gallery or file-chooser start create a fresh dialog next
        // time.
        if (mExplorerDialog != null) {
            mExplorerDialog.hide();
            mExplorerDialog = null;
        }
    }

    /**
     * Clear back stack manager
     */
    public void clearStackFragment() {
        // popBackStackImmediate runs synchronously, so the count drops on each pass and the loop
        // ends with an empty stack. The tab root, which is never added to the stack, stays in the
        // container.
        if (getApp().getTopContext() != this) {
            mWillFragmentClearStack = true;
            return;
        }
        while (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Replace Fragment
     *
     * @param fragment       Fragment Destination
     * @param addToBackStack Check add to back stack
     */
    public void replaceFragment(SSSystemBaseFragment fragment, boolean addToBackStack) {
        replaceFragment(fragment, addToBackStack, true);
    }

    /**
     * Replace Fragment
     *
     * @param fragment       Fragment Destination
     * @param addToBackStack Check add to back stack
     * @param animated       Check fragment animation
     */
    public void replaceFragment(SSSystemBaseFragment fragment, boolean addToBackStack, boolean animated) {
        replaceFragment(fragment, addToBackStack, null, animated);
    }

    /**
     * Above Api Replace Fragment
     *
     * @param fragment       Fragment Destination
     * @param addToBackStack Check add to back stack
     * @param tag            add to backStack
     * @param animated       Check fragment animation
     */
    public void replaceFragment(SSSystemBaseFragment fragment, boolean addToBackStack, String tag, boolean animated) {
        // Dialogs and the file browser are closed before every replacement, so none stays above
        // the new screen.
        hideAllDialogs();
        hideExplorerDialog();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Set before replace, because FragmentTransaction applies custom animations only to
        // operations added after the call.
        if (animated)
            fragmentTransaction.setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.pop_enter, R.animator.pop_exit);
        if (tag != null) {
            fragmentTransaction.replace(R.id.fragmentContainer, fragment, tag);
        } else {
            fragmentTransaction.replace(R.id.fragmentContainer, fragment);
        }
        if (addToBackStack) {
            // An empty or null tag gives an unnamed entry, which popBackFragment(String) cannot
            // target.
            fragmentTransaction.addToBackStack(TextUtils.isEmpty(tag) ? null : tag);
        }

        // While another activity is on top, the transaction is not committed; it is kept and
        // committed in onResume.
        if (getApp().getTopContext() != this) {
            mWillFragmentTransactionDo = fragmentTransaction;
        } else {
            fragmentTransaction.commit();
        }
    }

    /**
     * Hide Back Button
     */
    public void forceHideBackButton() {
        mIsForceHidenBackButton = true;
    }

    /**
     * Show Back Button
     */
    public void forceShowBackButton() {
        mIsForceHidenBackButton = false;
    }
    //endregion

    private void changeTopScreen(BottomType type) {
        // Covers the screen for TIME_SHOW_SCREEN_FAKE ms while the stack is cleared and the tab
        // root is replaced.
        ViewUtils.makeViewVisibility(mViewScreenFakeLock);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.makeViewGone(mViewScreenFakeLock);
            }
        }, TIME_SHOW_SCREEN_FAKE);
        // Clearing first means the new root replaces everything, so back from a tab root reaches
        // onBackPressed's empty-stack handling.
        clearStackFragment();
        switch (type) {
            case CHAT:
                showChatRoomListFragment();
                break;
            case CONTACT:
                showContactListFragment();
                break;
            case EXTERNAL_CALL:
                showExternalCallFragment();
                break;
            case HISTORY:
                showCallHistoryFragment();
                break;
            case SETTINGS:
                showSettingFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Show Login Fragment which users will enter Server Address, ID and Password
     */
    public void showLoginFragment() {
        LoginLayoutFragment loginLayoutFragment = LoginLayoutFragment.newInstance();
        // Replaces the content under LoginLayoutFragment.FRAGMENT_TAG without a back-stack entry.
        replaceFragment(loginLayoutFragment, false, LoginLayoutFragment.FRAGMENT_TAG, true);
    }

    /**
     * ChatRoom Fragment which displays contents chat
     *
     * @param roomChat       Room chat
     * @param shownAddMember check show add member button
     */
    public void showChatRoomFragment(@NonNull RoomChat roomChat, boolean shownAddMember) {
        ChatRoomFragment chatRoomFragment = ChatRoomFragment.newInstance(roomChat, shownAddMember);
        // checkWithNewIntent uses this back-stack name with
        // popBackFragment(ChatRoomFragment.BACK_STACK_TAG) to remove open rooms.
        replaceFragment(chatRoomFragment, true, ChatRoomFragment.BACK_STACK_TAG, true);
    }

    /**
     * True for the contact list as well as the chat room list.
     */
    public boolean isChatListFragmentShown() {
        Fragment fragment = getTopFragment();
        return fragment != null && (fragment instanceof ChatRoomListFragment || fragment instanceof ContactListFragment);
    }

    /**
     * Show ChatRoomListFragment
     */
    public void showChatRoomListFragment() {
        ChatRoomListFragment chatRoomListFragment = ChatRoomListFragment.newInstance();
        // Tab roots are replaced without animation and without a back-stack entry; the static flag
        // and the bar selection are updated to match.
        replaceFragment(chatRoomListFragment, false, false);
        isChatRoomListClicked = true;
        mNavigationBarManager.changeBottomBarButton(BottomType.CHAT);
    }

    /**
     * Change Title Chatroom
     *
     * @param roomChat Object RoomChat
     */
    public void showChatRoomNameChangeFragment(RoomChat roomChat) {
        ChatRoomNameChangeFragment chatRoomNameChangeFragment = ChatRoomNameChangeFragment.newInstance(roomChat);
        replaceFragment(chatRoomNameChangeFragment, true);
    }

    /**
     * Update Message Chat
     *
     * @param sendListener Listener for Send Message
     * @param room         RoomChat contains Message
     * @param msg          Message will update
     */
    public void showChatUpdateMessageFragment(OnChatMessageSendListener sendListener, RoomChat room, Message msg) {
        ChatCreateMessageFragment messageFragment = ChatCreateMessageFragment.newInstance(sendListener, room, msg, false, false, true);
        replaceFragment(messageFragment, true, ChatCreateMessageFragment.BACK_STACK_TAG, true);
    }

    /**
     * Add / Quote / forward Message Chat
     *
     * @param sendListener Listener for Send Message
     * @param room         RoomChat contains Message
     * @param msg          Message will add / quote / forward
     * @param reply        check message reply
     * @param quote        check message quote
     */
    public void showChatCreateMessageFragment(OnChatMessageSendListener sendListener, RoomChat room, Message msg, boolean reply, boolean quote) {
        ChatCreateMessageFragment messageFragment = ChatCreateMessageFragment.newInstance(sendListener, room, msg, reply, quote, false);
        replaceFragment(messageFragment, true, ChatCreateMessageFragment.BACK_STACK_TAG, true);
    }

    /**
     * Fragment creates a ChatRoom
     */
    public void showChatCreateRoomFragment() {
        ChatCreateRoomFragment createRoomFragment = ChatCreateRoomFragment.newInstance();
        replaceFragment(createRoomFragment, true, ChatCreateRoomFragment.BACK_STACK_TAG, true);
    }

    /**
     * Fragment display list member ChatRoom
     *
     * @param roomId ChatRoom ID
     */
    public void showChatMemberListFragment(String roomId, ArrayList<Contact> memberList) {
        String title = getResources().getString(R.string.chat_member_list_title);
        ChatMemberListFragment memberListFragment = ChatMemberListFragment.newInstance(title, roomId, memberList);
        replaceFragment(memberListFragment, true, ChatMemberListFragment.BACK_STACK_TAG, true);
    }

    /**
     * Fragment User Unread Fragment Message
     *
     * @param roomId ChatRoom ID
     */
    public void showChatUnreadMemberListFragment(String roomId, Message message) {
        ChatUnreadMemberListFragment fragment = ChatUnreadMemberListFragment.newInstance(roomId, message);
        replaceFragment(fragment, true);
    }

    /**
     * Button Add Member
     *
     * @param mainList Contact displayed
     */
    public void showChatAddMemberFragment(OnContactSelectionListener selectionListener, String title, String roomId, ArrayList<Contact> mainList, final ArrayList<Contact> checkedList, final ArrayList<Contact> hiddenList, boolean showSearchButton) {
        ChatMemberAddFragment chatMemberAddFragment = ChatMemberAddFragment.newInstance(selectionListener, title, roomId, mainList, checkedList, hiddenList, showSearchButton);
        replaceFragment(chatMemberAddFragment, true, ChatMemberAddFragment.BACK_STACK_TAG, true);
    }

    /**
     * Button Add Member */
    public void showChatUserSelectingFragment(OnContactSelectionListener selectionListener,
                                              String roomId, ArrayList<Contact> mainList,
                                              final ArrayList<Contact> checkedList) {
        String title = getResources().getString(R.string.chat_member_list_title);
        ChatMemberSelectingFragment memberSelectingFragment = ChatMemberSelectingFragment.
                newInstance(selectionListener, title, roomId, mainList, checkedList);
        replaceFragment(memberSelectingFragment, true, ChatMemberSelectingFragment.BACK_STACK_TAG, true);
    }

    /**
     * User mentionedList
     *
     * @param mentionedList Contact mentionedList
     */
    public void showChatMessageMentionedUserListFragment(ArrayList<Contact> mentionedList) {
        String title = getResources().getString(R.string.chat_message_mentioned_user_list_title);
        ChatMessageMentionedUserListFragment fragment = ChatMessageMentionedUserListFragment.newInstance(title, mentionedList);
        replaceFragment(fragment, true);
    }

    /**
     * Add list Contact start P2P
     *
     * @param mainList Contact start P2P
     */
    public void showChatStartP2PFragment(String title, ArrayList<Contact> mainList, boolean showSearchButton) {
        ChatStartP2PFragment fragment = ChatStartP2PFragment.newInstance(title, mainList, showSearchButton);
        replaceFragment(fragment, true, ChatStartP2PFragment.BACK_STACK_TAG, true);
    }

    /**
     * Fragment fill content reply message
     *
     * @param createdListener  Listener Message send event
     * @param selectedListener Listener Message Selected event
     * @param room             RoomChat
     * @param standardMessage  Object Message Quoted
     */
    public void showChatMessageReplyFragment(OnChatMessageSendListener createdListener, OnChatMessageSelectedListener selectedListener, @NonNull RoomChat room, Message standardMessage) {
        ChatMessageReplyFragment fragment = ChatMessageReplyFragment.newInstance(createdListener, selectedListener, room, standardMessage, false);
        replaceFragment(fragment, true, ChatMessageReplyFragment.BACK_STACK_TAG, true);
    }

    /**
     * Fragment display full content reply message
     *
     * @param selectedListener Listener Message Selected event
     * @param room             RoomChat
     * @param standardMessage  Object Message Quoted
     */
    public void showChatMessageRepliedFragment(OnChatMessageSelectedListener selectedListener, RoomChat room, Message standardMessage) {
        ChatMessageReplyFragment fragment = ChatMessageReplyFragment.newInstance(null, selectedListener, room, standardMessage, true);
        replaceFragment(fragment, true, ChatMessageReplyFragment.BACK_STACK_TAG, true);
    }

    /**
     * Show message search fragment
     *
     * @param listener The listener of message search fragment
     */
    public void showChatMessageSearchFragment(OnChatMessageSearchListener listener) {
        ChatMessageSearchFragment fragment = ChatMessageSearchFragment.newInstance(listener);
        replaceFragment(fragment, true);
    }

    /**
     * Fragment display contact list
     */
    public void showContactListFragment() {
        ContactListFragment contactListFragment = ContactListFragment.newInstance();
        replaceFragment(contactListFragment, false, false);
        isContactListClicked = true;
        mNavigationBarManager.changeBottomBarButton(BottomType.CONTACT);
    }

    /**
     * Fragment display Search Contact
     */
    public void showContactSearchingFragment(OnContactSelectionListener selectionListener,
                                             String title, String roomId, ArrayList<Contact> checkedList,
                                             ArrayList<Contact> hiddenList) {
        // Does nothing while any dialog is showing.
        if (checkHasDialogShow()) {
            return;
        }
        ContactSearchingFragment contactSearchingFragment = ContactSearchingFragment.newInstance(
                selectionListener, title, roomId, checkedList, hiddenList);
        // Pushed under ContactSelectingFragment's back-stack name rather than its own, so popping
        // by that name also removes this screen.
        replaceFragment(contactSearchingFragment, true, ContactSelectingFragment.BACK_STACK_TAG, true);
    }

    /**
     * List All Member of Department
     */
    public void showDepartmentSelectingFragment(OnGroupClickListener listener, Group group) {
        DepartmentSelectingFragment departmentSelectingFragment = DepartmentSelectingFragment.newInstance(listener, group);
        replaceFragment(departmentSelectingFragment, true, DepartmentSelectingFragment.BACK_STACK_TAG, true);
    }

    /**
     * List All Member of Tenant
     */
    public void showTenantSelectingFragment(OnGroupClickListener listener) {
        TenantSelectingFragment tenantSelectingFragment = TenantSelectingFragment.newInstance(listener);
        replaceFragment(tenantSelectingFragment, true, TenantSelectingFragment.BACK_STACK_TAG, true);
    }

    /**
     * Fragment display information Contact
     *
     * @param contact Object Contact
     */
    public void showContactDetailFragment(Contact contact) {
        ContactDetailFragment contactDetailFragment = ContactDetailFragment.newInstance(contact);
        replaceFragment(contactDetailFragment, true);
    }

    /**
     * Add Contact
     *
     * @param mainList All contact for value
     */
    public void showContactAddFragment(String title, ArrayList<Contact> mainList, final ArrayList<Contact> checkedList, final ArrayList<Contact> hiddenList) {
        ContactAddFragment contactAddFragment = ContactAddFragment.newInstance(title, mainList, checkedList, hiddenList, null);
        replaceFragment(contactAddFragment, true);
    }

    /**
     * Fragment display Setting
     */
    public void showSettingFragment() {
        SettingsFragment settingsFragment = SettingsFragment.newInstance();
        replaceFragment(settingsFragment, false, false);
        mNavigationBarManager.changeBottomBarButton(BottomType.SETTINGS);
    }

    /**
     * Fragment display License
     */
    public void showLicenseFragment() {
        LicenseFragment licenseFragment = new LicenseFragment();
        // Uses the three-argument overload: added to the back stack, animated, no tag.
        replaceFragment(licenseFragment, true, true);
    }

    /**
     * Fragment display Change Password Login
     */
    public void showSettingChangePasswordFragment() {
        SettingChangePasswordFragment changePasswordFragment = SettingChangePasswordFragment.newInstance();
        replaceFragment(changePasswordFragment, true);
    }

    /**
     * Fragment display change icon
     */
    public void showSettingAvatarChooserFragment(SettingAvatarChooserFragment.OnAvatarIconListener listener) {
        SettingAvatarChooserFragment selectAvatarFragment = SettingAvatarChooserFragment.newInstance(listener);
        replaceFragment(selectAvatarFragment, true);
    }

    /**
     * Fragment display Call History
     */
    public void showCallHistoryFragment() {
        CallHistoryFragment callHistoryFragment = CallHistoryFragment.newInstance();
        replaceFragment(callHistoryFragment, false, false);
        mNavigationBarManager.changeBottomBarButton(BottomType.HISTORY);
    }

    /**
     * Fragment External Call
     */
    public void showExternalCallFragment() {
        // Created with two empty strings.
        ExternalCallFragment externalCallFragment = ExternalCallFragment.newInstance("", "");
        replaceFragment(externalCallFragment, false, false);
        mNavigationBarManager.changeBottomBarButton(BottomType.EXTERNAL_CALL);
    }

    @Override
    public View findViewById(int resId) {
        // Only delegates to the base class.
        return super.findViewById(resId);
    }

    /**
     * Create folder temp for save image for display chat
     *
     * @return File
     */
    public File getTempImageFolder() {
        return getApp().getTempImageFolder();
    }

    /**
     * Return Path Url when user choose from camera or gallery
     *
     * @return Path Url
     */
    public String getTempImage() {
        // Builds folder + "/image" + formatted current time + ".jpg", and returns "" when the temp
        // folder cannot be made. Two calls that format to the same time text get the same path, so
        // names are only as fine-grained as the date_camera_format resource.
        File tempImageFolder = getTempImageFolder();
        if (tempImageFolder == null) {
            LogUtils.error(TAG, "Cannot create temp folder in internal memory!");
            return "";
        }
        String time = TimeUtils.getDate(System.currentTimeMillis(), getString(R.string.date_camera_format));
        return tempImageFolder.getAbsolutePath() + "/image" + time + ".jpg";
    }

    /**
     * Create folder temp for save file for display chat
     *
     * @return File
     */
    public File getTempFileFolder() {
        return getApp().getTempFileFolder();
    }

    /**
     * Delete file in folder temp
     */
    public void deleteTempFolder() {
        getApp().deleteTempFolder();
    }

    public void registerFileActionPick(OnFilePickListener action) {
        // Replaces any earlier listener; only one caller receives picker results at a time.
        mOnFilePickListener = action;
    }

    public void startCameraActivity() {
        startCameraActivity(REQUEST_CODE_TAKE_PICTURE);
    }

    public void startCameraAndCropActivity() {
        startCameraActivity(REQUEST_CODE_TAKE_PICTURE_AND_CROP);
    }

    private void startCameraActivity(int requestCode) {
        // The path is fixed before the camera starts, and the camera writes the image there
        // through EXTRA_OUTPUT. onActivityResult then reads mFilePath instead of the returned
        // intent, which is why the path is also saved in the instance state.
        mFilePath = getTempImage();
        LogUtils.trace(TAG, "Captured image file is stored at " + mFilePath);
        File file = FileUtils.createFile(mFilePath);
        // A null from FileUtils.createFile means the target file could not be prepared, so the
        // camera is not started.
        if (file == null) {
            toastLong(R.string.error_create_folder_fail);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            intent.putExtra("return-data", true);
            // resolveActivity returns null when no activity can capture images. Starting the
            // intent anyway would throw ActivityNotFoundException, so a toast is shown instead.
            if (intent.resolveActivity(getPackageManager()) != null) {
                // Starts camera to capture picture.
                startActivityForResult(intent, requestCode);
            } else {
                toastLong(R.string.error_not_start_camera);
                LogUtils.error(TAG, getString(R.string.error_not_start_camera));
            }
        }
    }

    public void startGalleryActivity() {
        startGalleryActivity(REQUEST_CODE_GALLERY);
    }

    public void startGalleryAndCropActivity() {
        startGalleryActivity(REQUEST_CODE_GALLERY_AND_CROP);
    }

    private void startGalleryActivity(final int requestCode) {
        // Cleared here; on success, onActivityResult fills it from the returned URI.
        mFilePath = "";
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
// Verify that the intent will resolve to an activity
        List<ResolveInfo> listAppsUseTheIntent = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // If at least one activity handles ACTION_PICK for images, the system chooser is shown.
        // Otherwise the in-app ExplorerDialog browses DIRECTORY_PICTURES for the supported image
        // types.
        if (listAppsUseTheIntent.size() > 0) {
// Starts Gallery to pick picture.
            Intent galIntent = Intent.createChooser(intent, getString(R.string.choose_an_image));
            startActivityForResult(galIntent, requestCode);
        } else {
            final OnPickListener listener = new OnPickListener() {
                @Override
                public void onPickResult(String filePath) {
                    // The request code chosen at start decides whether the picked file is cropped
                    // first or handed straight to validation.
                    if (REQUEST_CODE_GALLERY_AND_CROP == requestCode) {
                        startCropActivity(filePath);
                    } else {
                        handlePickedFile(filePath);
                    }
                }

                @Override
                public void onPickCancelled() {
                    notifyFileCancelled();
                }
            };
            mExplorerDialog = new ExplorerDialog(this);
            mExplorerDialog.setOnPickListener(listener);
            mExplorerDialog.setKeyboard(getKeyboard());
            boolean isStarted = mExplorerDialog.pickFile(Environment.DIRECTORY_PICTURES, AppDefinition.SUPPORTED_IMAGE_FILE_TYPES);
            // pickFile returning false is reported as storage not being ready.
            if (!isStarted) {
                showDialogMessageError(getString(R.string.error_sdcard_not_ready));
            }
        }
    }

    private void startCropActivity(String picturePath) {
        // Crops a copy: the source is copied to a new temp path and that copy's URI is passed on,
        // so the original file is not changed. A null path makes new File throw
        // NullPointerException, and a failed copy throws IOException. Both show the cannot-open
        // dialog, leave uri null and start no crop.
        Uri uri = null;
        try {
            File sourceFile = new File(picturePath);
            File destFile = new File(getTempImage());
            FileUtils.copy(sourceFile, destFile, true);
            uri = Uri.fromFile(destFile);
        } catch (NullPointerException | IOException e) {
            showDialogMessageError(getResources().getString(R.string.error_file_cannot_open));
        } catch (Exception ex) {
            LogUtils.error(TAG, ex.toString());
        }
        if (uri != null) {
            // Square, fixed 1:1 crop with rotation off and auto zoom and multi-touch on. CropImage
            // starts its activity with CropImage.CROP_IMAGE_ACTIVITY_RESULT_REQUEST_CODE, which
            // onActivityResult turns into mFilePath.
            CropImage.activity(uri)
                    .setAllowRotation(false)
                    .setMultiTouchEnabled(true)
                    .setAspectRatio(1, 1)
                    .setFixAspectRatio(true)
                    .setInitialCropWindowPaddingRatio(0)
                    .setAutoZoomEnabled(true)
                    .start(this);
        }
    }

    public void startFileChooserActivity() {
        startFileChooserActivity(REQUEST_CODE_FILE_CHOOSER);
    }

    private void startFileChooserActivity(final int requestCode) {
        // Same flow as the gallery start, but for any file type.
        mFilePath = "";
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        Intent chooserIntent;
        // When some activity resolves this extra picker action, it becomes the chooser's target.
        // The generic ACTION_GET_CONTENT intent is then offered alongside it through
        // EXTRA_INITIAL_INTENTS.
        Intent ssIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
        ssIntent.putExtra("CONTENT_TYPE", "*/*");
        ssIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (getPackageManager().resolveActivity(ssIntent, 0) != null) {
            chooserIntent = Intent.createChooser(ssIntent, getString(R.string.choose_a_file));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent});
        } else {
            chooserIntent = Intent.createChooser(intent, getString(R.string.choose_a_file));
        }

// Verify that the intent will resolve to an activity
        List<ResolveInfo> listAppsUseTheIntent = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // The resolvability test uses only the generic intent; when nothing handles it, the
        // ExplorerDialog browser is used.
        if (listAppsUseTheIntent.size() > 0) {
            startActivityForResult(chooserIntent, requestCode);
        } else {
            final OnPickListener listener = new OnPickListener() {
                @Override
                public void onPickResult(String filePath) {
                    if (REQUEST_CODE_GALLERY_AND_CROP == requestCode) {
                        startCropActivity(filePath);
                    } else {
                        handlePickedFile(filePath);
                    }
                }

                @Override
                public void onPickCancelled() {
                    notifyFileCancelled();
                }
            };
            mExplorerDialog = new ExplorerDialog(this);
            mExplorerDialog.setOnPickListener(listener);
            mExplorerDialog.setKeyboard(getKeyboard());
            mExplorerDialog.pickFile("");
        }
    }

    private void handlePickedFile(String filePath) {
        // A failed validation reports a cancel to the listener. A success passes the file type,
        // the original path, the file name and the byte length.
        File pickedFile = FileUtils.createFile(filePath);
        if (!validatePickedFile(pickedFile)) {
            notifyFileCancelled();
        } else {
            FileType fileType = FileUtils.getFileType(pickedFile);
            notifyFilePicked(fileType, filePath, FileUtils.getFileNameFromUrl(filePath), pickedFile.length());
        }
    }

    private boolean validatePickedFile(File pickedFile) {
        // A null, missing or non-regular file shows the cannot-open dialog and is rejected.
        if (pickedFile == null || !pickedFile.exists() || !pickedFile.isFile()) {
            showDialog(R.string.error, R.string.error_file_cannot_open, R.string.ok, null, -1, null, false);
            return false;
        }

        FileType fileType = FileUtils.getFileType(pickedFile);
        // Unknown file types are rejected without any dialog; the listener only receives the
        // cancel.
        if (fileType == FileType.UNKNOWN) {
            return false;
        }

        long sizeFile = pickedFile.length();
        // Size rules: zero bytes or less is too small, and more than 2147483648 bytes (2 GiB) is
        // too large, so the largest accepted file is exactly 2147483648 bytes. For example, a 3
        // GiB file shows the too-large dialog and returns false.
        if (sizeFile <= 0) {
            showDialog(R.string.error, R.string.error_file_too_small, R.string.ok, null, -1, null, false);
        } else if (sizeFile > 2147483648L) {
            showDialog(R.string.error, R.string.error_file_too_large, R.string.ok, null, -1, null, false);
        } else {
            return true;
        }

        return false;
    }

    /**
     * Callback to notify listener when file is picked
     *
     * @param fileType File type of picked file
     * @param url      The file url to load (may be online picture)
     * @param fileName The file name
     * @param fileSize The picked file size
     */
    private void notifyFilePicked(FileType fileType, String url, String fileName, long fileSize) {
        if (mOnFilePickListener != null) {
            mOnFilePickListener.onFilePicked(fileType, url, fileName, fileSize);
        }
    }

    /**
     * Callback to notify listeners when user cancel pick file (that caused by any reason)
     */
    private void notifyFileCancelled() {
        if (mOnFilePickListener != null) {
            mOnFilePickListener.onFileCancelled();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.trace(TAG, "MainActivity onActivityResult!!");
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 204 is read as a CropImage result and only its error is logged; no
        // listener is notified.
        if(resultCode == 204){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            Exception error = result.getError();
            LogUtils.error(TAG, error.toString());
        }else {
            // Other non-OK results are only logged, except a declined battery-optimization
            // request, which shows a notice dialog. In neither case is the pick listener told
            // about the cancellation.
            if(resultCode != RESULT_OK) {
                if (requestCode == REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATIONS) {
                    showDialog(-1, R.string.notify_cancel_ignore_battery_optimization, R.string.ok, null, -1, null);
                } else {
                    LogUtils.error(TAG, "Return to app with result failed.");
                }
            } else {
                switch (requestCode) {
                    case REQUEST_CODE_GALLERY:
                    case REQUEST_CODE_GALLERY_AND_CROP:
                    case REQUEST_CODE_FILE_CHOOSER:
                        // The chosen item's URI is converted to a file path. For gallery-and-crop,
                        // the path goes to the crop step first and this method returns.
                        Uri selectedImage = data.getData();
                        mFilePath = FileUtils.getPathFromUri(getApplicationContext(), selectedImage);
                        if (REQUEST_CODE_GALLERY_AND_CROP == requestCode) {
                            startCropActivity(mFilePath);
                            return;
                        }
                        break;

                    case REQUEST_CODE_TAKE_PICTURE:
                        // The camera already wrote to mFilePath, which was set when the camera
                        // started.
                        LogUtils.trace(TAG, "Captured image file is stored at: " + mFilePath);
                        break;

                    case REQUEST_CODE_TAKE_PICTURE_AND_CROP:
                        // Camera capture image, need to crop it
                        startCropActivity(mFilePath);
                        return;
                    // The battery result needs nothing further and must not reach
                    // handlePickedFile.
                    case REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATIONS:
                        return;
                    case CropImage.CROP_IMAGE_ACTIVITY_RESULT_REQUEST_CODE:
                        // The cropped image's path replaces mFilePath, so the listener receives
                        // the cropped copy.
                        CropImage.ActivityResult result = CropImage.getActivityResult(data);
                        Uri resultUri = result.getUri();
                        mFilePath = resultUri.getPath();
                        break;
                    // An unrecognised request code with RESULT_OK still reaches handlePickedFile
                    // with whatever mFilePath holds.
                    default:
                        break;
                }
                // Common exit for the gallery, file-chooser, camera and crop results.
                handlePickedFile(mFilePath);
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(FILE_PATH_KEY, mFilePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera path saved above; a missing key yields null.
        mFilePath = savedInstanceState.getString(FILE_PATH_KEY);
        LogUtils.trace(TAG, "Image file " + mFilePath);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: clear the call fragment's data, close an open call layer,
        // let the top fragment consume the press, and only then act by state.
        Fragment fragment = getTopFragment();
        if(getCallFragment()!=null)
            getCallFragment().clearData();

        if (isOpenCallSlidingFragment()) {
            closeCallSlidingFragment();
        } else if (fragment != null && fragment instanceof SSSystemBaseFragment
                && ((SSSystemBaseFragment) fragment).onBackPressed()) {
            LogUtils.trace(TAG, "Apply back key to fragment.");
        } else {
            switch (mCurrentState) {
                case STATE_START:
                    // On the login screen, back cancels a pending login and stamp loading, then
                    // uses the default behaviour. With an empty fragment back stack, that default
                    // finishes the activity.
                    LoginController.getInstance().cancelLogin();
                    ChatController.getInstance().cancelLoadStamps();
                    superBackPressed();
                    break;
                default:
                    // Runs 50 ms later, so any pop the fragment started has completed before the
                    // stack count is read.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getFragmentManager().getBackStackEntryCount() == 0) {
                                // With an empty stack on any tab other than chat, back returns to
                                // the chat list.
                                if (!getNavigationBarManager().isChat()) {
                                    showDefaultFragment();
                                } else {
                                    // On the chat tab, two presses within default_back_time ms
                                    // count as a double press. With a window of 2000 ms, presses
                                    // at t=0 and t=1500 give 0 + 2000 > 1500, a double press. A
                                    // press at t=4000 after one at t=1500 is a single press.
                                    if (mBackPressedLastTime + Integer.parseInt(getString(R.string.default_back_time)) > System.currentTimeMillis()) {
                                        Fragment fragment = getTopFragment();
                                        if (fragment != null && fragment instanceof SSSystemBaseFragment) {
                                            // A fragment whose canFinish returns false blocks the
                                            // quit.
                                            if (!((SSSystemBaseFragment) fragment).canFinish()) {
                                                return;
                                            }
                                        }

                                        // The second press finishes the activity only in quit
                                        // mode. In logout mode each single press moves the task to
                                        // the back, and a press inside the window does nothing
                                        // more.
                                        if (!AppDefinition.APP_PRESS_BACK_TWICE_TO_LOGOUT
                                                && AppDefinition.APP_PRESS_BACK_TWICE_TO_QUIT) {
                                            finish();
                                        }
                                    } else {
                                        if (AppDefinition.APP_PRESS_BACK_TWICE_TO_LOGOUT) {
                                            LogUtils.trace(TAG, "Press back to run app in background !");
                                            moveTaskToBack(true);
                                        } else if (AppDefinition.APP_PRESS_BACK_TWICE_TO_QUIT) {
                                            toastShort(R.string.notification_press_back_twice_to_quit);
                                        } else {
                                            toastShort(R.string.notification_press_back_twice_to_off_notify);
                                        }
                                    }

                                    // Updated on every empty-stack press on the chat tab, so a
                                    // third quick press also pairs with the second.
                                    mBackPressedLastTime = System.currentTimeMillis();
                                }
                            } else {
                                // With entries left on the stack, the default handling pops one.
                                superBackPressed();
                            }
                        }
                    }, 50);
                    break;
            }
        }
    }

    private void superBackPressed() {
        // Lets the posted Runnable reach Activity.onBackPressed instead of re-entering this
        // override.
        super.onBackPressed();
    }

    protected void showDialogConfirmLogout() {
        showDialog(-1, R.string.message_confirm_logout, R.string.ok, new CustomAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog alertDialog) {
                // Logs out with willFinish true, so the activity finishes after a successful
                // logout.
                logout(true, false);
            }
        }, R.string.cancel, new CustomAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog alertDialog) {

            }
        }, false);
    }

    @Override
    public void onBackStackChanged() {
        LogUtils.trace(TAG, "Back Stack Changed");
        LogUtils.trace(TAG, "Back stack count: " + getFragmentManager().getBackStackEntryCount());
        // Show back if possible and needed
        boolean needShow = false;
        Fragment fragment = getTopFragment();
        if (fragment != null && fragment instanceof SSSystemBaseFragment) {
            // A fragment asking for the back button gets it, whatever the other checks say.
            needShow = ((SSSystemBaseFragment) fragment).needShowBackButton();
        }
        if (needShow) {
            LogUtils.trace(TAG, "Need to show back button always!!");
        }

        // Otherwise the button hides in three cases: a forced hide is pending, the bar's left
        // button or left text is already shown, or the stack is empty. A pending forced hide is
        // consumed here.
        if (!needShow && (mIsForceHidenBackButton
                || mNavigationBarManager.isLeftButtonShowing()
                || mNavigationBarManager.isLeftButtonTextShowing()
                || getFragmentManager().getBackStackEntryCount() <= 0)) {
            mNavigationBarManager.hideBackButton();
            mIsForceHidenBackButton = false;
        } else {
            mNavigationBarManager.showBackButton();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering can deliver the current state
        // at once and refresh mIsNetworkConnected.
        registerReceiver(mNetworkChangeListener, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // Paired with receivePushMessageOnBackground in onStop.
        PushInit.receivePushMessageOnForeground(getApplicationContext());
        // The listener is attached only between onStart and onStop, so stack changes while stopped
        // do not update the back button.
        getFragmentManager().addOnBackStackChangedListener(this);
        if (isLoggedInAlready())
            getApp().onStartCallController();
    }

    public void checkPush() {
        // Registration runs only when checkPlayServices passes. Otherwise a not-supported dialog
        // is shown and no retry is scheduled.
        if (PushController.getInstance().checkPlayServices(this)) {
            startPush();
        } else {
            showDialog(R.string.push_notification, R.string.error_push_not_supported, R.string.ok, null, -1, null, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-adds the lock-screen flags on each resume while the device is locked.
        if (ViewUtils.isScreenLocked(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        mIsAppStartingFromInvoke = false;
        // Deferred fragment work is replayed in a fixed order: a clear takes precedence over a
        // pop, then the pending content transaction runs, then the pending CallFragment attach.
        // Because the transaction commits after the clear, a screen requested in the background
        // lands on a fresh stack.
        if (mWillFragmentClearStack) {
            clearStackFragment();
            mWillFragmentClearStack = false;
        } else if (mWillFragmentPopback) {
            popBackFragment();
            mWillFragmentPopback = false;
        }
        if (mWillFragmentTransactionDo != null) {
            mWillFragmentTransactionDo.commit();
            mWillFragmentTransactionDo = null;
        }

        if (mWillCallFragmentTransactionDo != null) {
            mWillCallFragmentTransactionDo.commit();
            mWillCallFragmentTransactionDo = null;
        }

        // The fake lock view is hidden even if its delayed hide was still pending.
        ViewUtils.makeViewGone(mViewScreenFakeLock);

        // Push messages reach onReceivedPushMessage only between onResume and onPause.
        PushController.getInstance().addOnPushMessageEventListener(this);
        if (mCurrentState == State.STATE_LOGGED_IN) {
            // A notification intent that arrived before login is acted on here once the app is
            // logged in.
            if (mSavedIntentForPush != null) {
                checkWithNewIntent(mSavedIntentForPush);
            }
        }

        // Skipped while a logout is in progress.
        if (isLoggedInAlready()&&!getApp().isLoggingOut()) {
            getApp().onResumeCallController();

            // During a call, the overlay shows only while the call layer is closed.
            if (isInTalking()) {
                if (isOpenCallSlidingFragment()) {
                    hideCallStatusView();
                } else {
                    showCallStatusView();
                }
            }
        }

        // Marks the activity ready and runs the queued sliding-layer tasks in their queued order;
        // from now on, tasks are posted directly.
        setAlready(true);
        synchronized (mListcallWhenAlready) {
            for (Runnable r : mListcallWhenAlready) {
                r.run();
            }
            mListcallWhenAlready.clear();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        // Cleared first, so call-view changes from here on are queued until the next onResume.
        setAlready(false);
        PushController.getInstance().removeOnPushMessageEventListener(this);

        if (isLoggedInAlready()&&!getApp().isLoggingOut()) {
            getApp().onPauseCallController();

            // During a call, leaving the activity shows the overlay status view.
            if (isInTalking()) {
                showCallStatusView();
            }
        }
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtils.trace(TAG, "onWindowFocusChanged >>>> " + String.valueOf(hasFocus));

        // During a call, gaining focus takes the proximity wake lock and losing focus releases it.
        if(hasFocus) {
            if (isLoggedInAlready() && !getApp().isLoggingOut()) {
                if (isInTalking()) {
                    LogUtils.trace(TAG, "onWindowFocusChanged >>> activeWakeLock");
                    activeWakeLock();
                }
            }
        }
        else{
            if (isLoggedInAlready() && !getApp().isLoggingOut()) {
                if (isInTalking()) {
                    LogUtils.trace(TAG, "onWindowFocusChanged >>> deactiveWakeLock");
                    deactiveWakeLock();
                }
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onStop() {
        // Marks the push status as background only when the cached flag says connected and the
        // status is not already background.
        if (isNetworkConnected() && !PushController.getInstance().isBackgroundStatus(this)) {
            PushController.getInstance().setAppBackgroundStatus(this);
        }
        PushInit.receivePushMessageOnBackground(getApplicationContext());
        // Pairs with the registration in onStart.
        unregisterReceiver(mNetworkChangeListener);

        if (isLoggedInAlready())
            getApp().onStopCallController();

        getFragmentManager().removeOnBackStackChangedListener(this);
        super.onStop();
    }

    private void unregisterPushNotification() {
        // Fire-and-forget: both outcome callbacks are empty.
        LogUtils.trace(TAG, "Unregister PUSH");
        PushController.getInstance().sendUnregistrationToBackend(getApplicationContext(), new OnPushUnregisterListener() {
            @Override
            public void onPushUnregisterSuccess() {

            }

            @Override
            public void onPushUnregisterFailed(ErrorCode error, String stringError) {

            }
        });
    }

    @Override
    public void onDestroy() {
        // Only the root instance tears down. A duplicate that finished in onCreate skips straight
        // to the shared cleanup below.
        if (getApp().getRootContext() == this) {
            // STATE_LOGGED_OUT_AND_QUIT is set only by a logout that finishes the activity, and
            // for it this whole block is skipped.
            if (mCurrentState != State.STATE_LOGGED_OUT_AND_QUIT) {
                if (isLoggedInAlready()) {
                    getApp().stopRegisterSip();
                    getApp().onDestroyCallController();

                    cleanUpAllCallComponentView();
                    // With auto-login, the SIP info, host call controller and login session are
                    // kept for the next start. Without it, they are cleared, and push is
                    // unregistered if the state is STATE_LOGGED_IN.
                    if (!LoginController.getInstance().isAutoLogin(getApplicationContext())) {
                        if (mCurrentState == State.STATE_LOGGED_IN) {
                            unregisterPushNotification();
                        }

                        cleanUpSipInfo();
                        cleanUpAllHostCallController(null);
                        LoginController.getInstance().logout(this, null);
                    }
                }

                releaseResource();

                if (mNavigationBarManager != null) {
                    mNavigationBarManager.cleanUp();
                }
            }

            getApp().setRootContext(null);
        }
        // Cleanup shared by every instance: timer, vibration, receivers and wake lock.
        if (timer != null) {
            timer.cancel();
        }
        isPlayVibration = false;
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        try {
            unregisterReceiver(mVibrationReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered when this instance was skipped in onCreate
            LogUtils.warn(TAG, e.toString());
        }
        // Always registered in onCreate before the root check, so this unregister needs no guard.
        unregisterReceiver(screenoffEvent);
        deactiveWakeLock();
        super.onDestroy();
    }


    /**
     * Clears focus of an edit text when tapping outside of it
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN is checked. A touch outside the focused FocusDetectEditText's on-screen
        // rect clears its focus before the event is dispatched.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof FocusDetectEditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                }
            }
        }
        return superDispatchTouchEvent(event);
    }

    public boolean superDispatchTouchEvent(final MotionEvent ev) {
        if (mGestureFilter != null) {
            // The gesture filter sees every event first. When it returns true, || short-circuits
            // and the event never reaches the views.
            return mGestureFilter.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    // region Handle swipe gesture
    @Override
    public void onLeftSwipe() {
        // A left swipe opens the call layer, and openCallSlidingFragment itself requires
        // STATE_LOGGED_IN; a right swipe does nothing.
        if (!isOpenCallSlidingFragment()) {
            openCallSlidingFragment();
        }
    }

    @Override
    public void onRightSwipe() {

    }
    // endregion

    public void releaseResource() {
        getApp().releaseResource();
    }

    public void showToastDataNotFound() {
        toastLong(R.string.error_data_not_found);
    }

    /**
     * Display dialog message when has error.
     *
     * @param messageError Message when throw exception
     */
    public void showDialogMessageError(String messageError) {
        showDialogMessageError(null, messageError);
    }

    public void processMessageError(final ErrorCode errorCode, final String messageError, boolean isShowMessage) {
        // Decision order: DISCONNECTED shows the connection error only while the app is in the
        // foreground and both the cached flag and a fresh check say connected. The four auth-type
        // codes open the authentication dialog unless the login screen is on top. Anything else is
        // shown when isShowMessage is true and only logged otherwise; a DISCONNECTED that fails
        // the first test falls to this last branch.
        boolean isConneted = ConnectionUtil.isConnected(getApplicationContext());
        if (isNetworkConnected() && !PushController.getInstance().isBackgroundStatus(getApplicationContext()) && isConneted && errorCode != null
                && errorCode == ErrorCode.DISCONNECTED) {
            showDialogMessageError(ErrorCode.DISCONNECTED, getString(R.string.error_connection));
        } else if (errorCode != null && (errorCode == ErrorCode.SERVER_FUNCTION_DISABLED
                || errorCode == ErrorCode.SERVER_AUTHENTICATION_FAILED
                || errorCode == ErrorCode.ACCOUNT_EXPIRY
                || errorCode == ErrorCode.SERVER_OAUTH_EXCEPTION)) {
            // The text depends only on whether messageError is empty. ACCOUNT_EXPIRY with "" shows
            // error_server_change_setting, and with any text it shows
            // error_network_authentication; the server's own text is never displayed.
            String messageErr = TextUtils.isEmpty(messageError) ? getString(R.string.error_server_change_setting) : getString(R.string.error_network_authentication);
            Fragment fragment = getTopFragment();
            if (fragment == null || !(fragment instanceof LoginLayoutFragment)) {
                showDialogAuthenticationError(messageErr);
            }
        } else {
            if (isShowMessage) {
                showDialogMessageError(errorCode, messageError);
            } else {
                String messageErr = messageError;
                if (TextUtils.isEmpty(messageErr)) {
                }

                LogUtils.warn(TAG, messageErr);
                LogUtils.trace(TAG, "Update server failed, messages are read!");
            }
        }
    }

    /**
     * Dialog show when server changes any setting
     *
     * @param messageError Message error when server changes
     */
    private void showDialogAuthenticationError(String messageError) {
        // Only one is shown at a time and none during logout; PushController is told about the
        // settings change first. Confirming marks logout as in progress, dismisses the dialog and
        // logs out without finishing, which leads to STATE_START.
        if ((mDialogOfChangingSetting == null || !mDialogOfChangingSetting.isShowing()) &&
                !getApp().isLoggingOut()) {
            PushController.getInstance().notifyServerSettingsChanged();
            mDialogOfChangingSetting = showDialog(null, messageError, getString(R.string.ok), new CustomAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(CustomAlertDialog alertDialog) {
                    getApp().setLoggingOut(true);
                    dismissSecureDialog(alertDialog);
                    logout(false, false);
                }
            }, null, null, false);
        }
    }

    private void showDialogMessageError(ErrorCode errorCode, String messageError) {
        showProgressBar(false);
        String message = messageError;
        // Without message text, WebUtils supplies one for the error code; with neither, the
        // message stays empty.
        if (TextUtils.isEmpty(message) && errorCode != null) {
            message = WebUtils.getMessage(this, errorCode);
        }

        // Replaces an open error dialog instead of stacking a second one.
        if (mDialogError != null && mDialogError.isShowing()) {
            dismissSecureDialog(mDialogError);
        }

        String title = WebUtils.getTitle(this, errorCode);

        mDialogError = showDialog(title, message, getString(R.string.ok), new CustomAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog alertDialog) {
                Fragment vf = getTopFragment();
                // Confirming while the splash view is displayed finishes the activity.
                if (vf != null && vf instanceof LoginLayoutFragment) {

                    // Exit app if in splash view and show Error
                    if (((LoginLayoutFragment) vf).isSplashViewDisplay()) {
                        finish();
                    }
                }
            }
        }, null, null, false);

        showDialogSecure(mDialogError);
    }

    // PUSH notification
    @Override
    public void onReceivedPushMessage(final PushItem pushItem) {
        LogUtils.trace(TAG, "Open from PUSH Notification - onReceivedPushMessage");
        // Pushes are ignored unless logged in. After HistoryManager handles one, the top fragment
        // receives it if it listens for pushes. Chat-changing types then refresh the chat badge.
        if (pushItem == null) {
            LogUtils.error(TAG, "null PUSH data");
        } else {
            if (mCurrentState != State.STATE_LOGGED_IN) {
                LogUtils.error(TAG, "App does not login yet! Skip the push!");
            } else {
                HistoryManager.getInstance().handlePush(new OnHandlePushListener() {
                    @Override
                    public void onHandlePushDone() {
                        Fragment vf = getTopFragment();
                        if (vf != null && vf instanceof OnPushMessageEventListener) {
                            LogUtils.trace(TAG, "Send push message to " + vf.getClass().getName());
                            OnPushMessageEventListener listener = (OnPushMessageEventListener) vf;
                            listener.onReceivedPushMessage(pushItem);
                        }
                        switch (pushItem.getType()) {
                            case THREAD_DELETE_MEMBER:
                            case MESSAGE_CREATE:
                            case MESSAGE_DELETE:
                                // The badge is not reloaded while a ChatBaseFragment is on top.
                                if (!(vf instanceof ChatBaseFragment)) {
                                    updateChatRoomBadgeNewNumber();
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onHandlePushFailed(ErrorCode error, String stringError) {
                    }
                }, pushItem, getTopFragment());
            }
        }
    }

    /**
     * Shows error message when download file is failed.
     *
     * @param errorCode Error Code
     */
    public void showFileDownloadError(FileDownloadManager.ErrorCode errorCode) {
        // Starts as "", and codes not listed keep it. CANCELLED and OUT_OF_MEMORY get their own
        // texts; the four failure codes share one.
        String messageError = "";
        switch (errorCode) {
            case CANCELLED:
                messageError = getString(R.string.cancelled);
                break;
            case FAILED_CREATE_TEMP_FILE:
                messageError = getString(R.string.error_file_download_failed);
                break;
            case FAILED_DOWNLOAD:
                messageError = getString(R.string.error_file_download_failed);
                break;
            case FAILED_LOAD_TEMP_FILE:
                messageError = getString(R.string.error_file_download_failed);
                break;
            case WRONG_URL:
                messageError = getString(R.string.error_file_download_failed);
                break;
            case OUT_OF_MEMORY:
                messageError = getString(R.string.error_file_out_of_memory);
                break;
        }

        toastLong(messageError);
    }

    /**
     * Process App State and Change UI when state changes
     *
     * @param state App State
     */
    public void changeState(State state) {
        LogUtils.trace(TAG, "changeState, App state= " + state.name());
        // Stored before the switch, so code run from the cases already sees the new state.
        // STATE_LOGGED_OUT_AND_QUIT has no case and only updates the field.
        mCurrentState = state;
        switch (state) {
            case STATE_START: {
                // Stops the contact-status timer. A cancelled Timer cannot schedule again, so
                // startLoadContactStatus always creates a new one.
                if (timer != null) {
                    timer.cancel();
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().setBackgroundDrawableResource(R.color.white);
                        hideCallWidgetView();
                    }
                });

                if (isOpenCallSlidingFragment()) {
                    closeCallSlidingFragment();
                }
                Fragment vf = getTopFragment();
                // On first start the container is empty, so the login fragment is added directly.
                // Otherwise a reset is posted: it clears the bar, covers the screen briefly,
                // empties the stack and replaces the content with login.
                if (vf == null) {
                    LoginLayoutFragment loginLayoutFragment = LoginLayoutFragment.newInstance();
                    getFragmentManager().beginTransaction().add(R.id.fragmentContainer, loginLayoutFragment, LoginLayoutFragment.FRAGMENT_TAG).commit();
                } else {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mNavigationBarManager.reset();
                            mNavigationBarManager.updateBadgeNewNumber(0, 0);
                            mNavigationBarManager.hideBackButton();
                            ViewUtils.makeViewVisibility(mViewScreenFakeLock);
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ViewUtils.makeViewGone(mViewScreenFakeLock);
                                }
                            }, TIME_SHOW_SCREEN_FAKE);
                            clearStackFragment();
                            showLoginFragment();
                        }
                    });
                }
            }
            break;
            case STATE_LOGGED_IN: {
                // Login sequence: load the badges, send call history, set up and register push,
                // and make the chat list the root. Next comes a one-second full-screen progress,
                // after which the CallFragment is attached. A saved notification intent, the last
                // opened room and the contact-status timer are handled after that.
                mIsAppStarted = false;
                updateChatRoomBadgeNewNumber();
                updateCallBadgeNewNumber();
                CallHistoryController.getInstance().checkAndSendToServer(this);
                PushInit.init(getApplicationContext());
                PushController.getInstance().addOnPushMessageEventListener(this);
                checkPush();
                showDefaultFragment();
                showProgressBarFullScreen(true);
                // The CallFragment is attached 1000 ms later; during that second, makeCall and
                // other CallFragment users find none.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        attachCallFragment();
                        showProgressBarFullScreen(false);
                    }
                }, 1000);

                LogUtils.trace(TAG, "Save push intent = " + mSavedIntentForPush);
                if (mSavedIntentForPush != null) {
                    checkWithNewIntent(mSavedIntentForPush);
                }
                showLastOpenedChatRoom();
                startLoadContactStatus();
            }
            break;
        }
    }

    /**
     * STATE_LOGGED_OUT_AND_QUIT is set only by a logout that finishes the activity, and onDestroy
     * reads it to skip its own teardown.
     */
    public enum State {
        STATE_START,
        STATE_LOGGED_IN,
        STATE_LOGGED_OUT_AND_QUIT
    }

    /**
     * Passes the push item to the UI
     *
     * @param pushItem Push data
     */
    public void showPushDialog(PushItem pushItem) {
        PushController.getInstance().passToUi(getApplicationContext(), pushItem);
    }

    public void updateCallInformation(String serverUrl, String sipId,
                                      String sipPwd) {
        getApp().updateCallInformation(serverUrl, sipId, sipPwd);
    }

    /**
     * Update badge new number
     */
    public void updateChatRoomBadgeNewNumber() {
        HistoryManager.getInstance().loadUnreadChatRoomNumber(mOnGetUnreadNumberListener);
    }

    /**
     * Update badge new number
     */
    public void updateCallBadgeNewNumber() {
        HistoryManager.getInstance().loadUnreadCallRecordNumber(this, mOnGetUnreadNumberListener);
    }

    public boolean isLoggedInAlready() {
        return LoginController.getInstance().isAlreadyLoggedIn(getApplicationContext());
    }

    public boolean isAppStarted() {
        return mIsAppStarted;
    }

    public boolean isNetworkConnected() {
        return mIsNetworkConnected;
    }

    /**
     * Shows the default fragment
     */
    private void showDefaultFragment() {
        showChatRoomListFragment();
    }

    /**
     * Shows the last opened chat room fragment
     */
    private void showLastOpenedChatRoom() {
        String lastRoomId = HistoryManager.getInstance().getLastOpenedChatRoomId(this);
        if (!TextUtils.isEmpty(lastRoomId)) {
            RoomChat roomChat = new RoomChat(lastRoomId);
            int type = HistoryManager.getInstance().getLastOpenedChatRoomType(this);
            // The room type is applied only when the stored value is not -1; otherwise the new
            // RoomChat keeps its default type.
            if (type != -1) {
                roomChat.setChatRoomType(ChatRoomType.valueOf(type));
            }
            showChatRoomFragment(roomChat, false);
        }
    }

    /**
     * Load bitmap purpose for load image fast
     *
     * @param imagePath      Image Path
     * @param requiredWidth  Required Width
     * @param requiredHeight Required Height
     * @return Bitmap
     */
    public Bitmap loadBitmap(String imagePath, int requiredWidth, int requiredHeight) {
        // The cache key is the path alone. A hit returns the first bitmap decoded for that path,
        // whatever size is now requested. A failed decode is not cached, so it is retried on every
        // call.
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }

        // Try to load from cache
        Bitmap bitmap = mBitmapCacher.get(imagePath);
        if (bitmap != null) {
            return bitmap;
        }

        // Load from file
        bitmap = FileUtils.loadBitmap(imagePath, requiredWidth, requiredHeight);
        if (bitmap != null) {
            mBitmapCacher.put(imagePath, bitmap);
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Process logout
     *
     * @param willFinish      Destroy activity or not
     * @param clearServiceId  Clear saved service id and access or not
     */
    public void logout(boolean willFinish, boolean clearServiceId) {
        // When offline, the quick logout is used instead of the normal one.
        if (isNetworkConnected()) {
            logout(willFinish, false, clearServiceId);
        } else {
            logout(willFinish, true, clearServiceId);
        }
    }

    /**
     * Process logout
     *
     * @param willFinish      Destroy activity or not
     * @param quickLogout     Quick logout, used when the network is disconnected
     * @param clearServiceId  Clear saved service id and access or not
     */
    private void logout(final boolean willFinish, boolean quickLogout, boolean clearServiceId) {
        // On success it hides the progress, unbinds the overlay service and resets isFirstLoad, so
        // the first READY or NOT_READY after the next login does not close the call layer. It then
        // either finishes and records STATE_LOGGED_OUT_AND_QUIT, or returns to STATE_START.
        // finish() only schedules destruction, so the state is set before onDestroy reads it. On
        // failure only the progress is hidden.
        getApp().logout(new SSSystemCoreApp.OnLogoutApp() {

            @Override
            public void onLogoutAppPreparing() {
                showProgressBarFullScreen(true, getString(R.string.logging_out));
            }

            @Override
            public void onLogoutAppSuccessful() {
                showProgressBarFullScreen(false);
                unbindCallStatusOverlayService();
                isFirstLoad=true;

                if (willFinish) {
                    finish();
                    changeState(State.STATE_LOGGED_OUT_AND_QUIT);
                } else {
                    changeState(State.STATE_START);
                }
            }

            @Override
            public void onLogoutAppFailed(ErrorCode error, String stringError) {
                showProgressBarFullScreen(false);
            }
        }, quickLogout, clearServiceId, false);
    }

    /**
     * Start create private chat when alert confirm
     *
     * @param contact Contact Send message
     */
    public void openP2PChatRoomWithDialogConfirmation(final Contact contact) {
        // Offline, the connection error is shown; online, the user confirms first.
        if (!isNetworkConnected()) {
            showDialogMessageError(ErrorCode.DISCONNECTED, getString(R.string.error_connection));
        } else {
            String confirmMessage = String.format(getString(R.string.confirm_start_private_chat), contact.getFullName());
            showDialog(null, confirmMessage, getString(R.string.ok), new CustomAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(CustomAlertDialog alertDialog) {
                    openP2PChatRoom(contact);
                }
            }, getString(R.string.cancel), null, false);
        }
    }

    /**
     * Create private chatroom
     *
     * @param contact Contact Send message
     */
    public void openP2PChatRoom(Contact contact) {
        // Three routes: an accepted cached P2P room opens directly, a cached room not yet accepted
        // is joined first, and with no cached room a new p2p room named after the contact is
        // created for the target user id. The remote routes hide the progress in their callbacks.
        // Their errors go to processMessageError with isShowMessage true.
        showProgressBarFullScreen(true);
        final String targetUserId = contact.getId();
        final RoomChat savedP2PRoom = ChatController.getInstance().getP2PRoom(targetUserId);
        if (savedP2PRoom != null) {
            if (savedP2PRoom.getAccepted() == AcceptType.accepted) {
                showP2PRoomChat(savedP2PRoom);
            } else {
                ChatController.getInstance().joinChatRoom(savedP2PRoom.getId(), new OnChatRoomJoinHandler() {
                    @Override
                    public void onChatRoomJoinSuccessful() {
                        showProgressBarFullScreen(false);
                        showP2PRoomChat(savedP2PRoom);
                    }

                    @Override
                    public void onChatRoomJoinFailed(ErrorCode error, String stringError) {
                        showProgressBarFullScreen(false);
                        processMessageError(error, stringError, true);
                    }
                });
            }
        } else {
            final RoomChat p2pRoom = new RoomChat();
            p2pRoom.setChatRoomType(ChatRoomType.p2p);
            p2pRoom.setName(contact.getFullName());
            ChatController.getInstance().createChatRoom(new OnChatCreateRoomHandler() {
                @Override
                public void onChatCreateRoomSuccessful(String roomId) {
                    showProgressBarFullScreen(false);
                    showP2PRoomChat(ChatController.getInstance().getChatRoomById(roomId));
                }

                @Override
                public void onChatCreateRoomFailed(ErrorCode error, String stringError) {
                    showProgressBarFullScreen(false);
                    processMessageError(error, stringError, true);
                }
            }, p2pRoom, targetUserId);
        }
    }

    /**
     * Displays the created private chat room
     *
     * @param p2pRoom Private Chat Room Object
     */
    private void showP2PRoomChat(RoomChat p2pRoom) {
        // Switching to the chat tab first clears the stack, so the room sits directly over the
        // chat list.
        changeTopScreen(BottomType.CHAT);
        showChatRoomFragment(p2pRoom, false);
    }

    /**
     * Update Direct Call information
     */
    public void updateDirectCallInfor() {
        LogUtils.trace(TAG, "updateDirectCallInfor >>>>>");

        // Writes a full direct-SIP configuration into the call settings. The SIP access value
        // serves as both server and domain, and the SIP id as both extension and user.
        getApp().setBooleanCallSettings(CallSettingsProvider.Key.IsNgn, false);

        String serverUrl = LoginController.getInstance().getSipAccess(getApplicationContext());
        getApp().setStringCallSettings(CallSettingsProvider.Key.Server, serverUrl);
        getApp().setStringCallSettings(CallSettingsProvider.Key.SipDomain, serverUrl);

        String sipId = LoginController.getInstance().getSipId(getApplicationContext());
        getApp().setStringCallSettings(CallSettingsProvider.Key.SipExtension, sipId);
        getApp().setStringCallSettings(CallSettingsProvider.Key.SipUser, sipId);
        String pwd = LoginController.getInstance().getSipPass(getApplicationContext());
        getApp().setStringCallSettings(CallSettingsProvider.Key.SipPassword, pwd);
        // The DTMF type comes from PREF_DTMF_TYPE, defaulting to OUTBAND's value when unset, and
        // is mapped through DTMFType.valueOf before being stored.
        getApp().setIntCallSettings(CallSettingsProvider.Key.DTMFType, DTMFType.valueOf(DeviceUtil.getSharedPreferencesInt(getApplicationContext(),
                "PREF_DTMF_TYPE", Integer.valueOf(DTMFType.OUTBAND.toValue()))).toValue());

        getApp().setIntCallSettings(CallSettingsProvider.Key.MediaTransport, CallConstants.MediaTransport.RTP.toValue());
        getApp().setIntCallSettings(CallSettingsProvider.Key.ServiceType, GenericSipServiceType.GENERIC_SIP_TLS.toValue());
        // Port, certificate file, certificate password and register expiry come from string
        // resources. Integer.parseInt throws NumberFormatException if the port or timer resource
        // is not a number.
        getApp().setIntCallSettings(CallSettingsProvider.Key.SipServerPort, Integer.parseInt(getString(R.string.call_tls_port)));

        // Set Local Port
        int callLocalPort = 0;
        getApp().setIntCallSettings(CallSettingsProvider.Key.SipLocalPort, callLocalPort);

        getApp().setIntCallSettings(CallSettingsProvider.Key.TlsCertFormatType, CertFormatType.PEM.toValue());
        getApp().setIntCallSettings(CallSettingsProvider.Key.UriScheme, UriScheme.SUPREE_SIPURISCHEME_SIP.toValue());
        getApp().setStringCallSettings(CallSettingsProvider.Key.TlsCertFileName, getString(R.string.call_tls_cert_file_name));
        getApp().setStringCallSettings(CallSettingsProvider.Key.TlsCertPass, getString(R.string.call_tls_cert_password));
        getApp().setIntCallSettings(CallSettingsProvider.Key.SipRegisterExpireTimer, Integer.parseInt(getString(R.string.call_register_expire_timer)));
        getApp().setBooleanCallSettings(CallSettingsProvider.Key.UseMobileNetwork, true);

        String pushId = getString(R.string.default_server_push_sender_id);
        getApp().setStringCallSettings(CallSettingsProvider.Key.PushNotificationAppId, pushId);
        // The push token is whatever startPush last saved under PREF_PUSH_DEVICE_TOKEN.
        String registerId = DeviceUtil.getSharedPreferencesString(getApplicationContext(), PREF_PUSH_DEVICE_TOKEN);
        getApp().setStringCallSettings(CallSettingsProvider.Key.PushNotificationToken, registerId);

        LogUtils.trace(TAG, "updateDirectCallInfor <<<<<<");
    }

    /**
     * Initialize CallController
     *
     * @param listener event callback when process is done
     */
    public void initiateMainHostCallController(final OnCallInitDone listener) {
        LogUtils.trace(TAG, "initiateMainHostCallController >>");
        getApp().initiateCallController(listener);
        LogUtils.trace(TAG, "initiateMainHostCallController <<");
    }

    /**
     * Stops and unbinds all service views, resets all the call controllers
     */
    public void cleanUpAllCallComponentView() {
        LogUtils.info(TAG, "cleanUpAllCallComponentView()");
        // A full-screen progress shows for one second while the call parts are torn down. The
        // overlay is unbound, the host call destroyed, the app controller stopped and cleaned, the
        // widget hidden and the preparing-call flag cleared.
        showProgressBarFullScreen(true);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgressBarFullScreen(false);
            }
        }, 1000);

        unbindCallStatusOverlayService();
        if (getCallFragment() != null) {
            getCallFragment().forceDestroyHostCall();
        }
        cleanupAppCallController();

        if (isShownCallWidget()) {
            hideCallWidgetView();
        }

        PushCallController.getInstance().setPreparingCall(false);
    }

    /**
     * Reset and cleanup media of the app call controller
     */
    public void cleanupAppCallController() {
        LogUtils.info(TAG, "cleanupAppCallController()");
        // Teardown order on the app-level controller: stop, clean media, destroy, clean up.
        if (getApp().getCallController() != null) {
            getApp().getCallController().onStop();
            getApp().getCallController().cleanupMedia();
            getApp().getCallController().onDestroy();
            getApp().getCallController().cleanup();
        }
    }

    /**
     * Makes the call if the network is connected, otherwise shows a connection error
     *
     * @param number         Call target
     * @param isInternalCall Call Internal / External
     */
    public void makeCallWithDialogConfirmation(Object number, boolean isInternalCall) {
        // No confirmation dialog is shown; only the offline case shows the connection error.
        if (isNetworkConnected()) {
            makeCall(number, isInternalCall);
        } else {
            showDialogMessageError(ErrorCode.DISCONNECTED, getString(R.string.error_connection));
        }
    }

    /**
     * Process making call
     *
     * @param number         Call target
     * @param isInternalCall Call Internal / External
     */
    public void makeCall(Object number, boolean isInternalCall) {
        CallFragment callFragment = getCallFragment();
        // Needs the CallFragment, which changeState attaches about a second after login; before
        // that, a cannot-connect dialog is shown.
        if (callFragment == null) {
            showDialog(-1, R.string.error_callcontroller_cant_connect_call_server, R.string.ok, null, -1, null, false);
            LogUtils.error(TAG, "Call fragment is not existed !");
            return;
        }
        if (isInternalCall) {
            callFragment.makeInternalCall(number);
        } else {
            callFragment.makeExternalCall(number);
        }
    }

    /**
     * Get Contact obj from LocalContact obj
     *
     * @param contact LocalContact obj
     */
    public Contact convertLocalContactToContact(LocalContact contact) {
        Contact c = new Contact();

        // A null input returns an empty Contact. The id is the LocalContact id, or failing that
        // the device contact id, plus 10000: "42" becomes "10042". A non-numeric id makes
        // Integer.parseInt throw NumberFormatException out of this method.
        if (contact != null) {
            AppConfiguration.Languages language = AppConfiguration.getInstance().getDeviceLanguage(this);
            String name = contact.getNameForDisplay(language.name());
            c.setFullName(name);

            if (!TextUtils.isEmpty(contact.getId())) {
                int temp = Integer.parseInt(contact.getId()) + 10000;
                c.setId(String.valueOf(temp));
            } else if (!TextUtils.isEmpty(contact.getIdDeivceContact())) {
                int temp = Integer.parseInt(contact.getIdDeivceContact()) + 10000;
                c.setId(String.valueOf(temp));
            }
            c.setNumber(contact.getPhoneNumber());
        }
        return c;
    }
    //region MULTI CALL

    /**
     * Process anon calling
     *
     * @param number Receiver number
     * @param alias  Caller alias
     */
    public void makeAnonymousCall(Object number, String alias) {
        CallFragment callFragment = getCallFragment();
        if (callFragment == null) {
            showDialog(-1, R.string.error_callcontroller_cant_connect_call_server, R.string.ok, null, -1, null, false);
            LogUtils.error(TAG, "Call fragment is not existed !");
            return;
        }
        callFragment.makeAnonymousCall(number, alias);
    }
    //endregion MULTI CALL

    /**
     * Reset and cleanup sip accounts
     */
    public void cleanUpAllHostCallController(OnCallResetDone onCallResetDone) {
        getApp().cleanUpCallController(onCallResetDone, false);
    }

    /**
     * Clean up Sip Account details
     */
    public void cleanUpSipInfo() {
        getApp().cleanUpSipInfo();
    }

    /**
     * Get Echo Canceller is available or not
     */
    public boolean isEchoCancellerAvailable() {
        // Requires an attached CallFragment, since the result of getCallFragment is used without a
        // null check.
        return getCallFragment().isEchoCancellerAvailable();
    }

    /**
     * Update the active Echo Canceller
     *
     * @param nType EchoCancellerType
     */
    public void setEchoCanceller(int nType) {
        getCallFragment().setEchoCanceller(nType);
    }

    //region Fragment Call

    /**
     * Initializes call views
     */
    private void initCallComponent() {
        mCallSlidingLayer = (SlidingLayer) findViewById(R.id.fragmentCallContainer);
        mCallWidgetView = (CallWidgetView) findViewById(R.id.viewCallWidget);
        // Sliding by touch is disabled, so the layer opens and closes only through code: the
        // left-swipe gesture, the call widget, call-view changes and the overlay.
        mCallSlidingLayer.setSlidingEnabled(false);
        mCallSlidingLayer.setOnInteractListener(this);
        mCallWidgetView.setOnCallWidgetClick(this);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen off while the proximity sensor is
        // covered. It is created once here and reused for every call.
        mWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getLocalClassName());
    }

    private void activeWakeLock() {
        // Wake locks are reference-counted by default. The isHeld checks mean repeated acquire
        // calls take the lock once, and one release always frees it.
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    private void deactiveWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * Fragment Call
     */
    public void attachCallFragment() {
        LogUtils.trace(TAG, "attachCallFragment>>>>>>");
        // The CallFragment goes into its own container and never onto the back stack, so back
        // never pops it. This activity receives its layout changes through
        // onLayoutCallFragmentChanged. The commit is deferred, like replaceFragment, when another
        // activity is on top.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        CallFragment callFragment = new CallFragment();
        callFragment.setOnLayoutCallFragmentChanged(this);
        fragmentTransaction.replace(R.id.fragmentCallContainer, callFragment);
        fragmentTransaction.disallowAddToBackStack();

        if (getApp().getTopContext() != this) {
            mWillCallFragmentTransactionDo = fragmentTransaction;
        } else {
            fragmentTransaction.commit();
            LogUtils.trace(TAG, "attachCallFragment<<<<<<<");
        }
    }

    /**
     * Open call view
     */
    public void openCallSlidingFragment() {
        // Opening is refused unless logged in; closing has no such condition.
        if (mCurrentState == State.STATE_LOGGED_IN && mCallSlidingLayer != null) {
            mCallSlidingLayer.openLayer(true);
        }
    }

    /**
     * Closes the call view
     */
    public void closeCallSlidingFragment() {
        if (mCallSlidingLayer != null) {
            mCallSlidingLayer.closeLayer(true);
        }
    }

    /**
     * Checks if the call view is shown
     * @return
     */
    public boolean isOpenCallSlidingFragment() {
        return mCallSlidingLayer != null && mCallSlidingLayer.isOpened();
    }

    /**
     * Checks if call is in talk mode/progress
     * @return
     */
    private boolean isInTalking() {
        boolean inTalking = false;
        if (getCallFragment() != null) {
            CallView view = getCallFragment().getCurrentView();
            // Only the INCALL view counts as talking; ringing and outgoing views do not.
            if (view != null && CallView.INCALL == view) {
                inTalking = true;
            }
        }
        return inTalking;
    }

    /**
     * Returns the CallFragment object
     * @return
     */
    public CallFragment getCallFragment() {
        // Returns null until attachCallFragment's transaction has committed.
        return (CallFragment) getFragmentManager().findFragmentById(R.id.fragmentCallContainer);
    }

    /**
     * Updates the user avatar
     */
    public void updateAvatarInCallFragment() {
        if (getCallFragment() != null) {
            getCallFragment().updateAvatar();
        }
    }

    /**
     * Attaches the call widget
     * @param callWidgetView
     */
    public void attachCallWidget(CallWidgetView callWidgetView) {
        // Hands the widget role to another view: it copies the name, view mode and visibility,
        // moves the click listener, then hides and disconnects the old widget. Passing the current
        // widget or null does nothing.
        if (callWidgetView != null && mCallWidgetView != callWidgetView) {
            callWidgetView.setPhoneNumberOrName(mCallWidgetView.getPhoneNumberOrName());
            callWidgetView.changeToView(mCallWidgetView.getCurrentCallWidgetView());

            callWidgetView.setOnCallWidgetClick(this);
            callWidgetView.setVisibility(mCallWidgetView.getVisibility());
            hideCallWidgetView();
            mCallWidgetView.setOnCallWidgetClick(null);
            mCallWidgetView = callWidgetView;
        }
    }

    /**
     * Detach the call widget
     * @param callWidgetView
     */
    public void detachCallWidget(CallWidgetView callWidgetView) {
        if (callWidgetView != null) {
            // Always falls back to the layout's own widget, copying state from the one being
            // detached and then hiding it.
            mCallWidgetView = (CallWidgetView) findViewById(R.id.viewCallWidget);
            mCallWidgetView.setPhoneNumberOrName(callWidgetView.getPhoneNumberOrName());
            mCallWidgetView.changeToView(callWidgetView.getCurrentCallWidgetView());

            mCallWidgetView.setOnCallWidgetClick(this);
            mCallWidgetView.setVisibility(callWidgetView.getVisibility());
            ViewUtils.makeViewGone(callWidgetView);
            callWidgetView.setOnCallWidgetClick(null);
        }
    }

    /**
     * Check call widget is show or hide
     *
     * @return boolean
     */
    public boolean isShownCallWidget() {
        return mCallWidgetView != null && mCallWidgetView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the call widget
     */
    public void showCallWidgetView() {
        ViewUtils.makeViewVisibility(mCallWidgetView);
    }

    /**
     * Hides the call widget
     */
    public void hideCallWidgetView() {
        ViewUtils.makeViewGone(mCallWidgetView);
    }

    /**
     * Shows the call widget with animation
     */
    public void showCallWidgetViewWithAnim() {
        ViewAnimationUtils.slideUpShow(getApplicationContext(), mCallWidgetView);
    }

    /**
     * Hides the call widget with animation
     */
    public void hideCallWidgetViewWithAnim() {
        ViewAnimationUtils.slideDownHide(getApplicationContext(), mCallWidgetView);
    }

    /**
     * Shows the call widget for the given call view with the remote party name
     * @param callView
     */
    private void showCallWidget(CallView callView) {
        showCallWidgetViewWithAnim();
        // Shown with the slide-up animation, switched to the given mode, and labelled with the
        // contact's full name when known, plus its number in debug mode. Otherwise the label is
        // the raw remote number.
        changeCallWidgetView(callView);
        String phoneNumber = getCallFragment().getRemotePhoneNumber();
        Contact contact = getCallFragment().getRemoteContact();
        if (contact != null) {
            phoneNumber = contact.getFullName();
            if (AppConfiguration.getInstance().isShownDebugInfo()) {
                phoneNumber += " (" + contact.getNumber() + ")";
            }
        }
        setNameForCallWidget(phoneNumber);
    }

    private boolean hasCallWidget() {
        return mCallWidgetView != null;
    }

    /**
     * Set the name on the call widget
     * @param callerName
     */
    private void setNameForCallWidget(String callerName) {
        if (hasCallWidget()) {
            mCallWidgetView.setPhoneNumberOrName(callerName);
        }
    }

    /**
     * Updates what views are displayed on the call widget
     * @param callView
     */
    private void changeCallWidgetView(CallView callView) {
        if (hasCallWidget()) {
            mCallWidgetView.changeToView(callView);
        }
    }

    /**
     * Invokes the main activity
     */
    private void invokeMainActivity() {
        // Acts only when no activity is on top and the root is a MainActivity. NEW_TASK is
        // required to start an activity from the application context. The flag set afterwards
        // makes onLayoutCallFragmentChanged use a reorder-to-front intent next time.
        boolean noTopContext = getApp().getTopContext() == null;
        boolean isMainActivityExisted = getApp().getRootContext() instanceof MainActivity;

        if (noTopContext && isMainActivityExisted) {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            getApplicationContext().startActivity(i);

            mIsAppStartingFromInvoke = true;
        }
    }
    //endregion Fragment Call

    //region Call Status Overlay Service

    /**
     * Binds the call status overlay service
     */
    private void bindCallStatusOverlayService() {
        Intent intent = new Intent(this, CallStatusOverlayService.class);
        // BIND_AUTO_CREATE creates the service if needed. mBoundCallStatus becomes true only once
        // onServiceConnected runs.
        bindService(intent, mCallStatusServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds the call status overlay service
     */
    private void unbindCallStatusOverlayService() {
        if (mBoundCallStatus) {
            // The flag check makes a second unbind a no-op. unbindService on a connection that is
            // not bound would throw IllegalArgumentException.
            unbindService(mCallStatusServiceConnection);
            mBoundCallStatus = false;
        }
    }

    /**
     * Show the call status overlay
     */
    private void showCallStatusView() {
        if (mBoundCallStatus && mCallStatusService != null) {
            // Does nothing before the service has connected.
            mCallStatusService.showCallStatusView(true);
        }
    }

    /**
     * Hide the call status overlay
     */
    private void hideCallStatusView() {
        if (mBoundCallStatus && mCallStatusService != null) {
            mCallStatusService.showCallStatusView(false);
        }
    }

    private ServiceConnection mCallStatusServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            // The LocalBinder cast works only for a service in this process. The service is given
            // this activity as its callback, so overlay clicks arrive at
            // onCallStatusOverlayClicked.
            CallStatusOverlayService.LocalBinder binder = (CallStatusOverlayService.LocalBinder) service;
            mCallStatusService = binder.getService();
            mCallStatusService.setCallback(MainActivity.this);
            mBoundCallStatus = true;
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Only the flag is cleared.
            mBoundCallStatus = false;
        }
    };
    private boolean mBoundCallStatus = false;
    private CallStatusOverlayService mCallStatusService;
    //endregion Call Status Overlay Service

    //region Key Event

    /**
     * Custom event for handling key event
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        try {
            // Back is acted on at ACTION_UP and consumed, so the event never reaches super. The
            // framework's own back handling, which also fires on key up, therefore does not run a
            // second time.
            if (action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();

                    return true;
                }
            }
            if (action == KeyEvent.ACTION_DOWN) {
                // Volume keys are routed to the call audio and consumed. If no CallFragment is
                // attached, the call throws, the catch prints the stack trace and the key falls
                // through to super.dispatchKeyEvent, so the system volume handles it.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    LogUtils.trace(TAG, "Press VOLUME UP Key");
                    getCallFragment().increaseAudioVolume();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    LogUtils.trace(TAG, "Press VOLUME DOWN Key");
                    getCallFragment().decreaseAudioVolume();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = super.dispatchKeyEvent(event);
        return result;
    }

    //endregion Key Event

    //region Method SlidingLayer.OnInteractListener

    @Override
    public void onOpen() {
        forceHideKeyboard();
        // Opening the layer hides the keyboard and cancels list editing (except on
        // ContactSelectingFragment) and list searching. On the settings screen it resets the
        // delete-service switch instead.
        SSSystemBaseFragment topFrag = (SSSystemBaseFragment) getTopFragment();
        if (topFrag != null) {
            if (topFrag instanceof EditableListFragment) {
                if (!(topFrag instanceof ContactSelectingFragment)) {
                    ((EditableListFragment) topFrag).cancelEditing();
                }

                ((EditableListFragment) topFrag).cancelSearching();
            } else if (topFrag instanceof SettingsFragment) {
                ((SettingsFragment) topFrag).resetDeleteServiceSwitch();
            }
        }

        // The call UI is refreshed except while ringing.
        if (getCallFragment() != null && getCallFragment().getCallController() != null &&
                getCallFragment().getCallController().getCallState() != CallState.INCOMING) {
            getCallFragment().refreshUI();
        }
    }

    @Override
    public void onShowPreview() {

    }

    @Override
    public void onClose() {
        deactiveWakeLock();
    }

    @Override
    public void onOpened() {
        // Once fully open, the layer hides the overlay during a call. The proximity lock is held
        // for the outgoing, outgoing-ringing and in-call views and released for the others.
        if (isInTalking()) {
            hideCallStatusView();
        }

        CallView view = getCallFragment().getCurrentView();
        if (CallView.OUTGOING == view ||
                CallView.OUTGOING_RINGING == view ||
                CallView.INCALL == view) {
            activeWakeLock();
        } else {
            deactiveWakeLock();
        }
    }

    @Override
    public void onPreviewShowed() {

    }

    @Override
    public void onClosed() {
        // Once fully closed during a call, the overlay comes back and the proximity lock is
        // released.
        if (isInTalking()) {
            showCallStatusView();
            deactiveWakeLock();
        }
    }
    //endregion Method SlidingLayer.OnInteractListener

    //region Method CallWidgetView.OnCallWidgetListener

    @Override
    public void onCallWidgetListenerClick(View v) {
        if (!isOpenCallSlidingFragment()) {
            // A widget tap opens the layer; answer and end go straight to the CallFragment.
            openCallSlidingFragment();
        }
    }

    @Override
    public void onCallWidgetAnswerClick(View v) {
        getCallFragment().pickUpIncomingCall();
    }

    @Override
    public void onCallWidgetEndCallClick(View v) {
        getCallFragment().hangUpCall();
    }
    //endregion Method CallWidgetView.OnCallWidgetListener

    //region Methods implements OnLayoutCallFragmentChange interface

    @Override
    public void onLayoutCallFragmentChanged(CallView callView) {
        LogUtils.info(TAG, "onLayoutCallFragmentChanged(" + callView + ")");
        // When another activity is on top and a call starts ringing, the activity is brought
        // forward first. ismaintask is always false here, so the choice rests on
        // mIsAppStartingFromInvoke. If it is unset, invokeMainActivity is called and the view is
        // not handled further. If it is set, a reorder-to-front intent is started and handling
        // continues.
        if (getApp().getTopContext() != this) {
            if (CallView.INCOMING == callView) {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                boolean ismaintask = false;
                if (!mIsAppStartingFromInvoke && !ismaintask) {
                    invokeMainActivity();
                    return;
                } else {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    getApplicationContext().startActivity(i);
                }
            }
        }

        // isFirstLoad turns false on the first view other than READY or NOT_READY. While it is
        // true, READY and NOT_READY leave an open layer open. Afterwards they close it, at once
        // when ready or through the queue.
        if (callView != CallView.READY && callView != CallView.NOT_READY) {
            isFirstLoad = false;
        }
        switch (callView) {
            case NOT_READY:
                unbindCallStatusOverlayService();
                if (isOpenCallSlidingFragment()) {
                    if(!isFirstLoad) {
                        if (isAlready()) {
                            getHandler().post(mCloseCallSlidingTask);
                        } else {
                            addCallViewWhenAlready(mCloseCallSlidingTask);
                        }
                    }
                    deactiveWakeLock();
                }
                hideCallWidgetViewWithAnim();
                break;
            case READY:
                // READY also refreshes the call badge, and updates the history screen's records
                // when it is on top.
                updateCallBadgeNewNumber();
                Fragment vf = getTopFragment();
                if (vf != null && vf instanceof CallHistoryFragment) {
                    ((CallHistoryFragment) vf).updateCallRecordData();
                }
                unbindCallStatusOverlayService();
                if (isOpenCallSlidingFragment()) {
                    if(!isFirstLoad) {
                        if (isAlready()) {
                            getHandler().post(mCloseCallSlidingTask);
                        } else {
                            addCallViewWhenAlready(mCloseCallSlidingTask);
                        }
                    }
                    deactiveWakeLock();
                }
                hideCallWidgetViewWithAnim();
                break;
            case DISCONNECT:
                unbindCallStatusOverlayService();
                break;
            case INCOMING:
                CallFragment callFragment = getCallFragment();
                // Acts only while the controller is missing or still reports INCOMING.
                if (callFragment.getCallController() == null || callFragment.getCallController().getCallState() == CallState.INCOMING) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                    bindCallStatusOverlayService();
                    hideAllDialogs();
                    hideExplorerDialog();
                    if (isAlready()) {
                        getHandler().post(mOpenCallSlidingTask);
                    } else {
                        addCallViewWhenAlready(mOpenCallSlidingTask);
                    }
                    forceHideKeyboard();
                    // The widget is shown only while online.
                    if (isNetworkConnected()) {
                        showCallWidget(CallView.INCOMING);
                    }
                }
                break;
            case OUTGOING:
                bindCallStatusOverlayService();
                hideAllDialogs();
                hideExplorerDialog();
                forceHideKeyboard();
                if (isOpenCallSlidingFragment()) {
                    activeWakeLock();
                }
                if (isNetworkConnected()) {
                    showCallWidget(CallView.OUTGOING);
                    // This posted open calls the layer directly rather than
                    // openCallSlidingFragment, so it does not check the login state.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mCallSlidingLayer.isOpened()) {
                                mCallSlidingLayer.openLayer(true);
                            }
                        }
                    });
                }
                break;
            case OUTGOING_FAILED:
                unbindCallStatusOverlayService();
                if (isOpenCallSlidingFragment()) {
                    closeCallSlidingFragment();
                }
                hideCallWidgetViewWithAnim();
                // The failure dialog is skipped when offline and when the user hung up.
                if (isNetworkConnected() && !getCallFragment().isHangUpCall)
                    showDialog(-1, R.string.outgoing_failed, R.string.ok, null, -1, null);
                break;
            case INCALL:
                // The widget hides and the open task runs, but the task opens the layer only if
                // the controller still reports INCOMING.
                hideCallWidgetView();
                if (isAlready()) {
                    getHandler().post(mOpenCallSlidingTask);
                } else {
                    addCallViewWhenAlready(mOpenCallSlidingTask);
                }
                break;
            default:
                break;
        }
    }

    //endregion Methods implements LayoutCallFragment.OnLayoutCallFragmentChanged interface

    @Override
    public void onCallRemoteInformationUpdated() {
        // Same labelling as showCallWidget, except that the debug suffix uses the remote phone
        // number rather than the contact's stored number.
        String phoneNumber = getCallFragment().getRemotePhoneNumber();
        Contact contact = getCallFragment().getRemoteContact();
        if (contact != null) {
            String name = contact.getFullName();
            if (AppConfiguration.getInstance().isShownDebugInfo()) {
                name += " (" + phoneNumber + ")";
            }
            phoneNumber = name;
        }
        setNameForCallWidget(phoneNumber);
    }

    @Override
    public void onCallFragmentBackButtonClicked() {
        if (isOpenCallSlidingFragment()) {
            closeCallSlidingFragment();
        }
    }

    @Override
    public void onCallStatusOverlayClicked() {
        Fragment vf = getTopFragment();
        // Ignored while a chat screen reports a download. Otherwise dialogs and the file browser
        // close, the activity is brought forward if no activity is on top, the newest tracked
        // popup menu is dismissed and the layer opens.
        if (vf != null && vf instanceof ChatBaseFragment) {
            if (((ChatBaseFragment)vf).isDownloading()) {
                return;
            }
        }
        if (checkHasDialogShow()) {
            hideAllDialogs();
        }
        hideExplorerDialog();
        invokeMainActivity();
        if (!isOpenCallSlidingFragment()) {
            if(popupMenuArrayList!=null && popupMenuArrayList.size()>0)
                popupMenuArrayList.get(popupMenuArrayList.size()-1).dismiss();
            openCallSlidingFragment();
        }
    }

    @Override
    public void onLocaleChange() {
        // A locale change ends the call; the CallFragment must be attached here.
        getCallFragment().hangUpCall();
    }

    /**
     * Checks if the app is ignoring battery optimization;
     * if not, requests it from the system settings
     */
    public void requestIgnoreBatteryOptimizations() {
        LogUtils.trace(TAG, "requestIgnoreBatteryOptimizations >>");
        // Below API 23 nothing is requested. From 23 on, isIgnoringBatteryOptimizations is looked
        // up by reflection on the PowerManager's runtime class. Any exception, including a missing
        // method, is logged and no request is made.
        if (Build.VERSION.SDK_INT < 23) {
            LogUtils.trace(TAG, "Build.VERSION.SDK_INT < 23");
            LogUtils.trace(TAG, "requestIgnoreBatteryOptimizations << ");
        } else {
            try {
                String packageName = getPackageName();
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                Class<?> mPowerManager = Class.forName(pm.getClass().getName());
                Method isMethod = mPowerManager.getDeclaredMethod("isIgnoringBatteryOptimizations",
                        String.class);
                Boolean isIgnore = (Boolean) isMethod.invoke(pm, packageName);
                if (!isIgnore) {
                    LogUtils.trace(TAG, "Not Ignoring Battery Optimizations -> Request");
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    // The request names this package through a "package:" URI, as
                    // ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS expects.
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivityForResult(intent, REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATIONS);
                } else {
                    LogUtils.trace(TAG, "Ignoring Battery Optimizations");
                }
            } catch (Exception e) {
                LogUtils.error(TAG, e.toString());
            }
            LogUtils.trace(TAG, "requestIgnoreBatteryOptimizations <<");
        }
    }

    /**
     * On the first run, shows a dialog leading to the manufacturer's
     * auto-start settings so the app can run in background
     */
    public void requestPermissionRunInBackGround() {
        LogUtils.trace(TAG, "requestPermissionRunInBackGround >>");
        // The flag is saved before any dialog, so the prompt appears at most once: even if it is
        // dismissed, and even when no manufacturer matches, in which case nothing is shown.
        boolean ranBefore = DeviceUtil.getSharedPreferencesBoolean(getApplicationContext(), "RanBefore", false);
        if (!ranBefore) {
            DeviceUtil.saveSharedPreferences(getApplicationContext(), "RanBefore", true);
        } else {
            LogUtils.trace(TAG, "requestPermissionRunInBackGround <<");
            return;
        }
        String message = "";
        String manufacturer = android.os.Build.MANUFACTURER;
        // Six manufacturer names are compared case-insensitively. Each one appends the label of
        // its own startup settings screen to a common notice; an unmatched device leaves the
        // message empty.
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            message = getString(R.string.notify_startup_manager) + " Auto-start Manager";
        } else if ("oppo".equalsIgnoreCase(manufacturer)) {
            message = getString(R.string.notify_startup_manager) + " Start-up Manager";
        } else if ("vivo".equalsIgnoreCase(manufacturer)) {
            message = getString(R.string.notify_startup_manager) + " Background Start-up Manager";
        } else if ("oneplus".equalsIgnoreCase(manufacturer)) {
            message = getString(R.string.notify_startup_manager) + " Auto-start Manager";
        } else if ("huawei".equalsIgnoreCase(manufacturer)) {
            message = getString(R.string.notify_startup_manager) + " Protected Apps";
        } else if ("asus".equalsIgnoreCase(manufacturer)) {
            message = getString(R.string.notify_startup_manager) + " Auto-start Manager";
        }
        if (message.isEmpty()) {
            return;
        }
        showDialog("", message, getString(R.string.ok), new CustomAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog alertDialog) {
                try {
                    Intent intent = new Intent();
                    String manufacturer = android.os.Build.MANUFACTURER;
                    // The OK handler picks the explicit settings component for the same
                    // manufacturer and starts it only if some activity resolves it. Any exception
                    // is logged.
                    if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                    } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                    } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                    } else if ("oneplus".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListAct\u200c\u200bivity"));
                    } else if ("huawei".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                    } else if ("asus".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"));
                    }
                    List<ResolveInfo> listAppsUseTheIntent = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (listAppsUseTheIntent.size() > 0) {
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }, getString(R.string.cancel), null, false);
        LogUtils.trace(TAG, "requestPermissionRunInBackGround <<");
    }

    /**
     * Nothing in this class adds to the list. onCallStatusOverlayClicked dismisses its last
     * element.
     */
    public ArrayList<PopupMenu> popupMenuArrayList;

    //region Get List Contact
    public void setListContactTemp(ArrayList<Contact> arr) {
        // The previous list is cleared before being replaced, which also empties it for anyone
        // holding the list returned earlier by getListContactTemp. The new list copies arr's
        // elements.
        if (listContactTemp != null) {
            listContactTemp.clear();
        }
        listContactTemp = new ArrayList<>();
        listContactTemp.addAll(arr);
    }

    private ArrayList<Contact> listContactTemp = null;

    public ArrayList<Contact> getListContactTemp() {
        return listContactTemp;
    }

    public ArrayList<Contact> getListContactIsPublicChat(ArrayList<Contact> mainList) {
        ArrayList<Contact> listTemp = new ArrayList<>();
        for (Contact contact : mainList) {
            // Local users are always kept; other contacts are kept only when public chat is
            // enabled. Input order is preserved and mainList is not changed.
            boolean isAdd = contact.isLocalUser() ? true : contact.isEnablePublicChat();
            if (isAdd) {
                listTemp.add(contact);
            }
        }
        return listTemp;
    }
    //endregion

    public BroadcastReceiver getVibrationReceiver() {
        return mVibrationReceiver;
    }

    public boolean isPlayVibration() {
        return isPlayVibration;
    }

    /**
     * Starts true and is reset to true on a successful logout; onLayoutCallFragmentChanged reads
     * it to decide whether READY and NOT_READY close the call layer.
     */
    private boolean isFirstLoad = true;
    /**
     * Set when mVibrationReceiver starts vibrating, and cleared by a stop intent or by onDestroy.
     */
    private boolean isPlayVibration = false;
    Vibrator vibrator;

    /**
     * Registered in onCreate for every instance. On screen off it waits, then acquires and at once
     * releases a FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP, which turns the screen back on;
     * ON_AFTER_RELEASE keeps it on briefly after the release. The wait is 2000 ms for a ringing
     * call, or 1000 ms when logged in while mIsAppStarted is still true.
     */
    BroadcastReceiver screenoffEvent = new BroadcastReceiver() {
        public static final String Screenoff = "android.intent.action.SCREEN_OFF";

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.trace(TAG, Intent.ACTION_SCREEN_OFF);
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if ((getCallFragment() != null && getCallFragment().getCallController() != null &&
                        getCallFragment().getCallController().getCallState() == CallState.INCOMING)
                    ) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                            PowerManager.WakeLock wl = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), getLocalClassName());
                            wl.acquire();
                            wl.release();
                            LogUtils.trace(TAG, Intent.ACTION_SCREEN_OFF + " ONSCREEN");
                        }
                    }, 2000);
                } else {
                    LogUtils.trace(TAG, Intent.ACTION_SCREEN_OFF + " false: alr:" + isAlready() + " & start:" + isAppStarted() + " log:" + isLoggedInAlready());
                    if (isAppStarted() && isLoggedInAlready()) {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                                PowerManager.WakeLock wl = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), getLocalClassName());
                                wl.acquire();
                                wl.release();
                                LogUtils.trace(TAG, Intent.ACTION_SCREEN_OFF + " ONSCREEN");
                            }
                        }, 1000);
                    }
                }
            }
        }
    };

    public String getSelectedBottomType() {
        return mNavigationBarManager.getSelectedBottomType().name();
    }

    private ICallListener callControllerListener = new ICallListener() {
        @Override
        public void onChangeCallControllerState(ControllerState controllerState, Result result) {
            LogUtils.trace(TAG, "onChangeCallControllerState >>>>> controllerState= " + controllerState + ", Reason: " + result);

            // The listener removes itself from the app controller once other listeners exist: any
            // on the CallFragment's controller, or more than one on the app controller. Otherwise,
            // a FAILED state with SUPREE_REGISTER_TIMEOUT refreshes the settings screen's call UI
            // and re-registers SIP; other states are ignored.
            if ((getCallFragment() != null && getCallFragment().getCallController() != null &&
                    getCallFragment().getCallController().getCallListeners() > 0) ||
                    getApp().getCallController() != null && getApp().getCallController().getCallListeners() > 1) {
                LogUtils.trace(TAG, "onChangeCallControllerState >>>>> removeCallListener");
                getApp().getCallController().removeCallListener(callControllerListener);
            } else {
                switch (controllerState) {
                    case FAILED:
                        if (result == Result.SUPREE_REGISTER_TIMEOUT) {
                            LogUtils.trace(TAG, "getCallControllerState = SUPREE_REGISTER_TIMEOUT reRegisterSip >>>>>>>");
                            Fragment vf = getTopFragment();
                            if (vf != null && vf instanceof SettingsFragment) {
                                SettingsFragment setFrag = (SettingsFragment) vf;
                                if (setFrag != null) {
                                    setFrag.updateCallUI(true);
                                }
                            }
                            getApp().reRegisterSip();
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onChangeCallState(CallState state, Result result) {

        }

        @Override
        public void onChangePreview(SurfaceView preview, VideoInputDevice newVideoInputDevice) {

        }

        @Override
        public void onError(Result result) {

        }

        @Override
        public void onCompleteAuthentication(LicenseState licenseState, Result result) {

        }

        @Override
        public void onIceCompleted(MediaType mediaType, Result result, int state, int failReason, String IPandPort, int listenPort) {

        }

        @Override
        public void onCompletePlayAudioFile(Result result) {

        }

        @Override
        public void onCompleteRecordingAudio(Result result) {

        }
    };

    public void startCallService() {
        LogUtils.info(TAG, "startCallService >>");
        initiateMainHostCallController(new OnCallInitDone() {
            @Override
            public void onCallInitDone() {
                LogUtils.info(TAG, "startCallService >> onCallInitDone");
                // Adds the listener only while the app controller has none, so a repeated init
                // does not register it twice.
                if (getApp().getCallController().getCallListeners() == 0) {
                    getApp().getCallController().addCallListener(callControllerListener);
                }

                String serverUrl = LoginController.getInstance().getSipAccess(getApplicationContext());
                String sipID = LoginController.getInstance().getSipId(getApplicationContext());
                String sipPWD = LoginController.getInstance().getSipPass(getApplicationContext());
                LogUtils.info(TAG, "startCallService >> sipServer= " + serverUrl + " sipUser = " + sipID);

                // If either the SIP server or the SIP id is empty, all three values, the password
                // included, come from the default resources.
                if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(sipID)) {
                    serverUrl = getResources().getString(R.string.default_call_server_url);
                    sipID = getResources().getString(R.string.default_call_sip_id);
                    sipPWD = getResources().getString(R.string.default_call_sip_pass);
                }
                updateCallInformation(serverUrl, sipID, sipPWD);
                // With the call feature enabled, SIP is re-registered unless push mode is active;
                // without it, the host call controller is cleaned up.
                if (AppConfiguration.getInstance().hasCallFunc(getApplicationContext())) {
                    if (!PushCallController.getInstance().isPushMode())
                        getApp().reRegisterSip();
                } else {
                    cleanUpAllHostCallController(null);
                }
            }
        });
        LogUtils.info(TAG, "startCallService <<");
    }
}
