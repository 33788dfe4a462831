/*
 * Pairs a region's display name with its API server URL and parcels both, name first, so a Region
 * can be put into an Intent or a Bundle.
 */
package jp.co.brarara.livytalkforoffice.logincontroller.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A region the user can log in to: its name and the URL of its API server. Lists show the name.
 */
public class Region implements Parcelable {
    private String mRegionName;
    private String mApiServerUrl;

    public Region(String regionName, String apiServerUrl) {
        mRegionName = regionName;
        mApiServerUrl = apiServerUrl;
    }

    /**
     * Reads the name, then the URL, matching the order of writeToParcel.
     */
    protected Region(Parcel in) {
        mRegionName = in.readString();
        mApiServerUrl = in.readString();
    }

    public String getRegionName() {
        return mRegionName;
    }

    public String getApiServerUrl() {
        return mApiServerUrl;
    }

    /**
     * An ArrayAdapter uses toString for each row's text, so this returns the name alone; a null
     * name returns null.
     */
    @Override
    public String toString() {
        return mRegionName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRegionName);
        dest.writeString(mApiServerUrl);
    }

    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
