/*
 * Holds one chat member's profile text, flags and acceptance state, and carries it across Android
 * Parcel boundaries. Fields start as empty strings, false flags and not_accepted, and setters
 * overwrite them without checks. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, since Parcel data has no field names. equals and hashCode rest only on
 * the id, so two members with the same id but different names compare equal.
 */
package jp.co.brarara.livytalkforoffice.chatcontroller.item;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.brarara.livytalkforoffice.chatcontroller.constant.AcceptType;

public class Member implements Parcelable {

    /**
     * Used by the Android framework to rebuild Member objects and arrays from a Parcel; it
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<Member> CREATOR = new Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel source) {
            return new Member(source);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };
    /**
     * Strings start empty rather than null, but setters and the Parcel constructor can still store
     * null.
     */
    private String mId = "";
    private String mUserName = "";
    private String mName = "";
    private String mPhoneticName = "";
    private String mOrganizationId = "";
    private String mOrganizationName = "";
    private String mDepartmentName = "";
    private String mAvatarUrl = "";
    private String mPhoneNumber = "";
    private boolean mIsOwnerUser = false;
    private boolean mIsLocalUser = false;
    private boolean mEnablePublicChat = false;
    private boolean mEnablePublicCall = false;
    /**
     * A new member counts as not accepted until setAccepted changes it; null is also possible
     * through the setter or from a Parcel carrying -1.
     */
    private AcceptType mAccepted = AcceptType.not_accepted;

    /**
     * Reads nine strings, four flag bytes and one int in exactly the order writeToParcel writes
     * them; reordering either side would shift every later field.
     */
    protected Member(Parcel in) {
        mId = in.readString();
        mUserName = in.readString();
        mName = in.readString();
        mPhoneticName = in.readString();
        mOrganizationId = in.readString();
        mOrganizationName = in.readString();
        mDepartmentName = in.readString();
        mAvatarUrl = in.readString();
        mPhoneNumber = in.readString();
        mIsOwnerUser = in.readByte() != 0;
        mIsLocalUser = in.readByte() != 0;
        mEnablePublicChat = in.readByte() != 0;
        mEnablePublicCall = in.readByte() != 0;
        // -1 marks a null acceptance; any other value is an ordinal, so 2 becomes reject, which
        // depends on AcceptType keeping its declaration order.
        int tmpMAccepted = in.readInt();
        mAccepted = tmpMAccepted == -1 ? null : AcceptType.values()[tmpMAccepted];
    }

    public Member() {
    }

    public Member(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String username) {
        mUserName = username;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPhoneticName() {
        return mPhoneticName;
    }

    public void setPhoneticName(String namePhonetic) {
        mPhoneticName = namePhonetic;
    }

    public String getOrganizationId() {
        return mOrganizationId;
    }

    public void setOrganizationId(String organizationId) {
        mOrganizationId = organizationId;
    }

    public String getOrganizationName() {
        return mOrganizationName;
    }

    public void setOrganizationName(String organizationName) {
        mOrganizationName = organizationName;
    }

    public String getDepartmentName() {
        return mDepartmentName;
    }

    public void setDepartmentName(String departmentName) {
        mDepartmentName = departmentName;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public boolean isOwnerUser() {
        return mIsOwnerUser;
    }

    /**
     * Stores into the owner flag; although the parameter is named isLocalUser, mIsLocalUser is
     * left unchanged.
     */
    public void setOwnerUser(boolean isLocalUser) {
        mIsOwnerUser = isLocalUser;
    }

    public boolean isLocalUser() {
        return mIsLocalUser;
    }

    public void setLocalUser(boolean isLocalUser) {
        mIsLocalUser = isLocalUser;
    }

    public boolean isEnablePublicChat() {
        return mEnablePublicChat;
    }

    public void setEnablePublicChat(boolean enabled) {
        mEnablePublicChat = enabled;
    }

    public boolean isEnablePublicCall() {
        return mEnablePublicCall;
    }

    public void setEnablePublicCall(boolean enabled) {
        this.mEnablePublicCall = enabled;
    }

    public AcceptType getAccepted() {
        return mAccepted;
    }

    public void setAccepted(AcceptType accepted) {
        this.mAccepted = accepted;
    }

    /**
     * Two members are equal when their ids match, including when both are null; other fields are
     * ignored, so sets and maps treat same-id members as one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Member)) return false;

        Member member = (Member) o;

        return mId != null ? mId.equals(member.mId) : member.mId == null;

    }

    @Override
    public int hashCode() {
        // Hashes only the id, using 0 for a null id, which keeps it consistent with equals.
        return mId != null ? mId.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mUserName);
        dest.writeString(this.mName);
        dest.writeString(this.mPhoneticName);
        dest.writeString(this.mOrganizationId);
        dest.writeString(this.mOrganizationName);
        dest.writeString(this.mDepartmentName);
        dest.writeString(this.mAvatarUrl);
        dest.writeString(this.mPhoneNumber);
        // Each boolean becomes byte 1 or 0 and is read back as true for any nonzero byte.
        dest.writeByte(this.mIsOwnerUser ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsLocalUser ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mEnablePublicChat ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mEnablePublicCall ? (byte) 1 : (byte) 0);
        // Writes the enum ordinal, or -1 for null; for example, accepted writes 0.
        dest.writeInt(this.mAccepted == null ? -1 : this.mAccepted.ordinal());
    }
}
