package com.fennovel.app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Hand-written form of the AIDL interface
 * {@code interface IAccessNetworksAidl { void ConnectMethod(String methodName, String caller, in Map map); }}.
 * AssistProcessService returns a Stub for bind code 0; ServiceProcessProxy calls it.
 */
public interface IAccessNetworksAidl extends IInterface {

    void ConnectMethod(String methodName, String caller, Map map) throws RemoteException;

    abstract class Stub extends Binder implements IAccessNetworksAidl {
        private static final String DESCRIPTOR = "com.fennovel.app.aidl.IAccessNetworksAidl";
        /**
         * The only call code. Proxy and Stub must agree on it and on the field order.
         */
        static final int TRANSACTION_ConnectMethod = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // attachInterface lets queryLocalInterface return this Stub inside its own process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local Stub itself when in the same process, else a Proxy over the binder. */
        public static IAccessNetworksAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process calls are direct, without parcelling, so the map is passed by
            // reference.
            if (iin instanceof IAccessNetworksAidl) {
                return (IAccessNetworksAidl) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Binder asks with this code for the descriptor, to check which interface it
                    // is talking to.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_ConnectMethod:
                    // Rejects parcels written for another interface.
                    data.enforceInterface(DESCRIPTOR);
                    String methodName = data.readString();
                    String caller = data.readString();
                    // Reads in the order Proxy writes: methodName, caller, map. Map values must be
                    // types this loader and Parcel can read.
                    Map map = data.readHashMap(getClass().getClassLoader());
                    ConnectMethod(methodName, caller, map);
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes get Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAccessNetworksAidl {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void ConnectMethod(String methodName, String caller, Map map) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Token first, then the fields in the order onTransact reads them.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(methodName);
                    data.writeString(caller);
                    data.writeMap(map);
                    // Flags 0 make a two-way call: the caller blocks until the service returns.
                    mRemote.transact(TRANSACTION_ConnectMethod, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply.
                    reply.readException();
                } finally {
                    // Recycled in finally, so the pooled parcels go back even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
