/*
 * Fetches a GCM token off the main thread through InstanceID, using the first execute parameter as
 * the sender id, and reports the outcome to a single listener in onPostExecute.
 */
package jp.co.brarara.callcontroller.push;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

class PushTaskRegister extends AsyncTask<String, Void, String> {
    private static final String Tag = PushTaskRegister.class.getSimpleName();
    private Context mContext;
    private IGcmRegisterListener mOnPushRegister;

    public PushTaskRegister(Context context, IGcmRegisterListener onPushRegister) {
        this.mContext = context;
        this.mOnPushRegister = onPushRegister;
    }

    @Override
    protected String doInBackground(String... params) {
        LogUtils.trace(Tag, "Start registering...");
        String token = null;
        try {
            // Any exception, including a call with no parameters, is logged and leaves token null,
            // which onPostExecute treats as a failure.
            token = InstanceID.getInstance(mContext).getToken(params[0],
                    "GCM", null);
        } catch (Exception ex) {
            LogUtils.error(Tag, ex);
        }

        return token;
    }

    @Override
    protected void onPostExecute(String token) {

        if (this.mOnPushRegister != null) {
            // A null or empty token counts as failure, sent as ErrorCode.UNKNOWN with an empty
            // message; with no listener the result is dropped.
            if (TextUtils.isEmpty(token)) {
                this.mOnPushRegister.onPushRegisterFailed(ErrorCode.UNKNOWN, "");
            } else {
                this.mOnPushRegister.onPushRegisterSuccess(token);
            }
        }

    }

}
