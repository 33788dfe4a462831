/*
 * Base request item with an id, INVALID (-1) until set, and an API name. getParametersAsString
 * returns null unless a subclass overrides it.
 */
package jp.co.brarara.core.http.item;

public abstract class Packet {

    public static final long INVALID = -1;

    private long mId = INVALID;
    private String mApi;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getParametersAsString() {
        return null;
    }

    public String getApi() {
        return mApi;
    }

    public void setApi(String api) {
        this.mApi = api;
    }
}
