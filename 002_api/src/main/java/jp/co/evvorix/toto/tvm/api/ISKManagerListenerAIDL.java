/*
 * Carries event callbacks from the service back to the app across processes. The app subclasses
 * Stub and can hand it over as the argument of ISKManagerAIDL.setListener. The service then calls
 * the resulting Proxy, whose methods write their arguments into a Parcel for the matching
 * Stub.onTransact case to read back and dispatch. Every call is two-way, so the thread raising an
 * event waits until the app's handler returns. onConnectService passes a manager binder the other
 * way, so either side can hold the other's interface.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callbacks from the manager service to the app: smartphones joining and leaving, and VSP
 * messages received from them. sid identifies a sync request to answer.
 */
public interface ISKManagerListenerAIDL extends IInterface {

    void onJoin(int spid) throws RemoteException;

    void onLeave(int spid) throws RemoteException;

    void onDisconnect(int spid) throws RemoteException;

    void onReconnect(int spid) throws RemoteException;

    /**
     * payload arrives as null when the sender passed null.
     */
    void onRecvAsync(int spid, byte[] payload, boolean secure) throws RemoteException;

    void onRecvAsyncAROI(int spid, byte[] payload, boolean secure) throws RemoteException;

    void onRecvSync(int spid, int sid, byte[] payload, boolean secure) throws RemoteException;

    void onRecvSyncAROI(int spid, int sid, byte[] payload, boolean secure) throws RemoteException;

    /**
     * The manager arrives as a binder and is rewrapped with ISKManagerAIDL.Stub.asInterface, so
     * across processes the listener receives a manager Proxy.
     */
    void onConnectService(ISKManagerAIDL manager) throws RemoteException;

    public abstract static class Stub extends Binder implements ISKManagerListenerAIDL {

        /**
         * Written first in every request and checked by enforceInterface. It is also the key used
         * by attachInterface and queryLocalInterface.
         */
        private static final String DESCRIPTOR = "jp.co.evvorix.toto.tvm.api.ISKManagerListenerAIDL";

        /**
         * Codes start at 1, the first value Binder leaves for user calls. Both the stub and the
         * proxy rely on these numbers, so a change must reach both sides.
         */
        static final int TRANSACTION_onJoin = 1;
        static final int TRANSACTION_onLeave = 2;
        static final int TRANSACTION_onDisconnect = 3;
        static final int TRANSACTION_onReconnect = 4;
        static final int TRANSACTION_onRecvAsync = 5;
        static final int TRANSACTION_onRecvAsyncAROI = 6;
        static final int TRANSACTION_onRecvSync = 7;
        static final int TRANSACTION_onRecvSyncAROI = 8;
        static final int TRANSACTION_onConnectService = 9;

        public Stub() {
            // Registers this object under DESCRIPTOR, so that asInterface in the same process
            // returns it and events are delivered by direct calls.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. A local listener is returned as itself, and a remote one is wrapped in
         * a Proxy.
         */
        public static ISKManagerListenerAIDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISKManagerListenerAIDL) {
                return (ISKManagerListenerAIDL) iin;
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
                case TRANSACTION_onJoin: {
                    data.enforceInterface(DESCRIPTOR);
                    // The four spid-only events each read one int. They differ only in the handler
                    // they call.
                    int spid = data.readInt();
                    onJoin(spid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLeave: {
                    data.enforceInterface(DESCRIPTOR);
                    int spid = data.readInt();
                    onLeave(spid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDisconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    int spid = data.readInt();
                    onDisconnect(spid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    int spid = data.readInt();
                    onReconnect(spid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRecvAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    int spid = data.readInt();
                    // createByteArray returns a new copy of the bytes, or null for a payload sent
                    // as null.
                    byte[] payload = data.createByteArray();
                    // Any nonzero int reads as true. The proxy writes 1 or 0.
                    boolean secure = 0 != data.readInt();
                    onRecvAsync(spid, payload, secure);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRecvAsyncAROI: {
                    data.enforceInterface(DESCRIPTOR);
                    int spid = data.readInt();
                    byte[] payload = data.createByteArray();
                    boolean secure = 0 != data.readInt();
                    onRecvAsyncAROI(spid, payload, secure);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRecvSync: {
                    data.enforceInterface(DESCRIPTOR);
                    int spid = data.readInt();
                    // sid is read between spid and payload, matching the proxy.
                    int sid = data.readInt();
                    byte[] payload = data.createByteArray();
                    boolean secure = 0 != data.readInt();
                    onRecvSync(spid, sid, payload, secure);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRecvSyncAROI: {
                    data.enforceInterface(DESCRIPTOR);
                    int spid = data.readInt();
                    int sid = data.readInt();
                    byte[] payload = data.createByteArray();
                    boolean secure = 0 != data.readInt();
                    onRecvSyncAROI(spid, sid, payload, secure);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnectService: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder may return null, and asInterface then returns null, so
                    // onConnectService can receive null.
                    ISKManagerAIDL manager = ISKManagerAIDL.Stub.asInterface(data.readStrongBinder());
                    onConnectService(manager);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Used on the calling side to reach a listener in another process. Every method takes
         * pooled parcels, writes the token and arguments, transacts and checks for an exception.
         */
        private static class Proxy implements ISKManagerListenerAIDL {

            /**
             * Binder of the remote listener. Every event goes through its transact.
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
            public void onJoin(int spid) throws RemoteException {
                // Flag 0 below makes the caller wait for the handler. The finally block returns
                // both parcels to the pool even when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(spid);
                    mRemote.transact(TRANSACTION_onJoin, data, reply, 0);
                    // Rethrows an exception that the listener side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onLeave(int spid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(spid);
                    mRemote.transact(TRANSACTION_onLeave, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDisconnect(int spid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(spid);
                    mRemote.transact(TRANSACTION_onDisconnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onReconnect(int spid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(spid);
                    mRemote.transact(TRANSACTION_onReconnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRecvAsync(int spid, byte[] payload, boolean secure) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(spid);
                    // A null payload goes out as length -1 and comes back as null on the stub
                    // side.
                    data.writeByteArray(payload);
                    data.writeInt(secure ? 1 : 0);
                    mRemote.transact(TRANSACTION_onRecvAsync, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRecvAsyncAROI(int spid, byte[] payload, boolean secure) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(spid);
                    data.writeByteArray(payload);
                    data.writeInt(secure ? 1 : 0);
                    mRemote.transact(TRANSACTION_onRecvAsyncAROI, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRecvSync(int spid, int sid, byte[] payload, boolean secure) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(spid);
                    // sid is written between spid and payload, the order the stub reads.
                    data.writeInt(sid);
                    data.writeByteArray(payload);
                    data.writeInt(secure ? 1 : 0);
                    mRemote.transact(TRANSACTION_onRecvSync, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRecvSyncAROI(int spid, int sid, byte[] payload, boolean secure) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(spid);
                    data.writeInt(sid);
                    data.writeByteArray(payload);
                    data.writeInt(secure ? 1 : 0);
                    // The only difference from onRecvSync is this transaction code.
                    mRemote.transact(TRANSACTION_onRecvSyncAROI, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnectService(ISKManagerAIDL manager) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null manager travels as a null binder.
                    data.writeStrongBinder((manager != null) ? manager.asBinder() : null);
                    mRemote.transact(TRANSACTION_onConnectService, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

}
