package jp.co.brarara.core.http.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file of a message: its name, size, server path (URL, or the local file before it is
 * uploaded), local path and the progress of its transfer (-1 when none runs).
 */
public class FileHttp implements Parcelable {
    private String mName = "";
    private String mPath = "";
    private String mLocalPath = "";
    private long mSize;
    /**
     * -1 means no transfer is running.
     */
    private int mTransferProgress = -1;

    public FileHttp() {
    }

    /**
     * The fields must be read in the same order that writeToParcel writes them, or the values
     * shift.
     */
    protected FileHttp(Parcel in) {
        mName = in.readString();
        mPath = in.readString();
        mLocalPath = in.readString();
        mSize = in.readLong();
        mTransferProgress = in.readInt();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public int getTransferProgress() {
        return mTransferProgress;
    }

    public void setTransferProgress(int transferProgress) {
        mTransferProgress = transferProgress;
    }

    /**
     * Takes the server data of another file; the local path and the transfer progress stay.
     */
    public void copyFrom(FileHttp file) {
        // A null file changes nothing. The local path and transfer progress always keep this
        // file's values.
        if (file != null) {
            setName(file.getName());
            setPath(file.getPath());
            setSize(file.getSize());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mPath);
        dest.writeString(mLocalPath);
        dest.writeLong(mSize);
        // The write order here is the read order of the Parcel constructor.
        dest.writeInt(mTransferProgress);
    }

    public static final Parcelable.Creator<FileHttp> CREATOR = new Parcelable.Creator<FileHttp>() {
        public FileHttp createFromParcel(Parcel source) {
            return new FileHttp(source);
        }

        public FileHttp[] newArray(int size) {
            return new FileHttp[size];
        }
    };
}
