package jp.co.brarara.livytalkforoffice.contactcontroller.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of the company tree: a tenant (organisation) or a department under its parent.
 */
public class Group extends BaseInfo {

    public Group() {
    }

    public Group(String parentId, String id, String name) {
        super(parentId, id, name);
    }

    /**
     * A group adds no fields, so the base class reads everything that was written.
     */
    protected Group(Parcel in) {
        super(in);
    }

    /**
     * Lets a parcelled Group come back as a Group rather than as a plain BaseInfo.
     */
    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
