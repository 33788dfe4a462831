/*
 * Turns each Message into a chat row using the ViewHolder pattern. getView inflates a new row or
 * reuses an old one, then four bind steps fill in the sender, the reply and mention lines, the
 * content and the footer. The flags set through the setters are read at bind time: view mode,
 * footer buttons, unread counter, call icon and zoomed message. A change therefore shows only
 * after the rows are redrawn, for example with notifyDataSetChanged or notifyDataSetChangedDelay.
 * The bind steps set visibility and listeners in both branches of their checks, because a reused
 * row still carries the previous message's state.
 */
package jp.co.brarara.livytalksmof.chat.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.core.http.item.ImageHttp;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.MessageServiceType;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.MessageSearch;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.MessageStatus;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.chat.constant.ChatMessageCommandType;
import jp.co.brarara.livytalksmof.chat.constant.FileType;
import jp.co.brarara.livytalksmof.chat.listener.OnChatMessageCommandClickListener;
import jp.co.brarara.livytalksmof.chat.listener.OnChatMessageResendListener;
import jp.co.brarara.livytalksmof.chat.listener.OnClickFileView;
import jp.co.brarara.livytalksmof.component.AvatarImageView;
import jp.co.brarara.livytalksmof.util.ChatUtils;
import jp.co.brarara.livytalksmof.util.ContactUtils;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * Messages of a chat room, oldest first. The list is held by reference, so the caller's list (the
 * controller's cache of the room) and this adapter change together.
 * <p/>
 * A row shows the sender and time, the user it replies to and the users it mentions, then its
 * text (with quotes and search hits styled), stamp or file (with the transfer progress), its
 * sending state and, for the user's own messages, how many members have not read it. Taps on
 * those parts go to the command listener; a failed message is resent through the resend listener
 * and a file is opened through the file listener. In view mode the rows take no taps, so the list's
 * own item click works.
 */
public class ChatRoomAdapter extends ArrayAdapter<Message> {
    /** Lines of text shown for a message before it is opened in full. */
    private static final int COLLAPSED_MAX_LINES = 10;

    /**
     * Null until set. bindFooter wires the resend tap only if this is set at bind time, so setting
     * it later needs a redraw.
     */
    private OnChatMessageResendListener mResendListener;
    /**
     * Checked at bind time by bindFile and passed to the quote detection, so it too needs a redraw
     * after being set.
     */
    private OnClickFileView mFileViewListener;
    /**
     * Checked when a row is tapped rather than when it is bound, so rows bound before it is set
     * still deliver their commands once it is set.
     */
    private OnChatMessageCommandClickListener mCommandListener;
    /**
     * Read by setCommand, bindText, bindFile and bindFooter, each of which drops its taps when
     * this is true.
     */
    private boolean mViewMode = false;
    private boolean mShowButtonFooter = true;
    private boolean mShowUnreadCounter = true;
    private boolean mEnabledCallIcon = false;
    /**
     * setMemberList replaces null with an empty list, so the ChatUtils lookups are given a list,
     * not null.
     */
    private ArrayList<Contact> mMemberList = new ArrayList<>();
    /**
     * Compared with each message id in bindText. Null matches no message, because a message with a
     * null id is excluded first and equals(null) is false.
     */
    private String mZoomMessageId;
    /**
     * Tied to the main looper, so the delayed redraw runs on the UI thread even when
     * notifyDataSetChangedDelay is called from another thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Keeps a row's child views in the row's tag, so findViewById runs once per inflated row and
     * not on every bind.
     */
    private static class ViewHolder {
        LinearLayout row;
        LinearLayout bubble;
        AvatarImageView ivAvatar;
        TextView tvSender;
        TextView tvReplyTo;
        TextView tvTo;
        TextView tvBody;
        AvatarImageView ivStamp;
        View fileLayout;
        AvatarImageView ivFile;
        TextView tvFileName;
        ProgressBar pbFile;
        TextView tvStatus;
        TextView tvUnread;
        View btnReply;
        View btnEdit;
    }

    public ChatRoomAdapter(Context context, List<Message> messages) {
        // Resource id 0 is passed because getView inflates chat_message_row itself and never uses
        // ArrayAdapter's default row.
        super(context, 0, messages);
    }

    public void setOnMessageResentListener(OnChatMessageResendListener listener) {
        mResendListener = listener;
    }

    public void setOnClickFileViewListener(OnClickFileView listener) {
        mFileViewListener = listener;
    }

    public void setOnChatMessageCommandClickListener(OnChatMessageCommandClickListener listener) {
        mCommandListener = listener;
    }

    /**
     * In view mode the rows are read-only: no buttons, links or taps of their own.
     */
    public void setViewMode(boolean viewMode) {
        mViewMode = viewMode;
    }

    /**
     * Shows or hides the reply and edit buttons under each message.
     */
    public void showButtonMessageFooter(boolean shown) {
        mShowButtonFooter = shown;
    }

    /**
     * Shows or hides the read state under the user's own messages.
     */
    public void showUnreadCounter(boolean shown) {
        mShowUnreadCounter = shown;
    }

    /**
     * Lets a tap on a sender's picture call the sender.
     */
    public void setEnabledCallIcon(boolean enabled) {
        mEnabledCallIcon = enabled;
    }

    /**
     * The room's members, used for names, pictures and mentions; held by reference.
     */
    public void setMemberList(ArrayList<Contact> memberList) {
        mMemberList = memberList != null ? memberList : new ArrayList<Contact>();
    }

    /**
     * Id of the message shown in full at the head of a reply list, or null in a room, where every
     * message opens its replies when tapped.
     */
    public void setMessageZoom(String messageId) {
        mZoomMessageId = messageId;
    }

    /**
     * Redraws the rows after the given delay in milliseconds, on the main thread.
     */
    public void notifyDataSetChangedDelay(long delayMillis) {
        // Each call posts a new redraw and earlier ones are not cancelled, so three quick calls
        // redraw three times.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, delayMillis);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse. Otherwise the holder stored in the
        // row's tag is taken back.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_message_row, parent, false);
            holder = new ViewHolder();
            holder.row = (LinearLayout) convertView.findViewById(R.id.llChatRow);
            holder.bubble = (LinearLayout) convertView.findViewById(R.id.llChatBubble);
            holder.ivAvatar = (AvatarImageView) convertView.findViewById(R.id.ivChatAvatar);
            holder.tvSender = (TextView) convertView.findViewById(R.id.tvChatSender);
            holder.tvReplyTo = (TextView) convertView.findViewById(R.id.tvChatReplyTo);
            holder.tvTo = (TextView) convertView.findViewById(R.id.tvChatTo);
            holder.tvBody = (TextView) convertView.findViewById(R.id.tvChatBody);
            holder.ivStamp = (AvatarImageView) convertView.findViewById(R.id.ivChatStamp);
            holder.fileLayout = convertView.findViewById(R.id.llChatFile);
            holder.ivFile = (AvatarImageView) convertView.findViewById(R.id.ivChatFile);
            holder.tvFileName = (TextView) convertView.findViewById(R.id.tvChatFileName);
            holder.pbFile = (ProgressBar) convertView.findViewById(R.id.pbChatFile);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvChatStatus);
            holder.tvUnread = (TextView) convertView.findViewById(R.id.tvChatUnread);
            holder.btnReply = convertView.findViewById(R.id.btnChatReply);
            holder.btnEdit = convertView.findViewById(R.id.btnChatEdit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Message message = getItem(position);
        // getItem returns null only when the list holds a null entry; such a row is returned
        // without being bound.
        if (message != null) {
            bindSender(holder, message);
            bindReplyAndMentions(holder, message);
            bindContent(holder, message);
            bindFooter(holder, message);
        }
        return convertView;
    }

    private void bindSender(ViewHolder holder, final Message message) {
        boolean outgoing = message.isOutgoing();
        // The user's own messages sit on the right without a picture.
        holder.row.setGravity(outgoing ? Gravity.END : Gravity.START);
        holder.bubble.setBackgroundResource(outgoing ? R.color.section_bg : R.color.white);

        // The sender is looked up among the room members. A sender not in mMemberList gets an
        // empty name, but the row is still shown.
        final Contact sender = ChatUtils.getChatMemberContact(mMemberList, message.getSenderId());
        String name = sender != null ? sender.getFullName() : "";
        String time = ChatUtils.formatChatShortTime(getContext(), message.getCreatedTime());
        // Example: an incoming message shows the name, two spaces and the time, while an outgoing
        // message shows only the time.
        holder.tvSender.setText(outgoing ? time : name + "  " + time);

        if (outgoing) {
            ViewUtils.makeViewGone(holder.ivAvatar);
            // Cleared because a reused row may still hold the call tap of an incoming message.
            holder.ivAvatar.setOnClickListener(null);
        } else {
            ViewUtils.makeViewVisibility(holder.ivAvatar);
            // The default picture is set first, so a reused row does not keep another sender's
            // picture while the new one loads or when the sender has no URL.
            holder.ivAvatar.setImageResource(R.drawable.ic_avatar_male_01);
            if (sender != null && !TextUtils.isEmpty(sender.getAvatarUrl())) {
                int size = getContext().getResources().getDimensionPixelSize(R.dimen.avatar_size);
                holder.ivAvatar.loadImage(sender.getAvatarUrl(), size, size);
            }
            // The call tap is active only after setEnabledCallIcon(true), and never in view mode.
            setCommand(holder.ivAvatar, mEnabledCallIcon, ChatMessageCommandType.MAKE_CALL, null, message);
        }
    }

    private void bindReplyAndMentions(ViewHolder holder, Message message) {
        // The reply line depends on the replied user id. It takes a tap, which opens the reply
        // list, only when the replied message id is also present.
        if (TextUtils.isEmpty(message.getReplyUserId())) {
            ViewUtils.makeViewGone(holder.tvReplyTo);
            holder.tvReplyTo.setOnClickListener(null);
        } else {
            Contact replyUser = ChatUtils.getChatMemberContact(mMemberList, message.getReplyUserId());
            ViewUtils.makeViewVisibility(holder.tvReplyTo);
            holder.tvReplyTo.setText(getContext().getString(R.string.re_format)
                    + (replyUser != null ? replyUser.getFullName() : ""));
            setCommand(holder.tvReplyTo, !TextUtils.isEmpty(message.getReplyMessageId()),
                    ChatMessageCommandType.SHOW_REPLY_MESSAGE_LIST, null, message);
        }

        ArrayList<String> mentionedIds = message.getListUserMentioned();
        if (mentionedIds == null || mentionedIds.isEmpty()) {
            ViewUtils.makeViewGone(holder.tvTo);
            holder.tvTo.setOnClickListener(null);
        } else {
            // The resolved contacts go along with the command, so the listener gets the mentioned
            // users as contacts rather than as ids.
            ArrayList<Contact> mentioned = ChatUtils.getChatMemberContactList(mMemberList, mentionedIds);
            ViewUtils.makeViewVisibility(holder.tvTo);
            holder.tvTo.setText(getContext().getString(R.string.to_format) + ContactUtils.concatenateFullName(mentioned));
            setCommand(holder.tvTo, true, ChatMessageCommandType.SHOW_TO_USER_LIST, mentioned, message);
        }
    }

    private void bindContent(ViewHolder holder, final Message message) {
        MessageServiceType type = message.getMessageType();
        String body = message.getBody();
        // A stamp message never shows body text, even when the server sent some.
        boolean hasText = type != MessageServiceType.STAMP && !TextUtils.isEmpty(body);

        if (hasText) {
            ViewUtils.makeViewVisibility(holder.tvBody);
            bindText(holder.tvBody, message);
        } else {
            ViewUtils.makeViewGone(holder.tvBody);
        }

        if (type == MessageServiceType.STAMP && message.getStamp() != null) {
            ViewUtils.makeViewVisibility(holder.ivStamp);
            // The placeholder is set first, so a reused row does not show the previous stamp while
            // the new one loads.
            holder.ivStamp.setImageResource(R.drawable.sp_dummy_09_stamp);
            if (!TextUtils.isEmpty(message.getStamp().getUrl())) {
                int width = getContext().getResources().getDimensionPixelSize(R.dimen.image_thumbnail_normal_width);
                int height = getContext().getResources().getDimensionPixelSize(R.dimen.image_thumbnail_normal_height);
                holder.ivStamp.loadImage(message.getStamp().getUrl(), width, height);
            }
        } else {
            ViewUtils.makeViewGone(holder.ivStamp);
        }

        // A file row needs both the FILE type and an attachment; parseChatMessage attaches one to
        // every FILE message it builds.
        if (type == MessageServiceType.FILE && message.getImage() != null) {
            ViewUtils.makeViewVisibility(holder.fileLayout);
            bindFile(holder, message);
        } else {
            ViewUtils.makeViewGone(holder.fileLayout);
        }
    }

    private void bindText(TextView tvBody, final Message message) {
        tvBody.setText(message.getBody());
        // Only a MessageSearch carries a keyword. Other messages pass null, and false for
        // highlighting.
        String keyword = message instanceof MessageSearch ? ((MessageSearch) message).getKeyword() : null;
        ViewUtils.detectUrlAndHighlightKeyword(tvBody, keyword, !mViewMode, keyword != null);
        // In view mode no file listener is passed, so quoted files cannot be opened from the row.
        ChatUtils.detectBlockQuote(getContext(), tvBody, mMemberList, mViewMode ? null : mFileViewListener);

        // Example: after setMessageZoom("m1"), message m1 shows all its lines and takes no zoom
        // tap, while every other message is cut at 10 lines and opens with a tap.
        boolean zoomed = message.getId() != null && message.getId().equals(mZoomMessageId);
        tvBody.setMaxLines(zoomed ? Integer.MAX_VALUE : COLLAPSED_MAX_LINES);
        if (mViewMode) {
            // Links and spans are not tappable here, so the tap reaches the list item.
            tvBody.setMovementMethod(null);
            tvBody.setClickable(false);
            tvBody.setLongClickable(false);
            tvBody.setFocusable(false);
            tvBody.setOnClickListener(null);
        } else {
            // Text that is already zoomed gets no tap, since it is shown in full.
            setCommand(tvBody, !zoomed, ChatMessageCommandType.ZOOM_MESSAGE, null, message);
        }
    }

    private void bindFile(ViewHolder holder, final Message message) {
        final ImageHttp file = message.getImage();
        // A thumbnail URL is what marks an attachment as an image; the same flag picks
        // FileType.IMAGE when the file is tapped.
        final boolean isImage = !TextUtils.isEmpty(file.getThumbnailUrl());
        // Generic icon first, so a non-image file, or an image whose thumbnail is still loading,
        // does not show a reused row's picture.
        holder.ivFile.setImageResource(R.drawable.ic_attachment);
        if (isImage) {
            int width = getContext().getResources().getDimensionPixelSize(R.dimen.image_thumbnail_normal_width);
            int height = getContext().getResources().getDimensionPixelSize(R.dimen.image_thumbnail_normal_height);
            holder.ivFile.loadImage(file.getThumbnailUrl(), width, height);
        }
        holder.tvFileName.setText(ChatUtils.getAttachedFileName(message));

        // Example: progress 42 shows the bar at 42, while 100, or any negative value, hides it.
        int progress = file.getTransferProgress();
        if (progress >= 0 && progress < 100) {
            ViewUtils.makeViewVisibility(holder.pbFile);
            holder.pbFile.setProgress(progress);
        } else {
            ViewUtils.makeViewGone(holder.pbFile);
        }

        if (mViewMode || mFileViewListener == null) {
            holder.fileLayout.setOnClickListener(null);
            holder.fileLayout.setClickable(false);
        } else {
            holder.fileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time. bodyExtra, which parseChatMessage sets to the file name,
                    // wins over the attachment's own name when it is not empty.
                    String name = TextUtils.isEmpty(message.getBodyExtra()) ? file.getName() : message.getBodyExtra();
                    mFileViewListener.onClickFileView(isImage ? FileType.IMAGE : FileType.FILE, name,
                            file.getLocalPath(), file.getPath());
                }
            });
        }
    }

    private void bindFooter(ViewHolder holder, final Message message) {
        MessageStatus status = message.getStatus();
        // A null status counts as sent, so such messages get the unread counter and the footer
        // buttons.
        boolean sent = status == null || status == MessageStatus.SENT_SUCCESSFUL;

        // Cleared first, and only the failed state sets a new listener, so a row reused from a
        // failed message does not keep its resend tap.
        holder.tvStatus.setOnClickListener(null);
        if (status == MessageStatus.SENDING) {
            ViewUtils.makeViewVisibility(holder.tvStatus);
            holder.tvStatus.setText(R.string.chat_message_sending);
        } else if (status == MessageStatus.SENT_FAIL) {
            ViewUtils.makeViewVisibility(holder.tvStatus);
            holder.tvStatus.setText(R.string.chat_message_send_failed);
            if (!mViewMode && mResendListener != null) {
                holder.tvStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mResendListener.onChatMessageResendListener(message);
                    }
                });
            }
        } else {
            ViewUtils.makeViewGone(holder.tvStatus);
        }

        // Example: a sent message of the user's own with 3 unread shows the unread text with 3 and
        // sends SHOW_UNREAD_USER_LIST on tap; with 0 it shows the read text and takes no tap.
        if (mShowUnreadCounter && sent && message.isOutgoing()) {
            ViewUtils.makeViewVisibility(holder.tvUnread);
            int unread = message.getUnreadUserNumber();
            if (unread > 0) {
                holder.tvUnread.setText(getContext().getString(R.string.chat_message_unread, unread));
            } else {
                holder.tvUnread.setText(R.string.chat_message_read);
            }
            setCommand(holder.tvUnread, unread > 0, ChatMessageCommandType.SHOW_UNREAD_USER_LIST, null, message);
        } else {
            ViewUtils.makeViewGone(holder.tvUnread);
            holder.tvUnread.setOnClickListener(null);
        }

        // Reply and edit are hidden while a message is sending or after it failed, as well as in
        // view mode.
        boolean showButtons = mShowButtonFooter && !mViewMode && sent;
        if (showButtons) {
            ViewUtils.makeViewVisibility(holder.btnReply);
            setCommand(holder.btnReply, true, ChatMessageCommandType.REPLY_MESSAGE, null, message);
        } else {
            ViewUtils.makeViewGone(holder.btnReply);
        }
        // Only the user's own messages can be edited or deleted.
        if (showButtons && message.isOutgoing()) {
            ViewUtils.makeViewVisibility(holder.btnEdit);
            setCommand(holder.btnEdit, true, ChatMessageCommandType.EDIT_MESSAGE, null, message);
        } else {
            ViewUtils.makeViewGone(holder.btnEdit);
        }
    }

    /**
     * Makes a tap on the view send the command for the message, when enabled and not in view
     * mode; otherwise the view takes no tap.
     */
    private void setCommand(View view, boolean enabled, final ChatMessageCommandType commandType,
                            final ArrayList<Contact> contacts, final Message message) {
        if (enabled && !mViewMode) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCommandListener != null) {
                        mCommandListener.onExecuted(commandType, contacts, message);
                    }
                }
            });
        } else {
            // setOnClickListener(null) alone leaves a view clickable, so clickable is turned off
            // too and the tap falls through to the list item.
            view.setOnClickListener(null);
            view.setClickable(false);
        }
    }
}
