/*
 * Unregisters the app from Google Cloud Messaging on a background thread and reports the outcome
 * to a listener on the UI thread. The execute arguments are ignored, and a null listener means the
 * result is dropped.
 */
package jp.co.brarara.livytalkforoffice.core.push;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushUnregisterListener;

class PushTaskUnregister extends AsyncTask<String, Void, Boolean> {
	private static final String TAG = PushTaskUnregister.class.getSimpleName();

	private OnPushUnregisterListener mOnPushUnregister = null;
	private Context mContext = null;

	public PushTaskUnregister(Context context, OnPushUnregisterListener onPushUnregister) {
		mOnPushUnregister = onPushUnregister;
		mContext = context;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean unregisterSuccess = false;

		LogUtils.trace(TAG, "Unregistering...");

		try {
			GoogleCloudMessaging.getInstance(mContext).unregister();

			LogUtils.trace(TAG, "Unregister done.");

			unregisterSuccess = true;
		} catch (IOException ex) {
			LogUtils.error(TAG, ex);
		}

		return unregisterSuccess;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if(mOnPushUnregister != null) {
			if (result) {
				mOnPushUnregister.onPushUnregisterSuccess();
			} else {
				// Every unregister failure is reported as SERVER_BUSY with an empty message.
				mOnPushUnregister.onPushUnregisterFailed(ErrorCode.SERVER_BUSY, "");
			}
		}
	}
}
