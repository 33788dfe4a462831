/*
 * Static helpers for calls. They turn a failed call result into a short toast, reject placeholder
 * phone numbers, and build a Contact for the other party of a call record. The class keeps no
 * state, and its private constructor blocks instances.
 */
package jp.co.brarara.livytalksmof.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import jp.co.brarara.callcontroller.CallConstants;
import jp.co.brarara.callcontroller.CallController;
import jp.co.brarara.core.app.BaseActivity;
import jp.co.brarara.core.app.CoreApp;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.item.CallRecord;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.config.AppConfiguration;

public final class CallUtil {

  public static final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 0x00000020;

  private static final String TAG = CallUtil.class.getSimpleName();

  /**
   * Formats the code as three zero-padded digits: code 5 with message "Busy" gives "Call Error 005
   * : Busy".
   */
  private static final String FORMAT_ERROR =
      "Call Error %03d : %s";

  private CallUtil() {
  }

  /**
   * Does nothing for a SUCCESSFUL result or a null controller. If the resource lookup throws, the
   * error is logged and the message stays empty.
   */
  public static void showErrorToast(
      Context context, CallController callController,
      CallConstants.Result resultCode) {

    if (resultCode != CallConstants.Result.SUCCESSFUL && callController != null) {
      final int resId = callController.getErrorStringResource(resultCode);
      String message = "";
      try {
        message = context.getString(resId);
      } catch (Throwable throwable) {
        LogUtils.error(TAG, throwable);
      }

      // A Wi-Fi disconnection replaces the message with the shared DISCONNECTED text and is always
      // shown, skipping both the empty-message check and the log line.
      if (resultCode == CallConstants.Result.WIFI_DISCONNECTED) {
        message = WebUtils
            .getMessage(context, ErrorCode.DISCONNECTED);
      } else {
        if (TextUtils.isEmpty(message)) {
          // Any other result with no message text returns without logging or a toast.
          return;
        }
        final String errorMessage =
            String.format(
                AppConfiguration.getInstance().getAppLocale(context),
                FORMAT_ERROR, resultCode.getErrorCode(), message);
        LogUtils.error(TAG, errorMessage);
        // Unexpected and unknown errors are only logged, not shown
        if (resId == R.string.error_callcontroller_unexpected
            || resId == R.string.error_callcontroller_unknown) {
          return;
        }
      }

      // The toast goes through the app object when the context is a BaseActivity, through the
      // CoreApp when the context is the application, and through a plain short Toast for any other
      // context.
      if (context instanceof BaseActivity) {
        ((BaseActivity) context).getApp().toastShort(message);

      } else if (context instanceof CoreApp) {
        ((CoreApp) context).toastShort(message);

      } else {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Validate phone number
   *
   * @param phoneNumber
   * @return true if phone number is valid
   */
  public static boolean isNumberValid(String phoneNumber) {
    // Rejects null, empty and the sentinel strings "-1", "-2" and "-3": "-1" gives false,
    // "0312345678" gives true, "-4" gives true.
    return !TextUtils.isEmpty(phoneNumber) && !"-1".equals(phoneNumber)
        && !"-2".equals(phoneNumber) && !"-3".equals(phoneNumber);
  }

  /**
   * Get remote contact from CallRecord
   *
   * @param callRecord
   * @return Contact
   */
  public static Contact getRemoteContactFromCallRecord(CallRecord callRecord) {
    // A null record gives null, so callers must check before using the result.
    if (callRecord == null) {
      return null;
    }
    Contact remoteContact = new Contact();
    // For EXTERNAL_CALLER and INTERNAL_CALLER directions the remote party is the callee; every
    // other direction takes the caller's fields. Both branches copy the same twelve fields from
    // their side of the record.
    switch (callRecord.getDirection()) {

    case EXTERNAL_CALLER:
    case INTERNAL_CALLER:
      remoteContact.setId(callRecord.getCalleeId());
      remoteContact.setFullName(callRecord.getCalleeName());
      remoteContact.setFullPhoneticName(callRecord.getCalleePhoneticName());
      remoteContact.setAvatarUrl(callRecord.getCalleeAvatar());
      remoteContact.setNumber(callRecord.getCalleeNumber());
      remoteContact.setOrganizationId(callRecord.getCalleeOrganizationId());
      remoteContact.setOrganizationName(callRecord.getCalleeOrganizationName());
      remoteContact.setDepartmentName(callRecord.getCalleeDepartmentName());
      remoteContact.setEnablePublicChat(callRecord.isEnableCalleePublicChat());
      remoteContact.setEnablePublicCall(callRecord.isEnableCalleePublicCall());
      remoteContact.setOwnerUser(callRecord.isCalleeOwnerUser());
      remoteContact.setLocalUser(callRecord.isCalleeLocalUser());
      break;

    default:
      remoteContact.setId(callRecord.getCallerId());
      remoteContact.setFullName(callRecord.getCallerName());
      remoteContact.setFullPhoneticName(callRecord.getCallerPhoneticName());
      remoteContact.setAvatarUrl(callRecord.getCallerAvatar());
      remoteContact.setNumber(callRecord.getCallerNumber());
      remoteContact.setOrganizationId(callRecord.getCallerOrganizationId());
      remoteContact.setOrganizationName(callRecord.getCallerOrganizationName());
      remoteContact.setDepartmentName(callRecord.getCallerDepartmentName());
      remoteContact.setEnablePublicChat(callRecord.isEnableCallerPublicChat());
      remoteContact.setEnablePublicCall(callRecord.isEnableCallerPublicCall());
      remoteContact.setOwnerUser(callRecord.isCallerOwnerUser());
      remoteContact.setLocalUser(callRecord.isCallerLocalUser());
      break;
    }

    return remoteContact;
  }
}
