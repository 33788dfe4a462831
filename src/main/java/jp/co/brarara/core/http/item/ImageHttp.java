/*
 * Adds a thumbnail URL to FileHttp and carries it through copyFrom and Parcel round trips.
 */
package jp.co.brarara.core.http.item;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageHttp extends FileHttp {
    private String mThumbnailUrl = "";

    public ImageHttp() {
    }

    protected ImageHttp(Parcel in) {
        super(in);
        // Read after super's fields, matching writeToParcel, which writes the thumbnail last.
        mThumbnailUrl = in.readString();
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        mThumbnailUrl = thumbnailUrl;
    }

    @Override
    public void copyFrom(FileHttp file) {
        super.copyFrom(file);
        // A plain FileHttp source leaves this object's current thumbnail unchanged.
        if (file instanceof ImageHttp) {
            ImageHttp image = (ImageHttp) file;
            setThumbnailUrl(image.getThumbnailUrl());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mThumbnailUrl);
    }

    /**
     * Parcelable requires this creator; it rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ImageHttp> CREATOR = new Parcelable.Creator<ImageHttp>() {
        public ImageHttp createFromParcel(Parcel source) {
            return new ImageHttp(source);
        }

        public ImageHttp[] newArray(int size) {
            return new ImageHttp[size];
        }
    };
}
