/*
 * Checked exception for a timed-out request; HttpTask maps it to HttpError.NETWORK_TIMEOUT.
 */
package jp.co.brarara.core.http.exception;

public class NetworkTimeoutException extends Exception {

    private static final long serialVersionUID = 6378581890797999515L;

    public NetworkTimeoutException() {
    }

    public NetworkTimeoutException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkTimeoutException(Throwable throwable) {
        super(throwable);
    }

    public NetworkTimeoutException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
