package com.csipsimple.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The SIP service interface, in the shape the AIDL tool generates from
 * <code>void makeCallWithOptions(in String callee, int accountId, in Bundle options);</code>
 */
public interface ISipService extends IInterface {

	public static abstract class Stub extends Binder implements ISipService {

		private static final String DESCRIPTOR = "com.csipsimple.api.ISipService";

		static final int TRANSACTION_makeCallWithOptions = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ISipService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ISipService) {
				return (ISipService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_makeCallWithOptions) {
				data.enforceInterface(DESCRIPTOR);
				String callee = data.readString();
				int accountId = data.readInt();
				Bundle options = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
				makeCallWithOptions(callee, accountId, options);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISipService {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void makeCallWithOptions(String callee, int accountId, Bundle options) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(callee);
					data.writeInt(accountId);
					if (options != null) {
						data.writeInt(1);
						options.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_makeCallWithOptions, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	public void makeCallWithOptions(String callee, int accountId, Bundle options) throws RemoteException;
}
