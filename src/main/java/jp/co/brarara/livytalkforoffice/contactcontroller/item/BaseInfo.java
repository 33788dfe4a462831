/*
 * Keeps the five string fields shared by the company-tree items and parcels them. A subclass such
 * as Group adds only a CREATOR that calls the Parcel constructor. Every field starts as an empty
 * string, so the no-argument constructor leaves no null. The three-argument constructor and the
 * setters store whatever they are given, null included.
 */
package jp.co.brarara.livytalkforoffice.contactcontroller.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common part of the items of the company tree (groups, contacts, local contacts): the id of the
 * parent, the id, the name, its reading and the icon.
 */
public abstract class BaseInfo implements Parcelable {
    private String mParentId = "";
    private String mId = "";
    private String mName = "";
    private String mPhoneticName = "";
    private String mIconUrl = "";

    public BaseInfo() {
    }

    /**
     * Leaves the reading and the icon URL as empty strings.
     */
    public BaseInfo(String parentId, String id, String name) {
        mParentId = parentId;
        mId = id;
        mName = name;
    }

    /**
     * Copy constructor
     */
    public BaseInfo(BaseInfo info) {
        // Reads through info's getters, so a null info throws NullPointerException; the copy
        // shares the same String references, which cannot change.
        mParentId = info.getParentId();
        mId = info.getId();
        mName = info.getName();
        mPhoneticName = info.getPhoneticName();
        mIconUrl = info.getIconUrl();
    }

    /**
     * Reads in the same order writeToParcel writes
     */
    protected BaseInfo(Parcel in) {
        mParentId = in.readString();
        mId = in.readString();
        mName = in.readString();
        mPhoneticName = in.readString();
        mIconUrl = in.readString();
    }

    public String getParentId() {
        return mParentId;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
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

    public void setPhoneticName(String phoneticName) {
        mPhoneticName = phoneticName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor. A subclass that adds fields must
        // write them after calling this method and read them after super(in).
        dest.writeString(mParentId);
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mPhoneticName);
        dest.writeString(mIconUrl);
    }
}
