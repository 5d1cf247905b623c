/*
 * Delivers a Wi-Fi configuration state and an optional access point to a listener that may run in
 * another process. On the sending side, Proxy.onChangeConfigurationState writes the interface
 * token, the int state and a null-marked access point into a Parcel, then transacts with code 1.
 * On the receiving side, Stub.onTransact checks the token, reads the same fields in the same order
 * and calls the implementation's method. Stub.asInterface chooses between the local object and a
 * new Proxy, so callers use one type either way.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from the manager service for the progress of a Wi-Fi configuration (connect) request.
 */
public interface IWiFiConfigurationListenerAIDL extends IInterface {

    void onChangeConfigurationState(int state, WiFiAccessPointParcelable accessPoint) throws RemoteException;

    /**
     * Receiving side: onTransact unpacks each call in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements IWiFiConfigurationListenerAIDL {

        /**
         * Written as the first field of every call and checked on receipt, so both ends must use
         * this exact string; if one side changes it, every call is refused.
         */
        private static final String DESCRIPTOR = "jp.co.evvorix.toto.tvm.api.IWiFiConfigurationListenerAIDL";

        // Both ends must agree on these codes.
        static final int TRANSACTION_onChangeConfigurationState = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When the binder belongs to this process, attachInterface
         * in the constructor registered the Stub, so the Stub itself comes back and calls skip
         * parceling. Otherwise it returns a Proxy that forwards over Binder.
         */
        public static IWiFiConfigurationListenerAIDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IWiFiConfigurationListenerAIDL) {
                return (IWiFiConfigurationListenerAIDL) iin;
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
                case TRANSACTION_onChangeConfigurationState: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    WiFiAccessPointParcelable accessPoint;
                    // Mirrors the Proxy's marker: any nonzero int means an access point follows,
                    // so a null argument arrives as null and not as an empty object.
                    if (0 != data.readInt()) {
                        accessPoint = WiFiAccessPointParcelable.CREATOR.createFromParcel(data);
                    } else {
                        accessPoint = null;
                    }
                    onChangeConfigurationState(state, accessPoint);
                    // The Proxy's reply.readException returns normally only after it reads this
                    // no-exception marker.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side, used when the listener lives behind a remote binder.
         */
        private static class Proxy implements IWiFiConfigurationListenerAIDL {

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
            public void onChangeConfigurationState(int state, WiFiAccessPointParcelable accessPoint) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state);
                    // 0 marks a null object; otherwise 1 followed by the object.
                    if (accessPoint != null) {
                        data.writeInt(1);
                        accessPoint.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onChangeConfigurationState, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

}
