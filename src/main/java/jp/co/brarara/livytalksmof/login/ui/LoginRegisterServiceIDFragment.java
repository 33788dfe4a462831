/*
 * Collects the four parts of a service ID, filled in beforehand with any stored parts. It sends
 * them through LoginController after pointing the app object at the master server URL. The back
 * button and a successful check both pop the back stack. A failed check is passed to the
 * activity's error handling and leaves this screen open, so the keys can be corrected.
 */
package jp.co.brarara.livytalksmof.login.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Locale;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnCheckServiceIdHandler;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;

/**
 * Registers the service ID of the user's organisation: its four keys are checked by the master
 * server, which answers with the organisation and its API server. The login screen then shows the
 * organisation's name.
 */
public class LoginRegisterServiceIDFragment extends LoginBaseFragment implements View.OnClickListener {
    public static String FRAGMENT_TAG = "LOGIN_REGISTER_SERVICE_ID_FRAGMENT";

    private MainActivity mActivity;
    private EditText[] mEtKeys;

    public static LoginRegisterServiceIDFragment newInstance() {
        return new LoginRegisterServiceIDFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast once here and used later by the check callbacks as well, so this fragment can only
        // be hosted by MainActivity; any other host fails this cast.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_register_service_id_fragment, container, false);
        // Holds the fields in key order 1 to 4; checkServiceId relies on this order and on there
        // being exactly four entries.
        mEtKeys = new EditText[]{(EditText) view.findViewById(R.id.etServiceKey1),
                (EditText) view.findViewById(R.id.etServiceKey2), (EditText) view.findViewById(R.id.etServiceKey3),
                (EditText) view.findViewById(R.id.etServiceKey4)};
        // A registered service ID is shown in its four parts.
        String[] keys = LoginController.getInstance().getServiceId(mActivity.getApplicationContext());
        // Bounded by both lengths: a stored ID with two parts fills fields 1 and 2 and leaves 3
        // and 4 as the layout has them, while parts beyond the fourth are dropped.
        for (int index = 0; index < keys.length && index < mEtKeys.length; index++) {
            mEtKeys[index].setText(keys[index]);
        }
        view.findViewById(R.id.btnBack).setOnClickListener(this);
        view.findViewById(R.id.btnRegisterServiceId).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            // Leaves without checking, so any keys typed here are not kept.
            getFragmentManager().popBackStack();
        } else if (v.getId() == R.id.btnRegisterServiceId) {
            checkServiceId();
        }
    }

    /**
     * Every key must be filled; the check goes to the master server
     */
    private void checkServiceId() {
        hideKeyboard();
        String[] keys = new String[mEtKeys.length];
        for (int index = 0; index < mEtKeys.length; index++) {
            // Trimmed so a field of only spaces counts as empty, and the trimmed values are what
            // is sent.
            keys[index] = mEtKeys[index].getText().toString().trim();
            // Stops at the first empty field with a single dialog; no server setup or request
            // happens.
            if (keys[index].isEmpty()) {
                mActivity.showDialog(R.string.error, R.string.error_service_id_empty, R.string.ok, null, -1, null, false);
                return;
            }
        }
        // Checked before the progress bar shows, so no spinner is left open when offline.
        if (!mActivity.isNetworkConnected()) {
            mActivity.processMessageError(ErrorCode.DISCONNECTED, getString(R.string.error_connection), true);
            return;
        }
        // Every path through the handler below hides the progress bar again, on success and on
        // failure.
        mActivity.showProgressBarFullScreen(true);
        // The app is pointed at the master server URL before the check is started.
        mActivity.getApp().initServer(AppConfiguration.getInstance().getMasterServerUrl(mActivity.getApplicationContext()));
        Locale locale = AppConfiguration.getInstance().getAppLocale(mActivity.getApplicationContext());
        LoginController.getInstance().checkServiceId(mActivity.getApplicationContext(), new OnCheckServiceIdHandler() {
            @Override
            public void onCheckServiceIdSuccessful() {
                mActivity.showProgressBarFullScreen(false);
                // The answer can arrive after the fragment has been removed, when it has no
                // fragment manager; the activity field is still set, so the progress bar is hidden
                // in either case.
                if (isAdded()) {
                    getFragmentManager().popBackStack();
                }
            }

            @Override
            public void onCheckServiceIdFailed(ErrorCode error, String message) {
                mActivity.showProgressBarFullScreen(false);
                mActivity.processMessageError(error, message, true);
            }
        }, locale, keys[0], keys[1], keys[2], keys[3]);
    }
}
