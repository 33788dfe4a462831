/*
 * Lets the user compose, reply to, quote or edit a chat message, with optional mentions, one image
 * or file attachment, or a stamp, and hands the result to the listener given to newInstance.
 * Editing state (room, members, original message, mode flags, mentions, attachment and load
 * progress) lives in the arguments Bundle through the TopBarFragment helpers, while views, the
 * decoded bitmap and the load task live in fields. onCreateView wires the buttons and then redraws
 * the reply line, mentions, text and attachment from that state. Picked files come back through
 * onFilePicked, image previews are decoded inline or loaded through FileDownloadManager, and
 * validateSendButton is rerun after each change to text or attachment.
 */
package jp.co.brarara.livytalksmof.chat.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.core.component.PressedStateImageView;
import jp.co.brarara.core.http.FileDownloadManager;
import jp.co.brarara.core.http.item.ImageHttp;
import jp.co.brarara.core.util.FileUtils;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.ChatRoomType;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.MessageServiceType;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Stamp;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnStampGetListListener;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.chat.adapter.EmoticonGridAdapter;
import jp.co.brarara.livytalksmof.chat.constant.FileType;
import jp.co.brarara.livytalksmof.chat.listener.OnChatMessageSendListener;
import jp.co.brarara.livytalksmof.component.ActionMenu;
import jp.co.brarara.livytalksmof.component.BreakLineTextView;
import jp.co.brarara.livytalksmof.config.AppDefinition;
import jp.co.brarara.livytalksmof.contact.listener.OnContactSelectionListener;
import jp.co.brarara.livytalksmof.history.UserCacheManager;
import jp.co.brarara.livytalksmof.main.listener.OnFilePickListener;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.main.ui.TopBarFragment;
import jp.co.brarara.livytalksmof.util.ChatUtils;
import jp.co.brarara.livytalksmof.util.ContactUtils;
import jp.co.brarara.livytalksmof.util.ViewAnimationUtils;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * A {@link TopBarFragment} subclass for composing a chat message.
 * The created message is passed to the {@link OnChatMessageSendListener}
 * given to {@link #newInstance}.
 */
public class ChatCreateMessageFragment extends TopBarFragment implements View.OnClickListener, OnFilePickListener {
    /**
     * Tag this fragment is pushed under; notifyCreatedChatMessageSuccessfully pops it by this tag
     * once a message is built.
     */
    public static final String BACK_STACK_TAG = ChatCreateMessageFragment.class.getSimpleName();

/*############################################################################
                                    Constants
*#############################################################################*/
    private static final String BUNDLE_KEY_REPLY_MESSAGE = "BUNDLE_KEY_REPLY_MESSAGE";

    /**
     * Quote mode only pre-fills the editor with quote text; unlike reply mode it sets no reply ids
     * on the new message.
     */
    private static final String BUNDLE_KEY_QUOTE_MESSAGE = "BUNDLE_KEY_QUOTE_MESSAGE";

    /**
     * In update mode the message built here replaces the one passed to newInstance, which is
     * handed to the listener together with the new one.
     */
    private static final String BUNDLE_KEY_UPDATE_MESSAGE = "BUNDLE_KEY_UPDATE_MESSAGE";

    /**
     * Holds the chosen mention targets; their ids become the message's TO list in
     * createChatMessage.
     */
    private static final String BUNDLE_KEY_MENTION_CONTACT_LIST = "BUNDLE_KEY_MENTION_CONTACT_LIST";

    /**
     * Load progress of the previewed image: -1 means not started or failed, 100 means done, and
     * any other value is shown as a running percent when the view is rebuilt.
     */
    private static final String BUNDLE_KEY_LOAD_IMAGE_PERCENT = "BUNDLE_KEY_LOAD_IMAGE_PERCENT";

    private static final long MAX_SIZE_FILE = 2147483648L;

    /**
     * Compared with String.length(), so it counts UTF-16 chars; a 4000-char text is accepted and a
     * 4001-char one is rejected by onButtonSendClick.
     */
    private static final long MAX_LENGTH_MESSAGE_ = 4000L;
/*############################################################################
                                Instance Variables
*#############################################################################*/
    private MainActivity mActivity;

    private TextView mTvMemberRe;

    private BreakLineTextView mTvListMemberTo;

    private EditText mEtMessageContent;

    private TextView mBtnSend;

    private View mFooterLayout;

    private PressedStateImageView mBtnSelectMemberTo;

    private PressedStateImageView mBtnCamera;

    private PressedStateImageView mBtnFile;

    private PressedStateImageView mBtnKeyboard;

    private PressedStateImageView mBtnStamp;

    /**
     * Drives the stamp panel, which shares its space with the soft keyboard taken from the
     * activity.
     */
    private EmoticonUiController mEmoticonUiController;

    private ImageView mBtnCloseFooterLayout;

    /**
     * Not kept in the arguments, so it is null on any instance not built through newInstance, and
     * notifyCreatedChatMessageSuccessfully then skips the callback.
     */
    private OnChatMessageSendListener mListener;

    /**
     * Footer for an image attachment: the preview, or a progress bar and text while the image
     * loads.
     */
    private View mFooterImagePreview;
    private ImageView mImagePreview;
    private ProgressBar mImageProgressBar;
    private TextView mTvImageLoading;

    /**
     * Footer for a non-image attachment: a generic icon, the file name and its size.
     */
    private View mFooterFilePreview;
    private ImageView mFileIcon;
    private TextView mFileName;
    private TextView mFileSize;

    /**
     * Kept so showImagePreview does not start a second load while one runs, and so onDestroy and
     * the close button can cancel it.
     */
    private AsyncTask<String, Integer, Bitmap> mAsyncTaskLoadImage;

    /**
     * The decoded or downloaded preview bitmap; it stays in a field because it cannot go into the
     * arguments like the rest of the state.
     */
    private Bitmap mAttachedImage;
/*############################################################################
                                Public Methods
*#############################################################################*/
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment {@link ChatCreateMessageFragment}.
     */
    public static ChatCreateMessageFragment newInstance(OnChatMessageSendListener listener, RoomChat roomChat,
                                    Message msgObj, boolean isReply, boolean isQuote, boolean isUpdate) {
        ChatCreateMessageFragment frag = new ChatCreateMessageFragment();
        frag.setOnChatMessageCreatedListener(listener);
        Bundle args = new Bundle();
        args.putParcelable("BUNDLE_KEY_ROOM_OBJ", roomChat);
        ArrayList<Contact> memberList = null;
        // With a null room the member list stays null and getRoomId later yields "", which keeps
        // the send button disabled.
        if(roomChat!=null)  {
            memberList = ChatUtils.copyUserInfo(roomChat.getMemberList());
        }
        args.putParcelableArrayList("BUNDLE_KEY_CONTACT_LIST_OBJ", memberList);
        args.putParcelable("BUNDLE_KEY_CHAT_MESSAGE_OBJ", msgObj);
        args.putBoolean(BUNDLE_KEY_REPLY_MESSAGE, isReply);
        args.putBoolean(BUNDLE_KEY_QUOTE_MESSAGE, isQuote);
        args.putBoolean(BUNDLE_KEY_UPDATE_MESSAGE, isUpdate);
        // Editing state is kept in the arguments Bundle rather than in fields, so the attachment,
        // the mentions and the progress are still there when the view is rebuilt. Only the
        // decoded bitmap is kept in a field, as it is too large for saved state. The explicit
        // null entries put every key in place from the start.
        args.putParcelable("BUNDLE_KEY_IMAGE_HTTP_OBJ", null);
        args.putParcelableArrayList(BUNDLE_KEY_MENTION_CONTACT_LIST, null);
        // -1 marks the image load as not started, so showImagePreview shows no stale percent.
        args.putInt(BUNDLE_KEY_LOAD_IMAGE_PERCENT, -1);
        frag.setArguments(args);
        return frag;
    }

    private void setOnChatMessageCreatedListener(OnChatMessageSendListener listener) {
        this.mListener = listener;
    }
/*############################################################################
                        Implement Fragment Lifecycle
*#############################################################################*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast ties this fragment to MainActivity, which supplies dialogs, pickers, the
        // keyboard and back stack handling.
        this.mActivity = (MainActivity) getActivity();

        // In update mode the original message's mentions and attachment are loaded into editing
        // state before the view is built, so the show* calls in onCreateView draw them.
        if(this.isUpdateMessage()) {
            Message msg = this.getMessageObject();
            if(msg!=null)   {
                // The message holds only mentioned user ids; they are mapped to Contact objects
                // from the room member list.
                ArrayList<Contact> mentionedList = ChatUtils.getChatMemberContactList(this.getMemberList(), msg.getListUserMentioned());
                this.saveMentionContactList(mentionedList);

                // Only a FILE message carries an attachment; showAttachedImage later decides
                // whether it is drawn as an image or a file.
                if(msg.getMessageType()== MessageServiceType.FILE)  {
                    this.saveAttachedImageHttpObject(msg.getImage());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.chat_create_message_fragment, container, false);
        this.mTvMemberRe = (TextView) view.findViewById(R.id.tvMemberRe);
        this.mTvListMemberTo = (BreakLineTextView) view.findViewById(R.id.tvListMemberTo);
        this.mEtMessageContent = (EditText) view.findViewById(R.id.edMsgContent);
        this.mBtnSelectMemberTo = (PressedStateImageView) view.findViewById(R.id.btSelectMemberTo);
        this.mBtnCamera = (PressedStateImageView) view.findViewById(R.id.btCamera);
        this.mBtnFile = (PressedStateImageView) view.findViewById(R.id.btFile);
        this.mBtnKeyboard = (PressedStateImageView) view.findViewById(R.id.btKeyboard);
        this.mBtnStamp = (PressedStateImageView) view.findViewById(R.id.btStamp);
        this.mBtnSend = (TextView) view.findViewById(R.id.btSend);

        this.mFooterLayout = view.findViewById(R.id.footerLayout);
        this.mBtnCloseFooterLayout = (ImageView) view.findViewById(R.id.btnClose);
        this.mFooterImagePreview = view.findViewById(R.id.footerImagePreview);
        this.mImagePreview = (ImageView) this.mFooterImagePreview.findViewById(R.id.imagePreview);
        this.mImageProgressBar = (ProgressBar) this.mFooterImagePreview.findViewById(R.id.imageProgressBar);
        this.mTvImageLoading = (TextView) this.mFooterImagePreview.findViewById(R.id.tvImageLoading);

        this.mFooterFilePreview = view.findViewById(R.id.footerFilePreview);
        this.mFileIcon = (ImageView) this.mFooterFilePreview.findViewById(R.id.fileIcon);
        this.mFileName = (TextView) this.mFooterFilePreview.findViewById(R.id.fileName);
        this.mFileSize = (TextView) this.mFooterFilePreview.findViewById(R.id.fileSize);

        // Every text change reruns validateSendButton, so the button follows the editor content.
        this.mEtMessageContent.addTextChangedListener(this.messageContentTextWatcher);
        this.mEtMessageContent.setOnTouchListener(this.onMessageContentTouch);
        this.mBtnSelectMemberTo.setOnClickListener(this);
        this.mBtnCamera.setOnClickListener(this);
        this.mBtnFile.setOnClickListener(this);
        this.mBtnKeyboard.setOnClickListener(this);
        this.mBtnStamp.setOnClickListener(this);
        this.mBtnSend.setOnClickListener(this);
        this.mBtnCloseFooterLayout.setOnClickListener(this);

        // The file button is shown or hidden by a build-wide flag; the camera button is always
        // wired.
        if(AppDefinition.CHAT_ENABLED_ATTACHED_FILE)    ViewUtils.makeViewVisibility(this.mBtnFile);
        else    ViewUtils.makeViewGone(this.mBtnFile);
        // Mentions are offered only in group rooms; a one-to-one or memo room disables member
        // selection.
        this.mBtnSelectMemberTo.setEnabled(!this.isP2PChatRoom() && !this.isMemoChatRoom());

        // A stamp picked on the panel is sent at once, as a message of its own.
        this.mEmoticonUiController = new EmoticonUiController((ViewGroup) view.findViewById(R.id.stampPanelSpace), this.mActivity.getKeyboard());
        this.mEmoticonUiController.setOnEmoticonSelectListener(new EmoticonGridAdapter.OnEmoticonSelectListener() {
            @Override
            public void onEmoticonSelected(Stamp stamp) {
                notifyCreatedChatMessageSuccessfully(createChatMessage("", null, stamp));
            }
        });

        // Makes this fragment the target of gallery, camera and file chooser results, which arrive
        // in onFilePicked; onDestroyView undoes this.
        this.mActivity.registerFileActionPick(this);

        // Redraws all editing state from the arguments, both on first display and when the view is
        // rebuilt after the back stack.
        this.showReplyUser();
        this.showMentionedUsers();
        this.showMessageContent();
        this.showAttachedImage();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        this.showTitle(this.mActivity.getResources().getString(R.string.chat_new_message_title));
        // Checked again on resume, since text or attachment may have changed while the fragment
        // was off screen.
        this.validateSendButton();
    }

    @Override
    public void onDestroyView() {
        // Unregistered first so a late pick result does not reach this fragment once its views are
        // gone.
        this.mActivity.registerFileActionPick(null);
        // The stamp panel is closed with the view so it does not stay over the next screen.
        if (this.mEmoticonUiController.isShowing()) {
            this.mEmoticonUiController.show(false);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The load task outlives onDestroyView and is cancelled only when the fragment itself is
        // destroyed.
        this.cancelLoadImageTask();
        super.onDestroy();
    }
/*############################################################################
                                Data Source
*#############################################################################*/
    private void showReplyUser() {
        Message msg = this.getMessageObject();
        if(msg==null)   {
            ViewUtils.makeViewGone(this.mTvMemberRe);
        }
        else {
            // Reply mode targets the sender of the message being answered; update mode keeps the
            // reply target the edited message already had.
            String replyUserId = null;
            if(this.isReplyMessage())   replyUserId = msg.getSenderId();
            else if(this.isUpdateMessage()) replyUserId = msg.getReplyUserId();
            final Contact replyContact = ChatUtils.getChatMemberContact(this.getMemberList(), replyUserId);
            // When no member matches, the label first shows only the prefix with an empty name,
            // and the async lookup fills in the full name later.
            if(replyContact==null)  {
                // Not a room member: look the user up and fill in the name later
                UserCacheManager.getInstance().queryUserInfo(new UserCacheManager.OnQueryUserInfo() {
                    @Override
                    public void onQueryUserInfoSuccess(Contact contact) {
                        if(contact!=null)   {
                            String strUser = mActivity.getResources().getString(R.string.re_format);
                            strUser += contact.getFullName();
                            mTvMemberRe.setText(strUser);
                        }
                    }
                }, replyUserId);
            }
            // The label is hidden only when there is no reply target id, for example when quoting
            // or editing a message that was no reply.
            if(!TextUtils.isEmpty(replyUserId)) {
                ViewUtils.makeViewVisibility(this.mTvMemberRe);
                String strUser = this.mActivity.getResources().getString(R.string.re_format);
                strUser += (replyContact!=null ? replyContact.getFullName() : "");
                this.mTvMemberRe.setText(strUser);
            }
            else {
                ViewUtils.makeViewGone(this.mTvMemberRe);
            }
        }
    }

    private void showMentionedUsers() {
        ArrayList<Contact> mentionedList = this.getMentionContactList();
        // A null or empty mention list hides the TO line.
        if(mentionedList!=null && !mentionedList.isEmpty()) {
            List<String> users = ContactUtils.concatenateFullNameArray(mentionedList, this.mActivity.getResources().getString(R.string.to_format));
            ViewUtils.makeViewVisibility(this.mTvListMemberTo);
            this.mTvListMemberTo.setStrings(users);
        }
        else {
            ViewUtils.makeViewGone(this.mTvListMemberTo);
        }
    }

    private void showMessageContent() {
        // Quote text is put into the editor, which fires the TextWatcher and so updates the send
        // button.
        if(this.isQuoteMessage()) {
            Message msgReplied = this.getMessageObject();
            if(msgReplied!=null)    {
                String msgRepliedContent = ChatUtils.makeQuoteText(this.mActivity, this.getMemberList(), msgReplied);
                this.mEtMessageContent.setText(msgRepliedContent);
            }
        }
        else if(this.isUpdateMessage()) {
            Message msg = this.getMessageObject();
            if(msg!=null)   {
                this.mEtMessageContent.setText(msg.getBody());
            }
        }
    }

    /**
     * A stored bitmap means the attachment was an image that had already been decoded or
     * downloaded. A picked image whose bitmap was lost with a recreated fragment is loaded again
     * from its local file. Otherwise it is shown as a generic file, which includes an edited FILE
     * message whose image was never loaded.
     */
    private void showAttachedImage() {
        ImageHttp imageHttp = this.getAttachedImageHttpObject();
        if(imageHttp!=null) {
            // A picked image's thumbnail URL is set to its own local path in onFilePicked, which
            // is what this equality test detects.
            if(this.getAttachedImage()!=null)    this.showImagePreview(imageHttp, this.getAttachedImage());
            else if(!TextUtils.isEmpty(imageHttp.getThumbnailUrl()) && imageHttp.getThumbnailUrl().equals(imageHttp.getLocalPath()))    this.showImagePreview(imageHttp, null);
            else    this.showFilePreview(imageHttp);
        }
    }

    /**
     * Builds the message through ChatController; an attachment wins over a stamp, and a stamp wins
     * over plain text.
     */
    private Message createChatMessage(String text, ImageHttp imageHttp, Stamp stamp) {
        String replyMsgId = "";
        String replyUserId = "";
        Message msg = this.getMessageObject();
        // Reply ids default to "" rather than null when there is no source message or the mode is
        // neither reply nor update.
        if(msg!=null)   {
            if(this.isReplyMessage())   {
                replyMsgId = msg.getId();
                replyUserId = msg.getSenderId();
            }
            else if(this.isUpdateMessage()) {
                replyMsgId = msg.getReplyMessageId();
                replyUserId = msg.getReplyUserId();
            }
        }
        // Collects only the contact ids; an empty list means no mentions.
        ArrayList<String> userTOList = new ArrayList<String>();
        ArrayList<Contact> mentionedList = this.getMentionContactList();
        if(mentionedList!=null && !mentionedList.isEmpty()) {
            for(Contact contact : mentionedList) {
                userTOList.add(contact.getId());
            }
        }
        Message message;
        if(imageHttp!=null)   {
            message = ChatController.getInstance().createFileMessage(this.getRoomId(), replyMsgId, replyUserId, userTOList, text, imageHttp);
        }
        else if(stamp!=null)  {
            // A stamp message gets a fixed localized body; any typed text and any attachment are
            // not used for it.
            String stampTitle = this.mActivity.getString(R.string.stamp_body);
            message = ChatController.getInstance().createStampMessage(this.getRoomId(), replyMsgId, replyUserId, userTOList, stamp, stampTitle);
        }
        else    {
            message = ChatController.getInstance().createTextMessage(this.getRoomId(), replyMsgId, replyUserId, userTOList, text);
        }
        return message;
    }

    private void showImageChooserMenu() {
        // Two-button menu: the first opens the gallery, the second the camera; either result comes
        // back through onFilePicked.
        final ActionMenu actionMenu = new ActionMenu(this.mActivity);
        actionMenu.showActionFirstButton(true, R.string.pick_image,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.dismissSecureDialog(actionMenu);
                        mActivity.startGalleryActivity();
                    }
                }
        );

        actionMenu.showActionSecondButton(true, R.string.take_image,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.dismissSecureDialog(actionMenu);
                        mActivity.startCameraActivity();
                    }
                }
        );
        // The dialog is handed to the activity before it is shown, and each button closes it
        // through dismissSecureDialog before starting its picker.
        this.mActivity.saveDialog(actionMenu);
        this.mActivity.showDialogSecure(actionMenu);
    }
/*############################################################################
                                Action Event
*#############################################################################*/
    private View.OnTouchListener onMessageContentTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Focusing and showing the cursor on touch undoes the hidden cursor left by
            // onButtonKeyboardClick.
            EditText editText = (EditText) view;
            if (editText != null) {
                editText.requestFocus();
                editText.setCursorVisible(true);
            }
            // Returning false lets the EditText handle the touch as usual, so cursor placement and
            // the keyboard still work.
            return false;
        }
    };

    private TextWatcher messageContentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            validateSendButton();
        }
    };

    /**
     * Only the multiple selection callback is used; its list replaces the saved mentions, and
     * showMentionedUsers redraws them when the view is rebuilt.
     */
    private OnContactSelectionListener onMemberSelectionListener = new OnContactSelectionListener() {
        @Override
        public void onContactMultipleSelected(ArrayList<Contact> contactList) {
            saveMentionContactList(contactList);
        }

        @Override
        public void onContactSelected(Contact contact) {}
    };

    private void onButtonSelectMemberToClick() {
        this.hideKeyboard();
        ArrayList<Contact> tempMentionedList = new ArrayList<Contact>();
        // The selector gets new lists, so the saved mentions change only when it reports a
        // selection back.
        tempMentionedList.addAll(this.getMentionContactList());
        this.mActivity.showChatUserSelectingFragment(this.onMemberSelectionListener, this.getRoomId(),
                new ArrayList<Contact>(this.getMemberList()), tempMentionedList);
    }

    private void onButtonCameraClick() {
        this.hideKeyboard();
        this.showImageChooserMenu();
    }

    private void onButtonFileClick() {
        this.hideKeyboard();
        // The chosen file comes back through onFilePicked with its type, path, name and size.
        this.mActivity.startFileChooserActivity();
    }

    /**
     * Opens the stamp panel with the stamp books loaded again, or closes it when it is open.
     */
    private void onButtonStampClick() {
        this.hideKeyboard();
        if (this.mEmoticonUiController.isShowing()) {
            this.mEmoticonUiController.show(false);
            return;
        }
        // Stamps are loaded again each time the panel opens; the panel opens only after a
        // successful load.
        ChatController.getInstance().loadStamps(new OnStampGetListListener() {
            @Override
            public void onStampGetSuccessful() {
                // The load is async, so the panel is touched only while the fragment is still
                // attached.
                if (isAdded()) {
                    mEmoticonUiController.updateView();
                    mEmoticonUiController.show(true);
                }
            }

            @Override
            public void onStampGetFailed(ErrorCode errorCode, String errorMessage) {
                mActivity.processMessageError(errorCode, errorMessage, true);
            }
        });
    }

    private void onButtonKeyboardClick() {
        // Toggles the keyboard: hiding it also drops focus and the cursor, and showing it restores
        // both.
        if(this.isShowKeyBoard()) {
            this.mEtMessageContent.clearFocus();
            this.mEtMessageContent.setCursorVisible(false);
            this.hideKeyboard();
        }
        else {
            this.showKeyBoard(this.mEtMessageContent);
            this.mEtMessageContent.requestFocus();
            this.mEtMessageContent.setCursorVisible(true);
        }
    }

    /**
     * Sends text, an attachment or both; a message with an attachment and no text is allowed.
     */
    private void onButtonSendClick() {
        // Create chat message.
        String msgContent = this.mEtMessageContent.getText().toString();
        ImageHttp imageHttp = this.getAttachedImageHttpObject();
        // Guards the same case validateSendButton already handles, for a click arriving before the
        // button is updated.
        if(msgContent.isEmpty() && imageHttp==null) {
            this.mActivity.toastLong(R.string.error_chat_empty_message);
        }
        else if(msgContent.length()>MAX_LENGTH_MESSAGE_) {
            this.showDialogErrorTooLargeMessage();
        }
        else {
            // A null stamp makes createChatMessage build a file message when something is attached
            // and a text message otherwise.
            Message chatMsg = this.createChatMessage(msgContent, imageHttp, null);
            this.notifyCreatedChatMessageSuccessfully(chatMsg);
        }
    }

    private void onButtonCloseImagePreview() {
        this.cancelLoadImageTask();
        this.hideFooterLayoutAndRemoveAttachedFile();
    }

    /**
     * Pops this fragment and then any reply fragment under it, so the user lands back on the chat,
     * before the listener gets the message.
     */
    private void notifyCreatedChatMessageSuccessfully(Message chatMsg) {
        this.mActivity.popBackFragment(BACK_STACK_TAG);
        this.mActivity.popBackFragment(ChatMessageReplyFragment.BACK_STACK_TAG);
        if (this.mListener != null) {
            // Update mode passes the original message together with the new one so the listener
            // can replace it; any other mode reports a new message.
            if(this.isUpdateMessage())   this.mListener.onUpdatedChatMessage(this.getMessageObject(), chatMsg);
            else    this.mListener.onCreatedChatMessage(chatMsg);
        }
    }

    /**
     * Stores the attachment as well as showing it, so the send button and a rebuilt view both see
     * it.
     */
    private void showFilePreview(ImageHttp imageHttp) {
        this.saveAttachedImageHttpObject(imageHttp);
        ViewAnimationUtils.slideUpShow(this.mActivity, this.mFooterLayout);
        ViewUtils.makeViewGone(this.mFooterImagePreview);
        ViewUtils.makeViewVisibility(this.mFooterFilePreview);
        this.mFileIcon.setImageResource(R.drawable.ic_attachment);
        this.mFileName.setText(imageHttp.getName());
        this.mFileSize.setText(FileUtils.getFileSizeAsString(imageHttp.getSize()));
        this.validateSendButton();

    }

    /**
     * A null bitmap means the image must still be loaded from imageHttp's path; a non-null one is
     * shown at once.
     */
    private void showImagePreview(ImageHttp imageHttp, Bitmap bitmap) {
        this.saveAttachedImage(bitmap);
        this.saveAttachedImageHttpObject(imageHttp);
        ViewAnimationUtils.slideUpShow(this.mActivity, this.mFooterLayout);
        ViewUtils.makeViewGone(this.mFooterFilePreview);
        ViewUtils.makeViewVisibility(this.mFooterImagePreview);
        // All three image views start hidden, and only the ones for the current case are shown
        // again below.
        ViewUtils.makeViewGone(this.mImagePreview);
        ViewUtils.makeViewGone(this.mImageProgressBar);
        ViewUtils.makeViewGone(this.mTvImageLoading);
        if(bitmap!=null)    {
            ViewUtils.makeViewVisibility(this.mImagePreview);
            this.mImagePreview.setImageBitmap(bitmap);
        }
        else    {
            ViewUtils.makeViewVisibility(this.mImageProgressBar);
            ViewUtils.makeViewVisibility(this.mTvImageLoading);
            // Restores the last saved percent on a rebuilt view; -1 (not started or failed) and
            // 100 (done) show no percent.
            if(this.getLoadImagePercent()!=-1 && this.getLoadImagePercent()!=100)   this.mTvImageLoading.setText(this.mActivity.getString(R.string.downloading) + this.getLoadImagePercent() + "%");
            // A load that is still running keeps its callbacks, which update the saved state and
            // the views, so no second load is started.
            if(this.mAsyncTaskLoadImage!=null && this.mAsyncTaskLoadImage.getStatus()== AsyncTask.Status.RUNNING) return;
            // The image is loaded at the size of the largest thumbnail dimension resource.
            int imgWidth = this.mActivity.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_huge_width);
            int imgHeight = this.mActivity.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_huge_height);
            this.mAsyncTaskLoadImage = FileDownloadManager.getInstance()
                    .loadImage(this.mActivity, imageHttp.getPath(), imageHttp.getName(), imgWidth, imgHeight,
                            new FileDownloadManager.OnLoadFile<Bitmap>() {
                                @Override
                                public void onLoadFile(String url, Bitmap fileObject) {
                                    // Bitmap and percent are saved even when detached, so a
                                    // rebuilt view finds the finished image through
                                    // showAttachedImage.
                                    saveAttachedImage(fileObject);
                                    saveLoadImagePercent(100);
                                    // Views are touched only while the fragment is attached, since
                                    // the callback may arrive after onDestroyView.
                                    if (isAdded())   {
                                        ViewUtils.makeViewVisibility(mImagePreview);
                                        ViewUtils.makeViewGone(mImageProgressBar);
                                        ViewUtils.makeViewGone(mTvImageLoading);
                                        mImagePreview.setImageBitmap(fileObject);
                                    }
                                }

                                @Override
                                public void onLoadFileProgress(int progress) {
                                    saveLoadImagePercent(progress);
                                    if (isAdded())   {
                                        mTvImageLoading.setText(mActivity.getString(R.string.loading) + progress + "%");
                                    }
                                }

                                @Override
                                public void onLoadFileFailed(String url, FileDownloadManager.ErrorCode errorCode) {
                                    // Resetting to -1 means a rebuilt view shows no stale percent
                                    // and starts the load again, as no task is running then.
                                    saveLoadImagePercent(-1);
                                    if (isAdded())   {
                                        ViewUtils.makeViewGone(mImageProgressBar);
                                        mTvImageLoading.setText(mActivity.getString(R.string.error_file_download_failed));
                                    }
                                }
                            });
        }
        this.validateSendButton();
    }

    /**
     * Clearing both the bitmap and the ImageHttp object drops the attachment, so sending then
     * depends on the text alone.
     */
    private void hideFooterLayoutAndRemoveAttachedFile() {
        this.saveAttachedImage(null);
        this.saveAttachedImageHttpObject(null);
        ViewAnimationUtils.slideDownHide(this.mActivity, this.mFooterLayout);
        this.mImagePreview.setImageResource(-1);
        this.validateSendButton();
    }

    private void cancelLoadImageTask() {
        // Only a running task is cancelled and cleared; a finished or pending one is left as it
        // is.
        if(this.mAsyncTaskLoadImage!=null && this.mAsyncTaskLoadImage.getStatus()== AsyncTask.Status.RUNNING) {
            this.mAsyncTaskLoadImage.cancel(true);
            this.mAsyncTaskLoadImage = null;
        }
    }

    private void validateSendButton() {
        // Example: empty text with an attached file gives true, as does any non-empty text without
        // an attachment.
        boolean hasContent = !TextUtils.isEmpty(this.mEtMessageContent.getText().toString()) || this.getAttachedImageHttpObject() != null;
        // Without a room id the button stays disabled whatever the content.
        boolean isEnabled = !TextUtils.isEmpty(this.getRoomId()) && hasContent;
        // The button is changed only when its state flips, and a disabled one is drawn at 0.4
        // alpha.
        if(this.mBtnSend.isEnabled()!=isEnabled)    {
            this.mBtnSend.setEnabled(isEnabled);
            this.mBtnSend.setAlpha((isEnabled ? 1.0f : 0.4f));
        }
    }

    /**
     * Shown when the text exceeds MAX_LENGTH_MESSAGE_; the draft stays in the editor.
     */
    private void showDialogErrorTooLargeMessage()    {
        this.mActivity.showDialog(R.string.error, R.string.error_message_too_long, R.string.ok, null, -1, null, false);
    }
/*############################################################################
                                Sub Service
*#############################################################################*/
    private boolean isP2PChatRoom() {
        RoomChat room = this.getChatRoom();
        return room!=null && room.getChatRoomType()==ChatRoomType.p2p;
    }

    private boolean isMemoChatRoom() {
        RoomChat room = this.getChatRoom();
        return room!=null && room.getChatRoomType()==ChatRoomType.memo;
    }

    private String getRoomId() {
        RoomChat room = this.getChatRoom();
        // A missing room gives "" rather than null, which validateSendButton treats as no room.
        return room!=null ? room.getId() : "";
    }

    /**
     * The getters and setters below read and write the arguments Bundle, so their values are still
     * there when the view is rebuilt.
     */
    private RoomChat getChatRoom() {
        return this.getArgumentsParcelable("BUNDLE_KEY_ROOM_OBJ");
    }

    private ArrayList<Contact> getMemberList() {
        return this.getArgumentsContactArrayList("BUNDLE_KEY_CONTACT_LIST_OBJ");
    }

    private Message getMessageObject() {
        return this.getArgumentsParcelable("BUNDLE_KEY_CHAT_MESSAGE_OBJ");
    }

    private boolean isReplyMessage() {
        return this.getArgumentsBoolean(BUNDLE_KEY_REPLY_MESSAGE);
    }

    private boolean isQuoteMessage() {
        return this.getArgumentsBoolean(BUNDLE_KEY_QUOTE_MESSAGE);
    }

    private boolean isUpdateMessage() {
        return this.getArgumentsBoolean(BUNDLE_KEY_UPDATE_MESSAGE);
    }

    /**
     * May return null: newInstance stores null here, and onCreate replaces it only in update mode.
     */
    private ArrayList<Contact> getMentionContactList() {
        return this.getArgumentsContactArrayList(BUNDLE_KEY_MENTION_CONTACT_LIST);
    }

    private void saveMentionContactList(ArrayList<Contact> mentionedList) {
        this.putArgumentsContactArrayList(BUNDLE_KEY_MENTION_CONTACT_LIST, mentionedList);
    }

    /**
     * Unlike the other getters this reads a field, so it is null after the fragment is recreated,
     * and showAttachedImage then loads the image again.
     */
    private Bitmap getAttachedImage() {
        return this.mAttachedImage;
    }

    private void saveAttachedImage(Bitmap bitmap) {
        this.mAttachedImage = bitmap;
    }

    private ImageHttp getAttachedImageHttpObject() {
        return this.getArgumentsParcelable("BUNDLE_KEY_IMAGE_HTTP_OBJ");
    }

    private void saveAttachedImageHttpObject(ImageHttp imageHttp) {
        this.putArgumentsParcelable("BUNDLE_KEY_IMAGE_HTTP_OBJ", imageHttp);
    }

    private int getLoadImagePercent() {
        return this.getArgumentsInteger(BUNDLE_KEY_LOAD_IMAGE_PERCENT);
    }

    private void saveLoadImagePercent(int percent) {
        this.putArgumentsInteger(BUNDLE_KEY_LOAD_IMAGE_PERCENT, percent);
    }
/*############################################################################
                          Implement Interface
*#############################################################################*/
    @Override
    public void onClick(View view) {
        // Compares identities with the bound views; a click from any other view does nothing.
        if(this.mBtnSelectMemberTo == view)    {
            this.onButtonSelectMemberToClick();
        }
        else if(this.mBtnCamera == view)  {
            this.onButtonCameraClick();
        }
        else if(this.mBtnFile == view)  {
            this.onButtonFileClick();
        }
        else if(this.mBtnKeyboard == view)  {
            this.onButtonKeyboardClick();
        }
        else if(this.mBtnStamp == view)  {
            this.onButtonStampClick();
        }
        else if(this.mBtnSend == view)   {
            this.onButtonSendClick();
        }
        else if(this.mBtnCloseFooterLayout == view) {
            this.onButtonCloseImagePreview();
        }
    }

    @Override
    public void onFilePicked(FileType fileType, String filePath, String fileName, long fileSize) {
        // Results for a detached fragment or of UNKNOWN type are dropped.
        if (this.isAdded() && fileType != FileType.UNKNOWN) {
            ImageHttp imageHttp = new ImageHttp();
            // Only images get a thumbnail URL, set equal to the local path; showAttachedImage uses
            // that to tell a picked image from a plain file.
            imageHttp.setThumbnailUrl((fileType == FileType.IMAGE) ? filePath : "");
            imageHttp.setPath(filePath);
            imageHttp.setLocalPath(filePath);
            imageHttp.setName(fileName);
            imageHttp.setSize(fileSize);
            switch (fileType) {
                case IMAGE: {
                    LogUtils.trace(TAG, "Load review Image...");
                    DisplayMetrics d = getActivity().getApplicationContext().getResources().getDisplayMetrics();
                    // The target is three quarters of the screen; on a 1080x1920 screen that is
                    // 810x1440.
                    int parseWidth = d.widthPixels * 3 / 4;
                    int parseHeight = d.heightPixels *3 / 4;

                    if (filePath != null && !filePath.isEmpty()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // With inJustDecodeBounds set this call reads only the width and height
                        // into options and returns no bitmap.
                        BitmapFactory.decodeFile(filePath, options);

                        //下記の演算だと、逆に小さくなってしまう場合も有るため、最大値を計算する
                        int scaleWidth = options.outWidth / parseWidth + 1;
                        int scaleHeight = options.outHeight / parseHeight + 1;
                        // Example for a 4000x3000 image and an 810x1440 target: 4000/810+1 = 5 and
                        // 3000/1440+1 = 3, so the scale is 5. The +1 keeps it at least 1, so an
                        // image smaller than the target, say 500x400, gets 1 and is decoded at
                        // full size.
                        int scale = Math.max(scaleWidth, scaleHeight);

                        options.inJustDecodeBounds = false;
                        // With inSampleSize set the second decode returns a bitmap scaled down by
                        // that factor instead of the full-size pixels.
                        options.inSampleSize = scale;
                        Bitmap image = BitmapFactory.decodeFile(filePath, options);

                        // If the decode fails no preview is shown and nothing is attached.
                        if (image != null) {
                            this.showImagePreview(imageHttp, image);
                        }
                    }
                    break;
                }

                // Non-image files are shown with name and size only; nothing is decoded.
                case FILE: {
                    this.showFilePreview(imageHttp);
                    break;
                }
            }
        }
    }

    @Override
    public void onFileCancelled() {

    }

    @Override
    public void onKeyboardHiding() {
        super.onKeyboardHiding();
        // While the keyboard is open the footer stays hidden; it comes back when the keyboard
        // closes, but only if something is attached.
        if(this.getAttachedImageHttpObject()!=null) {
            ViewAnimationUtils.slideUpShow(this.mActivity, this.mFooterLayout);
        }
        else    {
            ViewAnimationUtils.slideDownHide(this.mActivity, this.mFooterLayout);
        }
    }

    @Override
    public void onKeyboardShown(int height) {
        super.onKeyboardShown(height);
        // The footer always hides while the keyboard is shown and onKeyboardHiding brings it back.
        ViewAnimationUtils.slideDownHide(this.mActivity, this.mFooterLayout);
    }
}
