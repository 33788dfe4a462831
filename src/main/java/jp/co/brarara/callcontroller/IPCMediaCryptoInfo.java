/*
 * Carries one media crypto setting between processes as a Parcelable, filled directly or copied
 * from a SupreeEmbedded.MediaCryptoInfo, with one int followed by four strings on the Parcel.
 */
package jp.co.brarara.callcontroller;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.brarara.supree.SupreeEmbedded;

public final class IPCMediaCryptoInfo implements Parcelable {
	public int cryptoType;
	public String userCryptoName;
	public String keyMethod;
	public String keyInfo;
	public String sessionParam;

	public static final Parcelable.Creator<IPCMediaCryptoInfo> CREATOR
	= new Parcelable.Creator<IPCMediaCryptoInfo>() {
		public IPCMediaCryptoInfo createFromParcel(Parcel in) {
			return new IPCMediaCryptoInfo(in);
		}

		public IPCMediaCryptoInfo[] newArray(int size) {
			return new IPCMediaCryptoInfo[size];
		}
	};

	public IPCMediaCryptoInfo(
			int cryptoType, String userCryptoName,
			String keyMethod, String keyInfo,
			String sessionParam) {
		this.cryptoType = cryptoType;
		this.userCryptoName = userCryptoName;
		this.keyMethod = keyMethod;
		this.keyInfo = keyInfo;
		this.sessionParam = sessionParam;
	}

	/**
	 * Copies the five fields one for one, so the strings refer to the source's String objects.
	 */
	public IPCMediaCryptoInfo(SupreeEmbedded.MediaCryptoInfo mediaCryptoInfo) {
		this.cryptoType = mediaCryptoInfo.cryptoType;
		this.userCryptoName = mediaCryptoInfo.userCryptoName;
		this.keyMethod = mediaCryptoInfo.keyMethod;
		this.keyInfo = mediaCryptoInfo.keyInfo;
		this.sessionParam = mediaCryptoInfo.sessionParam;
	}

	private IPCMediaCryptoInfo(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Must match writeToParcel: the int first, then the four strings in the same order; a mismatch
	 * puts each string in the wrong field.
	 */
	private void readFromParcel(Parcel in) {
		cryptoType = in.readInt();
		userCryptoName = in.readString();
		keyMethod = in.readString();
		keyInfo = in.readString();
		sessionParam = in.readString();
	}

	@Override	// Parcelable
	public int describeContents() {
		// Zero means the flattened form holds no special objects such as file descriptors.
		return 0;
	}

	@Override	// Parcelable
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(cryptoType);
		out.writeString(userCryptoName);
		out.writeString(keyMethod);
		out.writeString(keyInfo);
		out.writeString(sessionParam);
	}
}
