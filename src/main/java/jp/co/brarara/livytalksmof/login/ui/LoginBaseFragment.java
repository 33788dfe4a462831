/*
 * Base fragment that runs a login through LoginController and relays the outcome to an
 * OnLoginListener. login gathers the app locale, the stored service id and the trimmed app version
 * from the activity, then hands them with the credentials to LoginController. Each of the three
 * result callbacks is forwarded only when a listener has been set; otherwise the outcome is
 * dropped.
 */
package jp.co.brarara.livytalksmof.login.ui;

import android.os.Bundle;

import java.util.Locale;

import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnLoginRequestHandler;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.login.ui.listerner.OnLoginListener;
import jp.co.brarara.livytalksmof.main.ui.BundleFragment;

public class LoginBaseFragment extends BundleFragment {
    private OnLoginListener mOnLoginListener;

    public void setOnLoginListener(OnLoginListener loginListener) {
        this.mOnLoginListener = loginListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained, so a configuration change recreates the fragment, and the listener set
        // through setOnLoginListener has to be set again on the new instance.
        setRetainInstance(false);
    }

    /**
     * Must be called while attached, since getActivity() is dereferenced. isRememberPassword is
     * not sent to the controller; it is only handed back to the listener on success.
     */
    public void login(String username, String password, final boolean isRememberPassword) {
        Locale appLocale = AppConfiguration.getInstance().getAppLocale(getActivity().getApplicationContext());
        String serviceId = LoginController.getInstance().getStringServiceId(
                getActivity().getApplicationContext());
        String currentVersion = DeviceUtil.getAppVersion(getActivity()).trim();

        LoginController.getInstance().login(getActivity().getApplicationContext(), appLocale, serviceId,
                currentVersion, username, password, new OnLoginRequestHandler() {
                    @Override
                    public void onNeedToGetLatestVersion(String titleMessage) {
                        if (mOnLoginListener != null) {
                            mOnLoginListener.onNeedToGetLatestVersion(titleMessage);
                        }
                    }

                    @Override
                    public void onLoginSuccessful() {
                        if (mOnLoginListener != null) {
                            mOnLoginListener.onLoginSuccessful(isRememberPassword);
                        }
                    }

                    @Override
                    public void onLoginFailed(ErrorCode errorCode, String messageError) {
                        if (mOnLoginListener != null) {
                            mOnLoginListener.onLoginFailed(errorCode, messageError);
                        }
                    }
                });
    }
}
