package jp.co.brarara.core.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.core.util.PRNGFixes;

/**
 * Base Android Application object
 */
public class CoreApp extends Application {

    /** A tag to log which depend on whom calls, like "onCreate@MyApp@454d1b68". </br> */
    protected String TAG = CoreApp.class.getSimpleName() + "@" + Integer.toHexString(CoreApp.this.hashCode());

    /** Keep root context */
    private Context mRootContext = null;

    /** Keep top context which displaying */
    private Context mTopContext = null;

    /** List which storing the running activity */
    private List<String> mRunningActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        LogUtils.trace(TAG, "onCreate");

        /* Apply the PRNG fixes */
        PRNGFixes.apply();
        // Both contexts start empty, and the app must set them through the setters before the
        // getters return anything.
        mRootContext = null;
        mTopContext = null;
        super.onCreate();
    }

    @Override
    public void onLowMemory() {
        LogUtils.trace(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        LogUtils.trace(TAG, "onTerminate");
        mRootContext = null;
        mTopContext = null;
        // The list is in memory only, so it starts empty in every new process.
        mRunningActivities.clear();
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.trace(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Call when this object is dead
     */
    @Override
    protected void finalize() throws Throwable {
        LogUtils.info(TAG, "Release memory!");
        super.finalize();
    }

    /**
     * @return Get the root context of application
     */
    public Context getRootContext() {
        return mRootContext;
    }

    /**
     * Set the root context
     *
     * @param rootContext Context object which will be base context of all application.
     */
    public void setRootContext(Context rootContext) {
        this.mRootContext = rootContext;
    }

    /**
     * Enable or disable a receiver component of the application
     *
     * @param receiver Receiver class
     * @param enabled  <li> false - Disable it
     *                 <li> true - Enable it
     */
    public void enableReceiver(Class<?> receiver, boolean enabled) {
        ComponentName component = new ComponentName(this, receiver);
        PackageManager manager = getPackageManager();
        // DONT_KILL_APP lets the change apply without ending the running process.
        manager.setComponentEnabledSetting(component, enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * @return get the list of activity which is running
     */
    public List<String> getRunningActivities() {
        return mRunningActivities;
    }

    /**
     * Add the running activity to list
     *
     * @param activity Activity has run
     */
    public void addRunning(Class<?> activity) {
        if (activity != null) {
            // Duplicates are allowed, so an activity running twice is added twice and needs two
            // removals.
            mRunningActivities.add(activity.getName());
        }
    }

    /**
     * Remove the activity from list that the activity has stopped
     *
     * @param activity Activity stopped
     */
    public void removeRunning(Class<?> activity) {
        if (activity != null) {
            // Only the first match is removed, so a duplicate entry keeps isRunning true. The
            // break right after the removal stops the loop before it would continue over the
            // changed list.
            for (String item : mRunningActivities) {
                if (item.equals(activity.getName())) {
                    mRunningActivities.remove(item);
                    break;
                }
            }
        }
    }

    /**
     * Check the activity is running or not
     *
     * @param activity The activity you want to know if it is running
     * @return <li> true - the activity is running
     * <li> false - the activity is not running
     */
    public boolean isRunning(Class<?> activity) {
        boolean running = false;
        // A null class or an empty list gives false without a scan.
        if (activity != null && !mRunningActivities.isEmpty()) {
            for (String item : mRunningActivities) {
                if (item.equals(activity.getName())) {
                    running = true;
                    break;
                }
            }
        }
        return running;
    }

    /**
     * @return A top context which displaying on screen of android
     */
    public Context getTopContext() {
        return mTopContext;
    }

    /**
     * Set top context which displaying on screen of android
     *
     * @param topContext The context which displaying on screen
     */
    public void setTopContext(Context topContext) {
        this.mTopContext = topContext;
    }

    /**
     * Display toast by time define in context
     *
     * @param message     The message display
     * @param displayTime - Duration of toast.
     */
    public void toast(String message, int displayTime) {
        try {
            // Errors while showing the toast are logged and never rethrown, so callers need no
            // handling of their own.
            Toast.makeText(this, message, displayTime).show();
        } catch (Throwable t) {
            LogUtils.error(TAG, t);
        }
    }

    /**
     * Display toast with long time
     *
     * @param message The message display
     */
    public void toastLong(String message) {
        this.toast(message, Toast.LENGTH_LONG);
    }

    /**
     * Display toast with long time
     *
     * @param messageId The message display
     */
    public void toastLong(int messageId) {
        // The id must be a valid string resource, because getString throws before toast can catch
        // anything.
        this.toastLong(getString(messageId));
    }

    /**
     * Display toast with short time
     *
     * @param message The message display
     */
    public void toastShort(String message) {
        this.toast(message, Toast.LENGTH_SHORT);
    }

    /**
     * Display toast with short time
     *
     * @param messageId The message display
     */
    public void toastShort(int messageId) {
        this.toastShort(getString(messageId));
    }
}
