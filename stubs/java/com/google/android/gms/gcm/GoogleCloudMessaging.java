/*
 * Stand-in for Google Play services' GoogleCloudMessaging (not served by Maven Central): it tells
 * the type of a push intent from its "message_type" extra, and unregister drops the tokens that
 * InstanceID made. It delivers nothing by itself.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * @return the "message_type" extra of the push intent; a push without one is a message
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    /**
     * This never throws, unlike the library's network call, and it drops the tokens of every
     * sender at once.
     */
    public void unregister() throws IOException {
        mContext.getSharedPreferences(InstanceID.PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
