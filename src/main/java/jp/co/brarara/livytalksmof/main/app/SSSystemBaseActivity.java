package jp.co.brarara.livytalksmof.main.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.core.app.BaseActivity;
import jp.co.brarara.core.component.Keyboard;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.component.CustomAlertDialog;
import jp.co.brarara.livytalksmof.config.AppConfiguration;

/**
 * Base activity of the app: the application object, a main-thread handler, the keyboard, toasts,
 * and the dialogs it shows, which it keeps so that they can be closed together.
 */
public class SSSystemBaseActivity extends BaseActivity {

    /** Handler on the main thread */
    private Handler mHandler;

    /** Keyboard of the content view */
    private Keyboard mKeyboard;

    /** Dialogs saved by the screens, in the order they were saved */
    private final List<Dialog> mListDialog = new ArrayList<>();

    /** The full screen progress dialog while it shows */
    private ProgressDialog mProgressDialog;

    @Override
    public SSSystemCoreApp getApp() {
        // Holds only while the manifest's application class is SSSystemCoreApp.
        return (SSSystemCoreApp) getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language chosen in the settings, also when the app's process starts again
        AppConfiguration.getInstance().changeAppLocale(this);
        // The locale is changed before super.onCreate, so that resources loaded from here on use
        // it.
        super.onCreate(savedInstanceState);
        mKeyboard = new Keyboard(getWindow().getDecorView());
    }

    @Override
    protected void onDestroy() {
        // Kept dialogs are closed before the window goes away.
        hideAllDialogs();
        if (mKeyboard != null) {
            mKeyboard.cleanUp();
            mKeyboard = null;
        }
        super.onDestroy();
    }

    public Handler getHandler() {
        // Made on first use. It always posts to the main thread, whichever thread asks for it.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    public void toastLong(String message) {
        getApp().toastLong(message);
    }

    public void toastLong(int messageId) {
        getApp().toastLong(messageId);
    }

    public void toastShort(String message) {
        getApp().toastShort(message);
    }

    public void toastShort(int messageId) {
        getApp().toastShort(messageId);
    }

    /**
     * Keeps a dialog, so that hideAllDialogs closes it and checkHasDialogShow sees it
     */
    public void saveDialog(Dialog dialog) {
        // A dialog is kept only once; null is ignored.
        if (dialog != null && !mListDialog.contains(dialog)) {
            mListDialog.add(dialog);
        }
    }

    /**
     * Shows a dialog unless the activity is finishing
     */
    public void showDialogSecure(Dialog dialog) {
        if (dialog != null && !isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Closes a dialog if it shows, and forgets it
     */
    public void dismissSecureDialog(Dialog dialog) {
        if (dialog != null) {
            // Forgotten even when it no longer shows.
            mListDialog.remove(dialog);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * @return true while one of the kept dialogs shows
     */
    public boolean checkHasDialogShow() {
        for (Dialog dialog : mListDialog) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes and forgets every kept dialog
     */
    public void hideAllDialogs() {
        // Loops over a copy, because dismissSecureDialog removes from mListDialog while the loop
        // runs.
        for (Dialog dialog : new ArrayList<>(mListDialog)) {
            dismissSecureDialog(dialog);
        }
    }

    public List<Dialog> getListdialog() {
        // The live list, not a copy.
        return mListDialog;
    }

    /**
     * Shows an alert with texts from resources; an id of -1 leaves that part out. The dialog is
     * kept like a saved one.
     */
    public CustomAlertDialog showDialog(int titleId, int messageId, int positiveId,
                                        CustomAlertDialog.OnButtonClickListener positiveListener,
                                        int negativeId,
                                        CustomAlertDialog.OnButtonClickListener negativeListener,
                                        boolean cancelable) {
        // Only the title and the buttons take -1; the message id is always looked up.
        return showDialog(titleId == -1 ? null : getString(titleId), getString(messageId),
                positiveId == -1 ? null : getString(positiveId), positiveListener,
                negativeId == -1 ? null : getString(negativeId), negativeListener, cancelable);
    }

    public CustomAlertDialog showDialog(int titleId, int messageId, int positiveId,
                                        CustomAlertDialog.OnButtonClickListener positiveListener,
                                        int negativeId,
                                        CustomAlertDialog.OnButtonClickListener negativeListener) {
        // Cancelable unless told otherwise.
        return showDialog(titleId, messageId, positiveId, positiveListener, negativeId, negativeListener, true);
    }

    /**
     * Shows an alert; a null or empty title or negative label leaves that part out
     */
    public CustomAlertDialog showDialog(String title, String message, String positive,
                                        CustomAlertDialog.OnButtonClickListener positiveListener,
                                        String negative,
                                        CustomAlertDialog.OnButtonClickListener negativeListener,
                                        boolean cancelable) {
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        if (title != null && !title.isEmpty()) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        // Unlike the title and the negative label, an empty positive label still adds the button.
        // Only null leaves it out.
        if (positive != null) {
            dialog.setButtonPositive(positive, positiveListener);
        }
        if (negative != null && !negative.isEmpty()) {
            dialog.setButtonNegative(negative, negativeListener);
        }
        dialog.setCancelable(cancelable);
        saveDialog(dialog);
        showDialogSecure(dialog);
        return dialog;
    }

    /**
     * Shows a list to choose one item from, with a negative button that only closes it
     */
    public AlertDialog showDialogList(String title, String[] items, DialogInterface.OnClickListener listener,
                                      String negative, boolean cancelable) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setItems(items, listener)
                .setNegativeButton(negative, null)
                .setCancelable(cancelable)
                .create();
        saveDialog(dialog);
        showDialogSecure(dialog);
        return dialog;
    }

    /**
     * Shows or hides the full screen progress dialog in its own style
     */
    public void showProgressBarFullScreen(Context context, boolean isShown, String textMessage) {
        showProgressBarFullScreen(context, R.style.FullscreenProgressDialog, isShown, textMessage);
    }

    /**
     * Shows or hides a progress dialog over the whole screen, with a message
     */
    public void showProgressBarFullScreen(Context context, int themeId, boolean isShown, String textMessage) {
        if (isShown) {
            // One progress dialog is reused while it exists. A later call only changes the
            // message, and the context and theme of that call are ignored.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context, themeId);
                // Back does not close it. It goes only through a call with isShown false.
                mProgressDialog.setCancelable(false);
            }
            mProgressDialog.setMessage(textMessage);
            // Not kept in mListDialog, so hideAllDialogs and checkHasDialogShow leave it out.
            showDialogSecure(mProgressDialog);
        } else if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Dropped, so the next show builds a new one with the context and theme given then.
            mProgressDialog = null;
        }
    }
}
