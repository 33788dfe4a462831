/*
 * Defines a Binder interface for media events and wires both ends of it. Stub is the receiving
 * side: a subclass implements the methods, and onTransact decodes each incoming Parcel, runs the
 * matching method and writes its result into the reply. Proxy is the calling side: asInterface
 * wraps a remote IBinder in it, and each method writes its arguments, sends them under a
 * transaction code and reads the reply. The two sides must agree on DESCRIPTOR, on the codes and
 * on the exact order of every value written and read.
 */
package jp.co.brarara.callcontroller;

public interface IPCMediaListener extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements
			IPCMediaListener {
		/**
		 * Interface token written first in every call; the Stub rejects method calls whose token
		 * differs.
		 */
		private static final java.lang.String DESCRIPTOR = "jp.co.brarara.callcontroller.IPCMediaListener";

		/** 
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			// Registering under DESCRIPTOR lets queryLocalInterface find this object, so callers
			// in the same process bypass Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an jp.co.brarara.callcontroller.IPCMediaListener interface,
		 * generating a proxy if needed.
		 */
		public static jp.co.brarara.callcontroller.IPCMediaListener asInterface(
				android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// When the binder is local and implements this interface, it is returned as-is and
			// calls run directly without Parcels; otherwise every call goes through a new Proxy.
			android.os.IInterface iin = obj
					.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof jp.co.brarara.callcontroller.IPCMediaListener))) {
				return ((jp.co.brarara.callcontroller.IPCMediaListener) iin);
			}
			return new jp.co.brarara.callcontroller.IPCMediaListener.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
								  android.os.Parcel reply, int flags)
								  		throws android.os.RemoteException {
			// Every method case first runs enforceInterface, which throws SecurityException when
			// the token is not DESCRIPTOR, then reads the arguments in the order Proxy wrote them.
			switch (code) {
			case INTERFACE_TRANSACTION: {
				// INTERFACE_TRANSACTION is answered with the descriptor alone, without calling any
				// method.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// stillAlive takes no arguments; its int result is written after the no-exception
			// marker.
			case TRANSACTION_stillAlive: {
				data.enforceInterface(DESCRIPTOR);
				int _result = this.stillAlive();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_onStopMedia: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				this.onStopMedia(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onStartMedia: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				jp.co.brarara.callcontroller.IPCEncodingInfo _arg1;
				// A nullable Parcelable travels behind a presence int: 0 means null, and any other
				// value means its fields follow and CREATOR reads them.
				if ((0 != data.readInt())) {
					_arg1 = jp.co.brarara.callcontroller.IPCEncodingInfo.CREATOR.createFromParcel(data);
				} else {
					_arg1 = null;
				}
				String _arg2;
				_arg2 = data.readString();
				int _arg3;
				_arg3 = data.readInt();
				int _arg4;
				_arg4 = data.readInt();
				boolean _result = this.onStartMedia(_arg0, _arg1, _arg2, _arg3,
													_arg4);
				reply.writeNoException();
				// Booleans travel as ints, 1 for true and 0 for false.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_onPrepareMedia: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				jp.co.brarara.callcontroller.IPCEncodingInfo[] _arg1;
				_arg1 = data.createTypedArray(jp.co.brarara.callcontroller.IPCEncodingInfo.CREATOR);
				int[] _arg2;
				// rtpPort works as an output array: only its length arrives, -1 for null. For
				// length 2, a new int[2] of zeros is handed to the method, which fills it, and it
				// goes back after the boolean result.
				int _item_len = data.readInt();
				if (_item_len < 0) {
					_arg2 = null;
				} else {
					_arg2 = new int[_item_len];
				}
				boolean _result = this.onPrepareMedia(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				reply.writeIntArray(_arg2);
				return true;
			}
			case TRANSACTION_onOfferedMedia: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				jp.co.brarara.callcontroller.IPCEncodingInfo _arg1;
				if ((0 != data.readInt())) {
					_arg1 = jp.co.brarara.callcontroller.IPCEncodingInfo.CREATOR.createFromParcel(data);
				} else {
					_arg1 = null;
				}
				boolean _result = this.onOfferedMedia(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			// Six values arrive in the order mediaType, errorReason, componentId, candidateType,
			// ipAddress, port; the string is the only non-int among them.
			case TRANSACTION_onIceCompleted: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				int _arg2;
				_arg2 = data.readInt();
				int _arg3;
				_arg3 = data.readInt();
				String _arg4;
				_arg4 = data.readString();
				int _arg5;
				_arg5 = data.readInt();
				this.onIceCompleted(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onUnregistered: {
				data.enforceInterface(DESCRIPTOR);
				this.onUnregistered();
				reply.writeNoException();
				return true;
			}
			}
			// Codes not listed fall through to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements
				jp.co.brarara.callcontroller.IPCMediaListener
		{
			/**
			 * Remote binder that every call is sent through; it is also what asBinder returns.
			 */
			private android.os.IBinder mRemote;

			/**
			 * Holds the binder without checking it; asInterface only builds a Proxy for a non-null
			 * binder that is not local.
			 */
			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public int stillAlive() throws android.os.RemoteException {
				// Both Parcels come from the pool and are recycled in finally, even when transact
				// or readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 makes this a two-way call: the thread waits until the remote side
					// has written the reply.
					mRemote.transact(Stub.TRANSACTION_stillAlive, _data, _reply, 0);
					// Rethrows here any exception the remote side put in the reply; on success it
					// consumes the marker written by writeNoException before the int result is
					// read.
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void onStopMedia(int sid, int mediaType)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(sid);
					_data.writeInt(mediaType);
					mRemote.transact(Stub.TRANSACTION_onStopMedia, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean onStartMedia(int sid,
										jp.co.brarara.callcontroller.IPCEncodingInfo encinfo,
										java.lang.String remoteAddr, int rtpPort,
										int rtcpPort) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(sid);
					// Mirrors the presence int the Stub checks before it calls IPCEncodingInfo's
					// CREATOR.
					if ((encinfo != null)) {
						_data.writeInt(1);
						encinfo.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeString(remoteAddr);
					_data.writeInt(rtpPort);
					_data.writeInt(rtcpPort);
					mRemote.transact(Stub.TRANSACTION_onStartMedia, _data, _reply, 0);
					_reply.readException();
					// Any nonzero reply int counts as true.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean onPrepareMedia(final int sid,
										  final jp.co.brarara.callcontroller.IPCEncodingInfo[] encinfo,
										  int[] rtpPort)  throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(sid);
					// writeTypedArray sends the length and each element, which the Stub reads back
					// with createTypedArray.
					_data.writeTypedArray(encinfo, 0);
					if (rtpPort == null) {
						_data.writeInt(-1);
					} else {
						// Only the length is sent, never the contents; the Stub allocates its own
						// array of that size.
						_data.writeInt(rtpPort.length);
					}
					mRemote.transact(Stub.TRANSACTION_onPrepareMedia, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
					// The ports the remote method filled in are copied into the caller's rtpPort
					// array, so the caller sees them after return.
					_reply.readIntArray(rtpPort);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean onOfferedMedia(int sid,
										  jp.co.brarara.callcontroller.IPCEncodingInfo encinfo)
										  		throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(sid);
					if ((encinfo != null)) {
						_data.writeInt(1);
						encinfo.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_onOfferedMedia, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void onIceCompleted(int mediaType, int errorReason, int componentId,
									   int candidateType, String ipAddress, int port)
											   throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(mediaType);
					_data.writeInt(errorReason);
					_data.writeInt(componentId);
					_data.writeInt(candidateType);
					_data.writeString(ipAddress);
					_data.writeInt(port);
					mRemote.transact(Stub.TRANSACTION_onIceCompleted, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onUnregistered() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onUnregistered, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes are numbered from FIRST_CALL_TRANSACTION in order; both processes must use the
		 * same numbering, so inserting a method renumbers the ones after it and breaks calls
		 * between mismatched ends.
		 */
		static final int TRANSACTION_stillAlive = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onStopMedia = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_onStartMedia = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_onPrepareMedia = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_onOfferedMedia = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_onIceCompleted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);	
		static final int TRANSACTION_onUnregistered = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
	}

	/**
	 * Every method can throw RemoteException through Proxy, for example when the process on the
	 * other end has died.
	 */
	public int stillAlive() throws android.os.RemoteException;
	public void onStopMedia(int sid, int mediaType) throws android.os.RemoteException;
	public boolean onStartMedia(int sid, jp.co.brarara.callcontroller.IPCEncodingInfo encInfo,
								String remoteAddr, int rtpPort, int rtcpPort)
										throws android.os.RemoteException;
	public boolean onPrepareMedia(int sid, jp.co.brarara.callcontroller.IPCEncodingInfo[] sdpinfo, int[] rtpPort)
										throws android.os.RemoteException;
	public boolean onOfferedMedia(int sid, jp.co.brarara.callcontroller.IPCEncodingInfo sdpinfo)
										throws android.os.RemoteException;
	public void onIceCompleted(int mediaType, int errorReason, int componentId, int candidateType,
							   String ipAddress, int port) throws android.os.RemoteException;
	public void onUnregistered() throws android.os.RemoteException;
}
