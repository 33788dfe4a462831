/*
 * Drives the login screen: it prefills the saved username, password and remember-password state,
 * and can log in automatically when the view is built. A button click checks for a stored push
 * token, validates the form and the network, then picks the server. The choices, in order, are a
 * configured debug API URL, a registered service id, or the region list fetched from the master
 * server. A single region logs in directly; any other count opens LoginRegionFragment, whose
 * transaction is committed at once if resumed or held until onResume. The actual login goes
 * through LoginBaseFragment.login with the current field texts.
 */
package jp.co.brarara.livytalksmof.login.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalkforoffice.logincontroller.item.Region;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnGetRegionListHandler;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.component.FocusDetectEditText;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;

public class LoginFragment extends LoginBaseFragment implements
        View.OnClickListener, FocusDetectEditText.OnEditTextFocusChangedListener,
        CompoundButton.OnCheckedChangeListener {
    public static String FRAGMENT_TAG = "LOGIN_FRAGMENT";
    private MainActivity mActivity;
    private FocusDetectEditText mEtUserName;
    private FocusDetectEditText mEtPassword;
    private View mBtLogin;
    private TextView mNotice;
    /**
     * Region-picker transaction built while the fragment was not resumed; committed and cleared in
     * onResume.
     */
    private FragmentTransaction mFragmentTransaction;
    private CheckBox cbRememberPassword;
    /**
     * Mirrors the checkbox; it is read only when doLogin passes it to login.
     */
    private boolean isRememberPassword = false;

    public static LoginFragment newInstance() {
        LoginFragment frag = new LoginFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be a MainActivity, or this cast throws ClassCastException.
        this.mActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        mEtUserName = (FocusDetectEditText) view.findViewById(R.id.etUsername);
        mEtPassword = (FocusDetectEditText) view.findViewById(R.id.etPassword);
        cbRememberPassword = (CheckBox) view.findViewById(R.id.cbRememberPassword);
        mEtUserName.setOnFocusDetectChangedListener(this);
        mEtPassword.setOnFocusDetectChangedListener(this);

        //for get remember username information.
        String savedUsername = LoginController.getInstance().getUsername(getActivity().getApplicationContext());
        mEtUserName.setText(savedUsername);
        // Puts the cursor after the prefilled name; the saved username must be non-null because
        // its length() is taken.
        mEtUserName.setSelection(savedUsername.length());

        //for set previous status of Checkbox of RemembermyPassword
        isRememberPassword = LoginController.getInstance().isRememberPassword(getActivity().getApplicationContext());
        cbRememberPassword.setChecked(isRememberPassword);
        cbRememberPassword.setOnCheckedChangeListener(this);
        LogUtils.trace("OnCreate RememberQ Password = ", String.valueOf(isRememberPassword));

        //for get remember password information.
        final String savedPassword = LoginController.getInstance().getPassword(getActivity().getApplicationContext());
        mEtPassword.setText(savedPassword);
        if (isRememberPassword) {
            // The password is set again, and the cursor moved to its end, in a Runnable that runs
            // after onCreateView returns.
            view.post(new Runnable() {
                @Override
                public void run() {
                    // set the password and move the cursor to last position
                    mEtPassword.setText(savedPassword);
                    mEtPassword.setSelection(savedPassword.length());
                }
            });
        } else {
            if (savedPassword.equals("")) {
                mEtPassword.setText("");
            }
        }

        this.mBtLogin = view.findViewById(R.id.btnLogin);
        mBtLogin.setOnClickListener(this);
        this.mNotice = (TextView) view.findViewById(R.id.tvNotice);
        this.mNotice.setOnClickListener(this);
        if (LoginController.getInstance().hasRegisteredServiceId(mActivity
                .getApplicationContext())) {
            this.mNotice.setText(LoginController.getInstance()
                    .getOrganizationName(mActivity.getApplicationContext()));
        } else {
            this.mNotice.setText(mActivity.getResources().getString(
                    R.string.title_service_default));
        }
        // Auto-login runs only on a fresh view, not one restored from the back stack, and only
        // with both fields filled. With an empty field, validateLoginForm shows its error dialog
        // here instead.
        if (LoginController.getInstance().isAutoLogin(mActivity.getApplicationContext())) {
            if (!this.isRestoredFromBackStack()) {
                if (this.validateLoginForm()) {
                    // false keeps the full-screen progress bar hidden during the automatic
                    // attempt.
                    this.doLogin(false);
                }
            }
        } else {
            // The field is cleared now, but with remember-password on, the Runnable posted above
            // still runs later and puts the saved password back.
            mEtPassword.setText("");
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        this.mEtUserName.setOnFocusDetectChangedListener(null);
        this.mEtPassword.setOnFocusDetectChangedListener(null);
        this.mBtLogin.setOnClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Commits a region transaction deferred by loadRegionsAndNextToRegionFragment; nulling it
        // prevents a second commit on the next resume.
        if (mFragmentTransaction != null) {
            mFragmentTransaction.commit();
            mFragmentTransaction = null;
        }
    }

    @Override
    public void onFocusChanged(FocusDetectEditText editText, boolean hasFocused) {
        if (!hasFocused) {
            this.hideKeyboard();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the notice opens service id registration; the login button runs the full login
        // path.
        if (v.getId() == this.mNotice.getId()) {
            this.nextToRegisterServiceIDFragment();
        } else if (v.getId() == this.mBtLogin.getId()) {
            //check push when no push device token is stored
            String deviceToken  = DeviceUtil.getSharedPreferencesString(mActivity.getApplicationContext(), "PREF_PUSH_DEVICE_TOKEN");
            // The push check runs before validation, so it happens even when the form is
            // incomplete; the stored token must be non-null for isEmpty.
            if (deviceToken.isEmpty()) {
                mActivity.checkPush();
            }

            if (!this.validateLoginForm()) {
                return;
            }
            if (!mActivity.isNetworkConnected()) {
                mActivity.processMessageError(ErrorCode.DISCONNECTED, getString(R.string.error_connection), true);
            } else {
                String debugApiServer = AppConfiguration.getInstance()
                        .getAPIServerUrl(mActivity.getApplicationContext());
                // A non-empty debug API URL wins over everything else: the app server is switched
                // to it and login starts at once.
                if (!TextUtils.isEmpty(debugApiServer)) {
                    mActivity.getApp().initServer(debugApiServer);
                    this.doLogin(true);
                } else if (LoginController.getInstance().hasRegisteredServiceId(
                        mActivity.getApplicationContext())) {
                    this.doLogin(true);
                } else {
                    // Without a registered service id the server comes from the region list.
                    this.loadRegionsAndNextToRegionFragment();
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only updates the in-memory flag; persisting it is left to whatever handles the login
        // result.
        if (buttonView.getId() == R.id.cbRememberPassword) {
            isRememberPassword = isChecked;
        }
    }

    private void nextToRegisterServiceIDFragment() {
        LoginRegisterServiceIDFragment registerFragment = LoginRegisterServiceIDFragment.newInstance();
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.pop_enter,
                R.animator.pop_exit);
        ft.replace(R.id.frameLoginContainer, registerFragment,
                LoginRegisterServiceIDFragment.FRAGMENT_TAG).addToBackStack(null).commit();
    }

    private boolean validateLoginForm() {
        boolean isValid = false;
        final String username = this.mEtUserName.getText().toString();
        final String password = this.mEtPassword.getText().toString();
        // Username is checked before password, so with both empty only the username dialog
        // appears; each failure also hides the progress bar.
        if (username.length() == 0) {
            this.mActivity.showDialog(R.string.error, R.string.id, R.string.ok, null,
                    -1, null, false);
            mActivity.showProgressBarFullScreen(false);
        } else if (password.length() == 0) {
            this.mActivity.showDialog(R.string.error, R.string.password, R.string.ok,
                    null, -1, null, false);
            mActivity.showProgressBarFullScreen(false);
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Shows the progress bar and points the app at the master server before fetching regions for
     * the typed username and the app locale.
     */
    public void loadRegionsAndNextToRegionFragment() {
        this.mActivity.showProgressBarFullScreen(true);
        final String username = this.mEtUserName.getText().toString();
        final String password = this.mEtPassword.getText().toString();
        final String masterServerUrl = AppConfiguration.getInstance().getMasterServerUrl(
                this.mActivity.getApplicationContext());
        this.mActivity.getApp().initServer(masterServerUrl);
        Locale appLocale = AppConfiguration.getInstance().getAppLocale(getActivity().getApplicationContext());
        LoginController.getInstance().getRegionList(new OnGetRegionListHandler() {
            @Override
            public void onGetRegionList(ArrayList<Region> regionList) {
                // Exactly one region logs in against its API server. Any other count, including an
                // empty list, hides the progress bar and opens the picker with the typed
                // credentials.
                if (regionList.size() == 1) {
                    Region rg = regionList.get(0);
                    mActivity.getApp().initServer(rg.getApiServerUrl());
                    doLogin(true);
                } else {
                    mActivity.showProgressBarFullScreen(false);
                    LoginRegionFragment loginFragment = LoginRegionFragment.newInstance(
                            username, password, regionList);
                    // The region fragment reports its login result to the parent
                    // LoginLayoutFragment found by tag; if none is found, no listener is set.
                    Fragment parent = getFragmentManager().findFragmentByTag(LoginLayoutFragment.FRAGMENT_TAG);
                    if (parent instanceof LoginLayoutFragment) {
                        loginFragment.setOnLoginListener((LoginLayoutFragment) parent);
                    }

                    FragmentTransaction ft = getActivity().getFragmentManager()
                            .beginTransaction();
                    ft.setCustomAnimations(R.animator.enter, R.animator.exit,
                            R.animator.pop_enter, R.animator.pop_exit);
                    ft.replace(R.id.frameLoginContainer, loginFragment,
                            LoginRegionFragment.FRAGMENT_TAG).addToBackStack(null);
                    // Committing only while resumed; otherwise the transaction is stored and
                    // onResume commits it.
                    if (LoginFragment.this.isResumed()) {
                        ft.commit();
                    } else {
                        mFragmentTransaction = ft;
                    }
                }
            }

            @Override
            public void onGetRegionListFailed(ErrorCode errorCode, String messageError) {
                // On failure the progress bar is hidden and the error is handed to the activity.
                mActivity.showProgressBarFullScreen(false);
                mActivity.processMessageError(errorCode, messageError, true);
            }
        }, username, appLocale);
    }

    /**
     * Reads both fields at call time; showProgress false hides the progress bar instead of showing
     * it.
     */
    public void doLogin(boolean showProgress) {
        mActivity.showProgressBarFullScreen(showProgress);
        this.login(this.mEtUserName.getText().toString(),
                this.mEtPassword.getText().toString(), this.isRememberPassword);

    }
}
