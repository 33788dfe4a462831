/*
 * Shows call history records as list rows on top of an editable list base. For each row,
 * bindDataToView first writes a local contact's display name into records of external calls, then
 * resets the row's views and fills name, avatar, time, direction icon and call/chat buttons from
 * the remote contact taken from the record. Both buttons share one click listener, which reads the
 * contact from the view tag and forwards a CALL or CHAT command to the listener given to
 * setOnItemClick. Incoming missed calls also set or clear the row highlight by read state.
 */
package jp.co.brarara.livytalksmof.call.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.Calendar;
import java.util.List;

import jp.co.brarara.core.util.DateUtil;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.item.CallRecord;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.LocalContact;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.contact.constant.CommandType;
import jp.co.brarara.livytalksmof.contact.listener.OnContactCommandClickListener;
import jp.co.brarara.livytalksmof.main.adapter.EditableListAdapter;
import jp.co.brarara.livytalksmof.util.CallUtil;
import jp.co.brarara.livytalksmof.util.TimeUtils;
import jp.co.brarara.livytalksmof.util.ViewUtils;

public class CallHistoryAdapter extends EditableListAdapter<CallRecord> {
    /**
     * Set once by the constructor and applied to every row: a button can only be enabled when its
     * flag is true and the contact also allows the action.
     */
    private boolean mHasChat;
    private boolean mHasCall;

    /**
     * While this is null, taps on the call and chat buttons do nothing.
     */
    private OnContactCommandClickListener mListener;

    public CallHistoryAdapter(Context context, List<CallRecord> objects, boolean hasChat, boolean hasCall) {
        super(context, objects);
        mHasChat = hasChat;
        mHasCall = hasCall;
    }

    /**
     * fill field nameToDisplay : recordForExternalCall.calleeName or recordForExternalCall.callerName
     */
    private CallRecord fillFieldNameForRecordTypeCallExternalCall(CallRecord recordForExternalCall) {
        // Only EXTERNAL_CALLER and EXTERNAL_CALLEE records change; other directions come back
        // untouched. The record is changed in place and the same instance is returned. When no
        // local contact matches the number, the stored name is kept.
        AppConfiguration.Languages currentLanguage = AppConfiguration.getInstance().getDeviceLanguage(getContext());
        if (recordForExternalCall.getDirection() == CallRecord.CallDirection.EXTERNAL_CALLER) {     // this is a outgoing call
            // look up the local contact by phone number in case this is a call with external user
            String numberPhone = recordForExternalCall.getCalleeNumber();
            // For an outgoing external call the other party is the callee, so the callee number is
            // looked up and the callee name is replaced.
            LocalContact externalLocalContact = ContactController.getInstance().getLocalContactByPhoneNumber(numberPhone, AppConfiguration.getInstance().getDeviceLanguage(getContext()).name());
            if (externalLocalContact != null) {
                String nameToDisplay = externalLocalContact.getNameForDisplay(currentLanguage.name());
                recordForExternalCall.setCalleeName(nameToDisplay);
            }
        } else if (recordForExternalCall.getDirection() == CallRecord.CallDirection.EXTERNAL_CALLEE) {
            // look up the local contact by phone number in case this is a call with external user
            String numberPhone = recordForExternalCall.getCallerNumber();
            // For an incoming external call the other party is the caller, so the caller side is
            // looked up and replaced.
            LocalContact externalLocalContact = ContactController.getInstance().getLocalContactByPhoneNumber(numberPhone, AppConfiguration.getInstance().getDeviceLanguage(getContext()).name());
            if (externalLocalContact != null) {
                String nameToDisplay = externalLocalContact.getNameForDisplay(currentLanguage.name());
                recordForExternalCall.setCallerName(nameToDisplay);
            }
        }
        return recordForExternalCall;
    }

    public void setOnItemClick(OnContactCommandClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void clearHighlight() {
        // A null or empty list skips the loop, but the base class still clears its highlight.
        List<CallRecord> listHighlightedData = getHighlightedData();
        if (listHighlightedData != null && !listHighlightedData.isEmpty()) {
            for (CallRecord item : listHighlightedData) {
                item.setLocalId("");
            }
        }
        super.clearHighlight();
    }

    @Override
    protected void bindDataToView(int position, View convertView, ViewHolder holder, CallRecord data) {
        // The name lookup changes the list's own record, so the resolved name stays on it for
        // later binds.
        final CallRecord callRecord = fillFieldNameForRecordTypeCallExternalCall(data);
        // set visibility for view
        ViewUtils.makeViewGone(holder.ivRoundedAvatar);
        ViewUtils.makeViewVisibility(holder.ivCircularAvatar);
        ViewUtils.makeViewGone(holder.tvTimeEnd);
        ViewUtils.makeViewGone(holder.btnUnread);
        ViewUtils.makeViewGone(holder.ivCall);
        ViewUtils.makeViewGone(holder.ivChat);

        ViewUtils.makeViewVisibility(holder.tvSummary);
        ViewUtils.makeViewVisibility(holder.ivDirection);

        // Reset view content
        holder.tvSummary.setText("");
        holder.tvTimeEnd.setText("");
        holder.tvName.setText("");
        holder.ivCircularAvatar.setImageResource(R.drawable.ic_avatar_male_01);
        final Contact remoteContact = CallUtil.getRemoteContactFromCallRecord(callRecord);
        // With no remote contact only the resets above run, so the name is empty and the avatar
        // shows the default image.
        if (remoteContact != null) {
            // Update name and avatar.
            String contactName = remoteContact.getFullName();
            // Falls back to the number when the full name is empty, for example a contact with no
            // name and a number shows only the number.
            if (TextUtils.isEmpty(contactName)) {
                contactName = remoteContact.getNumber();
            }
            if (AppConfiguration.getInstance().isShownDebugInfo()) {
                // With debug info on, a name "Alice" for record id 42 shows as "Alice (42)".
                contactName += " (" + callRecord.getId() + ")";
            }
            holder.tvName.setText(contactName);

            final int contactAvatarSize = getContext().getResources().getDimensionPixelSize(R.dimen.avatar_size);
            String avatarUrl = remoteContact.getAvatarUrl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                holder.ivCircularAvatar.setImageResource(android.R.color.transparent);// clear the recycled image before loading
                holder.ivCircularAvatar.loadImage(avatarUrl, contactAvatarSize, contactAvatarSize);
            } else {
                holder.ivCircularAvatar.setImageResource(R.drawable.ic_avatar_male_01);
            }

            CallRecord.CallDirection direction = callRecord.getDirection();
            String time = "";
            // A time of zero or less leaves the summary empty; otherwise the server time is
            // converted to a local calendar and formatted as 24-hour date and time.
            if (callRecord.getTime() > 0) {
                Calendar timeCall = DateUtil.convertDateServerToLocal(callRecord.getTime());
                time = TimeUtils.format24hDateTime(timeCall);
            }
            // Holds a drawable resource id as a string, which is parsed back to an int when the
            // icon is set.
            String direction_ic = "";

            // Only incoming calls (INTERNAL_CALLEE or EXTERNAL_CALLEE) get the missed or arrow-in
            // icon; every other direction gets arrow-out, including a missed outgoing call.
            if (direction.equals(CallRecord.CallDirection.INTERNAL_CALLEE) || direction.equals(CallRecord.CallDirection.EXTERNAL_CALLEE)) {
                if (callRecord.getType() == CallRecord.CallType.MISSED_CALL) {
                    direction_ic = R.drawable.ic_missed_call + "";
                    // Only incoming missed calls change highlight: unread rows are highlighted,
                    // otherwise the highlight is cleared.
                    if (!callRecord.hasRead()) {
                        setHighlightRow(callRecord, true);
                    } else {
                        setHighlightRow(callRecord, false);
                    }
                } else {
                    direction_ic = R.drawable.sp_arrow_in + "";
                }

            } else {
                direction_ic = R.drawable.sp_arrow_out + "";
            }
            holder.tvSummary.setText(time);
            holder.ivDirection.setImageResource(Integer.parseInt(direction_ic));
            // In editing mode the call and chat buttons stay hidden from the reset above.
            if (!isEditing()) {
                ViewUtils.makeViewVisibility(holder.ivCall);
                holder.ivCall.setTag(remoteContact);
                holder.ivCall.setOnClickListener(onButtonClick);
                // Call is allowed for a local user, or for a non-local user with public calls
                // enabled, and then only if mHasCall is true; for example a public contact with
                // mHasCall false gets a disabled button at 0.4 alpha.
                boolean enableCall = remoteContact.isLocalUser() || !remoteContact.isLocalUser() && remoteContact.isEnablePublicCall();
                enableCall = mHasCall && enableCall;
                holder.ivCall.setEnabled(enableCall);
                holder.ivCall.setAlpha(enableCall ? 1.0f : 0.4f);

                ViewUtils.makeViewVisibility(holder.ivChat);
                holder.ivChat.setTag(remoteContact);
                holder.ivChat.setOnClickListener(onButtonClick);
                // Same rule as the call button, using public chat and mHasChat.
                boolean enableChat = remoteContact.isLocalUser() || !remoteContact.isLocalUser() && remoteContact.isEnablePublicChat();
                enableChat = mHasChat && enableChat;
                holder.ivChat.setEnabled(enableChat);
                holder.ivChat.setAlpha(enableChat ? 1.0f : 0.4f);
            }
            // calls with external users can always be called back
            if (callRecord.getDirection().name().contains("EXTERNAL")) {
                ViewUtils.makeViewVisibility(holder.ivCall);
                holder.ivCall.setTag(remoteContact);
                holder.ivCall.setOnClickListener(onButtonClick);
                holder.ivCall.setEnabled(true);
                holder.ivCall.setAlpha(1.0f);
            }
        }
    }

    /**
     * The tag holds the remote contact stored during binding, and the view id chooses the command;
     * any other view id is ignored.
     */
    private View.OnClickListener onButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                Contact contact = (Contact) v.getTag();
                switch (v.getId()) {
                    case R.id.ivCall:
                        mListener.onCommandExecuted(CommandType.CALL, contact);
                        break;

                    case R.id.ivChat:
                        mListener.onCommandExecuted(CommandType.CHAT, contact);
                        break;

                    default:
                        break;
                }
            }
        }
    };

}
