/*
 * A bound service that draws a thin status bar window above other apps at the top center of the
 * screen, hidden until asked. A client binds, gets the service through LocalBinder, registers a
 * ServiceCallback, then calls showCallStatusView to slide the bar in or out; tapping the bar calls
 * back to the client. The window is added in onCreate and removed in onDestroy. After a
 * configuration change that leaves the app language different from the device language, it tells
 * the client and stops itself.
 */
package jp.co.brarara.livytalksmof.call;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.config.AppDefinition;
import jp.co.brarara.livytalksmof.util.ViewAnimationUtils;
import jp.co.brarara.livytalksmof.util.ViewUtils;

public class CallStatusOverlayService extends Service implements OnClickListener {

    private static final String TAG = CallStatusOverlayService.class.getSimpleName();

    /**
     * Callbacks the bound client implements; both are called from the service's main thread.
     */
    public interface ServiceCallback {
        void onCallStatusOverlayClicked();
        void onLocaleChange();
    }
    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();
    private WindowManager mWindowManager;
    private View mLayout;
    private TextView mCallStatus;
    /**
     * Set by the bound client and null until setCallback is called, in which case taps are
     * ignored.
     */
    private ServiceCallback mCallback;
    private BroadcastReceiver mOnUnLockScreenReceiver = null;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Binder for clients in the same process, returning the service object itself.
     */
    public class LocalBinder extends Binder {
        public CallStatusOverlayService getService() {
            return CallStatusOverlayService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.trace(TAG, "onCreate");

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // A 25 dp height converted to pixels and rounded up, for example density 2.0 gives 50 px
        // and density 1.5 gives 38 px from 37.5.
        int densityHeight = (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
        // TYPE_SYSTEM_ERROR places the window above other windows; FLAG_NOT_FOCUSABLE and
        // FLAG_NOT_TOUCH_MODAL let key input and touches outside the bar reach what lies beneath,
        // and FLAG_LAYOUT_IN_SCREEN lays it out against the full screen. Adding such a window
        // needs the system overlay permission.
        LayoutParams params =
                new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        densityHeight,
                        LayoutParams.TYPE_SYSTEM_ERROR,
                        LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the window manager becomes its root.
        mLayout = inflater.inflate(R.layout.call_status_overlay_view, null);

        mCallStatus = (TextView) mLayout.findViewById(R.id.tvCallStatus);
        mCallStatus.setOnClickListener(this);

        // Starts hidden, so the window exists but shows nothing until showCallStatusView(true).
        ViewUtils.makeViewGone(mCallStatus);

        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mWindowManager.addView(mLayout, params);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service on its own after the
        // process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.trace(TAG, "onDestroy");

        // The null check keeps removeView from running a second time.
        if (mLayout != null) {
            mWindowManager.removeView(mLayout);
            mLayout = null;
        }
    }

    public void setCallback(ServiceCallback callback) {
        mCallback = callback;
    }

    /**
     * Animates only when the requested state differs from the current one; VISIBLE counts as shown
     * and any other state or a null view as hidden, so repeated calls with the same value do
     * nothing.
     */
    public void showCallStatusView(boolean showStatusBar) {
        boolean isShow = false;
        if (mCallStatus != null && (mCallStatus.getVisibility() == View.VISIBLE)) {
            isShow = true;
        }
        if (isShow != showStatusBar) {
            if (showStatusBar) {
                ViewAnimationUtils.slideDownShow(this,mCallStatus);
            } else {
                ViewAnimationUtils.slideUpHide(this, mCallStatus);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mCallback != null) {
            mCallback.onCallStatusOverlayClicked();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only when multi-language support is on and the app language differs from the device
        // language.
        if (AppDefinition.SUPPORT_MULTI_LANGUAGE && AppConfiguration.getInstance()
                .hasDifferentLanguageAppAndDevice(getApplicationContext())) {

            mCallback.onLocaleChange();
            // stopSelf lets the service be destroyed only once no client remains bound.
            stopSelf();
        }
    }
}
