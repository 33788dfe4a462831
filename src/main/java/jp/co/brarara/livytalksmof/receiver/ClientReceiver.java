/*
 * Handles broadcasts for boot, incoming calls, call notifications, push notifications, missed-call
 * notifications and a start-state change, and turns each into an activity launch. Before choosing,
 * it reads two facts from the CoreApp instance: whether any activity is on top, and whether the
 * root activity is MainActivity. Those facts decide whether an event is forwarded or only logged.
 * Most forwards go through createIntent, which copies only the action into an implicit intent.
 * Each extra the target needs is copied one by one. Notification entries are then cancelled by the
 * id carried in the broadcast.
 */
package jp.co.brarara.livytalksmof.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import jp.co.brarara.callcontroller.CallConstants;
import jp.co.brarara.core.app.CoreApp;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.core.push.PushItem;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;

public class ClientReceiver extends BroadcastReceiver {
    private static final String TAG = ClientReceiver.class.getSimpleName();

    /**
     * Runs on every broadcast. Network parameters are ensured before any branch, so they are set
     * up even for events that end in an error log.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.trace(TAG, "onReceive");
        final LoginController controller = LoginController.getInstance();
        controller.ensureNetworkParameters(context);
        final String action = intent.getAction();

        LogUtils.trace(TAG, "Application: " + context.getApplicationContext());
        LogUtils.trace(TAG, "Package: " + context.getPackageName());
        LogUtils.trace(TAG, "Action: " + action);
        LogUtils.trace(TAG, "Data: " + intent.getData());

        // The cast assumes the application class is a CoreApp.
        final CoreApp coreApp = (CoreApp)context.getApplicationContext();
        // A null top context is treated as the app being in the background.
        boolean isAppBackground = coreApp.getTopContext() == null; //background
        // Only a root context that is a MainActivity counts. Any other root, or none, sends events
        // down the "no main activity" paths.
        boolean isExistedMainActivity = coreApp.getRootContext() != null && coreApp.getRootContext() instanceof MainActivity;

        // On boot, MainActivity is launched only when the login controller says auto-start is on.
        // NEW_TASK is needed because a receiver context is not an activity.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            boolean bAutoStartApp = controller.isAutoStartApp(context);
            if (bAutoStartApp) {
                Intent intent1 = new Intent(context, MainActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }
        }else if ("jp.co.brarara.livytalksmof.INCOMING".equals(action)) {
            // Without MainActivity, the call is forwarded as an implicit intent. With it,
            // MainActivity is reordered to the front and none of the incoming extras are passed
            // on.
            if (!isExistedMainActivity) {
                startIncomingCallActivity(context, intent);
            } else {
                //Jump into Main Activity
                Intent intent2 = new Intent(context, MainActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent2);
            }
        } else if ("jp.co.brarara.livytalksmof.NOTIFICATION".equals(action)) {
            // Rejected only when the app is in the foreground with MainActivity as root. Every
            // other combination opens MainActivity with the broadcast's action and data.
            if(!isAppBackground && isExistedMainActivity){
                LogUtils.error(TAG, "Cannot navigate to notification this time!");
            }else{
                startCallNotification(context, intent);
            }
        } else if ("jp.co.brarara.livytalksmof.core.push.NOTIFICATION".equals(action)) { //User's Push Notification
            // This check is the reverse of the call notification branch: it rejects the foreground
            // case where MainActivity is not the root.
            if(!isAppBackground && !isExistedMainActivity){
                LogUtils.error(TAG, "Cannot navigate to notification this time!");
            }else {
                LogUtils.trace(TAG, "Navigate to notification");
                // A non-empty group name wins. The method returns right after launching, so
                // EXTRA_ITEM is never checked and the notification is not cancelled on this path.
                // An empty name falls through to the item check.
                if (intent.hasExtra("EXTRA_GROUP_NAME")) {
                    String groupName = intent.getStringExtra("EXTRA_GROUP_NAME");
                    LogUtils.trace(TAG, "Notification from a Group: " + groupName);
                    if (TextUtils.isEmpty(groupName)) {
                        LogUtils.error(TAG, "Invalid group name");
                    }else {
                        Intent intent3 = createIntent(intent);
                        intent3.putExtra("EXTRA_GROUP_NAME", groupName);
                        context.startActivity(intent3);
                        return;
                    }
                }
                if (intent.hasExtra("EXTRA_ITEM")) {
                    Parcelable item =  intent.getParcelableExtra("EXTRA_ITEM");
                    LogUtils.trace(TAG, "Notification from a Group: " + item);
                    // The instanceof test also rejects null, so only a real PushItem is forwarded.
                    if (item == null || !(item instanceof PushItem)) {
                        LogUtils.error(TAG, "Invalid data");
                    }else {
                        Intent intent3 = createIntent(intent);
                        intent3.putExtra("EXTRA_ITEM", item);
                        context.startActivity(intent3);
                    }
                }
                // Runs after the item branch, whether or not it launched anything. For example,
                // EXTRA_NOTIFICATION_ID 7 cancels notification 7, while a missing extra yields -1
                // and skips the cancel.
                final int id = intent.getIntExtra("EXTRA_NOTIFICATION_ID", -1);
                LogUtils.trace(TAG, "Clear Notification id: " + id);
                if (id != -1) {
                    NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(id);
                }
            }
        } else if ("jp.co.brarara.livytalksmof.history.CALL_NOTIFICATION".equals(action)) { //Missed Call Notification
            if(!isAppBackground && !isExistedMainActivity){
                LogUtils.error(TAG, "Cannot navigate to notification this time!");
            }else {
                // Nothing happens without the history id extra. The same id is both forwarded to
                // the activity and used to cancel the missed-call notification.
                if (intent.hasExtra("HISTORY_EXTRA_NOTIFICATION_ID")) {
                    final int id = intent.getIntExtra("HISTORY_EXTRA_NOTIFICATION_ID", -1);
                    LogUtils.trace(TAG, "Notification from missed calls id = " + id);
                    if (id == -1) {
                        LogUtils.error(TAG, "Invalid id");
                    } else {
                        Intent intent3 = createIntent(intent);
                        intent3.putExtra("HISTORY_EXTRA_NOTIFICATION_ID", id);
                        context.startActivity(intent3);

                        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(id);
                    }
                }
            }
        } else if ("jp.co.brarara.livytalksmof.CHANGE_START_STATE_ACTION".equals(action)) {
            // Forwarded only when MainActivity is the root; otherwise the broadcast is silently
            // dropped.
            if (isExistedMainActivity) {
                Intent intent3 = createIntent(intent);
                context.startActivity(intent3);
            }
        } else {
            LogUtils.error(TAG, "Unknown event");
        }
    }

    /**
     * The media type extra is keyed by the MediaType class name. When it is missing it defaults to
     * OTHER_MEDIA's value, so the receiving activity always finds the key.
     */
    private void startIncomingCallActivity(Context context, Intent intent) {
        Intent intent2 = createIntent(intent);
        intent2.putExtra(CallConstants.MediaType.class.getName(),
                intent.getIntExtra(CallConstants.MediaType.class.getName(), CallConstants.MediaType.OTHER_MEDIA.toValue()));
        context.startActivity(intent2);
    }

    /**
     * Unlike createIntent, this names MainActivity explicitly and copies the broadcast's data URI
     * along with its action.
     */
    private void startCallNotification(Context context, Intent intent) {
        Intent intent2 = new Intent(context, MainActivity.class);
        intent2.setAction(intent.getAction());
        intent2.setData(intent.getData());
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent2);
    }


    /**
     * The result carries no component, data or extras. It is resolved by its action alone, and
     * CATEGORY_DEFAULT lets activities that declare the default category in their intent filters
     * match it. NEW_TASK allows launching from the receiver context.
     */
    private Intent createIntent(Intent intent) {
        Intent intent2 = new Intent();
        intent2.setAction(intent.getAction());
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.addCategory(Intent.CATEGORY_DEFAULT);
        return intent2;
    }

}
