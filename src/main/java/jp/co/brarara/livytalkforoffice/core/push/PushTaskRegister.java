/*
 * Fetches a push registration token on a background thread and hands it to a listener on the UI
 * thread. The first execute argument is passed to InstanceID.getToken with scope "GCM"; any
 * exception is logged and leaves the token null.
 */
package jp.co.brarara.livytalkforoffice.core.push;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnGcmRegisterListener;

class PushTaskRegister extends AsyncTask<String, Void, String> {
	private static final String TAG = PushTaskRegister.class.getSimpleName();

	private OnGcmRegisterListener mOnPushRegister = null;
	private Context mContext = null;

	public PushTaskRegister(Context context, OnGcmRegisterListener onPushRegister) {
		mOnPushRegister = onPushRegister;
		mContext = context;
	}

	@Override
	protected String doInBackground(String... params) {
		String regId = null;
		LogUtils.trace(TAG, "Start registering...");
		try {
			InstanceID instanceID = InstanceID.getInstance(mContext);
			// With no execute argument, params[0] throws inside the try and the task reports
			// failure.
			regId = instanceID.getToken(params[0], "GCM", null);
		} catch (final Exception ex) {
			LogUtils.error(TAG, ex);
		}

		return regId;
	}

	@Override
	protected void onPostExecute(String result) {
		if (mOnPushRegister != null) {
			// A null or empty token is reported as UNKNOWN with an empty message.
			if (TextUtils.isEmpty(result)) {
				mOnPushRegister.onPushRegisterFailed(ErrorCode.UNKNOWN, "");
			} else {
				mOnPushRegister.onPushRegisterSuccess(result);
			}
		}
	}
}
