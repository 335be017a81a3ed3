/*
 * Client side of a Binder interface. Subclasses call obtainParcel to get a parcel already headed
 * with the interface token, write their arguments, then hand it to transactAndRead or
 * transactOneway. Either method recycles the parcel, so it must not be touched after the call. The
 * descriptor passed in must match the one the receiving stub enforces.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
	private final IBinder remote;
	private final String descriptor;

	protected RemoteProxy(IBinder remote, String descriptor) {
		this.remote = remote;
		this.descriptor = descriptor;
	}

	@Override
	public final IBinder asBinder() {
		return remote;
	}

	/**
	 * Blocks until the remote side replies. readException rethrows any exception the remote side
	 * wrote into the reply. Both parcels are recycled even when transact or readException throws.
	 */
	protected final void transactAndRead(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			remote.transact(code, data, reply, 0);
			reply.readException();
		} finally {
			data.recycle();
			reply.recycle();
		}
	}

	/**
	 * Sends the call with the code passed, without waiting for a reply, and recycles data afterwards.
	 */
	protected final void transactOneway(int code, Parcel data) {
		try {
			try {
				// A null reply is used with FLAG_ONEWAY because no reply is returned.
				remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
			} finally {
				data.recycle();
			}
		} catch (Throwable thrown) {
			// A RemoteException from transact escapes unchecked here, since this method declares
			// no checked exceptions.
			throw sneakyThrow(thrown);
		}
	}

	protected final Parcel obtainParcel() {
		Parcel parcel = Parcel.obtain();
		parcel.writeInterfaceToken(descriptor);
		return parcel;
	}

	// Rethrows the failure without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
