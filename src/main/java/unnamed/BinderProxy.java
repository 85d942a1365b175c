/*
 * Wraps a remote IBinder and its interface descriptor so callers can build request parcels and
 * send Binder transactions. A caller gets a parcel from obtainRequest, which already carries the
 * interface token, writes its arguments, then hands it to one of the three send methods, each of
 * which recycles that request parcel in a finally block.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public BinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public final Parcel obtainRequest() {
        final Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Returns the reply parcel, which the caller must recycle, after readException rethrows any
     * exception the remote side wrote; on a RuntimeException the reply is recycled before
     * rethrowing.
     */
    public final Parcel transactAndRead(int code, Parcel data) throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    /**
     * Same round trip, but the reply is only checked for a remote exception and then recycled.
     */
    public final void transact(int code, Parcel data) throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * No reply parcel is passed, so the call returns without waiting for the remote side to
     * finish.
     */
    public final void sendOneway(int code, Parcel data) throws RemoteException {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
