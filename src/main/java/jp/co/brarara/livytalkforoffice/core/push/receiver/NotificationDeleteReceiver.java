/*
 * Clears stored push data when a notification is dismissed. It removes a whole group when the
 * intent carries a group name, and otherwise removes the single push item.
 */
package jp.co.brarara.livytalkforoffice.core.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import jp.co.brarara.livytalkforoffice.core.push.PushController;
import jp.co.brarara.livytalkforoffice.core.push.PushItem;

public class NotificationDeleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The group extra is checked first, so it wins when both extras are present. An empty
        // group key, or a parcelable that is not a PushItem, leads to no action.
        if (intent.hasExtra("EXTRA_GROUP_NAME")) {
            // GROUP
            String groupKey = intent.getStringExtra("EXTRA_GROUP_NAME");
            if (!TextUtils.isEmpty(groupKey)) {
                PushController.getInstance().clearDataByGroupKey(context.getApplicationContext(), groupKey);
            }
        } else if (intent.hasExtra("EXTRA_ITEM")) {
            // ITEM
            Parcelable item = intent.getParcelableExtra("EXTRA_ITEM");
            if (item != null && item instanceof PushItem) {
                PushController.getInstance().removeItem(context.getApplicationContext(), (PushItem) item);
            }
        }
    }
}
