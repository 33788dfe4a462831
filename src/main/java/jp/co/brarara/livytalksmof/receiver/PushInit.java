/*
 * Configures PushController for this app. init sets NotificationActivity as the screen for on-UI
 * pushes, sets the default title and group display, and registers the chat group when the chat
 * feature is on. It also registers LOGIN_OTHER_DEVICE for on-UI display. The foreground and
 * background methods switch which types go to system notifications: the foreground one unregisters
 * them and clears stored data, and the background one registers MESSAGE_CREATE when chat is on.
 */
package jp.co.brarara.livytalksmof.receiver;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.livytalkforoffice.core.push.PushController;
import jp.co.brarara.livytalkforoffice.core.push.constant.PushMessageType;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.config.AppConfiguration;

public final class PushInit {

    public static void init(Context context) {
        // The activity is passed by class name, so PushController can open NotificationActivity
        // for items registered for on-UI display.
        PushController.getInstance().setNotificationContext(context, NotificationActivity.class.getName());
        PushController.getInstance().setNotificationTitleDefault(context, R.string.app_name);
        PushController.getInstance().setNotificationGroupShown(context, true);
        registerPushGroup(context);
        registerMessageOnUi(context);
    }

    public static void receivePushMessageOnForeground(Context context) {
        // In the foreground no types go to notifications and stored push data is cleared.
        PushController.getInstance().unregisterMessagesOnNotification(context);
        PushController.getInstance().clearData(context);
    }

    public static void receivePushMessageOnBackground(Context context) {
        registerMessagesOnNotification(context);
    }

    private static void registerMessagesOnNotification(Context context) {
        List<PushMessageType> registerMessagesOnUiTypes = getListShowToUser(context);

        // With chat off the list is empty, and this method makes no call to PushController.
        if (!registerMessagesOnUiTypes.isEmpty()) {
            PushMessageType[] registerMessagesOnUiTypesArray = new PushMessageType[registerMessagesOnUiTypes.size()];
            for (int index = 0; index < registerMessagesOnUiTypesArray.length; index ++) {
                registerMessagesOnUiTypesArray[index] = registerMessagesOnUiTypes.get(index);
            }
            PushController.getInstance().registerMessagesOnNotification(context, registerMessagesOnUiTypesArray);
        }
    }

    private static List<PushMessageType> getListShowToUser(Context context) {
        ArrayList<PushMessageType> registerMessagesOnUiTypes = new ArrayList<>();
        if (AppConfiguration.getInstance().hasChatFunc(context)) {
            registerMessagesOnUiTypes.add(PushMessageType.MESSAGE_CREATE);
        }
        return registerMessagesOnUiTypes;
    }

    private static void registerMessageOnUi(Context context) {
        // Existing on-UI registrations are deleted before the single type below is registered.
        PushController.getInstance().deleteMessagesOnUi(context);
        PushMessageType[] registerMessagesOnUiTypes = new PushMessageType[] {
            PushMessageType.LOGIN_OTHER_DEVICE
        };
        PushController.getInstance().registerMessagesOnUi(context, registerMessagesOnUiTypes);
    }

    private static void registerPushGroup(Context context) {
        if (AppConfiguration.getInstance().hasChatFunc(context)) {
            // Groups the seven chat message and thread types under the "chat" key with their own
            // category label and icon; NotificationActivity later removes items of this group by
            // parent or item id.
            PushController.getInstance().registerGroupData(
                context,
                PushConstants.PUSH_GROUP_CHAT,
                R.string.history_category_chat,
                R.drawable.icon_notification_chat,
                PushMessageType.MESSAGE_CREATE,
                PushMessageType.MESSAGE_UPDATE,
                PushMessageType.MESSAGE_DELETE,
                PushMessageType.THREAD_ADD_MEMBER,
                PushMessageType.THREAD_DELETE_MEMBER,
                PushMessageType.THREAD_READ,
                PushMessageType.THREAD_UPDATE);
        }
    }
}
