/*
 * Server side of a Binder interface. The constructor registers this object under the descriptor,
 * and onTransact checks the caller's interface token before handing user call codes to
 * dispatchTransaction, which subclasses implement.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteStub extends Binder implements IInterface {
	protected RemoteStub(String descriptor) {
		attachInterface(this, descriptor);
	}

	@Override
	public final IBinder asBinder() {
		return this;
	}

	@Override
	public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// Codes up to LAST_CALL_TRANSACTION must start with the matching interface token, and
		// enforceInterface throws otherwise. Higher codes go to Binder's built-in handling first,
		// and only the ones it declines reach dispatchTransaction.
		if (code <= IBinder.LAST_CALL_TRANSACTION) {
			data.enforceInterface(getInterfaceDescriptor());
		} else if (super.onTransact(code, data, reply, flags)) {
			return true;
		}
		return dispatchTransaction(code, data, reply, flags);
	}

	/**
	 * Returns whether the code was handled, and this becomes onTransact's result.
	 */
	protected abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);
}
