/*
 * Provides a process-wide singleton that sits in front of HttpRequestManager. It forwards
 * connection settings, owner id, access token and cancellation, and it keeps the owner
 * organization id itself. Every send hands HttpRequestManager a listener that turns each
 * HttpResult into a success or failure callback. A result succeeds only when the HTTP layer
 * produced a JSON object whose "code" field is 200. A connection failure maps through
 * ErrorCode.fromHttpError, and any other server code maps through ErrorCode.fromServer with text
 * from parseErrorMessage. cleanUp discards the instance and with it the organization id, while
 * settings held in HttpRequestManager remain.
 */
package jp.co.brarara.livytalkforoffice.core.http;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.brarara.core.http.HttpRequestManager;
import jp.co.brarara.core.http.HttpResult;
import jp.co.brarara.core.http.item.Packet;
import jp.co.brarara.core.http.listener.OnHttpTaskListener;
import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.http.listener.OnHttpResponseHandler;
import jp.co.brarara.livytalkforoffice.core.http.listener.OnHttpUploadResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MessageController {

    /**
     * Created lazily by getInstance and set back to null by cleanUp, so the next getInstance
     * builds a fresh object.
     */
    private static MessageController sInstance = null;

    private static final String TAG = MessageController.class.getSimpleName();

    /**
     * The only state held here rather than in HttpRequestManager; starting at "" lets Utils call
     * equals on it before any login.
     */
    private String mOwnerOrganizationId = "";

    // singleton
    private MessageController() {
        LogUtils.info(TAG, "Initiate memory!");
    }

    /**
     * Synchronized so that callers racing on the first call share one instance.
     */
    public static synchronized MessageController getInstance() {
        if (sInstance == null)
            sInstance = new MessageController();
        return sInstance;
    }

    /**
     * After this, getInstance returns a new object whose organization id is "" again; owner id,
     * token and server url live in HttpRequestManager and are not reset here.
     */
    public static void cleanUp() {
        LogUtils.info(TAG, "Clear singleton object!");
        sInstance = null;
    }

    @Override
    protected void finalize() throws Throwable {
        LogUtils.info(TAG, "Release memory!");
        super.finalize();
    }

    /**
     * Sends a batch and reports once, after HttpRequestManager delivers all results in one map
     * keyed by packet position.
     */
    @SuppressLint("UseSparseArrays")
    public void sendHttpRequests(final List<Packet> packetList,
                                 final OnHttpMultiResponsesHandler networkResponseHandler) {

        HttpRequestManager.getInstance().sendHttpRequests(packetList,
                new OnHttpTaskListener() {

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onProgressUpdate(int progress) {
                    }

                    @Override
                    public void onHttpTaskDone(
                            Map<Integer, HttpResult> resultMap) {

                        String debugHeader = "HTTP [MULTIPLE] ";

                        List<Integer> failedList = new ArrayList<>();
                        Map<Integer, ErrorCode> errorCodeMap = new HashMap<>();
                        Map<Integer, String> errorMessageMap = new HashMap<>();

                        // Expects resultMap to hold an entry for every index from 0 to
                        // packetList.size() - 1, in the same order as the packets.
                        for (int index = 0; index < packetList.size(); index++) {
                            HttpResult httpResult = resultMap.get(index);
                            JSONObject result = httpResult.getJsonObject();

                            boolean isFailed = false;
                            ErrorCode errorCode = null;
                            String messageError = "";

                            // A null JSON body means the request never produced a usable response,
                            // so the error comes from the HTTP layer, not the server.
                            if (result == null) { // Http connection error

                                LogUtils.error(TAG, debugHeader + "Failed index: "
                                        + index + " " + "Http error: "
                                        + httpResult.getErrorCode()
                                        + " Message: "
                                        + httpResult.getErrorMessage());

                                isFailed = true;
                                errorCode = ErrorCode.fromHttpError(httpResult.getErrorCode());
                                messageError = httpResult.getErrorMessage();

                            } else { // Http OK => check server code

                                // A response with no "code" field falls back to
                                // SERVER_INTERNAL_ERROR's value and is then handled like any other
                                // non-200 code.
                                int codeNumber = JsonUtil.getInt(result, "code", ErrorCode.SERVER_INTERNAL_ERROR.getValue());

                                if (codeNumber == 200) {

                                    LogUtils.trace(TAG, debugHeader + "Success index: " + index);

                                } else {

                                    errorCode = ErrorCode.fromServer(codeNumber);

                                    LogUtils.trace(TAG, debugHeader + "Failed");
                                    LogUtils.trace(TAG, debugHeader + "Server code: " + errorCode);

                                    messageError = parseErrorMessage(debugHeader, result, errorCode, messageError);
                                    isFailed = true;

                                }

                            }

                            // All three collections share the packet index as key; for example, if
                            // packet 1 of 3 fails, failedList is [1] and both maps hold only key
                            // 1.
                            if (isFailed) {
                                errorCodeMap.put(index, errorCode);
                                errorMessageMap.put(index, messageError);
                                failedList.add(index);
                            }
                        }

                        // Exactly one of the two callbacks fires per batch, and a single failed
                        // packet is enough to report the whole batch as failed.
                        if (failedList.isEmpty()) {
                            networkResponseHandler.onHttpMultiResponsesSuccessful();
                        } else {
                            networkResponseHandler.onHttpMultiResponsesFailed(failedList, errorCodeMap, errorMessageMap);
                        }
                    }
                });

    }

    /**
     * Single-request variant; the handler may be null, in which case results are only logged.
     */
    public void sendHttpRequest(final Packet packet,
                                final OnHttpResponseHandler networkResponseHandler) {

        HttpRequestManager.getInstance().sendHttpRequest(packet,
                new OnHttpTaskListener() {

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onProgressUpdate(int progress) {
                        // check instance
                        if (networkResponseHandler != null && networkResponseHandler instanceof OnHttpUploadResponseHandler) {
                            ((OnHttpUploadResponseHandler) networkResponseHandler).onProgressUpdate(progress);
                        }

                    }

                    @Override
                    public void onHttpTaskDone(
                            Map<Integer, HttpResult> resultMap) {

                        // With a null packet the header becomes "HTTP [] ".
                        String debugHeader = "HTTP ["
                                + (packet == null ? "" : packet.getApi()) + "] ";

                        // A single request's result is stored under key 0.
                        HttpResult httpResult = resultMap.get(0);
                        JSONObject result = httpResult.getJsonObject();

                        if (result == null) { // Http connection error

                            LogUtils.trace(TAG, debugHeader + "Server code: "
                                    + httpResult.getErrorCode());

                            LogUtils.trace(TAG, debugHeader + "BroadCast HTTP Error...");

                            if (networkResponseHandler != null) {
                                networkResponseHandler.onHttpResponseFailed(ErrorCode.fromHttpError(httpResult
                                        .getErrorCode()), httpResult
                                        .getErrorMessage());
                            }

                        } else { // HTTP is fine, check server error

                            // Same fallback as the batch path: a missing "code" is treated as a
                            // server failure.
                            int codeNumber = JsonUtil.getInt(result, "code", ErrorCode.SERVER_INTERNAL_ERROR.getValue());

                            if (codeNumber == 200) {

                                LogUtils.trace(TAG, debugHeader + "Successful");
                                if (networkResponseHandler != null) {
                                    networkResponseHandler.onHttpResponseSuccessful(result);
                                }

                            } else {
                                ErrorCode errorCode = ErrorCode.fromServer(codeNumber);
                                String messageError = "";

                                LogUtils.trace(TAG, debugHeader + "Failed! Server code: " + errorCode);
                                messageError = parseErrorMessage(debugHeader, result, errorCode, messageError);
                                if (networkResponseHandler != null) {
                                    networkResponseHandler.onHttpResponseFailed(errorCode, messageError);
                                }
                            }

                        }

                    }
                });
    }

    /**
     * Cancellation is delegated as is; this class keeps no record of pending requests.
     */
    public void cancelHttpRequest(String api) {
        HttpRequestManager.getInstance().cancelHttpRequest(api);
    }

    public void cancelHttpRequest(Packet packet) {
        HttpRequestManager.getInstance().cancelHttpRequest(packet);
    }

    public String getOwnerOrganizationId() {
        return mOwnerOrganizationId;
    }

    public void setOwnerOrganizationId(String ownerOrganizationId) {
        this.mOwnerOrganizationId = ownerOrganizationId;
    }

    /**
     * The owner id is stored in HttpRequestManager, so it survives cleanUp of this singleton.
     */
    public String getOwnerId() {
        return HttpRequestManager.getInstance().getOwnerId();
    }

    public void setOwnerId(String ownerId) {
        HttpRequestManager.getInstance().setOwnerId(ownerId);
    }

    public String getTokenAccess() {
        return HttpRequestManager.getInstance().getTokenAccess();
    }

    public void setTokenAccess(String tokenAccess) {
        HttpRequestManager.getInstance().setTokenAccess(tokenAccess);
    }

    public void setServerUrl(String serverUrl) {
        HttpRequestManager.getInstance().setServerUrl(serverUrl);
    }

    public boolean isNetworkParametersOk() {
        return HttpRequestManager.getInstance().isNetworkParametersOk();
    }

    /**
     * Returns the value stored under the last key that names() lists in the response's "error"
     * object. For example, "error": {"email": "invalid"} gives "invalid". The passed messageError
     * is returned unchanged when there is no "error" object or the last key is empty.
     */
    private String parseErrorMessage(String debugHeader, JSONObject result, ErrorCode errorCode, String messageError) {
        JSONObject errorJsonObject = JsonUtil.getJsonObject(result, "error");
        if (errorJsonObject != null) {

            JSONArray jsonArrayNames = errorJsonObject.names();
            if (jsonArrayNames != null && jsonArrayNames.length() > 0) {
                String lastName = JsonUtil.getString(jsonArrayNames, jsonArrayNames.length() - 1);
                if (!TextUtils.isEmpty(lastName)) {
                    messageError = JsonUtil.getString(errorJsonObject, lastName);
                }
            }

            // With logging enabled the message is rewritten for debugging: an empty message
            // becomes the raw error JSON, and the error code is prefixed, as in "DEBUG: <code>
            // invalid".
            if (LogUtils.logEnable) {
                if (TextUtils.isEmpty(messageError)) {
                    messageError = errorJsonObject.toString(); // show the raw error for debugging
                }
                messageError = "DEBUG: " + errorCode.toString() + " " + messageError;
            }

        }
        // Logged whether or not an error object was found.
        LogUtils.error(TAG, debugHeader + "Server error message: " + messageError);
        return messageError;
    }

    /**
     * Forwarded to HttpRequestManager, which keeps the connectivity manager and certificate for
     * its own connections.
     */
    public void setConnectivityManager(ConnectivityManager connectivityManager) {
        HttpRequestManager.getInstance().setConnectivityManager(connectivityManager);
    }

    public void setCertificate(Certificate certificate) {
        HttpRequestManager.getInstance().setCertificate(certificate);
    }
}
