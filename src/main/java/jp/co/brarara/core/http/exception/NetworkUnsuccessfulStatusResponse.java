/*
 * Checked exception that carries the HTTP status of a failed response; HttpTask passes
 * getStatusCode to HttpError.fromHttp to pick the error code.
 */
package jp.co.brarara.core.http.exception;

public class NetworkUnsuccessfulStatusResponse extends Exception {

    private static final long serialVersionUID = 1805050329795197046L;

    /**
     * Stays 0 unless the (int, String) constructor or setStatusCode sets it; 0 maps to UNKNOWN.
     */
    private int mStatusCode;

    public NetworkUnsuccessfulStatusResponse() {
    }

    public NetworkUnsuccessfulStatusResponse(String detailMessage) {
        super(detailMessage);
    }

    public NetworkUnsuccessfulStatusResponse(int typeCode, String detailMessage) {
        super(detailMessage);
        mStatusCode = typeCode;
    }

    public NetworkUnsuccessfulStatusResponse(Throwable throwable) {
        super(throwable);
    }

    public NetworkUnsuccessfulStatusResponse(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int typeCode) {
        this.mStatusCode = typeCode;
    }
}
