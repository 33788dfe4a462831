/*
 * Lets the user change their password through three fields: the current password, the new one and
 * its confirmation. One text watcher shared by all three fields re-runs
 * ValidationUtils.validatePassword on every edit and enables the submit button only when it
 * passes. A click while connected clears the fields and sends the request through the
 * LoginController singleton. A full-screen progress bar stays up until the listener reports
 * success, which shows a dialog whose OK pops this fragment, or failure, which shows the returned
 * message. Pausing cancels the pending request, and the host activity must be a MainActivity.
 */
package jp.co.brarara.livytalksmof.settings.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnUserSettingListener;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.component.CustomAlertDialog;
import jp.co.brarara.livytalksmof.component.FocusDetectEditText;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.main.ui.TopBarFragment;
import jp.co.brarara.livytalksmof.util.ValidationUtils;

/**
 * Change password
 */
public class SettingChangePasswordFragment extends TopBarFragment
    implements FocusDetectEditText.OnEditTextFocusChangedListener {

  /**
   * Set in onCreate by casting the host activity, so hosting this fragment in any other activity
   * throws ClassCastException there.
   */
  private MainActivity mActivity;

  private FocusDetectEditText mEtCurrentPass;

  private FocusDetectEditText mEtNewPass;

  private FocusDetectEditText mEtNewPassConfirm;

  private TextView mBtnChangePass;

  /**
   * The changed field is not identified, so the watcher re-reads all three fields on every
   * keystroke and re-validates them together.
   */
  private TextWatcher mInputWatcher = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      String currentPass = mEtCurrentPass.getText().toString();
      String newPass = mEtNewPass.getText().toString();
      String newPassConfirm = mEtNewPassConfirm.getText().toString();
      validateChangePasswordButton(currentPass, newPass, newPassConfirm);
    }

    @Override
    public void beforeTextChanged(
        CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

  public static SettingChangePasswordFragment newInstance() {
    SettingChangePasswordFragment fragment =
        new SettingChangePasswordFragment();
    Bundle bundle = new Bundle();
    // An empty argument bundle; nothing in this class reads arguments.
    fragment.setArguments(bundle);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mActivity = (MainActivity) getActivity();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(
        R.layout.setting_change_password_fragment, container, false);
    mEtCurrentPass =
        (FocusDetectEditText) view.findViewById(R.id.etCurrentPassword);
    mEtNewPass = (FocusDetectEditText) view.findViewById(R.id.etNewPassword);
    mEtNewPassConfirm = (FocusDetectEditText) view.findViewById(R.id.etNewPasswordConfirmation);
    mBtnChangePass = (TextView) view.findViewById(R.id.btnChangePassword);

    // Each field reports focus changes to onFocusChanged, which hides the keyboard when a field
    // loses focus.
    mEtCurrentPass.setOnFocusDetectChangedListener(this);
    mEtNewPass.setOnFocusDetectChangedListener(this);
    mEtNewPassConfirm.setOnFocusDetectChangedListener(this);

    mEtCurrentPass.addTextChangedListener(mInputWatcher);
    mEtNewPass.addTextChangedListener(mInputWatcher);
    mEtNewPassConfirm.addTextChangedListener(mInputWatcher);

    mBtnChangePass.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (mActivity.isNetworkConnected()) {
          String currentPass = mEtCurrentPass.getText().toString();
          String newPass = mEtNewPass.getText().toString();
          // The values are captured before the fields are cleared. Clearing fires the watcher
          // three times, so the button state is recomputed with empty strings while the request
          // runs.
          mEtCurrentPass.setText("");
          mEtNewPass.setText("");
          mEtNewPassConfirm.setText("");

          changePassword(currentPass, newPass);
        } else {
          // When offline no request is sent and the typed values stay in place; the activity shows
          // a disconnection error.
          mActivity.processMessageError(ErrorCode.DISCONNECTED, getString(R.string.error_connection), true);
        }
      }
    });

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    showTitle(R.string.change_password);
    // The button state is set on every resume from the fields' current contents, so it is correct
    // before the user types anything.
    validateChangePasswordButton(mEtCurrentPass.getText().toString(),
        mEtNewPass.getText().toString(),
        mEtNewPassConfirm.getText().toString());
  }

  @Override
  public void onPause() {
    super.onPause();
    // Any change request still in flight is cancelled whenever the screen leaves the foreground.
    LoginController.getInstance().cancelUserChangePassword();
  }

  private void changePassword(String currentPass, String newPass) {
    // Both listener callbacks hide the progress bar before showing their dialog, so it never stays
    // up after a reply.
    mActivity.showProgressBarFullScreen(true);
    LoginController.getInstance().changeUserPassword(
        mActivity.getApplicationContext(), new OnUserSettingListener() {
          @Override
          public void onUserSettingSuccess() {
            mActivity.showProgressBarFullScreen(false);
            String successMsg = mActivity.getString(
                R.string.notify_change_password_successfully);
            showNotifyDialog(true, successMsg, new CustomAlertDialog.OnButtonClickListener() {
              @Override
              public void onClick(CustomAlertDialog alertDialog) {
                // Only a success leaves the screen; the dialog's OK pops this fragment off the
                // back stack.
                mActivity.popBackFragment();
              }
            });
          }

          @Override
          public void onUserSettingFailed(
              ErrorCode errorCode, final String messageError) {
            mActivity.showProgressBarFullScreen(false);
            // A null dialog listener means OK just dismisses, leaving the user on this screen to
            // try again with the controller's message shown.
            showNotifyDialog(false, messageError, null);
          }

        }, currentPass, newPass);
  }

  /**
   * True only when both values are non-empty and equal: "abc"/"abc" gives true, ""/"" gives false,
   * "abc"/"abd" gives false.
   */
  private boolean isValidateNewPassword(String newPass, String newPassConfirm) {
    return !newPass.isEmpty() && !newPassConfirm.isEmpty() ? newPass.equals(
        newPassConfirm) : false;
  }

  private void validateChangePasswordButton(
      String currentPass, String newPass, String newPassConfirm) {
    // validatePassword gets all three values, so the button follows its verdict exactly.
    if (ValidationUtils.validatePassword(
        currentPass, newPass, newPassConfirm)) {
      mBtnChangePass.setEnabled(true);
    } else {
      mBtnChangePass.setEnabled(false);
    }
  }

  /**
   * Shows the message through the activity's dialog with a single OK button that runs
   * dialogListener, which may be null; the title passed to showDialog is an empty string.
   */
  private void showNotifyDialog(boolean success, String message,
      CustomAlertDialog.OnButtonClickListener dialogListener) {
    String title = mActivity
        .getString(success ? R.string.success : R.string.failed);
    String msg = message;
    if (!TextUtils.isEmpty(msg)) {
      title = mActivity.getString(!success ? R.string.failed : R.string.success);
    }
    mActivity.showDialog("", msg, getString(R.string.ok), dialogListener, null,
        null, false);
  }

  @Override
  public void onKeyboardHiding() {
    LogUtils.trace(TAG, "onKeyboardHiding");
  }

  @Override
  public void onKeyboardShown(int keyboardHeight) {
    LogUtils.trace(TAG, "onKeyboardShown");
  }

  @Override
  public void onFocusChanged(FocusDetectEditText editText,
      boolean hasFocused) {
    // Gaining focus leaves the keyboard alone; only losing focus hides it.
    if (!hasFocused) {
      hideKeyboard();
    }
  }
}
