/*
 * Carries one remote ICE candidate between processes as a Parcelable: component, type, foundation,
 * priority, address and port, together with rAddress and rPort.
 */
package jp.co.brarara.callcontroller;

import android.os.Parcel;
import android.os.Parcelable;

public class IPCRemoteCandidate implements Parcelable {
	public int componentId;
	public int candidateType;
	public String foundation;
	public int priority;
	public String address;
	public int port;
	public String rAddress;
	public int rPort;

	/**
	 * Used by Android to rebuild candidates from a Parcel and to size arrays of them.
	 */
	public static final Parcelable.Creator<IPCRemoteCandidate> CREATOR
	= new Parcelable.Creator<IPCRemoteCandidate>() {
		public IPCRemoteCandidate createFromParcel(Parcel in) {
			return new IPCRemoteCandidate(in);
		}

		public IPCRemoteCandidate[] newArray(int size) {
			return new IPCRemoteCandidate[size];
		}
	};

	public IPCRemoteCandidate(
			int componentId, int candidateType, String foundation,
			int priority, String address, int port,
			String rAddress, int rPort) {
		this.componentId = componentId;
		this.candidateType = candidateType;
		this.foundation = foundation;
		this.priority = priority;
		this.address = address;
		this.port = port;
		this.rAddress = rAddress;
		this.rPort = rPort;
	}

	private IPCRemoteCandidate(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Fields are read as int, int, string, int, string, int, string, int, mirroring writeToParcel;
	 * both must change together.
	 */
	private void readFromParcel(Parcel in) {
		componentId = in.readInt();
		candidateType = in.readInt();
		foundation = in.readString();
		priority = in.readInt();
		address = in.readString();
		port = in.readInt();	
		rAddress = in.readString();
		rPort = in.readInt();
	}

	@Override	// Parcelable
	public int describeContents() {
		return 0;
	}

	@Override	// Parcelable
	public void writeToParcel(Parcel out, int flags) {
		// flags is ignored; all eight fields are written every time.
		out.writeInt(componentId);
		out.writeInt(candidateType);
		out.writeString(foundation);
		out.writeInt(priority);
		out.writeString(address);
		out.writeInt(port);
		out.writeString(rAddress);
		out.writeInt(rPort);
	}
}
