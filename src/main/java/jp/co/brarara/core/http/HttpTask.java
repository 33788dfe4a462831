/*
 * Runs one or more packets in order on an AsyncTask background thread and picks the
 * HttpRequestManager call from each packet's subclass. Each response is parsed as a JSON object,
 * and the HttpResult and any thrown error are stored under the packet's index. Back on the UI
 * thread, onPostExecute turns each stored error into an HttpError code and message on the matching
 * result, then hands the whole map to the listener. The index maps and id list are filled in
 * doInBackground and read afterwards, so they link the two phases.
 */
package jp.co.brarara.core.http;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.brarara.core.http.exception.NetworkConnectException;
import jp.co.brarara.core.http.exception.NetworkReadDataException;
import jp.co.brarara.core.http.exception.NetworkTimeoutException;
import jp.co.brarara.core.http.exception.NetworkUnsuccessfulStatusResponse;
import jp.co.brarara.core.http.item.DeletePacket;
import jp.co.brarara.core.http.item.FileUploadHeaderPacket;
import jp.co.brarara.core.http.item.FileUploadPacket;
import jp.co.brarara.core.http.item.GetPacket;
import jp.co.brarara.core.http.item.Packet;
import jp.co.brarara.core.http.item.PostPacket;
import jp.co.brarara.core.http.item.PutPacket;
import jp.co.brarara.core.http.listener.OnHttpTaskListener;
import jp.co.brarara.core.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The index maps stay HashMaps because the result map is handed to the listener as a Map.
 */
@SuppressLint("UseSparseArrays")
class HttpTask extends AsyncTask<Packet, Integer, Void> {
    private static final String TAG = HttpTask.class.getSimpleName();

    /**
     * May be null; every callback checks it before use.
     */
    private OnHttpTaskListener mOnHttpTaskListener;
    /**
     * Bound to the main looper, so progress reaches the listener on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Rewritten for each packet, so after the loop cancel and finish logs show the last packet's
     * API.
     */
    private String mDebugHeader = "";

    /**
     * Http result map, with key is index of a packet
     */
    private Map<Integer, HttpResult> mResultMap = new HashMap<>();

    /**
     * Http result map, with values is exception from the request,
     * with key is index of a packet
     */
    private Map<Integer, Throwable> mThrowableMap = new HashMap<>();

    /**
     * Packet ids in input order; position here equals the key in both maps, and its size drives
     * the loop in onPostExecute.
     */
    private List<Long> mPacketIdList = new ArrayList<>();

    /**
     * Constructor
     *
     * @param onHttpTaskListener the HTTP listener
     */
    public HttpTask(OnHttpTaskListener onHttpTaskListener) {
        this.mOnHttpTaskListener = onHttpTaskListener;
    }

    @Override
    protected Void doInBackground(Packet... params) {
        String result;
        Packet packet;
        // The loop goes on after a failure, so one bad packet does not stop the others.
        for (int indexPacket = 0; indexPacket < params.length; indexPacket++) {
            packet = params[indexPacket];
            final HttpResult httpResult = new HttpResult();
            String api = packet.getApi();
            mDebugHeader = "HTTP [" + api + "] ";
            mPacketIdList.add(packet.getId());
            try {
                // Reset for each packet; a packet matching no branch keeps "" and then fails the
                // empty check.
                result = "";
                // Subclasses are tested before their parents: FileUploadHeaderPacket and
                // DeletePacket extend GetPacket, and PutPacket extends PostPacket, so checking a
                // parent first would send them through doGet or doPost.
                if (packet instanceof FileUploadHeaderPacket) {
                    result = HttpRequestManager.getInstance()
                            .doUploadHeader(
                                    api, packet.getParametersAsString(), ((FileUploadHeaderPacket) packet)
                                            .getPath(), this, ((FileUploadHeaderPacket) packet).getType());
                } else if (packet instanceof FileUploadPacket) {
                    result = HttpRequestManager.getInstance()
                            .doUpload(
                                    api, ((FileUploadPacket) packet).getParameters(), ((FileUploadPacket) packet)
                                            .getPath(), this);
                }
                else if (packet instanceof PutPacket) {
                    result = HttpRequestManager.getInstance().doPut(api, ((PutPacket)packet).getParameters());
                }
                else if (packet instanceof DeletePacket) {
                    result = HttpRequestManager.getInstance().doDelete(api, packet.getParametersAsString());
                }
                else if (packet instanceof GetPacket) {
                    result = HttpRequestManager.getInstance().doGet(api, packet.getParametersAsString());
                }
                else if (packet instanceof PostPacket) {
                    result = HttpRequestManager.getInstance().doPost(api, ((PostPacket) packet).getParameters());
                }
                LogUtils.trace(TAG, mDebugHeader + "Request done!");

                // TextUtils.isEmpty is also true for null; onPostExecute maps this exception to
                // HTTP_INTERNAL_SERVER_ERROR.
                if (TextUtils.isEmpty(result)) {
                    throw new NetworkReadDataException(
                            "Empty HTTP response!");
                }
                // Text that is not a JSON object makes JSONObject throw JSONException, which
                // becomes SERVER_WRONG_RESPONSE.
                httpResult.setJsonObject(new JSONObject(result));

            } catch (Throwable e) {
                LogUtils.error(TAG, e);
                // Catching Throwable records every failure, runtime errors included, under this
                // packet's index.
                mThrowableMap.put(indexPacket, e);
            }
            // Done outside the try, so every index has a result even on failure; the error fields
            // are added later.
            mResultMap.put(indexPacket, httpResult);
        }
        return null;
    }

    /**
     * AsyncTask skips onPostExecute after a cancel, so the listener learns of it only here.
     */
    @Override
    protected void onCancelled() {
        LogUtils.trace(TAG, mDebugHeader + "Request Cancelled");
        if (null != mOnHttpTaskListener) {
            LogUtils.trace(TAG, mDebugHeader + "Skip update UI");
            mOnHttpTaskListener.onCancelled();
        }
        super.onCancelled();
    }

    /**
     * Id of the first packet, or 0 while no packet has been taken up yet.
     */
    public long getPacketId() {
        return (mPacketIdList.isEmpty()) ? 0 : mPacketIdList.get(0);
    }

    /**
     * Reposting to the main looper delivers on the UI thread even when this public method is
     * called from another thread; only values[0] is forwarded.
     */
    @Override
    public void onProgressUpdate(final Integer... values) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mOnHttpTaskListener && null != values && values.length > 0) {
                    mOnHttpTaskListener.onProgressUpdate(values[0]);
                }
            }
        });
    }

    @Override
    protected void onPostExecute(Void result) {
        if (null == mOnHttpTaskListener) {
            LogUtils.trace(TAG, mDebugHeader + "Skip update UI");
        } else {
            // Covers exactly the packets doInBackground reached.
            for (int indexPacket = 0; indexPacket < mPacketIdList.size(); indexPacket++) {
                Throwable errorObject = mThrowableMap.get(indexPacket);
                if (null != errorObject) {
                    String messageError = "";
                    // The message is filled only when logging is on; otherwise it stays "".
                    if (LogUtils.logEnable) {
                        messageError = "Demo version: error '" + errorObject.getMessage() + "'";
                    }
                    // Throwables that match no branch below, such as IllegalArgumentException,
                    // keep UNKNOWN.
                    HttpError errorCode = HttpError.UNKNOWN;
                    if (errorObject instanceof NetworkConnectException) {
                        errorCode = HttpError.HTTP_CONNECTION_FAILED;
                    } else if (errorObject instanceof NetworkTimeoutException) {
                        errorCode = HttpError.NETWORK_TIMEOUT;
                    } else if (errorObject instanceof NetworkUnsuccessfulStatusResponse) {
                        // The status is mapped through fromHttp: for example 404 gives
                        // HTTP_WRONG_REQUEST, while 502 matches no case and gives UNKNOWN.
                        errorCode = HttpError.fromHttp(((NetworkUnsuccessfulStatusResponse) errorObject)
                                .getStatusCode());
                    } else if (errorObject instanceof NetworkReadDataException) {
                        errorCode = HttpError.HTTP_INTERNAL_SERVER_ERROR;
                    } else if (errorObject instanceof JSONException) {
                        errorCode = HttpError.SERVER_WRONG_RESPONSE;
                    } else if (errorObject instanceof UnsupportedEncodingException) {
                        errorCode = HttpError.HTTP_WRONG_REQUEST;
                    } else if (errorObject instanceof MalformedURLException) {
                        errorCode = HttpError.HTTP_WRONG_REQUEST;
                    }

                    final HttpResult httpResult = mResultMap.get(indexPacket);
                    httpResult.setErrorCode(errorCode);
                    httpResult.setErrorMessage(messageError);
                }
            }
            // Successful entries go out too, with no error code set.
            mOnHttpTaskListener.onHttpTaskDone(mResultMap);
        }
    }
}
