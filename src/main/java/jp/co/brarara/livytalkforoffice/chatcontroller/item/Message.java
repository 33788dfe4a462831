/*
 * Holds one chat message as a set of mutable fields and lets it be passed between Android
 * components as a Parcelable. All three constructors first apply the same defaults: empty strings,
 * CHAT type, outgoing set, SENT_FAIL status, empty lists, and no stamp or image. The copy
 * constructor then takes the id plus everything copyInfoFrom carries, while the Parcel constructor
 * overwrites each field in the exact order writeToParcel writes them. Equality and hashing rest on
 * the id alone, and enum fields travel as ordinals with -1 standing for null.
 */
package jp.co.brarara.livytalkforoffice.chatcontroller.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.brarara.core.http.item.ImageHttp;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.MessageServiceType;

/**
 * Subclasses such as MessageSearch inherit equals and hashCode, so a MessageSearch and a plain
 * Message with the same non-empty id compare equal in either direction.
 */
public class Message implements Parcelable {

    private String mBody;
    private String mId;
    private MessageServiceType mMessageType;
    private String localId;
    private String mReplyMessageId;
    private String mSenderId;
    private String mReplyUserId;
    private ArrayList<String> mListUserMentioned;
    private Stamp mStamp;
    /**
     * Set only by the Parcel constructor and the setter, so it starts at Java's default 0; no
     * method here derives it from mListUnreadUser.
     */
    private int mUnreadUserNumber;
    private ArrayList<Member> mListUnreadUser;
    private ArrayList<Member> mListReadUser;
    private boolean mIsOutgoing;
    private ImageHttp mImage;
    private String mBodyExtra;
    private String mRoomId;
    /**
     * Every constructor starts this at SENT_FAIL, and it reads that way until setStatus or
     * copyInfoFrom changes it.
     */
    private MessageStatus mStatus;
    private String mUpdatedTime;
    private String mCreatedTime;
    private boolean mIsDeleted;
    private String mDeletedTime;
    private boolean mIsUnread;

    /**
     * Every field gets a non-null default except mStamp and mImage, so callers can read strings
     * and lists without null checks until a setter stores null.
     */
    public Message() {
        mBody = "";
        mId = "";
        mMessageType = MessageServiceType.CHAT;
        localId = "";
        mReplyMessageId = "";
        mSenderId = "";
        mReplyUserId = "";
        mListUserMentioned = new ArrayList<>();
        mStamp = null;
        mListUnreadUser = new ArrayList<>();
        mListReadUser = new ArrayList<>();
        mIsOutgoing = true;
        mImage = null;
        mBodyExtra = "";
        mRoomId = "";
        mStatus = MessageStatus.SENT_FAIL;
        mUpdatedTime = "";
        mCreatedTime = "";
        mIsDeleted = false;
        mDeletedTime = "";
        mIsUnread = false;
    }

    /**
     * Applies the same defaults first, then takes the id through setId and the rest through
     * copyInfoFrom, so the result equals other whenever other's id is non-empty.
     */
    public Message(Message other) {
        mBody = "";
        mId = "";
        mMessageType = MessageServiceType.CHAT;
        localId = "";
        mReplyMessageId = "";
        mSenderId = "";
        mReplyUserId = "";
        mListUserMentioned = new ArrayList<>();
        mStamp = null;
        mListUnreadUser = new ArrayList<>();
        mListReadUser = new ArrayList<>();
        mIsOutgoing = true;
        mImage = null;
        mBodyExtra = "";
        mRoomId = "";
        mStatus = MessageStatus.SENT_FAIL;
        mUpdatedTime = "";
        mCreatedTime = "";
        mIsDeleted = false;
        mDeletedTime = "";
        mIsUnread = false;

        // copy
        setId(other.getId());
        // copyInfoFrom skips mId, hence the separate setId just before; the lists, stamp and image
        // end up as the same objects other holds, so changing one message's read or unread list
        // also changes the copy's.
        copyInfoFrom(other);
    }

    /**
     * Rebuilds a message from a Parcel; the defaults above are all replaced by the reads, which
     * must follow writeToParcel field for field, since a Parcel carries no field names and one
     * read out of line shifts every later one.
     */
    protected Message(Parcel in) {
        mBody = "";
        mId = "";
        mMessageType = MessageServiceType.CHAT;
        localId = "";
        mReplyMessageId = "";
        mSenderId = "";
        mReplyUserId = "";
        mListUserMentioned = new ArrayList<>();
        mStamp = null;
        mListUnreadUser = new ArrayList<>();
        mListReadUser = new ArrayList<>();
        mIsOutgoing = true;
        mImage = null;
        mBodyExtra = "";
        mRoomId = "";
        mStatus = MessageStatus.SENT_FAIL;
        mUpdatedTime = "";
        mCreatedTime = "";
        mIsDeleted = false;
        mDeletedTime = "";
        mIsUnread = false;

        mBody = in.readString();
        mId = in.readString();
        int tmpMMessageType = in.readInt();
        // -1 marks a null type; any other int is an index into MessageServiceType.values(), so the
        // writer and reader must share the same constant order.
        mMessageType = tmpMMessageType == -1 ? null : MessageServiceType.values()[tmpMMessageType];
        localId = in.readString();
        mReplyMessageId = in.readString();
        mSenderId = in.readString();
        mReplyUserId = in.readString();
        mListUserMentioned = in.createStringArrayList();
        mStamp = in.readParcelable(Stamp.class.getClassLoader());
        mUnreadUserNumber = in.readInt();
        mListUnreadUser = in.createTypedArrayList(Member.CREATOR);
        mListReadUser = in.createTypedArrayList(Member.CREATOR);
        // Booleans travel as a byte, 1 for true and 0 for false; any non-zero byte reads as true.
        mIsOutgoing = in.readByte() != 0;
        mImage = in.readParcelable(ImageHttp.class.getClassLoader());
        mBodyExtra = in.readString();
        mRoomId = in.readString();
        int tmpMStatus = in.readInt();
        // Same ordinal scheme as the type: SENDING is 0, SENT_SUCCESSFUL 1 and SENT_FAIL 2, so a
        // stored 2 comes back as SENT_FAIL and -1 as null.
        mStatus = tmpMStatus == -1 ? null : MessageStatus.values()[tmpMStatus];
        mUpdatedTime = in.readString();
        mCreatedTime = in.readString();
        mIsDeleted = in.readByte() != 0;
        mDeletedTime = in.readString();
        mIsUnread = in.readByte() != 0;
    }

    public String getUpdatedTime() {
        return mUpdatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.mUpdatedTime = updatedTime;
    }

    public String getCreatedTime() {
        return mCreatedTime;
    }

    public void setCreatedTime(String createdTime) {
        this.mCreatedTime = createdTime;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    public void setDeleted(boolean mIsDeleted) {
        this.mIsDeleted = mIsDeleted;
    }

    public String getDeletedTime() {
        return mDeletedTime;
    }

    public void setDeletedTime(String deletedTime) {
        this.mDeletedTime = deletedTime;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public String getBodyExtra() {
        return mBodyExtra;
    }

    public void setBodyExtra(String bodyExtra) {
        this.mBodyExtra = bodyExtra;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public MessageServiceType getMessageType() {
        return mMessageType;
    }

    public void setMessageType(MessageServiceType messageType) {
        this.mMessageType = messageType;
    }

    public String getReplyMessageId() {
        return mReplyMessageId;
    }

    public void setReplyMessageId(String replyMessageId) {
        this.mReplyMessageId = replyMessageId;
    }

    public boolean isOutgoing() {
        return mIsOutgoing;
    }

    public void setOutgoing(boolean outgoing) {
        this.mIsOutgoing = outgoing;
    }

    public MessageStatus getStatus() {
        return mStatus;
    }

    public void setStatus(MessageStatus status) {
        this.mStatus = status;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public void setSenderId(String senderId) {
        this.mSenderId = senderId;
    }

    public String getReplyUserId() {
        return mReplyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.mReplyUserId = replyUserId;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public void setRoomId(String roomChat) {
        this.mRoomId = roomChat;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public Stamp getStamp() {
        return mStamp;
    }

    public void setStamp(Stamp stamp) {
        this.mStamp = stamp;
    }

    public int getUnreadUserNumber() {
        return mUnreadUserNumber;
    }

    public void setUnreadUserNumber(int unreadUserNumber) {
        this.mUnreadUserNumber = unreadUserNumber;
    }

    public ArrayList<Member> getListUnreadUser() {
        return mListUnreadUser;
    }

    public void setListUnreadUser(ArrayList<Member> listUnreadUser) {
        this.mListUnreadUser = listUnreadUser;
    }

    public ArrayList<Member> getListReadUser() {
        return mListReadUser;
    }

    public void setListReadUser(ArrayList<Member> listReadUser) {
        this.mListReadUser = listReadUser;
    }

    public ArrayList<String> getListUserMentioned() {
        return mListUserMentioned;
    }

    public void setListUserMentioned(ArrayList<String> listUserMentioned) {
        this.mListUserMentioned = listUserMentioned;
    }

    public ImageHttp getImage() {
        return mImage;
    }

    public void setImage(ImageHttp image) {
        this.mImage = image;
    }

    public boolean isUnread() {
        return mIsUnread;
    }

    public void setUnread(boolean unread) {
        mIsUnread = unread;
    }

    /**
     * Copies every field except mId from temp by plain assignment, so the three lists, the stamp
     * and the image become the same objects as temp's. temp must be non-null, or the first getter
     * call throws NullPointerException.
     */
    public void copyInfoFrom(Message temp) {
        this.setMessageType(temp.getMessageType());
        this.setLocalId(temp.getLocalId());
        this.setRoomId(temp.getRoomId());
        this.setSenderId(temp.getSenderId());
        this.setBody(temp.getBody());
        this.setBodyExtra(temp.getBodyExtra());
        this.setReplyMessageId(temp.getReplyMessageId());
        this.setReplyUserId(temp.getReplyUserId());
        this.setListReadUser(temp.getListReadUser());
        this.setStamp(temp.getStamp());
        this.setListUnreadUser(temp.getListUnreadUser());
        this.setUnreadUserNumber(temp.getUnreadUserNumber());
        this.setListUserMentioned(temp.getListUserMentioned());
        this.setOutgoing(temp.isOutgoing());
        this.setImage(temp.getImage());
        this.setUpdatedTime(temp.getUpdatedTime());
        this.setCreatedTime(temp.getCreatedTime());
        this.setDeleted(temp.isDeleted());
        this.setDeletedTime(temp.getDeletedTime());
        this.setUnread(temp.isUnread());
        this.setStatus(temp.getStatus());
    }

    @Override
    public boolean equals(Object obj) {
        // Object's equals is identity, so an instance is always equal to itself, even with an
        // empty id.
        if (super.equals(obj)) {
            return true;
        }
        if (obj instanceof Message) {
            // Two distinct messages are equal only when this id is non-empty and matches the
            // other's id exactly; with ids "" and "" the result is false, so messages without an
            // id never count as the same.
            if (super.equals(obj) || !TextUtils.isEmpty(mId) && !TextUtils.isEmpty(mId)) {
                Message other = (Message) obj;
                return mId.equals(other.mId);
            }
        }
        return false;
    }

    /**
     * Uses only mId, matching equals; a null id gives 0, and messages with empty ids all share one
     * hash while staying unequal.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        if (mId != null) hash = mId.hashCode();
        return hash;
    }

    /**
     * 0 means no file descriptors are among the parceled contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one for one; a new
     * field must be added at the same position in both, and MessageSearch appends its keyword
     * after all of this.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBody);
        dest.writeString(mId);
        dest.writeInt(mMessageType == null ? -1 : mMessageType.ordinal());
        dest.writeString(localId);
        dest.writeString(mReplyMessageId);
        dest.writeString(mSenderId);
        dest.writeString(mReplyUserId);
        dest.writeStringList(mListUserMentioned);
        // writeParcelable records the object's class name along with its data, which is why the
        // reader passes a class loader; a null stamp or image is written and read back as null.
        dest.writeParcelable(mStamp, flags);
        dest.writeInt(mUnreadUserNumber);
        dest.writeTypedList(mListUnreadUser);
        dest.writeTypedList(mListReadUser);
        dest.writeByte(mIsOutgoing ? (byte) 1 : (byte) 0);
        dest.writeParcelable(mImage, flags);
        dest.writeString(mBodyExtra);
        dest.writeString(mRoomId);
        dest.writeInt(mStatus == null ? -1 : mStatus.ordinal());
        dest.writeString(mUpdatedTime);
        dest.writeString(mCreatedTime);
        dest.writeByte(mIsDeleted ? (byte) 1 : (byte) 0);
        dest.writeString(mDeletedTime);
        dest.writeByte(mIsUnread ? (byte) 1 : (byte) 0);
    }

    /**
     * Android's Parcel machinery uses this factory to rebuild messages and to allocate typed
     * arrays of them.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {return new Message(source);}

        @Override
        public Message[] newArray(int size) {return new Message[size];}
    };
}
