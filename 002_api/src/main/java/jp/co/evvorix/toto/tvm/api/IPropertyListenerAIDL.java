/*
 * Delivers property change notices from the property service back to the client over Binder. The
 * client subclasses Stub and registers it through IPropertyAIDL.setListener. The service receives
 * that binder and, via asInterface, calls onChangeProperty through a Proxy, which parcels key and
 * value for Stub.onTransact in the client process.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Property change callback, implemented by the client and called by the service.
 */
public interface IPropertyListenerAIDL extends IInterface {

    /**
     * Receives the changed key and its new value. Either string may arrive as null, since
     * writeString and readString carry null through.
     */
    void onChangeProperty(String key, String value) throws RemoteException;

    public abstract static class Stub extends Binder implements IPropertyListenerAIDL {

        /**
         * Checked by enforceInterface on every call, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "jp.co.evvorix.toto.tvm.api.IPropertyListenerAIDL";

        static final int TRANSACTION_onChangeProperty = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPropertyListenerAIDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPropertyListenerAIDL) {
                return (IPropertyListenerAIDL) iin;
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
                case TRANSACTION_onChangeProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    String value = data.readString();
                    // When reached through a remote call, this runs on a Binder thread of the
                    // receiving process.
                    onChangeProperty(key, value);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPropertyListenerAIDL {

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
            public void onChangeProperty(String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeString(value);
                    // This is a two-way call with flags 0, so the service thread waits until the
                    // client's onChangeProperty returns. Any exception it reported is rethrown by
                    // readException.
                    mRemote.transact(TRANSACTION_onChangeProperty, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

}
