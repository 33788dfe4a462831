package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' InstanceID, which can't be had: it hands out the push token
 * of this installation for a sender, made here once and kept in the app's preferences, since no
 * push service issues one. Only the members the app calls.
 */
public class InstanceID {
    private static final String PREFERENCES = "instance_id";

    private final SharedPreferences mPreferences;

    private InstanceID(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns the instance of the given context's application.
     */
    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /**
     * The token for the sender {@code authorizedEntity}; a missing sender is an IOException.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String token = mPreferences.getString(authorizedEntity, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mPreferences.edit().putString(authorizedEntity, token).apply();
        }
        return token;
    }
}
