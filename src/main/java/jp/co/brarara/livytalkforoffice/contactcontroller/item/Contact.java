/*
 * Holds one directory contact on top of BaseInfo: login name, organization and department with
 * their readings, employee id, phone, extension, email, address, several flags and an acceptance
 * state. Name, reading and avatar live in BaseInfo and are reached through renamed accessors,
 * while equality and hashing use only the id. Keyword search lowercases and normalizes both the
 * keyword and the name with JapaneseUtil before a substring test. The object moves between
 * components as a Parcelable, writing BaseInfo's part first and then its own fields in a fixed
 * order that the Parcel constructor reads back.
 */
package jp.co.brarara.livytalkforoffice.contactcontroller.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import jp.co.brarara.livytalkforoffice.contactcontroller.utils.JapaneseUtil;

public class Contact extends BaseInfo {

    private String mUsername = "";
    private boolean mIsOwnerUser = false;
    private boolean mIsLocalUser = false;
    private boolean mEnablePublicChat = false;
    private boolean mEnablePublicCall = false;
    //組織ID(組織代号)
    private String mOrganizationId = "";
    //組織名称
    private String mOrganizationName = "";
    //組織名称読み
    private String mOrganizationPhonetic = "";
    //部署ID(部署代号)
    private String mDepartmentId = "";
    //部署名
    private String mDepartmentName = "";
    //部署名読み
    private String mDepartmentPhonetic = "";
    //社員ID
    private String mEmployeeId = "";
    //電話番号
    private String mNumber = "";
    //内線番号
    private String mServiceNumber = "";
    //EMAILアドレス
    private String mEmail = "";
    //住所
    private String mAddress = "";
    private boolean mStatus = false;
    /**
     * New objects start as accepted; only the Parcel path can leave this null, when -1 was
     * written.
     */
    private AcceptType mAccepted = AcceptType.accepted;

    /**
     * The ordinal is the wire value for toValue, valueOf(int) and the Parcel code, so accepted is
     * 0, not_accepted 1 and reject 2. Reordering or inserting constants changes what stored or
     * parceled numbers mean.
     */
    public enum AcceptType {
        accepted,
        not_accepted,
        reject;

        /*Returns the constant with the given ordinal.
        @param attackTpye ordinal of the constant
        @return enumeration value
        */
        public static AcceptType valueOf(int attackTpye) {
            final AcceptType[] values = AcceptType.values();
            // An ordinal outside 0..2 throws ArrayIndexOutOfBoundsException instead of returning
            // null; valueOf(x.toValue()) gives back x.
            return values[attackTpye];
        }

        public int toValue() {
            return this.ordinal();
        }
    }

    //-----------------------------------------------
    // 実装
    //-----------------------------------------------

    public Contact() {

    }

    /**
     * Sets parent id, id and name in BaseInfo; the Contact fields keep their empty or false
     * defaults and mAccepted stays accepted.
     */
    public Contact(String parentId, String id, String name) {
        super(parentId, id, name);
    }

    /**
     * BaseInfo's copy constructor runs first and is the only source of the id, because
     * copyInfoFrom never sets it.
     */
    public Contact(Contact contact) {
        super(contact);
        copyInfoFrom(contact);
    }

    /**
     * Two contacts are the same person when their ids match; all other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Contact)) return false;
        // Two contacts whose ids are both null count as equal, and EmployeeNode inherits this rule
        // unchanged.
        return getId() != null ? getId().equals(((Contact) o).getId()) : ((Contact) o).getId() == null;
    }

    @Override
    public int hashCode() {
        // Derived from the id alone so it agrees with equals; a contact whose id changes while it
        // is a HashSet element or HashMap key will no longer be found there.
        return getId() != null ? getId().hashCode() : 0;
    }

    /**
     * getFullName/setFullName and the deprecated getName/setName read and write the same BaseInfo
     * name, so each pair sees the other's changes; the phonetic and avatar/icon pairs below work
     * the same way.
     */
    public String getFullName() {
        return super.getName();
    }

    public void setFullName(String name) {
        super.setName(name);
    }

    @Override
    @Deprecated
    public String getName() {
        return super.getName();
    }

    @Override
    @Deprecated
    public void setName(String name) {
        super.setName(name);
    }

    public String getFullPhoneticName() {
        return super.getPhoneticName();
    }

    public void setFullPhoneticName(String namePhonetic) {
        super.setPhoneticName(namePhonetic);
    }

    @Override
    @Deprecated
    public String getPhoneticName() {
        return super.getPhoneticName();
    }

    @Override
    @Deprecated
    public void setPhoneticName(String namePhonetic) {
        super.setPhoneticName(namePhonetic);
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getAvatarUrl() {
        return super.getIconUrl();
    }

    public void setAvatarUrl(String avatarUrl) {
        super.setIconUrl(avatarUrl);
    }

    @Override
    @Deprecated
    public String getIconUrl() {
        return super.getIconUrl();
    }

    @Override
    @Deprecated
    public void setIconUrl(String iconUrl) {
        super.setIconUrl(iconUrl);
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

    public String getOrganizationPhonetic() {
        return mOrganizationPhonetic;
    }

    public void setOrganizationPhonetic(String organizationPhonetic) {
        mOrganizationPhonetic = organizationPhonetic;
    }

    public String getDepartmentId() {
        return mDepartmentId;
    }

    public void setDepartmentId(String departmentId) {
        mDepartmentId = departmentId;
    }

    public String getDepartmentName() {
        return mDepartmentName;
    }

    public void setDepartmentName(String departmentName) {
        mDepartmentName = departmentName;
    }

    public String getDepartmentPhonetic() {
        return mDepartmentPhonetic;
    }

    public void setDepartmentPhonetic(String departmentPhonetic) {
        mDepartmentPhonetic = departmentPhonetic;
    }

    public String getEmployeeId() {
        return mEmployeeId;
    }

    public void setEmployeeId(String employeeId) {
        mEmployeeId = employeeId;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public String getServiceNumber() {
        return mServiceNumber;
    }

    public void setServiceNumber(String fakeNumber) {
        mServiceNumber = fakeNumber;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public boolean isOwnerUser() {
        return mIsOwnerUser;
    }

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
        mEnablePublicCall = enabled;
    }

    public AcceptType getAccepted() {
        return mAccepted;
    }

    public void setAccepted(AcceptType acceptType) {
        mAccepted = acceptType;
    }

    public void setStatus(boolean mStatus) {
        this.mStatus = mStatus;
    }

    public boolean getStatus() {
        return mStatus;
    }

    /**
     * 情報をコピーする。
     *
     * @param contact 従業員情報
     */
    public void copyInfoFrom(Contact contact) {
        // The deprecated setters write the same BaseInfo fields as the full-name accessors. The
        // id, the parent id and any other BaseInfo state are left as they are, so the target keeps
        // its identity. A null argument throws NullPointerException at the first getter.
        setName(contact.getName());
        setPhoneticName(contact.getPhoneticName());
        setAddress(contact.getAddress());
        setAvatarUrl(contact.getAvatarUrl());
        setEmail(contact.getEmail());
        setOrganizationId(contact.getOrganizationId());
        setOrganizationName(contact.getOrganizationName());
        setOrganizationPhonetic(contact.getOrganizationPhonetic());
        setServiceNumber(contact.getServiceNumber());
        setNumber(contact.getNumber());
        setUsername(contact.getUsername());
        setDepartmentId(contact.getDepartmentId());
        setDepartmentName(contact.getDepartmentName());
        setDepartmentPhonetic(contact.getDepartmentPhonetic());
        setEmployeeId(contact.getEmployeeId());
        setOwnerUser(contact.isOwnerUser());
        setLocalUser(contact.isLocalUser());
        setEnablePublicCall(contact.isEnablePublicCall());
        setEnablePublicChat(contact.isEnablePublicChat());
        setAccepted(contact.getAccepted());
        setStatus(contact.getStatus());
    }

    //キーワードで従業員情報をチェック
    public boolean selfCheckInfo(String keyword) {
        // Both keyword and stored name must be non-null, since toLowerCase is called on each. Both
        // pass through the same lowercase-and-normalize steps. An empty keyword normalizes to ""
        // and matches every contact, because contains("") is true.
        boolean result;
        String name = getName();

        // Lowercasing follows the device locale, so a Turkish locale maps 'I' to a dotless 'ı';
        // keyword and name use the same locale to stay comparable.
        keyword = keyword.toLowerCase(Locale.getDefault());

        keyword = Contact.toStringForSearch(keyword);
        name = name.toLowerCase(Locale.getDefault());
        name = Contact.toStringForSearch(name);

        result = name.contains(keyword);
        return result;
    }

    //--------------
    //  static
    //--------------
    /**
     * 変換
     *
     * @param hint ヒントキーワード
     * @return 検索用に変換したキーワード
     */
    private static String toStringForSearch(String hint) {
        // Null or empty input gives "", which is why an empty keyword matches everything in
        // selfCheckInfo.
        String result = "";
        char c;

        if (hint != null && hint.length() != 0) {
            StringBuilder hintForSearch = new StringBuilder();

            for (int i = 0; i < hint.length(); i++) {
                c = hint.charAt(i);

                //スペースを統一
                c = JapaneseUtil.convertSpace(c);

                // After convertSpace, at most one mapping applies per character: romanToLatin when
                // isRoman accepts it, otherwise toHiragana when isKatakana does; any other
                // character is kept as is.
                if (JapaneseUtil.isRoman(c)) {
                    hintForSearch.append(JapaneseUtil.romanToLatin(c));
                } else if (JapaneseUtil.isKatakana(c)) {
                    hintForSearch.append(JapaneseUtil.toHiragana(c));
                } else {
                    hintForSearch.append(c);
                }
            }
            result = hintForSearch.toString();
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseInfo's fields go first, then these in exactly the order Contact(Parcel) reads them;
        // each boolean is one byte, 1 or 0.
        super.writeToParcel(dest, flags);
        dest.writeString(this.mUsername);
        dest.writeByte(this.mIsOwnerUser ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsLocalUser ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mEnablePublicChat ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mEnablePublicCall ? (byte) 1 : (byte) 0);
        dest.writeString(this.mOrganizationId);
        dest.writeString(this.mOrganizationName);
        dest.writeString(this.mOrganizationPhonetic);
        dest.writeString(this.mDepartmentId);
        dest.writeString(this.mDepartmentName);
        dest.writeString(this.mDepartmentPhonetic);
        dest.writeString(this.mEmployeeId);
        dest.writeString(this.mNumber);
        dest.writeString(this.mServiceNumber);
        dest.writeString(this.mEmail);
        dest.writeString(this.mAddress);
        // A null acceptance state is written as -1 so the reader can restore null; otherwise the
        // ordinal is written, e.g. 2 for reject.
        dest.writeInt(mAccepted == null ? -1 : this.mAccepted.ordinal());
        dest.writeByte(mStatus ? (byte) 1 : (byte) 0);
    }

    /**
     * Any shift in this read order against writeToParcel would put values into the wrong fields
     * and misalign every later read. Strings written as null come back as null, not as the ""
     * defaults.
     */
    protected Contact(Parcel in) {
        super(in);
        this.mUsername = in.readString();
        this.mIsOwnerUser = in.readByte() != 0;
        this.mIsLocalUser = in.readByte() != 0;
        this.mEnablePublicChat = in.readByte() != 0;
        this.mEnablePublicCall = in.readByte() != 0;
        this.mOrganizationId = in.readString();
        this.mOrganizationName = in.readString();
        this.mOrganizationPhonetic = in.readString();
        this.mDepartmentId = in.readString();
        this.mDepartmentName = in.readString();
        this.mDepartmentPhonetic = in.readString();
        this.mEmployeeId = in.readString();
        this.mNumber = in.readString();
        this.mServiceNumber = in.readString();
        this.mEmail = in.readString();
        this.mAddress = in.readString();
        int tmpMAccepted = in.readInt();
        // Any value other than -1 indexes AcceptType.values(), so a value outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        this.mAccepted = tmpMAccepted == -1 ? null : AcceptType.values()[tmpMAccepted];
        this.mStatus = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild Contact objects and arrays from a Parcel; a subclass that adds
     * fields needs its own CREATOR, as EmployeeNode has.
     */
    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
