/*
 * Holds key/value query parameters and renders them as a query string. Values given to
 * setParameters are URL-encoded as UTF-8, while addParameter stores its value as given.
 */
package jp.co.brarara.core.http.item;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.co.brarara.core.http.HttpConstant;

public class GetPacket extends Packet {
    private Map<String, String> mParameters = new HashMap<>();

    public GetPacket() {
    }

    public GetPacket(long id) {
        this();
        setId(id);
    }

    /**
     * Both arrays null is a no-op; only one null, or lengths that differ, throws. A repeated key
     * keeps the later value.
     */
    public void setParameters(String[] keys, String[] values) {
        if (keys != null || values != null) {
            if (keys == null || values == null || keys.length != values.length) {
                throw new IllegalArgumentException(
                        "Array keys is not the same with array values");
            }
            for (int indexKey = 0; indexKey < keys.length; indexKey++) {
                String currentValue = values[indexKey];
                try {
                    currentValue = URLEncoder.encode(currentValue, HttpConstant.CHARSET_UTF8);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mParameters.put(keys[indexKey], currentValue);
            }
        }
    }

    public boolean contains(String key) {
        return mParameters.containsKey(key);
    }

    public void addParameter(String key, String value) {
        mParameters.put(key, value);
    }

    /**
     * Keys are not encoded, and each pair gets a leading "&": {a=1, b=x} gives "&a=1&b=x" in
     * HashMap order, and an empty map gives "".
     */
    @Override
    public String getParametersAsString() {
        String parameters = "";
        for (Map.Entry<String, String> entry : mParameters.entrySet()) {
            parameters += "&" + entry.getKey() + "=" + entry.getValue();
        }
        return parameters;
    }
}
