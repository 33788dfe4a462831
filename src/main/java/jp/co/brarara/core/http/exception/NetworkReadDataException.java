/*
 * Checked exception that HttpTask throws on an empty or null response body; it is mapped to
 * HttpError.HTTP_INTERNAL_SERVER_ERROR.
 */
package jp.co.brarara.core.http.exception;

public class NetworkReadDataException extends Exception {

    private static final long serialVersionUID = -7519740416871482900L;

    public NetworkReadDataException() {
    }

    public NetworkReadDataException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkReadDataException(Throwable throwable) {
        super(throwable);
    }

    public NetworkReadDataException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
