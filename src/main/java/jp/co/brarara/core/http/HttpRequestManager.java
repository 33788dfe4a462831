package jp.co.brarara.core.http;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jp.co.brarara.core.app.TaskManager;
import jp.co.brarara.core.http.exception.NetworkConnectException;
import jp.co.brarara.core.http.exception.NetworkReadDataException;
import jp.co.brarara.core.http.exception.NetworkUnsuccessfulStatusResponse;
import jp.co.brarara.core.http.item.Packet;
import jp.co.brarara.core.http.item.PostPacket;
import jp.co.brarara.core.http.listener.OnHttpTaskListener;
import jp.co.brarara.core.util.ConnectionUtil;
import jp.co.brarara.core.util.FileUtils;
import jp.co.brarara.core.util.LogUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http request manager
 */
public final class HttpRequestManager {
    private static final String TAG = HttpRequestManager.class.getSimpleName();

    // Server URL use for send to http request
    private String mServerUrl;

    private ConnectivityManager mConnectivityManager;

    // Owner id
    private String mOwnerId;

    // Token access use for send request to server
    private String mTokenAccess;

    // Running tasks grouped by API name
    private Map<String, List<HttpTask>> mHttpTaskMap = new HashMap<>();

    // singleton instance
    private static HttpRequestManager sInstance = null;

    // OkHttp client
    private OkHttpClient mOkHttpClient;

    // SSL certificate; when null the platform's default trust is used
    private Certificate certificate;

    /**
     * Create for singleton.
     */
    private HttpRequestManager() {
        // The field certificate is still null during construction, so the first client always uses
        // the platform's default trust; setCertificate rebuilds it later.
        mOkHttpClient = getOkHttpClient(certificate);
        LogUtils.info(TAG, "Initiate memory!");
    }

    /**
     * Get instance of singleton
     *
     * @return singleton instance
     */
    public static synchronized HttpRequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new HttpRequestManager();
        }
        return sInstance;
    }

    /**
     * Release singleton object!
     */
    public static void cleanUp() {
        LogUtils.info(TAG, "Clear singleton object!");
        // Only drops the reference. Tasks in mHttpTaskMap and the client keep running, and the
        // next getInstance creates a fresh, unconfigured manager.
        sInstance = null;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Release memory!
     *
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        LogUtils.info(TAG, "Release memory!");
        super.finalize();
    }

    /**
     * Send http requests as one task
     *
     * @param packetList          packets
     * @param onHttpTaskListener listener on finishing
     */
    @SuppressLint("UseSparseArrays")
    public void sendHttpRequests(final List<Packet> packetList,
                                 final OnHttpTaskListener onHttpTaskListener) {
        String logPrefix = "HTTP [MULTIPLE] ";

        HttpError httpError = null;

        // Check null
        if (packetList == null || packetList.isEmpty()) {
            LogUtils.error(TAG, logPrefix + "packetList is null");
            httpError = HttpError.SERVER_INVALID_INPUT;
        }

        // Checking network
        if (mConnectivityManager != null) {
            if (!ConnectionUtil.isConnected(mConnectivityManager)) {
                LogUtils.error(TAG, logPrefix + "Network disconnects");
                httpError = HttpError.DISCONNECTED;
            }
        }

        // Return if there is error
        if (httpError != null) {
            Map<Integer, HttpResult> errorResultMap = new HashMap<>();

            HttpResult result = new HttpResult();
            result.setErrorCode(httpError);

            // Errors found before a task starts are reported as a single result under key 0, and
            // the listener is called synchronously on the caller's thread.
            errorResultMap.put(0, result);

            // onHttpTaskListener must not be null; it is dereferenced here without a check.
            onHttpTaskListener.onHttpTaskDone(errorResultMap);
            return;
        }

        LogUtils.logObject(TAG, "HTTP Request handled by",
                onHttpTaskListener);
        LogUtils.trace(TAG, logPrefix + "Start HTTP task");

        // POST parameters are rewritten to compact JSON before the task runs. An empty value
        // becomes "{}".
        for (Packet packet : packetList) {
            // Normalize parameters of POST packets
            updateDefaultValue(packet);
        }

        HttpTask httpTask = new HttpTask(new OnHttpTaskListener() {
            @Override
            public void onProgressUpdate(int progress) {
                onHttpTaskListener.onProgressUpdate(progress);
            }

            @Override
            public void onHttpTaskDone(Map<Integer, HttpResult> resultMap) {
                // Always remove task if it's done.
                releaseTask(packetList.get(0));

                onHttpTaskListener.onHttpTaskDone(resultMap);
            }

            @Override
            public void onCancelled() {
                // Always remove task if it's canceled.
                releaseTask(packetList.get(0));

                onHttpTaskListener.onCancelled();
            }
        });

        // Tasks are grouped by the first packet's API, so cancelHttpRequest(api) cancels every
        // batch whose first packet used that API.
        List<HttpTask> httpTasks = mHttpTaskMap.get(packetList.get(0).getApi());
        if (httpTasks == null) {
            httpTasks = new ArrayList<>();
            mHttpTaskMap.put(packetList.get(0).getApi(), httpTasks);
        } else {
            LogUtils.trace(TAG, logPrefix + "Total already tasks: "
                    + httpTasks.size());
        }

        // Push to queue for retrieving if needed in the future
        LogUtils.trace(TAG, logPrefix + "Pushed task to queue: "
                + httpTask.toString());

        // Execute task
        try {
            // The task is added to the map only after executeOnExecutor returns. If the executor
            // rejects it, the exception is logged and the task is never tracked, and the listener
            // is not called.
            httpTask.executeOnExecutor(HttpTask.THREAD_POOL_EXECUTOR,
                    packetList.toArray(new Packet[0]));

            httpTasks.add(httpTask);
            TaskManager.getInstance().addTask(httpTask);
        } catch (Exception e) {
            LogUtils.error(TAG + " - executeTask", e);
        }
    }

    /**
     * Send an http request
     *
     * @param packet              the packet
     * @param onHttpTaskListener listener on finishing
     */
    public void sendHttpRequest(Packet packet,
                                OnHttpTaskListener onHttpTaskListener) {
        List<Packet> packetList = new ArrayList<>();
        packetList.add(packet);

        sendHttpRequests(packetList, onHttpTaskListener);
    }

    /**
     * Cancel a http request to server
     *
     * @param api api name
     */
    public void cancelHttpRequest(String api) {
        // With logging enabled, an empty api is a programming error and throws. Otherwise the call
        // is silently ignored.
        if (TextUtils.isEmpty(api)) {
            if (LogUtils.logEnable) {
                throw new IllegalArgumentException("Argument is null!!");
            } else {
                return;
            }
        }

        LogUtils.trace(TAG, "HTTP cancel requests of API " + api);

        // mHttpTaskMap is a plain HashMap with no locking, so it is only consistent when every
        // caller uses the same thread.
        List<HttpTask> tasks = mHttpTaskMap.get(api);
        if (tasks != null && !tasks.isEmpty()) {
            for (HttpTask task : tasks) {
                if (task != null) {
                    LogUtils.trace(TAG, "HTTP cancel request ok. Packet ID "
                            + task.getPacketId());
                    // cancel(true) interrupts a running task. The task list is cleared afterwards,
                    // so the onCancelled callback's releaseTask finds nothing left to remove.
                    task.cancel(true);
                    TaskManager.getInstance().removeTask(task);
                }
            }
            tasks.clear();
        } else {
            LogUtils.error(TAG, "Nothing to cancel!");
        }
    }

    /**
     * Cancel a http request to server
     *
     * @param packet A packet
     */
    public void cancelHttpRequest(Packet packet) {
        if (packet == null) {
            throw new IllegalArgumentException("Packet is null!!");
        }

        LogUtils.trace(TAG, "HTTP cancel requests of packet id "
                + packet.getId() + "(API " + packet.getApi() + ")");

        List<HttpTask> tasks = mHttpTaskMap.get(packet.getApi());
        if (tasks != null && !tasks.isEmpty()) {
            for (HttpTask task : tasks) {
                // Only the first task whose packet id matches is cancelled. Ids are compared with
                // ==, so getId must return a primitive for this to match by value.
                if (task != null && task.getPacketId() == packet.getId()) {
                    LogUtils.trace(TAG, "HTTP cancel request ok");
                    task.cancel(true);
                    // Removing during a for-each is only safe because the method returns right
                    // after. Continuing the loop would throw ConcurrentModificationException.
                    tasks.remove(task);
                    TaskManager.getInstance().removeTask(task);
                    return;
                }
            }
            LogUtils.error(TAG, "This packet is not exist for cancel");
        } else {
            LogUtils.error(TAG, "Nothing to cancel!");
        }
    }

    /**
     * Check whether an http request is supplied
     *
     * @param packet a packet
     * @return check result
     */
    public boolean isHttpRequestAlready(Packet packet) {
        // Returns true only while a task for this packet id is still listed under the packet's
        // API; finished and cancelled tasks are removed.
        boolean is_already = false;

        if (packet == null) {
            if (LogUtils.logEnable) {
                throw new IllegalArgumentException("Packet is null!!");
            } else {
                return false;
            }
        }

        List<HttpTask> tasks = mHttpTaskMap.get(packet.getApi());
        if (tasks != null) {
            for (HttpTask task : tasks) {
                if (task != null && task.getPacketId() == packet.getId()) {
                    is_already = true;
                    break;
                }
            }
        }

        return is_already;
    }

    /**
     * POST request
     *
     * @param api          api name
     * @param paramsString a JSON string.
     * @return a string data
     * @throws NetworkConnectException
     * @throws NetworkUnsuccessfulStatusResponse
     * @throws NetworkReadDataException
     */
    public String doPost(String api, String paramsString)
            throws NetworkConnectException,
            NetworkUnsuccessfulStatusResponse,
            NetworkReadDataException {
        return connect(HttpMethod.POST, api, paramsString);
    }

    /**
     * GET request
     *
     * @param api          api name
     * @param paramsString parameters appended to the URL
     * @return a string data
     * @throws NetworkConnectException
     * @throws NetworkUnsuccessfulStatusResponse
     * @throws NetworkReadDataException
     */
    public String doGet(String api, String paramsString)
            throws NetworkConnectException,
            NetworkUnsuccessfulStatusResponse,
            NetworkReadDataException {
        return connect(HttpMethod.GET, api, paramsString);
    }

    /**
     * PUT request
     *
     * @param api          api name
     * @param paramsString a JSON string.
     * @return a string data
     * @throws NetworkConnectException
     * @throws NetworkUnsuccessfulStatusResponse
     * @throws NetworkReadDataException
     */
    public String doPut(String api, String paramsString)
            throws NetworkConnectException,
            NetworkUnsuccessfulStatusResponse,
            NetworkReadDataException {
        return connect(HttpMethod.PUT, api, paramsString);
    }

    /**
     * DELETE request
     *
     * @param api          api name
     * @param paramsString parameters appended to the URL
     * @return a string data
     * @throws NetworkConnectException
     * @throws NetworkUnsuccessfulStatusResponse
     * @throws NetworkReadDataException
     */
    public String doDelete(String api, String paramsString)
            throws NetworkConnectException,
            NetworkUnsuccessfulStatusResponse,
            NetworkReadDataException {
        return connect(HttpMethod.DELETE, api, paramsString);
    }

    /**
     * Upload a file as multipart form data, parameters appended to the URL
     *
     * @param api Http request api name
     * @param parameters Http request parameter
     * @param fileName Uploading file path
     * @param httpTask HttpTask asynchronous task
     * @param updateFileType form field name of the uploaded file
     * @return a String response from server
     * @throws NetworkConnectException          fail for unknown reason
     * @throws NetworkUnsuccessfulStatusResponse http response status is not successful
     * @throws NetworkReadDataException         there is no data to read
     * @throws FileNotFoundException            the file to upload does not exist
     */
    public String doUploadHeader(String api, String parameters, String fileName, HttpTask httpTask, String updateFileType)
            throws NetworkConnectException,
            NetworkUnsuccessfulStatusResponse,
            NetworkReadDataException,
            FileNotFoundException {
        return doUpload(api, parameters, fileName, httpTask, true, updateFileType);
    }

    /**
     * Upload a file as multipart form data
     *
     * @param api        Http request api name
     * @param parameters Http request parameter
     * @param fileName   Uploading file path
     * @param httpTask   HttpTask asynchronous task
     * @return a String response from server
     * @throws NetworkConnectException          fail for unknown reason
     * @throws NetworkUnsuccessfulStatusResponse http response status is not successful
     * @throws NetworkReadDataException         there is no data to read
     * @throws FileNotFoundException            the file to upload does not exist
     */
    public String doUpload(String api, String parameters, String fileName, HttpTask httpTask)
            throws NetworkConnectException,
            NetworkUnsuccessfulStatusResponse,
            NetworkReadDataException,
            FileNotFoundException {
        return doUpload(api, parameters, fileName, httpTask, false, "file");
    }

    /**
     * Upload a file as multipart form data
     *
     * @param api             Http request api name
     * @param parameters      Http request parameter
     * @param fileName        Uploading file path
     * @param httpTask        HttpTask asynchronous task
     * @param isHeaderWritten true to append parameters to the URL instead of the body
     * @param updateFileType  form field name of the uploaded file
     * @return a String response from server
     * @throws NetworkConnectException          fail for unknown reason
     * @throws NetworkUnsuccessfulStatusResponse http response status is not successful
     * @throws NetworkReadDataException         there is no data to read
     * @throws FileNotFoundException            the file to upload does not exist
     */
    public String doUpload(String api, String parameters,
                           String fileName, HttpTask httpTask,
                           boolean isHeaderWritten, String updateFileType)
            throws NetworkConnectException,
            NetworkUnsuccessfulStatusResponse,
            NetworkReadDataException,
            FileNotFoundException {
        // Check url
        checkUrl(HttpMethod.POST, mServerUrl, api);

        // Check format of api
        if (!api.startsWith("/")) {
            api = "/" + api;
        }

        final String logPrefix = "HTTP [" + api + "] [Upload]"
                + (isHeaderWritten ? "[Header]" : "");

        LogUtils.trace(TAG, logPrefix + " PARAMETER = " + parameters);

        // Build URL
        final String completeUrl = mServerUrl + api
                + (isHeaderWritten ? parameters : "");
        LogUtils.trace(TAG, logPrefix
                + "Full url: " + completeUrl);
        LogUtils.trace(TAG, logPrefix
                + "Send request...");

        String reads = null;
        // Check for uploading file

        File file = FileUtils.createFile(fileName);

        // Both checks run before any network work, so a missing path or a directory fails with
        // FileNotFoundException and nothing is sent.
        if (file == null
                || (file != null && (!file.exists() || !file.isFile()))) {
            LogUtils.error(TAG, "Uploading file is not existed !");
            throw new FileNotFoundException();
        }

        // Transfer to server
        Response response = null;

        try {
            // Build the body request
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);

            if (!isHeaderWritten) {
                // A file data and json object data sent to server
                multipartBuilder.addFormDataPart("datas", null,
                        RequestBody.create(null, parameters));
            }

            // updateFileType is the form field name of the file
            multipartBuilder.addFormDataPart(updateFileType,
                    file.getName(),
                    new FileWritingProgressRequestBody(file,
                            null,
                            new FileWritingProgressRequestBody.ProgressListener() {
                        @Override
                        public void onFileWritingStart() {
                            LogUtils.trace(TAG, logPrefix
                                    + "[DATA] ...Start writing file...");
                            updateFileUploadProgress(httpTask, 0);
                        }

                                @Override
                        public void onFileWritingProgress(long total,
                                                          long byteWriting) {
                            LogUtils.trace(TAG, logPrefix
                                    + "[DATA] Size: " + byteWriting
                                    + " bytes");
                            // A zero-length file would divide by zero here, so no progress is
                            // reported for it.
                            if (total != 0) {
                                // Worked example: 1024 of 4096 bytes written gives 100.0F * 1024 /
                                // 4096 = 25. The float keeps the product from being truncated to 0
                                // before the division.
                                int progress = (int) (100.0F * byteWriting / total);
                                // 100 is held back on purpose so the bar cannot look complete
                                // before the response arrives.
                                if (progress < 100) {
                                    updateFileUploadProgress(httpTask,
                                            progress);
                                }
                            }
                        }

                                @Override
                        public void onFileWritingComplete() {
                            updateFileUploadProgress(httpTask, 99);
                            LogUtils.trace(TAG, logPrefix
                                    + "[DATA] ...End writing file...");
                        }

                        @Override
                        public void onFileWritingError(String errorMessage) {
                            LogUtils.error(TAG, logPrefix
                                    + "[DATA FAILED] " + errorMessage);
                        }
                    }));

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(completeUrl);

            // Set token access information if it is available
            if (!TextUtils.isEmpty(mTokenAccess)) {
                String tokenAccess = String.format("token_access %s", mTokenAccess);
                requestBuilder.header("Authorization", tokenAccess);
            }

            // Send request
            requestBuilder.header("Connection", "Keep-Alive");
            // This fixed boundary replaces the Content-Type that MultipartBody would generate with
            // its own random boundary. The parts may be delimited by a different boundary than the
            // one declared here.
            requestBuilder.header("Content-Type", "multipart/form-data; boundary=WebKitFormBoundaryE19zNvXGzXaLvS5C");
            requestBuilder.header("Accept-Charset", "UTF-8");
            requestBuilder.post(multipartBuilder.build());

            response = mOkHttpClient.newCall(requestBuilder.build()).execute();

            // Both timestamps come from OkHttp; their difference spans from writing the request
            // headers to receiving the response headers, so it excludes reading the body.
            long sentTime_ms = response.sentRequestAtMillis();
            long receivedTime_ms = response.receivedResponseAtMillis();
            String msg = "Total elapsed HTTP request/response time : "
                    + (receivedTime_ms - sentTime_ms) + " ms";

            LogUtils.trace(TAG, logPrefix + msg);
            // Progress stops at 99 while the body is written, and only reaches 100 here, once the
            // server has answered.
            updateFileUploadProgress(httpTask, 100); // 99% and 100% after getting response from server

            // Check status code
            int statusCode = response.code();
            String message = response.message();

            LogUtils.trace(TAG, logPrefix + "Server responded. Status code: "
                    + statusCode + ", message: " + message);

            LogUtils.trace(TAG, logPrefix + "OkHttp Selected Protocol : "
                    + response.protocol());

            if (!response.isSuccessful()) {
                response.close();

                LogUtils.error(logPrefix, message);
                throw new NetworkUnsuccessfulStatusResponse(statusCode,
                        message);
            }

            // No response body
            ResponseBody body = response.body();
            if (body == null) {
                response.close();
                LogUtils.error(TAG, logPrefix
                        + "There is no response body !");
                throw new NetworkReadDataException();
            }

            long contentLength = body.contentLength();
            reads = body.string();

            LogUtils.trace(TAG, logPrefix + "Response content size : " +
                    contentLength + " bytes");
            LogUtils.trace(TAG, logPrefix + "Response :" + reads);

        } catch (NetworkUnsuccessfulStatusResponse statusException) {
            throw statusException;
        } catch (IOException connectException) {
            LogUtils.error(TAG, logPrefix + "Failed :"
                    + connectException.toString());
            throw new NetworkReadDataException(connectException.getMessage());
        } catch (Throwable e) {
            LogUtils.error(TAG, logPrefix + "Failed :" + e.toString());
            throw new NetworkConnectException(e.getMessage());
        } finally {
            // Processing after request done
            if (response != null) {
                response.close();
            }
        }

        return reads;
    }

    /**
     * Update progress of http task
     *
     * @param httpTask      http task
     * @param progressValue progress value
     */
    private void updateFileUploadProgress(HttpTask httpTask,
                                          int progressValue) {
        // Progress is not reported once the task is cancelled or when no task was given.
        if (httpTask != null && !httpTask.isCancelled()) {
            httpTask.onProgressUpdate(progressValue);
        }
    }

    /**
     * Check url and endpoint
     *
     * @param method    get, post....
     * @param serverUrl server url
     * @param endpoint  endpoint
     * @throws NetworkConnectException
     */
    private void checkUrl(HttpMethod method, String serverUrl, String endpoint)
            throws NetworkConnectException {
        if (method == null) {
            throw new NetworkConnectException("httpMethod null");
        }

        if (TextUtils.isEmpty(serverUrl) || serverUrl.trim().isEmpty()) {
            throw new NetworkConnectException(
                    "Empty Server URL! Please use LoginController.getInstance().setServerUrl() to set Server URL");
        }

        if (TextUtils.isEmpty(endpoint)) {
            throw new NetworkConnectException("Empty API");
        }
    }

    /**
     * Connect to url and send params string using OkHttp Library
     *
     * @param httpMethod   Http method GET, POST...
     * @param api          Http request api name
     * @param paramsString parameters string
     * @return a response string from server after performing http request
     * @throws NetworkConnectException          fail for unknown reason
     * @throws NetworkUnsuccessfulStatusResponse http response status is not successful
     * @throws NetworkReadDataException         there is no data to read
     */
    private String connect(HttpMethod httpMethod, String api, String paramsString)
            throws NetworkConnectException,
            NetworkUnsuccessfulStatusResponse,
            NetworkReadDataException {

        // Check url
        checkUrl(httpMethod, mServerUrl, api);

        // Check format of api
        if (!api.startsWith("/")) {
            api = "/" + api;
        }

        final String logPrefix = "HTTP [" + api + "] [" + httpMethod.name()
                + "] ";

        if (!TextUtils.isEmpty(paramsString)) {
            LogUtils.trace(TAG, logPrefix + "PARAMETER = " + paramsString);
        }

        boolean isParamsOnBody = httpMethod == HttpMethod.POST
                || httpMethod == HttpMethod.PUT;

        // Build URL
        final String completeUrl = mServerUrl + api
                + (isParamsOnBody ? "" : paramsString);

        LogUtils.trace(TAG, logPrefix + "Full url: " + completeUrl);
        LogUtils.trace(TAG, logPrefix + "Send request...");

        String reads = null;

        // Transfer to server
        Response response = null;

        try {
            // String's body to POST or PUT method
            MediaType mediaType = MediaType
                    .parse("application/json; charset=utf-8");
            // GET and DELETE get a null body, which OkHttp requires for those methods. A null
            // paramsString for POST or PUT makes RequestBody.create throw, and the catch below
            // turns that into NetworkConnectException.
            RequestBody requestBody = isParamsOnBody ? RequestBody.create(mediaType, paramsString) : null;

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(completeUrl);

            // Set token access information if it is available
            if (!TextUtils.isEmpty(mTokenAccess)) {
                String tokenAccess = String.format("token_access %s", mTokenAccess);
                requestBuilder.header("Authorization", tokenAccess);
            }

            // Send request
            requestBuilder.header("Connection", "close");
            requestBuilder.header("Accept-Charset", "UTF-8");
            requestBuilder.method(httpMethod.name(), requestBody);

            response = mOkHttpClient.newCall(requestBuilder.build()).execute();

            long sentTime_ms = response.sentRequestAtMillis();
            long receivedTime_ms = response.receivedResponseAtMillis();
            String msg = "Total elapsed HTTP request/response time : "
                    + (receivedTime_ms - sentTime_ms) + " ms";

            LogUtils.trace(TAG, logPrefix + msg);

            // Check status code
            int statusCode = response.code();
            String message = response.message();

            LogUtils.trace(TAG, logPrefix + "Server responded. Status code: "
                    + statusCode + ", message: " + message);
            LogUtils.trace(TAG, logPrefix + "OkHttp Selected Protocol : "
                    + response.protocol());

            if (!response.isSuccessful()) {
                // Closing here and again in finally is harmless; Response.close can be called more
                // than once.
                response.close();

                LogUtils.error(logPrefix, message);
                throw new NetworkUnsuccessfulStatusResponse(statusCode,
                        message);
            }

            // No response body
            ResponseBody body = response.body();
            if (body == null) {
                response.close();
                LogUtils.error(TAG, logPrefix
                        + "There is no response body !");
                throw new NetworkReadDataException();
            }

            long contentLength = body.contentLength();
            // string() reads the whole body into memory. contentLength is taken first and is -1
            // when the server sends no length.
            reads = body.string();

            LogUtils.trace(TAG, logPrefix + "Response content size : " +
                    contentLength + " bytes");
            LogUtils.trace(TAG, logPrefix + "Response :" + reads);

        } catch (NetworkUnsuccessfulStatusResponse statusException) {
            throw statusException;
        } catch (IOException connectException) {
            LogUtils.error(TAG, logPrefix + "Failed :"
                    + connectException.toString());
            throw new NetworkReadDataException(connectException.getMessage());
        } catch (Throwable e) {
            // This also catches NetworkReadDataException thrown inside the try, if it is not an
            // IOException, and rethrows it as NetworkConnectException.
            LogUtils.error(TAG, logPrefix + "Failed :" + e.toString());
            throw new NetworkConnectException(e.getMessage());
        } finally {
            // Processing after request done
            if (response != null) {
                response.close();
            }
        }

        return reads;
    }

    /**
     * Normalize the parameters of a POST packet as a JSON string
     *
     * @param packet a packet
     */
    private void updateDefaultValue(Packet packet) {
        if (packet instanceof PostPacket) {
            // POST
            PostPacket postPacket = (PostPacket) packet;
            String params = postPacket.getParameters();
            JSONObject jObject;
            try {
                if (!TextUtils.isEmpty(params)) {
                    // Parsing and then re-serialising turns the text into compact JSON. On a parse
                    // error the packet is left unchanged.
                    jObject = new JSONObject(params);
                } else {
                    // Empty JSON object
                    jObject = new JSONObject();
                }
            } catch (JSONException e) {
                LogUtils.error(TAG, e);
                return;
            }

            postPacket.setParameter(jObject.toString());
        }
    }

    /**
     * Release task to dispose memory when finishing task
     *
     * @param packet a packet
     */
    private void releaseTask(Packet packet) {
        final String logPrefix = "HTTP [" + packet.getApi() + "] ";
        LogUtils.trace(TAG, logPrefix + "Removing task...");

        List<HttpTask> tasks = mHttpTaskMap.get(packet.getApi());
        if (tasks != null) {
            LogUtils.trace(TAG, logPrefix + "Total already tasks: "
                    + tasks.size());
            for (HttpTask task : tasks) {
                if (task != null && task.getPacketId() == packet.getId()) {
                    // As in cancelHttpRequest, the break straight after remove avoids
                    // ConcurrentModificationException; only the first matching task is removed.
                    tasks.remove(task);
                    TaskManager.getInstance().removeTask(task);
                    LogUtils.trace(TAG, logPrefix + "Removed task: "
                            + task.toString() + " of packet id: "
                            + packet.getId());
                    break;
                }
            }
        }
    }

    /**
     * Get Http client for request to server
     * @param certificate SSL certificate, may be null
     * @return OkHttpClient
     */
    private OkHttpClient getOkHttpClient(Certificate certificate) {
        // A null certificate uses OkHttp's default trust and host name checks. Otherwise the
        // client trusts only the given certificate.
        return certificate == null ? getUnsafeOkHttpClient() : getSafeOkHttpClient(certificate);
    }

    /**
     * Get secure Okhttp client
     * @param certificate SSL certificate
     * @return safe OkHttp client, null if it fails
     */
    private OkHttpClient getSafeOkHttpClient(Certificate certificate) {
        OkHttpClient client = null;
        LogUtils.trace(TAG, "The certificate file is available. Use secure way for the HTTP connection");
        try {
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty in-memory store, so the only trusted entry is the
            // certificate added as "ca".
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);

            // Trust only the given certificate
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");

            sslContext.init(null, tmf.getTrustManagers(), null);

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

            // OkHttp needs both the factory and its trust manager, the one the factory was made
            // with.
            X509TrustManager trustManager = (X509TrustManager) tmf.getTrustManagers()[0];

            clientBuilder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);

            clientBuilder.retryOnConnectionFailure(true);
            // Both clients share these settings: 15 s to connect, 60 s for each read and write,
            // and retry on connection failure.
            clientBuilder.connectTimeout(15, TimeUnit.SECONDS);
            clientBuilder.readTimeout(60, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(60, TimeUnit.SECONDS);

            client = clientBuilder.build();
        } catch (Exception e) {
            LogUtils.error(TAG, e.toString());
        }

        return client;
    }

    /**
     * OkHttp client using the platform's default certificate and host name validation
     * @return default OkHttp client, null if it fails
     */
    private OkHttpClient getUnsafeOkHttpClient() {
        LogUtils.trace(TAG, "No certificate file is available. Use the platform's default trust for the HTTP connection");
        OkHttpClient client;
        try {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.retryOnConnectionFailure(true);
            clientBuilder.connectTimeout(15, TimeUnit.SECONDS);
            clientBuilder.readTimeout(60, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(60, TimeUnit.SECONDS);

            client = clientBuilder.build();
        } catch (Exception e) {
            LogUtils.error(TAG, e.toString());
            client = null;
        }

        return client;
    }

    /**
     * A request body that reports the progress of writing a file
     */
    private static class FileWritingProgressRequestBody extends RequestBody {

        private final File file;
        private final MediaType contentType;
        private final ProgressListener listener;

        /**
         * Constructor
         * @param file the uploading file
         * @param contentType file type
         * @param listener the listener for live monitoring value of progress
         */
        public FileWritingProgressRequestBody(File file,
                                              MediaType contentType,
                                              FileWritingProgressRequestBody.ProgressListener listener) {
            this.file = file;
            this.contentType = contentType;
            this.listener = listener;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public MediaType contentType() {
            return this.contentType;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            Source source = null;
            try {
                listener.onFileWritingStart();
                source = Okio.source(file);
                long total = 0;
                long read;

                // Reads up to 2048 bytes per step straight into the sink's buffer and flushes each
                // chunk, so progress follows what was handed to the network, not what was read
                // from disk.
                while ((read = source.read(sink.buffer(), 2048L)) != -1) {
                    total += read;
                    sink.flush();
                    // contentLength() calls file.length() again on every chunk, so the total
                    // changes if the file grows or shrinks during the upload.
                    listener.onFileWritingProgress(this.contentLength(), total);
                }
            } catch (Exception ex) {
                // The exception is reported to the listener and not rethrown, so OkHttp sees a
                // normal end of the body even if fewer bytes than contentLength were written.
                listener.onFileWritingError(ex.toString());
            } finally {
                Util.closeQuietly(source);
                // Runs even after a write error, so listeners always see 99 once writing ends,
                // whether it succeeded or not.
                listener.onFileWritingComplete();
            }
        }

        public static interface ProgressListener {
            void onFileWritingStart();

            void onFileWritingProgress(long contentLength, long totalByteRead);

            void onFileWritingComplete();

            void onFileWritingError(String message);
        }

    }

    /**
     * Get owner id
     *
     * @return owner identifier
     */
    public String getOwnerId() {
        return mOwnerId;
    }

    /**
     * Set owner identifier
     *
     * @param ownerId identifier
     */
    public void setOwnerId(String ownerId) {
        mOwnerId = ownerId;
    }

    /**
     * Get token access
     *
     * @return token access
     */
    public String getTokenAccess() {
        return mTokenAccess;
    }

    /**
     * Set token access
     *
     * @param token token access
     */
    public void setTokenAccess(String token) {
        mTokenAccess = token;
    }

    /**
     * Set server url
     *
     * @param url server url
     */
    public void setServerUrl(String url) {
        mServerUrl = url;
    }

    /**
     * Check if server url, owner id and token access are not empty
     *
     * @return isParametersOk
     */
    public boolean isNetworkParametersOk() {
        // All three values must be non-empty. A missing token alone makes this false, although
        // requests can still be sent without it.
        return !TextUtils.isEmpty(mServerUrl)
                && !TextUtils.isEmpty(mTokenAccess) && !TextUtils.isEmpty(mOwnerId);
    }

    /**
     * Get connectivity manager
     *
     * @return connectivity manager
     */
    public ConnectivityManager getConnectivityManager() {
        return mConnectivityManager;
    }

    /**
     * Set connectivity manager
     *
     * @param connectivityManager connectivity manager
     */
    public void setConnectivityManager(ConnectivityManager connectivityManager) {
        this.mConnectivityManager = connectivityManager;
    }

    /**
     * Get SSL certificate
     * @return certificate
     */
    public Certificate getCertificate() {
        return certificate;
    }

    /**
     * Set SSL certificate and rebuild the OkHttp client with it
     * @param certificate SSL certificate
     */
    public void setCertificate(Certificate certificate) {
        // Compares by reference. Setting an equal but distinct certificate object still rebuilds
        // the client, and setting the same one again does nothing.
        if (this.certificate != certificate) {
            this.certificate = certificate;
            // Calls already started keep the old client; only requests issued after this line use
            // the new one.
            mOkHttpClient = getOkHttpClient(certificate);
        }
    }
}
