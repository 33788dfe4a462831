/*
 * Extends Contact as a list or tree entry that also wraps a separate BaseInfo, a Contact and a
 * group flag. It is passed around as a Parcelable: the inherited Contact fields are written first,
 * then the three extras.
 */
package jp.co.brarara.livytalkforoffice.contactcontroller.item;

import android.os.Parcel;
import android.os.Parcelable;

public class EmployeeNode extends Contact {

    private boolean isGroup;
    private BaseInfo baseInfo;

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    private Contact contact;

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public EmployeeNode() {
        super();
    }

    /**
     * Contact() runs implicitly, so the node's own inherited id and names stay at their defaults
     * and the data sits in the wrapped baseInfo and contact. The inherited equals and hashCode
     * still compare the node's own id, not the wrapped contact's.
     */
    public EmployeeNode(boolean isgroup, BaseInfo baseinfo, Contact ct) {
        isGroup = isgroup;
        baseInfo = baseinfo;
        contact=ct;
    }

    /**
     * コンストラクタ
     *
     * @param parentId 親ID
     * @param id       ID
     * @param name     名称
     */
    public EmployeeNode(String parentId, String id, String name) {
        super(parentId, id, name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is super, isGroup byte, baseInfo, contact, matching the Parcel constructor. Each
        // nested object is written with its class name and read back with the class loader given
        // there.
        super.writeToParcel(dest, flags);
        dest.writeByte(this.isGroup ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.baseInfo, flags);
        dest.writeParcelable(this.contact, flags);
    }

    protected EmployeeNode(Parcel in) {
        super(in);
        this.isGroup = in.readByte() != 0;
        this.baseInfo = in.readParcelable(BaseInfo.class.getClassLoader());
        this.contact = in.readParcelable(Contact.class.getClassLoader());
    }

    public static final Parcelable.Creator<EmployeeNode> CREATOR = new Parcelable.Creator<EmployeeNode>() {
        @Override
        public EmployeeNode createFromParcel(Parcel source) {
            return new EmployeeNode(source);
        }

        @Override
        public EmployeeNode[] newArray(int size) {
            return new EmployeeNode[size];
        }
    };
}
