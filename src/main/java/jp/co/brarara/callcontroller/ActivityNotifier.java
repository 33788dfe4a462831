package jp.co.brarara.callcontroller;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * This class handles the notifcations in the statusbar of notifications, intents etc.
 */
public class ActivityNotifier {
    
    private static final String Tag = "ActivityNotifier";
    
    /**
     * String to indicate the notification
     */
    public static final String NOTIFICATION_ACTION = "jp.co.brarara.livytalksmof.NOTIFICATION";
    
    /**
     * String to indicate the incoming call
     */
    public static final String INCOMING_ACTION = "jp.co.brarara.livytalksmof.INCOMING";
    
/**
 * String to indicate that ringtone selection
 */
    public static final String ACTION_SELECT_RINGTONE = "jp.co.brarara.livytalksmof.action.SELECT_RINGTONE";
    
    
    
    /**
     * Name of the remotenumber for notifications and incoming calls
     */
    public static final String EXTRA_REMOTE_NUMBER = "RemoteNumber";
    
    /**
     * Unique identifier for the intents
     */
    public static final String EXTRA_ID = "id";
    
    public static final String EXTRA_RINGTONE_ASSETS_FILE_NAME = "RingToneAssetsFileName";
    
    /**
     * To indicate the number field in the notification message.
     */
    private static final int Number = 0;

    /**
     * ReservedForFuture - request code of the pending intent
     */
    private static final int ReservedForFuture = 0;
    
    /**
     * Creates a status bar notification and returns the same
     * 
     * @param context            context for the application
     * @param intent             intent to fire for a notification click
     * @param iconId             id of the icon to be shown in the status bar
     * @param contentTitle       title for the notification
     * @param tickerText         ticker text 
     * @param contentText        contenttext - message for the notification
     * @return                   The created notification.
     */
    static Notification createNotification(Context context, Intent intent, 
            int iconId, String contentTitle,
            String tickerText, String contentText) {
        // The request code is fixed at 0. Intents that differ only in extras share one
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the latest ones.
        PendingIntent pendingIntent= PendingIntent.getBroadcast(context, ReservedForFuture, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return createNotification(context, pendingIntent, iconId, 
                contentTitle,
                tickerText, contentText);
        
    }
    
    /**
     * Method which basically creates an intent for the given values
     * @param context                 Context
     * @param action                  action for the intent
     * @return                        Intent object created.
     */
    static Intent createIntent(Context context, String action) {
        LogUtil.trace(Tag, "createIntent (context=" + context + " action=" + action + ")");
        Intent intent = new Intent();
        // No component is set, so any receiver matching both the action and the default category
        // gets the broadcast.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(action);
        return intent;
    }
    
    /**
     * Method which creates a notification.
     * @param context               Context
     * @param pendingIntent         PendingIntent for the notification object
     * @param iconId                id of the icon to be shown in the status bar
     * @param contentTitle          title for the notification
     * @param tickerText            ticker text
     * @param contentText           contenttext - message for the notification
     * @return                      The created notification.
     */
    private static Notification createNotification(Context context, PendingIntent pendingIntent,
            int iconId, String contentTitle,
            String tickerText, String contentText) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(iconId);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(tickerText);
        builder.setContentIntent(pendingIntent);
        // Number is always 0.
        builder.setNumber(Number);
        // Ongoing notifications cannot be dismissed by the user. onlyAlertOnce keeps re-posts
        // under the same id silent.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        // getNotification() is the older name of build().
        Notification notification = builder.getNotification();

        return notification;
    }

}
