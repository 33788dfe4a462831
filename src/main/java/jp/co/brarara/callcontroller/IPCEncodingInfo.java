/*
 * Carries one media encoding's parameters between processes as a Parcelable. It can be filled
 * directly or copied from a SupreeEmbedded.EncodingInfo. It crosses a Parcel through writeToParcel
 * on the sending side and CREATOR on the receiving side, which must read the fields in the same
 * order.
 */
package jp.co.brarara.callcontroller;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.brarara.supree.SupreeEmbedded;

public final class IPCEncodingInfo implements Parcelable {
	public int mediaType;
	public String encodingName;
	public int defaultPayloadType;
	public int clockRate;
	public int bandwidth;
	public String encodingParam;
	public String formatParam;
	public int ptime;
	public int frameRate;

	/**
	 * Rebuilds an instance from a Parcel, and sizes arrays for typed-array reads such as
	 * createTypedArray in IPCMediaListener.
	 */
	public static final Parcelable.Creator<IPCEncodingInfo> CREATOR
	= new Parcelable.Creator<IPCEncodingInfo>() {
		public IPCEncodingInfo createFromParcel(Parcel in) {
			return new IPCEncodingInfo(in);
		}

		public IPCEncodingInfo[] newArray(int size) {
			return new IPCEncodingInfo[size];
		}
	};

	public IPCEncodingInfo(int mediaType, String encodingName, int defaultPayloadType,
			   int clockRate, int bandwidth, String encodingParam, String formatParam,
			   int ptime, int frameRate) {
		this.mediaType = mediaType;
		this.encodingName = encodingName;
		this.defaultPayloadType = defaultPayloadType;
		this.clockRate = clockRate;
		this.bandwidth = bandwidth;
		this.encodingParam = encodingParam;
		this.formatParam = formatParam;
		this.ptime = ptime;
		this.frameRate = frameRate;
	}

	/**
	 * Copies each field one for one; the string fields end up referring to the same String objects
	 * as the source.
	 */
	public IPCEncodingInfo(SupreeEmbedded.EncodingInfo encodingInfo) {
		this.mediaType = encodingInfo.mediaType;
		this.encodingName = encodingInfo.encodingName;
		this.defaultPayloadType = encodingInfo.defaultPayloadType;
		this.clockRate = encodingInfo.clockRate;
		this.bandwidth = encodingInfo.bandwidth;
		this.encodingParam = encodingInfo.encodingParam;
		this.formatParam = encodingInfo.formatParam;
		this.ptime = encodingInfo.ptime;
		this.frameRate = encodingInfo.frameRate;
	}

	private IPCEncodingInfo(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Order is int, string, int, int, int, string, string, int, int, exactly as writeToParcel
	 * writes; changing one without the other shifts every later field.
	 */
	private void readFromParcel(Parcel in) {
		mediaType = in.readInt();
		encodingName = in.readString();
		defaultPayloadType = in.readInt();
		clockRate = in.readInt();
		bandwidth = in.readInt();
		encodingParam = in.readString();
		formatParam = in.readString();
		ptime = in.readInt();
		frameRate = in.readInt();
	}

	@Override	// Parcelable
	public int describeContents() {
		return 0;
	}

	@Override	// Parcelable
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mediaType);
		out.writeString(encodingName);
		out.writeInt(defaultPayloadType);
		out.writeInt(clockRate);
		out.writeInt(bandwidth);
		out.writeString(encodingParam);
		out.writeString(formatParam);
		out.writeInt(ptime);
		out.writeInt(frameRate);
	}
}
