/*
 * Shows a dialog-style screen for one push item passed in the "EXTRA_ITEM" extra, with title,
 * message, avatar and buttons chosen from the item's type. onCreate and onNewIntent set mPushItem
 * and call update. update maps the type to button labels and flags, and updateContent applies them
 * to the views and wires the clicks. A LOGIN_OTHER_DEVICE item also starts a forced logout that
 * hides the layout while a progress dialog shows. Button actions remove items through
 * PushController, and both finish and back end in notifyToLibrary, which tells PushController the
 * UI is hidden.
 */
package jp.co.brarara.livytalksmof.receiver;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.brarara.core.http.FileDownloadManager;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.push.PushController;
import jp.co.brarara.livytalkforoffice.core.push.PushItem;
import jp.co.brarara.livytalkforoffice.core.push.constant.PushMessageType;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.main.app.SSSystemBaseActivity;
import jp.co.brarara.livytalksmof.main.app.SSSystemCoreApp;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.util.ViewUtils;

public class NotificationActivity extends SSSystemBaseActivity {

    private static final String TAG = NotificationActivity.class.getSimpleName();

    /**
     * Broadcast action sent after the left button of a logout-type item is pressed.
     */
    public static final String CHANGE_START_STATE_ACTION = "jp.co.brarara.livytalksmof.CHANGE_START_STATE_ACTION";

    private ImageView mAvatarView;
    private TextView mNotificationTitle;
    private TextView mNotificationMessage;
    private TextView mBtnNegative;
    private TextView mBtnNeutral;
    private TextView mBtnPositive;
    private PushItem mPushItem;
    private LinearLayout mLayout;
    /**
     * Set by update for LOGIN_OTHER_DEVICE and never cleared in this class, so once true it keeps
     * the title hidden and the fixed logout text shown for this instance, even for items later
     * delivered through onNewIntent.
     */
    private boolean isLoginOtherDevice = false;

    /**
     * Guards notifyToLibrary so hideUi runs at most once, although both finish and onBackPressed
     * call it.
     */
    private boolean mHasNotifiedToLibrary = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, a missing or wrong extra here is only logged and the screen keeps
        // showing the current item.
        Parcelable data = intent.getParcelableExtra("EXTRA_ITEM");
        if (data == null || !(data instanceof PushItem)) {
            LogUtils.error(TAG, "Empty push item");
            return;
        }

        PushItem newItem = (PushItem) data;
        // The new item replaces the shown one only when PushController accepts both the current
        // and the new item for single, newest display; otherwise it is stored to be shown later
        // and the screen is left unchanged.
        if (PushController.getInstance().shouldShowOnUiInOneAndNewest(getApplicationContext(), mPushItem)
            && PushController.getInstance().shouldShowOnUiInOneAndNewest(getApplicationContext(), newItem)) {
            mPushItem = newItem;
            update();
        } else {
            PushController.getInstance().saveToShowOnUiLater(getApplicationContext(), newItem);
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added once the window is attached, so showing this screen turns the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog_activity_layout);
        mLayout = (LinearLayout) findViewById(R.id.layoutNotification);
        mAvatarView = (ImageView) findViewById(R.id.ivAvatar);
        mNotificationTitle = (TextView) findViewById(R.id.tvNotificationTitle);
        mNotificationMessage = (TextView) findViewById(R.id.tvNotificationMessage);
        mBtnNegative  = (TextView) findViewById(R.id.btnNegative);
        mBtnNeutral  = (TextView) findViewById(R.id.btnNeutral);
        mBtnPositive  = (TextView) findViewById(R.id.btnPositive);
        // These views start hidden and updateContent shows the ones the item type needs; no code
        // here ever shows the neutral button.
        ViewUtils.makeViewGone(mNotificationTitle);
        ViewUtils.makeViewGone(mBtnNegative);
        ViewUtils.makeViewGone(mBtnNeutral);
        ViewUtils.makeViewGone(mAvatarView);
        Parcelable data = getIntent().getParcelableExtra("EXTRA_ITEM");
        if (data == null || !(data instanceof PushItem)) {
            LogUtils.error(TAG, "Empty push item");
            // With no valid PushItem there is nothing to display, so the screen closes at once;
            // the finish override still calls notifyToLibrary.
            finish();
        } else {
            mPushItem = (PushItem) data;
            if (PushMessageType.LOGIN_OTHER_DEVICE.equals(mPushItem.getType())) {
                // The logout is started before update fills the views; its callbacks hide and
                // later restore mLayout.
                forceLogoutApp();
            }
            update();
        }
    }

    private void forceLogoutApp() {
        // Shared by the three logout callbacks, which dismiss it only if it is still showing.
        final ProgressDialog progressBar
            = new ProgressDialog(this, R.style.FullscreenProgressDialog);
        final String message = getApplicationContext().getString(R.string.logging_out);
        // The meaning of the three trailing boolean arguments is defined by the app's logout
        // method.
        getApp().logout(new SSSystemCoreApp.OnLogoutApp() {
            @Override
            public void onLogoutAppPreparing() {
                // View changes go through runOnUiThread, so they run on the UI thread whichever
                // thread calls the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.makeViewGone(mLayout);
                    }
                });
                progressBar.setCancelable(false);
                progressBar.setMessage(message);
                progressBar.show();
            }

            @Override
            public void onLogoutAppSuccessful() {
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success, and likewise on failure below, the layout is shown again so
                        // the user can press the button.
                        ViewUtils.makeViewVisibility(mLayout);
                    }
                });
            }

            @Override
            public void onLogoutAppFailed(ErrorCode errorCode, String messageError) {
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.makeViewVisibility(mLayout);
                    }
                });
            }
        }, false, false, true);
    }

    /**
     * Maps the item type to display settings; -1 means no button. MESSAGE_CREATE gives "later" and
     * "to list" buttons, no avatar or title and a centred message. THREAD_DELETE_MEMBER gives only
     * "close" with avatar and title. LOGIN_OTHER_DEVICE gives only "ok", no avatar, and a left
     * button that triggers logout.
     */
    private void update() {
        boolean isAvatarShown = true;
        boolean isTitleShown = true;
        boolean isMessageCenter = false;
        boolean isLeftActionQuitApp = false;
        boolean isLeftActionLogout = false;
        int leftButtonResource = -1;
        int rightButtonResource = -1;
        switch (mPushItem.getType()) {
            case MESSAGE_CREATE:
                leftButtonResource = R.string.later;
                rightButtonResource = R.string.to_list;
                isAvatarShown = false;
                isTitleShown = false;
                isMessageCenter = true;
                isLeftActionQuitApp = true;
                break;
            case THREAD_DELETE_MEMBER:
                leftButtonResource = R.string.close;
                break;
            case LOGIN_OTHER_DEVICE:
                leftButtonResource = R.string.ok;
                isLoginOtherDevice = true;
                isAvatarShown = false;
                isLeftActionLogout = true;
                break;
            default:
                break;
        }

        // Any other type set neither button, so it falls back to a single close button and the
        // dialog can always be dismissed.
        if (leftButtonResource == -1 && rightButtonResource == -1) {
            leftButtonResource = R.string.close;
        }

        updateContent(
            leftButtonResource,
            rightButtonResource,
            isAvatarShown,
            isTitleShown,
            isMessageCenter,
            isLeftActionLogout,
            isLeftActionQuitApp);
    }

    private void loadAvatar() {
        // Looks up the item's modifier; if no contact is found the avatar view is left as it is.
        Contact contact = ContactController.getInstance().getContactById(mPushItem.getModifierId());
        if (contact == null) {
            LogUtils.error(TAG, "Cannot find the contact!");
            return;
        }
        // The view is shown before the URL is checked, so an empty URL still shows the default
        // drawable.
        ViewUtils.makeViewVisibility(mAvatarView);
        final String urlAvatar = contact.getAvatarUrl();
        if (TextUtils.isEmpty(urlAvatar)) {
            mAvatarView.setImageResource(R.drawable.ic_avatar_male_01);
            return;
        }

        // The bitmap is set in the callback. A failed or null download is only logged, and the
        // view keeps whatever image it already had.
        FileDownloadManager.getInstance().loadAvatar(
            new FileDownloadManager.OnLoadFile<Bitmap>() {
            @Override
            public void onLoadFileFailed(String url, FileDownloadManager.ErrorCode errorCode) {
                LogUtils.error(TAG, "Cannot download avatar of user id " + mPushItem.getModifierId() + "; url: " + urlAvatar);
            }

            @Override
            public void onLoadFile(String url, Bitmap bitmap) {
                if (bitmap == null) {
                    LogUtils.error(TAG, "Avatar URL bimap null!");
                } else {
                    mAvatarView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFileProgress(int percent) {

            }
        }, urlAvatar);
    }

    private void updateContent(
            final int leftRes,
            final int rightRes,
            boolean isAvatarShown,
            boolean isTitleShown,
            boolean isMessageCenter,
            final boolean isLeftActionLogout,
            final boolean isLeftActionQuitApp) {
        // Title
        if (isTitleShown) {
            // The title is the modifier's name, but for logout items it stays hidden even when
            // isTitleShown is true.
            mNotificationTitle.setText(mPushItem.getModifierName());
            if (isLoginOtherDevice) {
                ViewUtils.makeViewGone(mNotificationTitle);
            } else {
                ViewUtils.makeViewVisibility(mNotificationTitle);
            }
        } else {
            ViewUtils.makeViewGone(mNotificationTitle);
        }

        // Content
        if (isMessageCenter) {
            // Gravity is only ever set here, never reset, so centring stays in place for any item
            // shown later via onNewIntent.
            mNotificationMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        if (isLoginOtherDevice) {
            mNotificationMessage.setText(getText(R.string.login_other_device_message));
        } else {
            mNotificationMessage.setText(mPushItem.getMessage());
        }

        // Left Action Button
        if (leftRes == -1) {
            ViewUtils.makeViewGone(mBtnNegative);
        } else {
            mBtnNegative.setText(leftRes);
            mBtnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no right button the left button is the only action, so the item is
                    // removed; with a right button (the "later" case of MESSAGE_CREATE) it stays
                    // stored in PushController.
                    if (rightRes == -1) {
                        PushController.getInstance().removeItem(getApplicationContext(), mPushItem);
                    }
                    finish();

                    if (isLeftActionLogout) {
                        // For logout items, after finishing, CHANGE_START_STATE_ACTION is
                        // broadcast through a PendingIntent with request code 1 and
                        // FLAG_UPDATE_CURRENT; a cancelled PendingIntent is only logged.
                        Intent quitAppIntent = new Intent(CHANGE_START_STATE_ACTION);
                        PendingIntent contentIntent = PendingIntent.getBroadcast(NotificationActivity.this, 1, quitAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            contentIntent.send(NotificationActivity.this, -1, quitAppIntent);
                        } catch (PendingIntent.CanceledException e) {
                            LogUtils.error(TAG, e);
                        }
                    }
                }
            });
            ViewUtils.makeViewVisibility(mBtnNegative);
        }

        // Right Action Button
        if (rightRes == -1) {
            ViewUtils.makeViewGone(mBtnPositive);
        } else {
            mBtnPositive.setText(rightRes);
            mBtnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Related chat items are cleared first, then this item is removed and
                    // MainActivity opened, then the screen closes.
                    checkAndRemoveChatPush();
                    processRightAction();
                    finish();
                }
            });
            ViewUtils.makeViewVisibility(mBtnPositive);
        }

        // Avatar
        if (isAvatarShown) {
            // The avatar is loaded only when the item names a modifier; otherwise the view is left
            // as it was.
            if (!TextUtils.isEmpty(mPushItem.getModifierId())) {
                loadAvatar();
            }
        } else ViewUtils.makeViewGone(mAvatarView);
    }

    /**
     * Clears other chat-group items tied to this one: message events by the item's parent id,
     * thread events by its item id. Any other type removes nothing.
     */
    protected void checkAndRemoveChatPush() {
        switch (mPushItem.getType()) {
            case MESSAGE_CREATE:
            case MESSAGE_DELETE:
                PushController.getInstance().removeItemByParentId(
                    getApplicationContext(), PushConstants.PUSH_GROUP_CHAT, mPushItem.getParentId());
                break;
            case THREAD_DELETE_MEMBER:
            case THREAD_ADD_MEMBER:
            case THREAD_READ:
                PushController.getInstance().removeItemById(
                        getApplicationContext(), PushConstants.PUSH_GROUP_CHAT, mPushItem.getItemId());
                break;
            default:
                break;
        }
    }

    protected void processRightAction() {
        PushController.getInstance().removeItem(getApplicationContext(), mPushItem);
        // MainActivity receives the same item in "EXTRA_ITEM"; NEW_TASK with CLEAR_TOP reuses an
        // existing MainActivity in its task and closes the activities above it.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_ITEM", mPushItem);
        startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so every path that closes this screen, buttons included,
        // reports to PushController.
        notifyToLibrary();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back may also reach finish through the superclass; the flag in notifyToLibrary keeps
        // hideUi to a single call.
        notifyToLibrary();
    }

    private void notifyToLibrary() {
        if (!mHasNotifiedToLibrary) {
            mHasNotifiedToLibrary = true;
            PushController.getInstance().hideUi(getApplicationContext());
        }
    }
}
