/*
 * Carries six notifications from a sender to a listener that may live in another process. Five of
 * them send an SSID string and a BSSID string; onEnabledFail sends nothing. When asInterface
 * returns a Proxy, each method writes the interface token and its strings into a Parcel and
 * transacts with its own code. Stub.onTransact on the far side checks the token, reads the strings
 * back in the same order and calls the matching method of the concrete Stub subclass. A listener
 * only extends Stub and implements the six methods.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from the manager service for Wi-Fi connection results and connection changes.
 */
public interface IWiFiControllerListenerAIDL extends IInterface {

    void onConnectSuccess(String ssid, String bssid) throws RemoteException;

    void onConnectFail(String ssid, String bssid) throws RemoteException;

    void onErrorAuthenticating(String ssid, String bssid) throws RemoteException;

    void onEnabledFail() throws RemoteException;

    void onConnected(String ssid, String bssid) throws RemoteException;

    void onDisconnected(String ssid, String bssid) throws RemoteException;

    /**
     * Receiving side: onTransact unpacks each call in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements IWiFiControllerListenerAIDL {

        private static final String DESCRIPTOR = "jp.co.evvorix.toto.tvm.api.IWiFiControllerListenerAIDL";

        // Both ends must agree on these codes.
        static final int TRANSACTION_onConnectSuccess = 1;
        /**
         * Codes run from 1 to 6 in declaration order, and both the Proxy and onTransact switch on
         * them. A sender and a listener built with different numbering would call the wrong method
         * with well-formed data.
         */
        static final int TRANSACTION_onConnectFail = 2;
        static final int TRANSACTION_onErrorAuthenticating = 3;
        static final int TRANSACTION_onEnabledFail = 4;
        static final int TRANSACTION_onConnected = 5;
        static final int TRANSACTION_onDisconnected = 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null. For a binder created in this process it returns the local Stub,
         * so calls stay direct; otherwise it wraps the remote binder in a Proxy.
         */
        public static IWiFiControllerListenerAIDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IWiFiControllerListenerAIDL) {
                return (IWiFiControllerListenerAIDL) iin;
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
                // Answers the framework's descriptor query by writing the descriptor into the
                // reply, before any token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onConnectSuccess: {
                    // Throws if the token the sender wrote differs from DESCRIPTOR, so a parcel
                    // meant for another interface never reaches the reads below.
                    data.enforceInterface(DESCRIPTOR);
                    // The first string is read as ssid and the second as bssid. Both are strings,
                    // so if one side swapped the order, the values would arrive swapped with no
                    // error.
                    String ssid = data.readString();
                    String bssid = data.readString();
                    // A null ssid or bssid sent by the Proxy arrives here as null, because
                    // Parcel.writeString and readString keep null distinct from an empty string.
                    onConnectSuccess(ssid, bssid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnectFail: {
                    data.enforceInterface(DESCRIPTOR);
                    String ssid = data.readString();
                    String bssid = data.readString();
                    onConnectFail(ssid, bssid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onErrorAuthenticating: {
                    data.enforceInterface(DESCRIPTOR);
                    String ssid = data.readString();
                    String bssid = data.readString();
                    onErrorAuthenticating(ssid, bssid);
                    reply.writeNoException();
                    return true;
                }
                // Reads nothing after the token, matching the Proxy, which writes only the token
                // for this call.
                case TRANSACTION_onEnabledFail: {
                    data.enforceInterface(DESCRIPTOR);
                    onEnabledFail();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    String ssid = data.readString();
                    String bssid = data.readString();
                    onConnected(ssid, bssid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDisconnected: {
                    data.enforceInterface(DESCRIPTOR);
                    String ssid = data.readString();
                    String bssid = data.readString();
                    onDisconnected(ssid, bssid);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here go to Binder's default handling. That returns false for codes
            // it does not serve, so a sender using a newer code set has its call dropped.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side, used when the listener lives behind a remote binder.
         */
        private static class Proxy implements IWiFiControllerListenerAIDL {

            /**
             * The receiving Stub's binder. asBinder returns it rather than the Proxy, so the
             * listener's identity is that of the remote object.
             */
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
            public void onConnectSuccess(String ssid, String bssid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(ssid);
                    data.writeString(bssid);
                    // Flags 0 make the transact synchronous: the calling thread blocks until the
                    // listener's method has returned and the reply is written. readException then
                    // rethrows any exception the listener side reported.
                    mRemote.transact(TRANSACTION_onConnectSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels return to the pool in finally, so a RemoteException from
                    // transact or readException does not leak them; neither may be used after
                    // recycle.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnectFail(String ssid, String bssid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(ssid);
                    data.writeString(bssid);
                    mRemote.transact(TRANSACTION_onConnectFail, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onErrorAuthenticating(String ssid, String bssid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(ssid);
                    data.writeString(bssid);
                    mRemote.transact(TRANSACTION_onErrorAuthenticating, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onEnabledFail() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Still writes the token, because the receiving case runs enforceInterface
                    // before calling onEnabledFail.
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onEnabledFail, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnected(String ssid, String bssid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(ssid);
                    data.writeString(bssid);
                    mRemote.transact(TRANSACTION_onConnected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDisconnected(String ssid, String bssid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(ssid);
                    data.writeString(bssid);
                    mRemote.transact(TRANSACTION_onDisconnected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

}
