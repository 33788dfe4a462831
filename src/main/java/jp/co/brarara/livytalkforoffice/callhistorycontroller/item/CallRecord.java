/*
 * CallRecord holds one call-history entry: its own ids, duration, time, direction, call type and
 * read flag, plus a matching set of profile fields for the caller and for the callee. A record can
 * be built empty, from an id, as a copy, or from a Parcel, and copyFrom transfers every field
 * except mId. Equality and hashing depend on mId alone, so two records with the same id compare
 * equal even when their details differ. writeToParcel and the Parcel constructor must keep the
 * same field order, and both enums travel as their ordinals, with -1 standing for null.
 */
package jp.co.brarara.livytalkforoffice.callhistorycontroller.item;

import android.os.Parcel;
import android.os.Parcelable;

public class CallRecord implements Parcelable {
    /**
     * Required by Parcelable. createFromParcel hands the parcel to the protected constructor,
     * which must read fields in exactly the order writeToParcel wrote them.
     */
    public static final Creator<CallRecord> CREATOR = new Creator<CallRecord>() {
        @Override
        public CallRecord createFromParcel(Parcel source) {
            return new CallRecord(source);
        }

        @Override
        public CallRecord[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null, for the framework
            // to fill.
            return new CallRecord[size];
        }
    };

    /**
     * 通話種別
     *
     */
    public enum CallType {
        /**
         * The declaration order is the stored value: MISSED_CALL is 0, START_CALL is 1 and
         * END_CALL is 2. Reordering or inserting constants changes what every stored or parcelled
         * int means.
         */
        MISSED_CALL,
        START_CALL,
        END_CALL;

        /**
         * Overloads the compiler-provided valueOf(String) by indexing values() directly. An int
         * outside 0 to 2, such as 3 or -1, throws ArrayIndexOutOfBoundsException rather than
         * returning null.
         */
        public static CallType valueOf(int value) {
            return CallType.values()[value];
        }

        /**
         * Inverse of valueOf(int): END_CALL.toValue() gives 2, and valueOf(2) gives END_CALL back.
         */
        public int toValue() {
            return ordinal();
        }
    }

    /**
     * 通話方向
     *
     */
    public enum CallDirection {
        /**
         * As with CallType, the ordinal is the stored value: EXTERNAL_CALLEE is 0 and
         * INTERNAL_CALLER is 3. The order must stay fixed.
         */
        EXTERNAL_CALLEE,
        INTERNAL_CALLEE,
        EXTERNAL_CALLER,
        INTERNAL_CALLER;

        /**
         * Indexes values() directly, so only 0 to 3 are accepted. Any other int throws
         * ArrayIndexOutOfBoundsException.
         */
        public static CallDirection valueOf(int value) {
            return CallDirection.values()[value];
        }

        /**
         * Round-trips with valueOf(int): INTERNAL_CALLEE.toValue() is 1, and valueOf(1) is
         * INTERNAL_CALLEE.
         */
        public int toValue() {
            return ordinal();
        }
    }

    /**
     * String fields start as "" so getters on a record made by the no-arg or id constructor return
     * empty strings, not null. Setters, the Parcel constructor and copyFrom can still store null.
     */
    private String mId = "";
    private String mLocalId = "";
    private long mDuration = 0;
    /**
     * Unlike mDuration, which starts at 0, mTime starts at -1. A record whose time is never set
     * keeps -1 through copying and parcelling.
     */
    private long mTime = -1;
    /**
     * These defaults apply only to the no-arg and id constructors. The copy and Parcel
     * constructors overwrite them, possibly with null.
     */
    private CallDirection mDirection = CallDirection.INTERNAL_CALLER;
    private CallType mCallType = CallType.MISSED_CALL;
    private boolean mHasRead = false;
    private String mCallerId = "";
    private String mCallerName = "";
    private String mCallerPhoneticName = "";
    private String mCallerAvatar = "";
    private String mCallerNumber = "";
    private String mCallerOrganizationId = "";
    private String mCallerOrganizationName = "";
    private String mCallerDepartmentName = "";
    private boolean mIsCallerOwnerUser = false;
    private boolean mIsCallerLocalUser = false;
    private boolean mCallerEnablePublicChat = false;
    private boolean mCallerEnablePublicCall = false;
    private String mCalleeId = "";
    private String mCalleeName = "";
    private String mCalleePhoneticName = "";
    private String mCalleeAvatar = "";
    private String mCalleeNumber = "";
    private String mCalleeOrganizationId = "";
    private String mCalleeOrganizationName = "";
    private String mCalleeDepartmentName = "";
    private boolean mIsCalleeOwnerUser = false;
    private boolean mIsCalleeLocalUser = false;
    private boolean mCalleeEnablePublicChat = false;
    private boolean mCalleeEnablePublicCall = false;

    /**
     * Constructor
     */
    public CallRecord() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. A field added to one method must
     * be added at the same position in the other, or every later value is read into the wrong
     * field.
     */
    protected CallRecord(Parcel in) {
        mId = in.readString();
        mLocalId = in.readString();
        mDuration = in.readLong();
        mTime = in.readLong();
        int tmpMDirection = in.readInt();
        // -1 is the marker writeToParcel uses for a null enum, so it maps back to null. Any other
        // int indexes values() directly.
        mDirection = tmpMDirection == -1 ? null : CallDirection.values()[tmpMDirection];
        int tmpMCallType = in.readInt();
        mCallType = tmpMCallType == -1 ? null : CallType.values()[tmpMCallType];
        // Each boolean is stored as one byte, and any non-zero byte reads as true.
        mHasRead = in.readByte() != 0;
        mCallerId = in.readString();
        mCallerName = in.readString();
        mCallerPhoneticName = in.readString();
        mCallerAvatar = in.readString();
        mCallerNumber = in.readString();
        mCallerOrganizationId = in.readString();
        mCallerOrganizationName = in.readString();
        mCallerDepartmentName = in.readString();
        // The four caller flags are read in the order owner user, local user, public chat, public
        // call, which must match the writes in writeToParcel.
        mIsCallerOwnerUser = in.readByte() != 0;
        mIsCallerLocalUser = in.readByte() != 0;
        mCallerEnablePublicChat = in.readByte() != 0;
        mCallerEnablePublicCall = in.readByte() != 0;
        // The callee block mirrors the caller block field for field, keeping the same order as
        // writeToParcel.
        mCalleeId = in.readString();
        mCalleeName = in.readString();
        mCalleePhoneticName = in.readString();
        mCalleeAvatar = in.readString();
        mCalleeNumber = in.readString();
        mCalleeOrganizationId = in.readString();
        mCalleeOrganizationName = in.readString();
        mCalleeDepartmentName = in.readString();
        mIsCalleeOwnerUser = in.readByte() != 0;
        mIsCalleeLocalUser = in.readByte() != 0;
        mCalleeEnablePublicChat = in.readByte() != 0;
        mCalleeEnablePublicCall = in.readByte() != 0;
    }

    /**
     * Constructor
     *
     * @param id The id
     */
    public CallRecord(String id) {
        // Only the id is set; every other field keeps its declared default, including mTime at -1.
        mId = id;
    }

    /**
     * Copy Constructor
     *
     * @param source The source
     */
    public CallRecord(CallRecord source) {
        // The id is taken first because copyFrom never copies mId. Without this line the copy
        // would keep the default "" id and would not equal its source. A null source throws
        // NullPointerException.
        mId = source.getId();
        copyFrom(source);
    }

    /**
     * ID を取得します。
     *
     * @return ID
     */
    public String getId() {
        return mId;
    }

    /**
     * ID を設定します。
     *
     * @param id ID
     */
    public void setId(String id) {
        // mId is the sole input to equals and hashCode, so changing it on a record already held in
        // a hash-based collection leaves it filed under its old hash.
        mId = id;
    }

    /**
     * System 側の電話番号履歴 ID を取得します。
     *
     * @return System 側の電話番号履歴 ID
     */
    public String getLocalId() {
        return mLocalId;
    }

    /**
     * System 側の電話番号履歴 ID を設定します。
     *
     * @param id System 側の電話番号履歴 ID
     */
    public void setLocalId(String id) {
        mLocalId = id;
    }

    /**
     * 通話時間を取得します。
     *
     * @return 通話時間
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * 通話時間を設定します。
     *
     * @param duration 通話時間
     */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * 時刻を取得します。
     *
     * @return 時刻
     */
    public long getTime() {
        // Returns -1 if the time was never set by setTime, copyFrom or a parcel.
        return mTime;
    }

    /**
     * 通話時刻を設定します。
     *
     * @param time 通話時刻
     */
    public void setTime(long time) {
        mTime = time;
    }

    /**
     * 通話方向を取得します。
     *
     * @return 通話方向
     */
    public CallDirection getDirection() {
        return mDirection;
    }

    /**
     * 通話方向を設定します。
     *
     * @param direction 通話方向
     */
    public void setDirection(CallDirection direction) {
        // A null direction is accepted. writeToParcel stores it as -1, and the Parcel constructor
        // restores null.
        mDirection = direction;
    }

    /**
     * 通話種別を取得します。
     *
     * @return 通話種別
     */
    public CallType getType() {
        return mCallType;
    }

    /**
     * 通話種別を設定します。
     *
     * @param callType 通話種別
     */
    public void setType(CallType callType) {
        // A null type is accepted and survives parcelling as -1, the same as direction.
        mCallType = callType;
    }

    /**
     * 既読状態を取得します。
     *
     * @return 既読状態
     */
    public boolean hasRead() {
        return mHasRead;
    }

    /**
     * 既読状態を設定します。
     *
     * @param hasRead 既読状態
     */
    public void setRead(boolean hasRead) {
        // Stored in a single byte when parcelled, like every other boolean here.
        mHasRead = hasRead;
    }

    /**
     * 発信者のユーザーIDを取得します。
     *
     * @return 発信者のユーザーID
     */
    public String getCallerId() {
        return mCallerId;
    }

    /**
     * 発信者のユーザーIDを設定します。
     *
     * @param callerId 発信者のユーザーID
     */
    public void setCallerId(String callerId) {
        mCallerId = callerId;
    }

    /**
     * 発信者のユーザー名を取得します。
     *
     * @return 発信者のユーザー名
     */
    public String getCallerName() {
        return mCallerName;
    }

    /**
     * 発信者のユーザー名を設定します。
     *
     * @param callerName 発信者のユーザー名
     */
    public void setCallerName(String callerName) {
        mCallerName = callerName;
    }

    /**
     * 発信者の読み（カタカナ）を取得します。
     *
     * @return 発信者の読み（カタカナ）
     */
    public String getCallerPhoneticName() {
        return mCallerPhoneticName;
    }

    /**
     * 発信者の読み（カタカナ）を設定します。
     *
     * @param callerPhoneticName 発信者の読み（カタカナ）
     */
    public void setCallerPhoneticName(String callerPhoneticName) {
        mCallerPhoneticName = callerPhoneticName;
    }

    /**
     * 発信者のアバターを取得します。
     *
     * @return 発信者のアバター
     */
    public String getCallerAvatar() {
        return mCallerAvatar;
    }

    /**
     * 発信者のアバターを設定します。
     *
     * @param callerAvatar 発信者のアバター
     */
    public void setCallerAvatar(String callerAvatar) {
        mCallerAvatar = callerAvatar;
    }

    /**
     * 発信者のユーザー電話番号を取得します。
     *
     * @return 発信者のユーザー電話番号
     */
    public String getCallerNumber() {
        return mCallerNumber;
    }

    /**
     * 発信者のユーザー電話番号を設定します。
     *
     * @param callerNumber 発信者のユーザー電話番号
     */
    public void setCallerNumber(String callerNumber) {
        mCallerNumber = callerNumber;
    }

    /**
     * Get Caller's owner organization ID
     *
     * @return value
     */
    public String getCallerOrganizationId() {
        return mCallerOrganizationId;
    }

    /**
     * Set Caller's owner organization ID
     *
     * @param orgId The organization ID
     */
    public void setCallerOrganizationId(String orgId) {
        mCallerOrganizationId = orgId;
    }

    /**
     * Get Caller's owner organization Name
     *
     * @return value
     */
    public String getCallerOrganizationName() {
        return mCallerOrganizationName;
    }

    /**
     * Set Caller's owner organization Name
     *
     * @param orgName The organization Name
     */
    public void setCallerOrganizationName(String orgName) {
        mCallerOrganizationName = orgName;
    }

    /**
     * Get Caller's department name
     *
     * @return value
     */
    public String getCallerDepartmentName() {
        return mCallerDepartmentName;
    }

    /**
     * Set Caller's department name
     *
     * @param departmentName Caller's department name
     */
    public void setCallerDepartmentName(String departmentName) {
        mCallerDepartmentName = departmentName;
    }

    /**
     * Get Caller is my user or not
     *
     * @return boolean
     */
    public boolean isCallerOwnerUser() {
        return mIsCallerOwnerUser;
    }

    /**
     * Set Caller is my user or not
     *
     * @param isLocalUser is my user or not
     */
    public void setCallerOwnerUser(boolean isLocalUser) {
        // Despite its parameter name, this sets the owner-user flag, not mIsCallerLocalUser, which
        // has its own setter below.
        mIsCallerOwnerUser = isLocalUser;
    }

    /**
     * 発信者が同じ会社（組織）の人物かを取得します。
     *
     * @return 発信者が同じ会社（組織）の人物かどうか
     */
    public boolean isCallerLocalUser() {
        return mIsCallerLocalUser;
    }

    /**
     * 発信者が同じ会社（組織）の人物かを設定します。
     *
     * @param isLocalUser 発信者が同じ会社（組織）の人物かどうか
     */
    public void setCallerLocalUser(boolean isLocalUser) {
        mIsCallerLocalUser = isLocalUser;
    }

    /**
     * 発信者が公開チャットを利用可能かどうかを取得します。
     *
     * @return 発信者が公開チャットを利用可能かどうか
     */
    public boolean isEnableCallerPublicChat() {
        return mCallerEnablePublicChat;
    }

    /**
     * 発信者が公開チャットを利用可能かどうかを設定します。
     *
     * @param enabled 発信者が公開チャットを利用可能かどうか
     */
    public void setCallerEnablePublicChat(boolean enabled) {
        mCallerEnablePublicChat = enabled;
    }

    /**
     * 発信者が公開通話を利用可能かどうかを取得します。
     *
     * @return 発信者が公開通話を利用可能かどうか
     */
    public boolean isEnableCallerPublicCall() {
        return mCallerEnablePublicCall;
    }

    /**
     * 発信者が公開通話を利用可能かどうかを設定します。
     *
     * @param enabled 発信者が公開通話を利用可能かどうか
     */
    public void setCallerEnablePublicCall(boolean enabled) {
        mCallerEnablePublicCall = enabled;
    }

    /**
     * 着信者のユーザーIDを取得します。
     *
     * @return 着信者のユーザーID
     */
    public String getCalleeId() {
        return mCalleeId;
    }

    /**
     * 着信者のユーザーIDを設定します。
     *
     * @param calleeId 着信者のユーザーID
     */
    public void setCalleeId(String calleeId) {
        mCalleeId = calleeId;
    }

    /**
     * 着信者のユーザー名を取得します。
     *
     * @return 着信者のユーザー名
     */
    public String getCalleeName() {
        return mCalleeName;
    }

    /**
     * 着信者のユーザー名を設定します。
     *
     * @param calleeName 着信者のユーザー名
     */
    public void setCalleeName(String calleeName) {
        mCalleeName = calleeName;
    }

    /**
     * 着信者の読み（カタカナ）を取得します。
     *
     * @return 着信者の読み（カタカナ）
     */
    public String getCalleePhoneticName() {
        return mCalleePhoneticName;
    }

    /**
     * 着信者の読み（カタカナ）を設定します。
     *
     * @param calleePhoneticName 着信者の読み（カタカナ）
     */
    public void setCalleePhoneticName(String calleePhoneticName) {
        mCalleePhoneticName = calleePhoneticName;
    }

    /**
     * 着信者のアバターを取得します。
     *
     * @return 着信者のアバター
     */
    public String getCalleeAvatar() {
        return mCalleeAvatar;
    }

    /**
     * 着信者のアバターを設定します。
     *
     * @param calleeAvatar 着信者のアバター
     */
    public void setCalleeAvatar(String calleeAvatar) {
        mCalleeAvatar = calleeAvatar;
    }

    /**
     * 着信者のユーザー電話番号を取得します。
     *
     * @return 着信者のユーザー電話番号
     */
    public String getCalleeNumber() {
        return mCalleeNumber;
    }

    /**
     * 着信者のユーザー電話番号を設定します。
     *
     * @param calleeNumber 着信者のユーザー電話番号
     */
    public void setCalleeNumber(String calleeNumber) {
        mCalleeNumber = calleeNumber;
    }

    /**
     * Get callee's owner organization ID
     *
     * @return value
     */
    public String getCalleeOrganizationId() {
        return mCalleeOrganizationId;
    }

    /**
     * Set Callee's owner organization ID
     *
     * @param orgId The organization ID
     */
    public void setCalleeOrganizationId(String orgId) {
        mCalleeOrganizationId = orgId;
    }

    /**
     * Get Callee's owner organization Name
     *
     * @return value
     */
    public String getCalleeOrganizationName() {
        return mCalleeOrganizationName;
    }

    /**
     * Set Callee's owner organization Name
     *
     * @param orgName The organization Name
     */
    public void setCalleeOrganizationName(String orgName) {
        mCalleeOrganizationName = orgName;
    }

    /**
     * Get Callee's department name
     *
     * @return value
     */
    public String getCalleeDepartmentName() {
        return mCalleeDepartmentName;
    }

    /**
     * Set Callee's department name
     *
     * @param departmentName Callee's department name
     */
    public void setCalleeDepartmentName(String departmentName) {
        mCalleeDepartmentName = departmentName;
    }

    /**
     * Get Callee is my user or not
     *
     * @return boolean
     */
    public boolean isCalleeOwnerUser() {
        return mIsCalleeOwnerUser;
    }

    /**
     * Set Callee is my user or not
     *
     * @param isLocalUser is my user or not
     */
    public void setCalleeOwnerUser(boolean isLocalUser) {
        // The parameter name aside, this writes mIsCalleeOwnerUser. The local-user flag is set
        // through setCalleeLocalUser.
        mIsCalleeOwnerUser = isLocalUser;
    }

    /**
     * 着信者が同じ会社（組織）の人物かを取得します。
     *
     * @return 着信者が同じ会社（組織）の人物かどうか
     */
    public boolean isCalleeLocalUser() {
        return mIsCalleeLocalUser;
    }

    /**
     * 着信者が同じ会社（組織）の人物かを設定します。
     *
     * @param isLocalUser 着信者が同じ会社（組織）の人物かどうか
     */
    public void setCalleeLocalUser(boolean isLocalUser) {
        mIsCalleeLocalUser = isLocalUser;
    }

    /**
     * 着信者が公開チャットを利用可能かどうかを取得します。
     *
     * @return 着信者が公開チャットを利用可能かどうか
     */
    public boolean isEnableCalleePublicChat() {
        return mCalleeEnablePublicChat;
    }

    /**
     * 着信者が公開チャットを利用可能かどうかを設定します。
     *
     * @param enabled 着信者が公開チャットを利用可能かどうか
     */
    public void setCalleeEnablePublicChat(boolean enabled) {
        mCalleeEnablePublicChat = enabled;
    }

    /**
     * 着信者が公開通話を利用可能かどうかを取得します。
     *
     * @return 着信者が公開通話を利用可能かどうか
     */
    public boolean isEnableCalleePublicCall() {
        return mCalleeEnablePublicCall;
    }

    /**
     * 着信者が公開通話を利用可能かどうかを設定します。
     *
     * @param enabled 着信者が公開通話を利用可能かどうか
     */
    public void setCalleeEnablePublicCall(boolean enabled) {
        mCalleeEnablePublicCall = enabled;
    }

    /**
     * 他のオブジェクトからデータをコピーします。
     *
     * @param source オブジェクト
     */
    public void copyFrom(CallRecord source) {
        // Copies every field except mId, so this record keeps its own identity for equals and
        // hashCode while taking all of the source's data. Fields are read through the source's
        // getters. String and enum references are shared between the two records, not duplicated.
        mLocalId = source.getLocalId();
        mDuration = source.getDuration();
        mTime = source.getTime();
        mDirection = source.getDirection();
        mCallType = source.getType();
        mHasRead = source.hasRead();
        // The caller group is copied in declaration order, and the callee group that follows
        // mirrors it one for one. A new profile field needs a line in both groups here as well as
        // in the parcel methods.
        mCallerId = source.getCallerId();
        mCallerName = source.getCallerName();
        mCallerPhoneticName = source.getCallerPhoneticName();
        mCallerAvatar = source.getCallerAvatar();
        mCallerNumber = source.getCallerNumber();
        mCallerOrganizationId = source.getCallerOrganizationId();
        mCallerOrganizationName = source.getCallerOrganizationName();
        mCallerDepartmentName = source.getCallerDepartmentName();
        mIsCallerOwnerUser = source.isCallerOwnerUser();
        mIsCallerLocalUser = source.isCallerLocalUser();
        mCallerEnablePublicChat = source.isEnableCallerPublicChat();
        mCallerEnablePublicCall = source.isEnableCallerPublicCall();
        mCalleeId = source.getCalleeId();
        mCalleeName = source.getCalleeName();
        mCalleePhoneticName = source.getCalleePhoneticName();
        mCalleeAvatar = source.getCalleeAvatar();
        mCalleeNumber = source.getCalleeNumber();
        mCalleeOrganizationId = source.getCalleeOrganizationId();
        mCalleeOrganizationName = source.getCalleeOrganizationName();
        mCalleeDepartmentName = source.getCalleeDepartmentName();
        mIsCalleeOwnerUser = source.isCalleeOwnerUser();
        mIsCalleeLocalUser = source.isCalleeLocalUser();
        mCalleeEnablePublicChat = source.isEnableCalleePublicChat();
        mCalleeEnablePublicCall = source.isEnableCalleePublicCall();
    }

    @Override
    public boolean equals(Object o) {
        // Returns true at once for the same instance, and false for null or any non-CallRecord,
        // since instanceof fails on null.
        if (this == o) return true;
        if (!(o instanceof CallRecord)) return false;

        CallRecord that = (CallRecord) o;

        // Compares only mId and is null-safe: two records with null ids are equal, and a null id
        // never equals a non-null one. Duration, time, participants and read state play no part.
        return mId == null ? that.mId == null : mId.equals(that.mId);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals by hashing mId alone. A null id hashes to 0, matching the
        // rule that null ids are equal to each other.
        return mId != null ? mId.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the parcel layout: ids, duration, time, the two enums, the read
        // flag, eight caller strings and four caller flags, then the same for the callee. The
        // Parcel constructor reads them back in this order.
        dest.writeString(mId);
        dest.writeString(mLocalId);
        dest.writeLong(mDuration);
        dest.writeLong(mTime);
        // A null enum is written as -1 and any other as its ordinal. For example, EXTERNAL_CALLER
        // goes out as 2, and the reader turns 2 back into EXTERNAL_CALLER.
        dest.writeInt(mDirection == null ? -1 : mDirection.ordinal());
        dest.writeInt(mCallType == null ? -1 : mCallType.ordinal());
        // Booleans go out as 1 or 0 in a single byte. The reader treats any non-zero byte as true.
        dest.writeByte(mHasRead ? (byte) 1 : (byte) 0);
        dest.writeString(mCallerId);
        dest.writeString(mCallerName);
        dest.writeString(mCallerPhoneticName);
        dest.writeString(mCallerAvatar);
        dest.writeString(mCallerNumber);
        dest.writeString(mCallerOrganizationId);
        dest.writeString(mCallerOrganizationName);
        dest.writeString(mCallerDepartmentName);
        dest.writeByte(mIsCallerOwnerUser ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsCallerLocalUser ? (byte) 1 : (byte) 0);
        dest.writeByte(mCallerEnablePublicChat ? (byte) 1 : (byte) 0);
        dest.writeByte(mCallerEnablePublicCall ? (byte) 1 : (byte) 0);
        // Callee fields follow the caller block in the same relative order. The last four bytes
        // are the callee flags, matching the final four reads in the Parcel constructor.
        dest.writeString(mCalleeId);
        dest.writeString(mCalleeName);
        dest.writeString(mCalleePhoneticName);
        dest.writeString(mCalleeAvatar);
        dest.writeString(mCalleeNumber);
        dest.writeString(mCalleeOrganizationId);
        dest.writeString(mCalleeOrganizationName);
        dest.writeString(mCalleeDepartmentName);
        dest.writeByte(mIsCalleeOwnerUser ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsCalleeLocalUser ? (byte) 1 : (byte) 0);
        dest.writeByte(mCalleeEnablePublicChat ? (byte) 1 : (byte) 0);
        dest.writeByte(mCalleeEnablePublicCall ? (byte) 1 : (byte) 0);
    }
}
