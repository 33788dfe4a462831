/*
 * Checked exception for failing to reach the server; HttpTask maps it to
 * HttpError.HTTP_CONNECTION_FAILED.
 */
package jp.co.brarara.core.http.exception;

public class NetworkConnectException extends Exception {

    private static final long serialVersionUID = 6378581890797999515L;

    public NetworkConnectException() {
    }

    public NetworkConnectException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkConnectException(Throwable throwable) {
        super(throwable);
    }

    public NetworkConnectException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
