/*
 * Declares a binder interface whose only call is the standard descriptor query. A service
 * subclasses Stub and hands it out as an IBinder. asInterface turns a received IBinder back into
 * an ISKDebugAIDL: the Stub itself when it lives in the caller's process, or else a Proxy around
 * the remote binder. The Proxy only reports that binder and the descriptor.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Debug interface of the manager service. It declares no calls of its own.
 */
public interface ISKDebugAIDL extends IInterface {

    public abstract static class Stub extends Binder implements ISKDebugAIDL {

        private static final String DESCRIPTOR = "jp.co.evvorix.toto.tvm.api.ISKDebugAIDL";

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it, so callers in the same process get the object itself rather
            // than a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from another process has no local interface, so it is
         * wrapped in a Proxy.
         */
        public static ISKDebugAIDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISKDebugAIDL) {
                return (ISKDebugAIDL) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only the descriptor query is answered here. Every other code goes to Binder's own
            // handling, because the interface declares no calls.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISKDebugAIDL {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

        }

    }

}
