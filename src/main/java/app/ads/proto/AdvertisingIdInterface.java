/*
 * Defines a two-call Binder interface and the client side that reaches it across processes.
 * Callers pass a service IBinder to Stub.asInterface, which returns either the in-process
 * implementation or a Proxy. Each Proxy call packs a request Parcel headed by the interface
 * descriptor and sends it as a numbered transaction. It then rethrows any remote exception and
 * unpacks one result. getId uses transaction 1 and setLimitAdTracking uses 2, so these numbers
 * must match what the service expects.
 */
package app.ads.proto;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AdvertisingIdInterface extends IInterface {
  abstract class Stub extends Binder implements AdvertisingIdInterface {
    /**
     * A null binder gives null. queryLocalInterface finds an implementation only when the service
     * lives in this process, which lets calls skip marshalling; in every other case calls go
     * through a Proxy.
     */
    public static AdvertisingIdInterface asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
      if (local != null && local instanceof AdvertisingIdInterface) {
        return (AdvertisingIdInterface) local;
      } else {
        return new Stub.Proxy(binder);
      }
    }

    private static class Proxy implements AdvertisingIdInterface {
      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public String getId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // The descriptor is written before any argument so the receiving side can check it
          // against its own before it reads the rest.
          data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
          remote.transact(1, data, reply, 0);
          reply.readException();
          return reply.readString();
        } finally {
          // Recycled in finally, so both pooled parcels are returned even when transact or
          // readException throws.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean setLimitAdTracking(boolean limited) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
          // The boolean travels as an int, 1 for true and 0 for false; the reply is decoded the
          // same way, so any nonzero reply reads as true.
          data.writeInt(limited ? 1 : 0);
          remote.transact(2, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }

  String getId() throws RemoteException;

  boolean setLimitAdTracking(boolean limited) throws RemoteException;
}
