/*
 * Holds one chat room's data as mutable fields and passes it between Android components as a
 * Parcelable. Each constructor first applies the same defaults: empty strings, a zero unread
 * count, group type, not_accepted for both acceptance fields and an empty member list. The id
 * constructor then sets the id, and the Parcel constructor replaces every field in writeToParcel's
 * order. copyFrom refreshes a room in place from another without touching its id, and equality and
 * hashing rest on the id alone.
 */
package jp.co.brarara.livytalkforoffice.chatcontroller.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.co.brarara.livytalkforoffice.chatcontroller.constant.AcceptType;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.ChatRoomType;

/**
 * Unlike Message, equality here does not fall back to identity when the id is empty: two rooms
 * whose ids are both "" compare equal.
 */
public class RoomChat implements Parcelable {
    private String mId;
    private String mRemoteUserId;
    private String mSummary;
    private String mName;
    private String mFuriganaName;
    private String mRoomIconUrl;
    /**
     * Stored as given; no method here derives it from messages or members.
     */
    private int    mCountUnread;
    private String mUpdatedTime;
    private String mCreatedTime;
    private boolean mIsDeleted;
    private String mDeletedTime;
    private ChatRoomType mChatRoomType;
    private ArrayList<Member> mMemberList;
    /**
     * mAccepted and mRemoteAccepted both start as not_accepted and are parceled as ordinals, with
     * -1 for null.
     */
    private AcceptType mAccepted;
    private AcceptType mRemoteAccepted;

    public RoomChat() {
        mId = "";
        mRemoteUserId = "";
        mSummary = "";
        mName = "";
        mFuriganaName = "";
        mRoomIconUrl = "";
        mCountUnread = 0;
        mUpdatedTime = "";
        mCreatedTime = "";
        mIsDeleted = false;
        mDeletedTime = "";
        mChatRoomType = ChatRoomType.group;
        mMemberList = new ArrayList<>();
        mAccepted = AcceptType.not_accepted;
        mRemoteAccepted = AcceptType.not_accepted;
    }

    protected RoomChat(Parcel in) {
        mId = "";
        mRemoteUserId = "";
        mSummary = "";
        mName = "";
        mFuriganaName = "";
        mRoomIconUrl = "";
        mCountUnread = 0;
        mUpdatedTime = "";
        mCreatedTime = "";
        mIsDeleted = false;
        mDeletedTime = "";
        mChatRoomType = ChatRoomType.group;
        mMemberList = new ArrayList<>();
        mAccepted = AcceptType.not_accepted;
        mRemoteAccepted = AcceptType.not_accepted;

        mId = in.readString();
        mRemoteUserId = in.readString();
        mSummary = in.readString();
        mName = in.readString();
        mFuriganaName = in.readString();
        mRoomIconUrl = in.readString();
        mCountUnread = in.readInt();
        mUpdatedTime = in.readString();
        mCreatedTime = in.readString();
        mIsDeleted = in.readByte() != 0;
        mDeletedTime = in.readString();
        int tmpMChatRoomType = in.readInt();
        // -1 marks a null room type; any other int indexes ChatRoomType.values(), so the writer
        // and reader must share the same constant order.
        mChatRoomType = tmpMChatRoomType == -1 ? null : ChatRoomType.values()[tmpMChatRoomType];
        mMemberList = in.createTypedArrayList(Member.CREATOR);
        int tmpMAccepted = in.readInt();
        mAccepted = tmpMAccepted == -1 ? null : AcceptType.values()[tmpMAccepted];
        int tmpMRemoteAccepted = in.readInt();
        // Read last because writeToParcel writes it last; since both acceptance values are
        // AcceptType ordinals, swapping these two reads would exchange them with no error.
        mRemoteAccepted = tmpMRemoteAccepted == -1 ? null : AcceptType.values()[tmpMRemoteAccepted];
    }

    /**
     * Same defaults as the no-arg constructor, then the id; id must be non-null, since equals and
     * hashCode call methods on it.
     */
    public RoomChat(String id) {
        mId = "";
        mRemoteUserId = "";
        mSummary = "";
        mName = "";
        mFuriganaName = "";
        mRoomIconUrl = "";
        mCountUnread = 0;
        mUpdatedTime = "";
        mCreatedTime = "";
        mIsDeleted = false;
        mDeletedTime = "";
        mChatRoomType = ChatRoomType.group;
        mMemberList = new ArrayList<>();
        mAccepted = AcceptType.not_accepted;
        mRemoteAccepted = AcceptType.not_accepted;
        setId(id);
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    /**
     * Overwrites every field except mId with data's values, so a room keeps its identity for
     * equals and hashCode while taking fresh details. The member list becomes the very list data
     * holds, not a copy, and a null data leaves this room unchanged.
     */
    public void copyFrom(RoomChat data) {
        if (data != null) {
            this.setRemoteId(data.getRemoteId());
            this.setMemberList(data.getMemberList());
            this.setCountUnread(data.getCountUnread());
            this.setCreatedTime(data.getCreatedTime());
            this.setDeleted(data.isDeleted());
            this.setDeletedTime(data.getDeletedTime());
            this.setName(data.getName());
            this.setFuriganaName(data.getFuriganaName());
            this.setRoomIconUrl(data.getRoomIconUrl());
            this.setSummary(data.getSummary());
            this.setChatRoomType(data.getChatRoomType());
            this.setUpdatedTime(data.getUpdatedTime());
            this.setAccepted(data.getAccepted());
            this.setRemoteAccepted(data.getRemoteAccepted());
        }
    }

    public String getRemoteId() {
        return mRemoteUserId;
    }

    public void setRemoteId(String remoteId) {
        this.mRemoteUserId = remoteId;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        this.mSummary = summary;
    }

    public String getUpdatedTime() {
        return mUpdatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.mUpdatedTime = updatedTime;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getFuriganaName() {
        return mFuriganaName;
    }

    public void setFuriganaName(String furiganaName) {
        this.mFuriganaName = furiganaName;
    }

    public String getRoomIconUrl() {
        return mRoomIconUrl;
    }

    public void setRoomIconUrl(String roomUrl) {
        this.mRoomIconUrl = roomUrl;
    }

    public String getCreatedTime() {
        return mCreatedTime;
    }

    public void setCreatedTime(String createdTime) {
        this.mCreatedTime = createdTime;
    }

    public int getCountUnread() {
        return mCountUnread;
    }

    public void setCountUnread(int unreadCount) {
        this.mCountUnread = unreadCount;
    }

    public ArrayList<Member> getMemberList() {
        return mMemberList;
    }

    public void setMemberList(ArrayList<Member> members) {
        this.mMemberList = members;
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

    public ChatRoomType getChatRoomType() {
        return mChatRoomType;
    }

    public void setChatRoomType(ChatRoomType roomType) {
        this.mChatRoomType = roomType;
    }

    public AcceptType getAccepted() {
        return mAccepted;
    }

    public void setAccepted(AcceptType accepted) {
        this.mAccepted = accepted;
    }

    public AcceptType getRemoteAccepted() {
        return mRemoteAccepted;
    }

    public void setRemoteAccepted(AcceptType accepted) {
        this.mRemoteAccepted = accepted;
    }

    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a plain RoomChat
     * even with the same id; mId must be non-null, or this throws NullPointerException.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RoomChat roomChat = (RoomChat) o;

        return mId.equals(roomChat.mId);
    }

    /**
     * Hashes mId alone to stay consistent with equals, and throws NullPointerException when mId is
     * null.
     */
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each write pairs with the read at the same position in the Parcel constructor; a new field
     * has to go in at the same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mRemoteUserId);
        dest.writeString(mSummary);
        dest.writeString(mName);
        dest.writeString(mFuriganaName);
        dest.writeString(mRoomIconUrl);
        dest.writeInt(mCountUnread);
        dest.writeString(mUpdatedTime);
        dest.writeString(mCreatedTime);
        dest.writeByte(mIsDeleted ? (byte) 1 : (byte) 0);
        dest.writeString(mDeletedTime);
        dest.writeInt(mChatRoomType == null ? -1 : mChatRoomType.ordinal());
        // Members are written as a typed list without class names, which is why the reader must
        // rebuild them with Member.CREATOR.
        dest.writeTypedList(mMemberList);
        dest.writeInt(mAccepted == null ? -1 : mAccepted.ordinal());
        dest.writeInt(mRemoteAccepted == null ? -1 : mRemoteAccepted.ordinal());
    }

    /**
     * The Android Parcel machinery calls this factory to rebuild rooms and to allocate typed
     * arrays of them.
     */
    public static final Parcelable.Creator<RoomChat> CREATOR = new Parcelable.Creator<RoomChat>() {
        @Override
        public RoomChat createFromParcel(Parcel source) {return new RoomChat(source);}

        @Override
        public RoomChat[] newArray(int size) {return new RoomChat[size];}
    };
}
