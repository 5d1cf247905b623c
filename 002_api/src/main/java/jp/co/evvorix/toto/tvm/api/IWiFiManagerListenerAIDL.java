/*
 * Delivers a Wi-Fi state change, as two plain ints, to a listener that may live in another
 * process. Proxy.onChangeWiFiState writes the interface token, state and option, then transacts
 * with code 1. Stub.onTransact checks the token, reads the two ints back in the same order and
 * calls the implementation. The ints carry no marker, so any value, zero included, passes through
 * unchanged.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from the manager service for Wi-Fi state changes.
 */
public interface IWiFiManagerListenerAIDL extends IInterface {

    void onChangeWiFiState(int state, int option) throws RemoteException;

    /**
     * Receiving side: onTransact unpacks each call in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements IWiFiManagerListenerAIDL {

        private static final String DESCRIPTOR = "jp.co.evvorix.toto.tvm.api.IWiFiManagerListenerAIDL";

        // Both ends must agree on these codes.
        static final int TRANSACTION_onChangeWiFiState = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local implementation for a binder from this process and a Proxy otherwise; a
         * null binder gives null.
         */
        public static IWiFiManagerListenerAIDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IWiFiManagerListenerAIDL) {
                return (IWiFiManagerListenerAIDL) iin;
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
                case TRANSACTION_onChangeWiFiState: {
                    data.enforceInterface(DESCRIPTOR);
                    // The read order must match the Proxy's write order. Both values are ints, so
                    // a swap would pass option as state with no error; state 3 with option 0 is
                    // written as 3, 0 and read back as state 3, option 0.
                    int state = data.readInt();
                    int option = data.readInt();
                    onChangeWiFiState(state, option);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side, used when the listener lives behind a remote binder.
         */
        private static class Proxy implements IWiFiManagerListenerAIDL {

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
            public void onChangeWiFiState(int state, int option) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state);
                    data.writeInt(option);
                    // Synchronous: returns only after the listener's onChangeWiFiState has
                    // finished, and readException rethrows anything the other side reported.
                    mRemote.transact(TRANSACTION_onChangeWiFiState, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally so the pooled parcels are returned even when the call
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

}
