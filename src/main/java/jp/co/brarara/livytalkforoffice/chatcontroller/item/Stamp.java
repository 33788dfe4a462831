/*
 * Holds one stamp's four strings, set once in the constructor with no setters, and carries them as
 * a Parcelable. writeToParcel and the Parcel constructor move the fields in the same fixed order:
 * id, book id, name, URL.
 */
package jp.co.brarara.livytalkforoffice.chatcontroller.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stamp, or a stamp book when its book id is empty: its id, the book it belongs to, its name and
 * the URL of its image.
 */
public class Stamp implements Parcelable {
    private String mId;
    private String mBookId;
    private String mName;
    private String mUrl;

    public Stamp(String id, String bookId, String name, String url) {
        mId = id;
        mBookId = bookId;
        mName = name;
        mUrl = url;
    }

    /**
     * Must read in exactly the order writeToParcel writes; swapping two reads would silently put,
     * for example, the book id into mId.
     */
    protected Stamp(Parcel in) {
        mId = in.readString();
        mBookId = in.readString();
        mName = in.readString();
        mUrl = in.readString();
    }

    public String getId() {
        return mId;
    }

    public String getBookId() {
        return mBookId;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mBookId);
        dest.writeString(mName);
        dest.writeString(mUrl);
    }

    /**
     * Android finds this field by its name to rebuild a Stamp from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Stamp> CREATOR = new Parcelable.Creator<Stamp>() {
        @Override
        public Stamp createFromParcel(Parcel source) {
            return new Stamp(source);
        }

        @Override
        public Stamp[] newArray(int size) {
            return new Stamp[size];
        }
    };
}
