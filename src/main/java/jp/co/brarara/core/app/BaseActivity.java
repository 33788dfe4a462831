package jp.co.brarara.core.app;

import android.app.Activity;
import android.os.Bundle;

import jp.co.brarara.core.util.LogUtils;

/**
 * Base Android Activity: tells the application which activities run and which one is on top.
 */
public class BaseActivity extends Activity {

    /** A tag to log which depend on whom calls, like "onResume@MainActivity@454d1b68". </br> */
    protected String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * @return The application object
     */
    public CoreApp getApp() {
        // This fails with a ClassCastException unless the application class is a CoreApp.
        return (CoreApp) getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.trace(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Running activities are registered by class and removed by class in onDestroy.
        getApp().addRunning(getClass());
    }

    @Override
    protected void onResume() {
        LogUtils.trace(TAG, "onResume");
        super.onResume();
        // The resumed activity becomes the top context until it pauses.
        getApp().setTopContext(this);
    }

    @Override
    protected void onPause() {
        LogUtils.trace(TAG, "onPause");
        // Another activity of the app may already be on top; only this one clears itself.
        if (getApp().getTopContext() == this) {
            getApp().setTopContext(null);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtils.trace(TAG, "onDestroy");
        getApp().removeRunning(getClass());
        super.onDestroy();
    }
}
