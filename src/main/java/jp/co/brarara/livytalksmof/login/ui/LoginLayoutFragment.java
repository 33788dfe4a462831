/*
 * Hosts both a splash view with a shaking logo and a login form, and places a LoginFragment in the
 * login container with this fragment as its listener. On creation it loads stored login data and
 * starts push registration. It then shows the splash view if a login already exists, and the form
 * otherwise. After a successful login it enables push mode, saves the login settings, starts the
 * call service and loads contacts and call history. The contact-list result finishes the login,
 * with a logo zoom-out first when the splash is on screen. Failures clean up SIP state and then
 * either retry with the stored credentials or show an error dialog and return to the login form.
 */
package jp.co.brarara.livytalksmof.login.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.brarara.callcontroller.push.IGcmRegisterListener;
import jp.co.brarara.callcontroller.push.PushCallController;
import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.CallHistoryController;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.LocalContact;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnContactListener;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnLocalContactListener;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.component.CustomAlertDialog;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.contact.databasehanler.DatabaseHandler;
import jp.co.brarara.livytalksmof.login.ui.listerner.OnLoginListener;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.main.ui.NoBarFragment;
import jp.co.brarara.livytalksmof.util.ViewAnimationUtils;
import jp.co.brarara.livytalksmof.util.ViewUtils;
import jp.co.brarara.livytalksmof.util.WebUtils;

public class LoginLayoutFragment extends NoBarFragment implements OnLoginListener {

    public static String FRAGMENT_TAG = "LOGIN_LAYOUT_FRAGMENT";

    private MainActivity mActivity;
    private View mLoginView;
    private View mSplashView;
    private ImageView mAppLogo;

    /**
     * Each shake tilts the logo between -3 and 3 degrees in 30 ms steps, repeated 2 times.
     */
    private final long SHAKE_ANIMATION_DURATION = 30;
    private final int SHAKE_ANIMATION_REPEAT_COUNT = 2;
    private final float SHAKE_ANIMATION_DEGREE_FROM = -3f;
    private final float SHAKE_ANIMATION_DEGREE_TO = 3f;
    /**
     * The first shake runs 1000 ms after the loading animation starts, and each later one runs
     * 2000 ms after the previous, so at about 1000, 3000, 5000 ms and so on.
     */
    private final long ANIMATION_START_TIME = 1000;
    private final long ANIMATION_DELAY_TIME = 2000;
    /**
     * Holds the dialog most recently opened by showDialogError and is exposed through
     * getCustomAlertDialog; it stays null until the first error dialog.
     */
    private CustomAlertDialog mDialogError = null;
    /**
     * The self-reposting shake task shared by startLoadingAnimation and stopAnimation; it is built
     * once and reused until onDestroyView clears it.
     */
    private Runnable mRunnable;

    public static LoginLayoutFragment newInstance() {
        LoginLayoutFragment frag = new LoginLayoutFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the hosting activity is a MainActivity, which
        // every later mActivity call relies on.
        mActivity = (MainActivity) getActivity();

        // Runs in onCreate, so the stored data is loaded before onCreateView asks
        // isAlreadyLoggedIn.
        LoginController.getInstance().loadData(mActivity.getApplicationContext());

        startPushCall();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_layout, container, false);
        mLoginView = view.findViewById(R.id.loginView);
        mSplashView = view.findViewById(R.id.splashView);
        mAppLogo = (ImageView) view.findViewById(R.id.appLogo);

        // In both branches the login fragment is still attached below, so a later failure can
        // switch from the splash to the form without rebuilding it.
        if (LoginController.getInstance().isAlreadyLoggedIn(mActivity.getApplicationContext())) {
            showSplashActionView();
        } else {
            showLoginView();
        }

        attachLoginFragment();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Removing the pending shake before the view is destroyed stops the loop from posting to a
        // detached logo; nulling mRunnable makes the next startLoadingAnimation build a fresh
        // task.
        stopAnimation();
        mRunnable = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showLoginView() {
        ViewUtils.makeViewVisibility(mLoginView);
        ViewUtils.makeViewGone(mSplashView);
        // stopAnimation uses mAppLogo, so this may only run after onCreateView has found the
        // views.
        stopAnimation();
    }

    private void attachLoginFragment() {
        LoginFragment loginFragment = LoginFragment.newInstance();
        loginFragment.setOnLoginListener(this);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.frameLoginContainer, loginFragment, LoginFragment.FRAGMENT_TAG);
        ft.commit();
    }

    private void showSplashActionView() {
        //always hide progress bar
        mActivity.showProgressBarFullScreen(false);
        ViewUtils.makeViewGone(mLoginView);
        ViewUtils.makeViewVisibility(mSplashView);

        startLoadingAnimation();
    }

    private void startLoadingAnimation() {
        // Clears any pending post of the same runnable first, so calling this twice does not leave
        // two shake loops queued.
        stopAnimation();
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    ViewAnimationUtils.shake(mAppLogo, SHAKE_ANIMATION_DEGREE_FROM, SHAKE_ANIMATION_DEGREE_TO, SHAKE_ANIMATION_DURATION, SHAKE_ANIMATION_REPEAT_COUNT, null);
                    // The task reposts itself, so shaking continues until stopAnimation removes
                    // the callback.
                    mAppLogo.postDelayed(this, ANIMATION_DELAY_TIME);
                }
            };
        }
        mAppLogo.postDelayed(mRunnable, ANIMATION_START_TIME);
    }

    private void startLoadingCompleteAnimation(final Animation.AnimationListener listener) {
        stopAnimation();
        // Uses the platform's long animation time as the zoom-out length; the listener passed in
        // gets the end event that completes the login.
        final long duration = mActivity.getResources().getInteger(android.R.integer.config_longAnimTime);
        mAppLogo.post(new Runnable() {
            @Override
            public void run() {
                ViewAnimationUtils.zoomOut(mAppLogo, duration, listener);
            }
        });
    }

    private void stopAnimation() {
        mAppLogo.setAnimation(null);
        mAppLogo.removeCallbacks(mRunnable);
    }

    /**
     * Show update version dialog
     *
     * @param url link
     */
    private void showUpdateVersionDialog(final String url) {
        // OK opens the update URL in a viewing activity and closes all dialogs, or shows a
        // store-connection error when the URL is empty; Cancel cleans up SIP info and host call
        // controllers and finishes the activity.
        mActivity.showDialog("", mActivity.getString(R.string.error_version),
                mActivity.getString(R.string.ok), new CustomAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog alertDialog) {
                        if (TextUtils.isEmpty(url)) {
                            mActivity.showDialog(-1, R.string.error_connect_google_play, R.string.ok, null, -1, null, false);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            mActivity.hideAllDialogs();
                        }
                    }
                }, mActivity.getString(R.string.cancel), new CustomAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog alertDialog) {
                        mActivity.cleanUpSipInfo();
                        mActivity.cleanUpAllHostCallController(null);

                        mActivity.finish();
                    }
                }, false);
    }

    private void loadDataAfterLoggedIn() {
        // The three loads are started one after another; only the contact-list listener finishes
        // the login. Call history is requested with a null listener, "0" and the configured
        // maximum count, so its result is not awaited.
        ContactController.getInstance().loadLocalContactList(mOnLoadLocalContactData);

        ContactController.getInstance().loadContactList(mOnLoadContactData);

        CallHistoryController.getInstance().loadNewCallRecords(null,
               "0",
               AppConfiguration.getInstance().getMaxLoadHistory(mActivity.getApplicationContext()));
    }

    private void doCompleteLogin() {
        // Clears the fragment back stack, hides the progress overlay and moves the activity to the
        // logged-in state.
        mActivity.clearStackFragment();
        mActivity.showProgressBarFullScreen(false);
        mActivity.changeState(MainActivity.State.STATE_LOGGED_IN);
    }

    private OnContactListener mOnLoadContactData = new OnContactListener() {

        @Override
        public void onSuccess() {
            // isShown is true only when the splash view and all its ancestors are visible; in that
            // case completion waits for the zoom-out to end, and otherwise it happens at once.
            if (mSplashView.isShown()) {
                startLoadingCompleteAnimation(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        doCompleteLogin();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } else {
                doCompleteLogin();
            }
        }

        @Override
        public void onFailure(ErrorCode errorCode, String messageError) {
            // The progress overlay is hidden before checkError, which may start a new login
            // attempt or open a dialog; the form is then shown again.
            mActivity.showProgressBarFullScreen(false);
            checkError(errorCode, messageError);
            showLoginView();
        }
    };

    private OnLocalContactListener mOnLoadLocalContactData = new OnLocalContactListener()
    {
        @Override
        public void onSuccess() {
            // Reads every contact stored in the local database and hands them to the controller
            // only when at least one exists.
            DatabaseHandler databaseHandler = new DatabaseHandler(mActivity);
            ArrayList<LocalContact> listDeviceContact = databaseHandler.getAllContacts();
            if(!listDeviceContact.isEmpty())
            {
                ContactController.getInstance().addtoLocalContactList(listDeviceContact);
            }
        }

        @Override
        public void onFailure(ErrorCode errorCode, String messageError) {
            mActivity.showProgressBarFullScreen(false);
            checkError(errorCode, messageError);
            showLoginView();
        }
    };

    /**
     * When messageError is empty, the text comes from WebUtils for the error code. If the app is
     * not terminating and the splash is showing, it switches to the form before the dialog opens.
     * OK finishes the activity only when terminateApp is true; every call shown here passes false.
     */
    private void showDialogError(ErrorCode errorCode, String messageError, final boolean terminateApp) {
        String message = messageError;
        if (TextUtils.isEmpty(message)) {
            message = WebUtils.getMessage(mActivity.getApplicationContext(), errorCode);
        }

        boolean isShowSplashView = mSplashView.isShown();
        if (!terminateApp && isShowSplashView) {
            showLoginView();
        }

        mDialogError = mActivity.showDialog(mActivity.getString(R.string.error), message,
                mActivity.getString(R.string.ok), new CustomAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog alertDialog) {
                        if (terminateApp) {
                            mActivity.finish();
                        }
                    }
                }, null, null, false);
    }

    private void checkError(ErrorCode errorCode, String messageError) {
        // SIP info and host call controllers are cleaned up for every error code, before it is
        // decided whether to retry or report.
        mActivity.cleanUpSipInfo();
        mActivity.cleanUpAllHostCallController(null);

        // For these three server errors no dialog is shown. Instead the attached LoginFragment
        // logs in again with the stored username and password. If no LoginFragment is found under
        // its tag, instanceof is false and nothing happens.
        if (errorCode == ErrorCode.SERVER_FUNCTION_DISABLED
                || errorCode == ErrorCode.SERVER_OAUTH_EXCEPTION
                || errorCode == ErrorCode.SERVER_AUTHENTICATION_FAILED
                ) {
            String userNameAddress = LoginController.getInstance().getUsername(mActivity.getApplicationContext());
            String userPassword = LoginController.getInstance().getPassword(mActivity.getApplicationContext());
            Fragment oldLoginFragment = getFragmentManager().findFragmentByTag(LoginFragment.FRAGMENT_TAG);
            if (oldLoginFragment instanceof LoginFragment) {
                ((LoginFragment) oldLoginFragment).login(userNameAddress, userPassword, true);
            }
        } else {
            showDialogError(errorCode, messageError, false);
        }
    }

    public CustomAlertDialog getCustomAlertDialog() {
        return mDialogError;
    }

    /**
     * Checks only this view's own visibility, unlike the isShown checks above, which also take its
     * ancestors into account.
     */
    public boolean isSplashViewDisplay() {
        return mSplashView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onNeedToGetLatestVersion(String updateUrl) {
        showUpdateVersionDialog(updateUrl);
    }

    @Override
    public void onLoginSuccessful(boolean isRememberPassword) {
        LogUtils.info(TAG, "onLoginSuccessful()");


        // Push mode and the sender ID are set only when push mode is not already on, so repeated
        // logins do not reconfigure it.
        if (!PushCallController.getInstance().isPushMode()) {
            PushCallController.getInstance().enablePushMode();
            PushCallController.getInstance().setBaseContext(mActivity);

            //set Sender Id
            PushCallController.getInstance().setServerSenderId(mActivity, getString(R.string.default_server_push_sender_id));
        }

        // Auto login is switched on here and switched off again in onLoginFailed.
        LoginController.getInstance().saveAutoLogin(mActivity.getApplicationContext(), true);
        LoginController.getInstance().saveRememberPassword(mActivity.getApplicationContext(), isRememberPassword);

        //update DirectCall Info
        mActivity.updateDirectCallInfor();

        //Start call service
        mActivity.startCallService();
        //load initial data
        loadDataAfterLoggedIn();
    }

    @Override
    public void onLoginFailed(ErrorCode errorCode, String messageError) {
        // The fragment stack is kept for a DISCONNECTED error and cleared for every other code.
        if (errorCode != ErrorCode.DISCONNECTED) {
            mActivity.clearStackFragment();
        }
        mActivity.showProgressBarFullScreen(false);
        showLoginView();
        // Offline, the connection message replaces the server message, but SERVER_OAUTH_EXCEPTION
        // then overrides both, because the switch runs afterwards.
        if (!mActivity.isNetworkConnected()) {
            messageError = getString(R.string.error_connection);
        }
        switch (errorCode) {
            case SERVER_OAUTH_EXCEPTION:
                messageError = getString(R.string.error_network_authentication);
                break;
            default:
                break;
        }
        showDialogError(errorCode, messageError, false);
        //Disable auto login so the user logs in manually
        LoginController.getInstance().saveAutoLogin(mActivity.getApplicationContext(), false);
    }

    public void startPushCall() {
        LogUtils.trace(TAG, "startPush GCM>>>>>>>>>>");
        // Called from onCreate, where getActivity is non-null. The success callback checks
        // getActivity again before saving the token under PREF_PUSH_DEVICE_TOKEN, because it may
        // arrive after the fragment has detached; a failure is only logged.
        PushCallController.getInstance().startPush(getActivity().getApplicationContext(),
                new IGcmRegisterListener() {

                    @Override
                    public void onPushRegisterSuccess(String token) {
                        if (getActivity() != null) {
                            DeviceUtil.saveSharedPreferences(getActivity().getApplicationContext(), "PREF_PUSH_DEVICE_TOKEN", token);
                            LogUtils.trace(TAG, "startPush GCM<<<<<<<< Success");

                        }
                    }

                    @Override
                    public void onPushRegisterFailed(ErrorCode errorCode, String messageError) {
                        LogUtils.trace(TAG, "startPush GCM<<<<<<<< Fail");
                    }
                });
    }
}
