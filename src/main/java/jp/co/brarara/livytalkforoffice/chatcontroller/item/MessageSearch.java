/*
 * Adds a keyword to a Message and keeps it through copying and parceling.
 */
package jp.co.brarara.livytalkforoffice.chatcontroller.item;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageSearch extends Message {
    private String mKeyword = "";

    public MessageSearch(Message temp, String keyword) {
        super(temp);
        mKeyword = keyword;
    }

    /**
     * Leaves every Message field at its defaults, the empty id included.
     */
    public MessageSearch(String keyword) {
        mKeyword = keyword;
    }

    public String getKeyword() {
        return mKeyword;
    }

    /**
     * Reads Message's fields first, then the keyword, mirroring writeToParcel, which appends the
     * keyword after super's data.
     */
    protected MessageSearch(Parcel in) {
        super(in);
        mKeyword = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mKeyword);
    }

    /**
     * Lets unparceling yield a MessageSearch with its keyword rather than a plain Message.
     */
    public static final Parcelable.Creator<MessageSearch> CREATOR = new Parcelable.Creator<MessageSearch>() {
        @Override
        public MessageSearch createFromParcel(Parcel source) {return new MessageSearch(source);}

        @Override
        public MessageSearch[] newArray(int size) {return new MessageSearch[size];}
    };
}
