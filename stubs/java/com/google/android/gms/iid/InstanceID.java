/*
 * Stand-in for Google Play services' InstanceID (not served by Maven Central): it makes a
 * registration token for each sender id and keeps it in the app's preferences until
 * GoogleCloudMessaging.unregister removes it. It delivers nothing by itself.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    /** Preferences that hold the tokens, one key per sender id and scope */
    public static final String PREFERENCES = "com.google.android.gms.iid.tokens";

    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * @return the token of this app for the sender id and scope, made on first request
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String key = authorizedEntity + "|" + scope;
        String token = mPreferences.getString(key, null);
        if (token == null) {
            // The token is made here without the network, so only a blank sender fails; the
            // library fetches tokens remotely and can fail.
            token = authorizedEntity + ":" + UUID.randomUUID().toString().replace("-", "");
            mPreferences.edit().putString(key, token).apply();
        }
        return token;
    }
}
