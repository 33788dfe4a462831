package jp.co.brarara.livytalksmof.history;

import android.app.Fragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.CallHistoryController;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.listener.OnCallRecordUnreadCountHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Member;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatGetRoomDetailHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatRoomUnreadCountHandler;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.push.PushController;
import jp.co.brarara.livytalkforoffice.core.push.PushItem;
import jp.co.brarara.livytalkforoffice.core.push.constant.PushMessageType;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.history.listener.OnGetUnreadNumberListener;
import jp.co.brarara.livytalksmof.history.listener.OnHandlePushListener;
import jp.co.brarara.livytalksmof.receiver.ClientReceiver;

/**
 * Keeps what the history screens share: the unread numbers of chat rooms and missed calls (with
 * the missed-call notification), the chat room opened last, and the contact and chat room data
 * that a push changes, which it brings up to date before the screens are told of the push.
 */
public class HistoryManager {
    private static final String TAG = HistoryManager.class.getSimpleName();

    /** Action of the missed-call notification, handled by ClientReceiver */
    public static final String ACTION_CALL_NOTIFICATION = "jp.co.brarara.livytalksmof.history.CALL_NOTIFICATION";

    /** Extra of that action with the id of the notification */
    public static final String EXTRA_NOTIFICATION_ID = "HISTORY_EXTRA_NOTIFICATION_ID";

    /** Id of the missed-call notification */
    private static final int MISSED_CALL_NOTIFICATION_ID = 0x4D43;

    private static final String PREF_LAST_CHAT_ROOM_ID = "PREF_HISTORY_LAST_CHAT_ROOM_ID";
    private static final String PREF_LAST_CHAT_ROOM_TYPE = "PREF_HISTORY_LAST_CHAT_ROOM_TYPE";

    private static HistoryManager sInstance;

    private int mChatUnreadCount = 0;
    private int mCallUnreadCount = 0;

    public static synchronized HistoryManager getInstance() {
        if (sInstance == null) {
            sInstance = new HistoryManager();
        }
        return sInstance;
    }

    //region Unread numbers

    /**
     * Loads the number of chat rooms with unread messages; the listener gets it with the missed-call
     * number last known
     */
    public void loadUnreadChatRoomNumber(final OnGetUnreadNumberListener listener) {
        ChatController.getInstance().loadChatRoomUnreadNumber(new OnChatRoomUnreadCountHandler() {
            @Override
            public void onChatRoomUnreadLoadDone(int unreadMessageCount) {
                mChatUnreadCount = unreadMessageCount;
                if (listener != null) {
                    listener.onGetUnreadNumberDone(mChatUnreadCount, mCallUnreadCount);
                }
            }

            @Override
            public void onChatRoomUnreadLoadFailed(ErrorCode errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onGetUnreadNumberFailed(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Loads the number of missed calls not read yet; the listener gets it with the chat number last
     * known. A number that grew shows the missed-call notification.
     */
    public void loadUnreadCallRecordNumber(final Context context, final OnGetUnreadNumberListener listener) {
        final Context appContext = context.getApplicationContext();
        CallHistoryController.getInstance().loadCallRecordUnreadNumber(new OnCallRecordUnreadCountHandler() {
            @Override
            public void onCallRecordUnreadLoadDone(int count) {
                int oldCount = mCallUnreadCount;
                mCallUnreadCount = count;
                if (count > oldCount) {
                    showMissCallNotification(appContext, count);
                } else if (count == 0) {
                    clearMissCallNotification(appContext);
                }
                if (listener != null) {
                    listener.onGetUnreadNumberDone(mChatUnreadCount, mCallUnreadCount);
                }
            }

            @Override
            public void onCallRecordUnreadLoadFailed(ErrorCode errorCode, String message) {
                if (listener != null) {
                    listener.onGetUnreadNumberFailed(errorCode, message);
                }
            }
        });
    }

    public int getCallUnreadCount() {
        return mCallUnreadCount;
    }

    private void showMissCallNotification(Context context, int count) {
        Intent intent = new Intent(context, ClientReceiver.class);
        intent.setAction(ACTION_CALL_NOTIFICATION);
        intent.putExtra(EXTRA_NOTIFICATION_ID, MISSED_CALL_NOTIFICATION_ID);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, MISSED_CALL_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PushController.getInstance().showNotification(context, jp.co.brarara.callcontroller.R.drawable.image_notification,
                context.getString(R.string.notification_missed_call_title),
                context.getResources().getQuantityString(R.plurals.notification_missed_call_message, count, count),
                MISSED_CALL_NOTIFICATION_ID, 0, null, null, contentIntent);
    }

    /**
     * Removes the missed-call notification
     */
    public void clearMissCallNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(MISSED_CALL_NOTIFICATION_ID);
    }
    //endregion

    //region Last opened chat room

    public void setLastOpenedChatRoomId(Context context, String roomId, int roomType) {
        DeviceUtil.saveSharedPreferences(context, PREF_LAST_CHAT_ROOM_ID, roomId);
        DeviceUtil.saveSharedPreferences(context, PREF_LAST_CHAT_ROOM_TYPE, roomType);
    }

    /**
     * @return the id of the chat room opened last, "" when none
     */
    public String getLastOpenedChatRoomId(Context context) {
        return DeviceUtil.getSharedPreferencesString(context, PREF_LAST_CHAT_ROOM_ID);
    }

    /**
     * @return the type of the chat room opened last, -1 when none
     */
    public int getLastOpenedChatRoomType(Context context) {
        return DeviceUtil.getSharedPreferencesInt(context, PREF_LAST_CHAT_ROOM_TYPE, -1);
    }
    //endregion

    /**
     * Forgets the unread numbers, the last chat room and the missed-call notification, as at log out
     */
    public void reset(Context context) {
        mChatUnreadCount = 0;
        mCallUnreadCount = 0;
        setLastOpenedChatRoomId(context, "", -1);
        clearMissCallNotification(context);
    }

    //region Push

    /**
     * Brings the shared data up to date with a push, then tells the listener, which passes the push
     * on to the screens: a contact that was updated is loaded again, one that was deleted leaves the
     * contact list and the user cache, members removed from a room leave its member list, and a
     * room whose messages, name or members changed is loaded again; one that fails to load keeps
     * its old data.
     *
     * @param listener    told when the data is up to date
     * @param pushItem    the push
     * @param topFragment the screen that shows
     */
    public void handlePush(final OnHandlePushListener listener, PushItem pushItem, Fragment topFragment) {
        LogUtils.trace(TAG, "handlePush " + pushItem.getType() + " on " + topFragment);
        switch (pushItem.getType()) {
            case CONTACT_UPDATE:
                reloadUsers(new ArrayList<>(pushItem.getIdList()), listener);
                return;
            case CONTACT_DELETE:
                ContactController.getInstance().deleteUserFromContactList(pushItem.getIdList());
                for (String id : pushItem.getIdList()) {
                    UserCacheManager.getInstance().remove(id);
                }
                break;
            case MESSAGE_CREATE:
            case MESSAGE_DELETE:
            case THREAD_UPDATE:
            case THREAD_ADD_MEMBER:
                // A new message names its room by the parent id, the others by the item id
                String roomId = pushItem.getType() == PushMessageType.MESSAGE_CREATE ? pushItem.getParentId() : pushItem.getItemId();
                ChatController.getInstance().getRoomDetail(new OnChatGetRoomDetailHandler() {
                    @Override
                    public void onChatGetRoomDetailDone(RoomChat room) {
                        listener.onHandlePushDone();
                    }

                    @Override
                    public void onChatGetRoomDetailFailed(ErrorCode errorCode, String errorMessage) {
                        LogUtils.error(TAG, "Failed to reload room " + roomId + ": " + errorCode);
                        listener.onHandlePushDone();
                    }
                }, roomId);
                return;
            case THREAD_DELETE_MEMBER:
                RoomChat room = ChatController.getInstance().getChatRoomById(pushItem.getItemId());
                if (room != null) {
                    Iterator<Member> members = room.getMemberList().iterator();
                    while (members.hasNext()) {
                        if (pushItem.getIdList().contains(members.next().getId())) {
                            members.remove();
                        }
                    }
                }
                break;
            default:
                break;
        }
        listener.onHandlePushDone();
    }

    /**
     * Loads the users one after another into the user cache and the contact list, then tells the
     * listener; a user that fails to load keeps its old data
     */
    private void reloadUsers(final List<String> userIds, final OnHandlePushListener listener) {
        if (userIds.isEmpty()) {
            listener.onHandlePushDone();
            return;
        }
        final String userId = userIds.remove(0);
        UserCacheManager.getInstance().remove(userId);
        ContactController.getInstance().getUserInfo(new jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnGetUserListener() {
            @Override
            public void onSuccess(Contact user) {
                UserCacheManager.getInstance().put(userId, user);
                Contact saved = ContactController.getInstance().getContactById(userId);
                if (saved != null) {
                    saved.copyInfoFrom(user);
                }
                reloadUsers(userIds, listener);
            }

            @Override
            public void onFailure(ErrorCode errorCode, String messageError) {
                LogUtils.error(TAG, "Failed to reload user " + userId + ": " + errorCode);
                reloadUsers(userIds, listener);
            }
        }, userId);
    }

    /**
     * Copies the data of updated users from the user cache into a list of contacts
     */
    public void updateInfoInContactList(List<Contact> contacts, List<String> userIds) {
        for (Contact contact : contacts) {
            Contact updated = userIds.contains(contact.getId()) ? UserCacheManager.getInstance().get(contact.getId()) : null;
            if (updated != null) {
                contact.copyInfoFrom(updated);
            }
        }
    }

    /**
     * Copies the data of updated users into the members shown for a room
     */
    public void updateMemberInfoInChatRoom(String roomId, List<Contact> members, List<String> userIds) {
        if (ChatController.getInstance().isRoomExist(roomId)) {
            updateInfoInContactList(members, userIds);
        }
    }

    /**
     * Removes deleted users from the members shown for a room
     */
    public void deleteMemberInChatRoom(String roomId, List<Contact> members, List<String> userIds) {
        Iterator<Contact> iterator = members.iterator();
        while (iterator.hasNext()) {
            if (userIds.contains(iterator.next().getId())) {
                iterator.remove();
            }
        }
    }
    //endregion
}
