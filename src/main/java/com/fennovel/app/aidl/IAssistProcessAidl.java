package com.fennovel.app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hand-written form of the AIDL interface
 * {@code interface IAssistProcessAidl { int getFileCnt(String path); }}.
 * AssistProcessService returns a Stub for every bind code but 0 (AuxiliaryProcessService binds it
 * and calls nothing on it, so there is no client-side proxy).
 */
public interface IAssistProcessAidl extends IInterface {

    int getFileCnt(String path) throws RemoteException;

    abstract class Stub extends Binder implements IAssistProcessAidl {
        private static final String DESCRIPTOR = "com.fennovel.app.aidl.IAssistProcessAidl";
        /**
         * FIRST_CALL_TRANSACTION is the lowest code free for user methods. A caller must send this
         * same code, and any added method takes the next code after it.
         */
        static final int TRANSACTION_getFileCnt = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the platform's descriptor query, so a client can check which
                    // interface this binder serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getFileCnt:
                    // Checks the interface token a proxy writes first. A parcel for another
                    // descriptor throws SecurityException before the path is read.
                    data.enforceInterface(DESCRIPTOR);
                    int result = getFileCnt(data.readString());
                    // The exception header must come before the result, because the caller reads
                    // it first.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
