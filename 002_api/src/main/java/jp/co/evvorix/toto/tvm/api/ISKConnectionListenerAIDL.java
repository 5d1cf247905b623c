/*
 * Marshals the connection callback that an app passes to ISKConnectionAIDL.connectService. The app
 * subclasses Stub, and the service side gets a Proxy for that binder. When the service calls
 * keepConnection, the Proxy sends flags and timeout to Stub.onTransact in the app process and
 * waits for its int result.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the app hands to connectService. The service calls keepConnection, which blocks for as
 * long as the app holds the connection.
 */
public interface ISKConnectionListenerAIDL extends IInterface {

    /**
     * Both ints pass through unchanged. Their meaning, and that of the returned int, are set by
     * the app's implementation.
     */
    int keepConnection(int flags, int timeout) throws RemoteException;

    public abstract static class Stub extends Binder implements ISKConnectionListenerAIDL {

        private static final String DESCRIPTOR = "jp.co.evvorix.toto.tvm.api.ISKConnectionListenerAIDL";

        /**
         * The only code this interface handles. Proxy and Stub must both use it.
         */
        static final int TRANSACTION_keepConnection = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISKConnectionListenerAIDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISKConnectionListenerAIDL) {
                return (ISKConnectionListenerAIDL) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_keepConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    // Named keepFlags because flags is already the onTransact parameter holding
                    // the Binder call flags. The value read here is the caller's argument.
                    int keepFlags = data.readInt();
                    int timeout = data.readInt();
                    // Runs on a Binder thread of the app process for as long as the implementation
                    // takes. The result is written only after it returns.
                    int result = keepConnection(keepFlags, timeout);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISKConnectionListenerAIDL {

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

            @Override
            public int keepConnection(int flags, int timeout) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(flags);
                    data.writeInt(timeout);
                    // Blocks until the app side releases the connection.
                    mRemote.transact(TRANSACTION_keepConnection, data, reply, 0);
                    reply.readException();
                    // Read after readException, so a failure reported by the app side is thrown
                    // before any result is read.
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

}
