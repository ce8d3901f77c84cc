package com.talvirio.harassblock.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The net traffic service's calls, in the AIDL style: the screens get it from the service's
 * binder with Stub.asInterface.
 */
public interface INetTrafficService extends IInterface {

	void firewallAllow(int uid) throws RemoteException;

	void firewallForbid(int uid) throws RemoteException;

	abstract class Stub extends Binder implements INetTrafficService {
		/**
		 * queryLocalInterface finds the stub only by this string, so both sides must use the same
		 * one.
		 */
		private static final String DESCRIPTOR = "com.talvirio.harassblock.service.INetTrafficService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The service behind a binder of this process; null for none. */
		public static INetTrafficService asInterface(IBinder binder) {
			// A binder of another process has no local interface, so it also gives null. There is
			// no proxy.
			return binder == null ? null : (INetTrafficService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
