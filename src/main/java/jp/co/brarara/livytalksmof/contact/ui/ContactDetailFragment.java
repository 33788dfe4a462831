/*
 * Shows one contact's avatar, name and department and offers an internal call, a one-to-one chat
 * and adding the contact to the user's contact list. newInstance stores the contact in the
 * arguments, and onCreateView reads it back; if it is missing, the screen is popped. The chat and
 * call buttons are wired to onClick only when the app configuration enables those features. The
 * add button starts an asynchronous request through ContactController, and the shared listener
 * field then sets the button state from the result, but only while the fragment is still attached.
 */
package jp.co.brarara.livytalksmof.contact.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnContactListener;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.component.AvatarImageView;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.main.ui.TopBarFragment;

public class ContactDetailFragment extends TopBarFragment implements View.OnClickListener {
    private AvatarImageView mAvatarView;

    private TextView mTvDisplayName;
    private TextView mTvDepartmentName;
    private View mBtCallInternal;
    private View mBtChat;
    private ImageView mBtAddFavourite;

    private MainActivity mActivity;

    private Contact mContact;
    private AsyncTask<String, Integer, Bitmap> mAsyncTaskDownloadImage;

    public static ContactDetailFragment newInstance(Contact contact) {
        ContactDetailFragment fragment = new ContactDetailFragment();
        Bundle bundle = new Bundle();
        // This key must match the one read in onCreateView, or the contact comes back null and the
        // screen closes at once.
        bundle.putParcelable("BUNDLE_KEY_CONTACT_OBJ", contact);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        View rootView = inflater.inflate(R.layout.contact_detail_fragment, container, false);
        // The contact is required; without it no fields are bound and no view is built.
        mContact = (Contact) getArgumentsParcelable("BUNDLE_KEY_CONTACT_OBJ");
        if (mContact == null) {
            LogUtils.error(TAG, "Null contact!");
            mActivity.showToastDataNotFound();
            mActivity.popBackFragment();
            // Returning null means no views are inflated into the container, and the fragment is
            // popped off the back stack.
            return null;
        }
        LogUtils.printBean(TAG, mContact);
        mAvatarView = (AvatarImageView) rootView.findViewById(R.id.ivAvatar);
        mTvDisplayName = (TextView) rootView.findViewById(R.id.tvDisplayName);
        mTvDepartmentName = (TextView) rootView.findViewById(R.id.tvDepartmentName);
        mBtCallInternal = rootView.findViewById(R.id.ll_internal_call);
        mBtChat = rootView.findViewById(R.id.ll_chat);

        // The same flag is reused for both buttons. A disabled button gets no click listener and
        // is dimmed to 0.4 alpha, so taps on it do nothing.
        boolean enabled = AppConfiguration.getInstance().hasChatFunc(mActivity);
        mBtChat.setOnClickListener(enabled ? this : null);
        mBtChat.setEnabled(enabled);
        mBtChat.setAlpha(enabled ? 1.0f : 0.4f);

        enabled = AppConfiguration.getInstance().hasInternalCallFunc(mActivity);
        mBtCallInternal.setOnClickListener(enabled ? this : null);
        mBtCallInternal.setEnabled(enabled);
        mBtCallInternal.setAlpha(enabled ? 1.0f : 0.4f);

        String showId = "";
        // In debug mode the name shows username and id, for example full name Sato, username sato1
        // and id 42 give "Sato (sato1) (42)".
        if (AppConfiguration.getInstance().isShownDebugInfo()) {
            showId = " (" + mContact.getId() + ")";
            showId = mContact.getFullName() + " (" + mContact.getUsername() + ")" + showId;
        } else {
            showId = mContact.getFullName();
        }
        mTvDisplayName.setText(showId);
        String departmentName = mContact.getDepartmentName();
        mTvDepartmentName.setText(departmentName);

        mBtAddFavourite = (ImageView) rootView.findViewById(R.id.ivAddFavourite);
        mBtAddFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.showProgressBarFullScreen(true);
                mBtAddFavourite.setEnabled(false);
                // The button is disabled before the request so repeated taps cannot send duplicate
                // adds. The listener re-enables it only on failure.
                ContactController.getInstance().addUserToContactList(onAddFavouriteListener, mContact);
            }
        });
        // The add button is enabled only for a contact that is not yet in the user's contact list;
        // a failed add in the listener re-enables it.
        mBtAddFavourite.setEnabled(ContactController.getInstance().getContactById(mContact.getId()) == null);
        updateAvatar();
        return rootView;
    }

    /**
     * An empty or null avatar URL falls back to the bundled default image. Otherwise the view is
     * cleared to transparent first so no earlier image shows while the new one loads, square at
     * the large avatar size.
     */
    private void updateAvatar() {
        int avatarSize = mActivity.getResources().getDimensionPixelSize(R.dimen.avatar_large_size);
        if (mContact == null || TextUtils.isEmpty(mContact.getAvatarUrl())) {
            mAvatarView.setImageResource(R.drawable.ic_avatar_male_01);
        } else {
            mAvatarView.setImageResource(android.R.color.transparent);
            mAvatarView.loadImage(mContact.getAvatarUrl(), avatarSize, avatarSize);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showTitle(mContact.getFullName());
    }

    @Override
    public void onDestroyView() {
        if (mAsyncTaskDownloadImage != null) {
            mAsyncTaskDownloadImage.cancel(true);
            mAsyncTaskDownloadImage = null;
        }
        super.onDestroyView();
    }

    /**
     * This starts at 0, so the first call tap normally passes the one-second check.
     */
    private long mLastClickTime = 0;

    @Override
    public void onClick(View v) {
        if (v == mBtCallInternal) {
            // mis-operation (double-click, etc.) check
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
                LogUtils.trace(TAG, "Prevent double click");
            } else {
                mLastClickTime = SystemClock.elapsedRealtime();
                MainActivity activity = (MainActivity) getActivity();
                activity.makeCall(mContact, true);
            }
        } else if (v == mBtChat) {
            mActivity.openP2PChatRoomWithDialogConfirmation(mContact);
        }
    }

    /**
     * Callbacks can arrive after the fragment is detached, so UI updates are skipped unless it is
     * still added. On success the button stays disabled because the contact is now in the list.
     */
    private OnContactListener onAddFavouriteListener = new OnContactListener() {
        @Override
        public void onSuccess() {
            if (ContactDetailFragment.this.isAdded()) {
                mActivity.showProgressBarFullScreen(false);
                mBtAddFavourite.setEnabled(false);
            }
        }

        @Override
        public void onFailure(ErrorCode errorCode, String messageError) {
            if (ContactDetailFragment.this.isAdded()) {
                mBtAddFavourite.setEnabled(true);
                mActivity.showProgressBarFullScreen(false);
                mActivity.processMessageError(errorCode, messageError, true);
            }
        }
    };
}
