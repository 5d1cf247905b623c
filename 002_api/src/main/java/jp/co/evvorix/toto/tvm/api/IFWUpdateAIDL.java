/*
 * Defines a firmware update service contract and the Binder plumbing that carries it between
 * processes. A service extends Stub and implements the ten methods. A client passes the IBinder it
 * receives to Stub.asInterface and gets either that same object, when it lives in the client's
 * process, or a Proxy. Each Proxy method writes an interface token and its arguments into a
 * Parcel, sends it under a fixed transaction code, then reads back an exception marker and the
 * result. onTransact unpacks the request in the same order, calls the implementation and writes
 * the reply, so both sides must change together.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Remote firmware update interface carried over Binder.
 */
public interface IFWUpdateAIDL extends IInterface {

    String getCurrentVersion() throws RemoteException;

    /**
     * May return null. The wire form tells null apart from a real object by a leading int marker,
     * so callers must check the result for null.
     */
    FWUpdateInfoParcelable fetchUpdateInfo() throws RemoteException;

    /**
     * mode is an FWUpdateMode value. Returns an FWUpdateStartResult value.
     */
    int startUpdate(int mode, int bootCount) throws RemoteException;

    String getNetworkDownloadUrl() throws RemoteException;

    void setNetworkDownloadUrl(String url) throws RemoteException;

    boolean isNetworkDownloadEnabled() throws RemoteException;

    void setNetworkDownloadEnabled(boolean enabled) throws RemoteException;

    boolean isUsbDownloadEnabled() throws RemoteException;

    void setUsbDownloadEnabled(boolean enabled) throws RemoteException;

    /**
     * Returns an FWUpdateStatus value.
     */
    int getUsbUpdateStatus() throws RemoteException;

    /**
     * Service side: a subclass supplies the interface methods, and incoming transactions reach
     * onTransact, which dispatches them by code. asBinder returns the stub itself, so handing that
     * binder to another process is what lets it call in.
     */
    public abstract static class Stub extends Binder implements IFWUpdateAIDL {

        /**
         * Written first in every request and checked on arrival; also returned verbatim for
         * INTERFACE_TRANSACTION. The same string keys attachInterface and queryLocalInterface, so
         * it must be identical in Stub and Proxy.
         */
        private static final String DESCRIPTOR = "jp.co.evvorix.toto.tvm.api.IFWUpdateAIDL";

        /**
         * Codes start at 1, the first value Binder leaves for user calls, and must match on both
         * sides. Renumbering one side alone sends calls to the wrong method, whose arguments are
         * then misread.
         */
        static final int TRANSACTION_getCurrentVersion = 1;
        static final int TRANSACTION_fetchUpdateInfo = 2;
        static final int TRANSACTION_startUpdate = 3;
        static final int TRANSACTION_getNetworkDownloadUrl = 4;
        static final int TRANSACTION_setNetworkDownloadUrl = 5;
        static final int TRANSACTION_isNetworkDownloadEnabled = 6;
        static final int TRANSACTION_setNetworkDownloadEnabled = 7;
        static final int TRANSACTION_isUsbDownloadEnabled = 8;
        static final int TRANSACTION_setUsbDownloadEnabled = 9;
        static final int TRANSACTION_getUsbUpdateStatus = 10;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
            // object itself instead of null.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When the binder is a Stub in this process,
         * queryLocalInterface yields it and calls go straight to it without parceling. Otherwise
         * the binder is wrapped in a new Proxy on every call to this method.
         */
        public static IFWUpdateAIDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IFWUpdateAIDL) {
                return (IFWUpdateAIDL) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for a handled code. Each branch follows one pattern: check the token, read
         * the arguments in the order the Proxy wrote them, call the implementation, write the
         * no-exception marker, then write the result. An exception from the implementation leaves
         * this method before the marker is written.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query. Such requests carry no interface
                // token, so no check is made here.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getCurrentVersion: {
                    // Checks the token the Proxy wrote first. A mismatch throws SecurityException
                    // before the implementation runs.
                    data.enforceInterface(DESCRIPTOR);
                    String result = getCurrentVersion();
                    // Must come before the result, because the Proxy's readException consumes this
                    // marker before it reads any value.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_fetchUpdateInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    FWUpdateInfoParcelable result = fetchUpdateInfo();
                    reply.writeNoException();
                    // 1 and the object, or a lone 0 for null.
                    if (result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a
                        // return value, which lets it release resources it owns once written.
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_startUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    // mode is read first and bootCount second, matching Proxy.startUpdate.
                    // Swapping the order on one side silently exchanges the two values.
                    int mode = data.readInt();
                    int bootCount = data.readInt();
                    int result = startUpdate(mode, bootCount);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getNetworkDownloadUrl: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getNetworkDownloadUrl();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setNetworkDownloadUrl: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    setNetworkDownloadUrl(url);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isNetworkDownloadEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isNetworkDownloadEnabled();
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setNetworkDownloadEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int reads as true, so a sender writing 1 or 7 both enable it.
                    boolean enabled = 0 != data.readInt();
                    setNetworkDownloadEnabled(enabled);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isUsbDownloadEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isUsbDownloadEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setUsbDownloadEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = 0 != data.readInt();
                    setUsbDownloadEnabled(enabled);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getUsbUpdateStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getUsbUpdateStatus();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }
            // Unknown codes go to Binder, which handles its own system codes and returns false for
            // the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side: turns each interface call into a blocking transaction on the remote binder
         * and decodes the reply. It holds no state other than the binder.
         */
        private static class Proxy implements IFWUpdateAIDL {

            /**
             * Every transaction goes to this binder. asBinder also returns it, so the proxy's
             * binder can be passed on to others.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of the interface. It exposes the same descriptor the Stub checks.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getCurrentVersion() throws RemoteException {
                // Both parcels come from the framework's pool. The finally block returns them even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call: the thread waits until the service has
                    // written the reply. A dead remote process surfaces here as a RemoteException.
                    mRemote.transact(TRANSACTION_getCurrentVersion, data, reply, 0);
                    // Consumes the marker written by writeNoException. If the service wrote an
                    // exception instead, it is rethrown here and no result is read.
                    reply.readException();
                    String result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public FWUpdateInfoParcelable fetchUpdateInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_fetchUpdateInfo, data, reply, 0);
                    reply.readException();
                    FWUpdateInfoParcelable result;
                    // Reads the marker written by onTransact. 1 means an object follows and
                    // CREATOR rebuilds it from the next bytes; 0 means the service returned null.
                    if (0 != reply.readInt()) {
                        result = FWUpdateInfoParcelable.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int startUpdate(int mode, int bootCount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The argument order matches the stub's reads. For example, startUpdate(2, 5)
                    // sends the token, then 2, then 5, and the stub's mode is 2 and its bootCount
                    // is 5.
                    data.writeInt(mode);
                    data.writeInt(bootCount);
                    mRemote.transact(TRANSACTION_startUpdate, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getNetworkDownloadUrl() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getNetworkDownloadUrl, data, reply, 0);
                    reply.readException();
                    String result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setNetworkDownloadUrl(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null url is written as a null string and reaches the service as null.
                    data.writeString(url);
                    mRemote.transact(TRANSACTION_setNetworkDownloadUrl, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isNetworkDownloadEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isNetworkDownloadEnabled, data, reply, 0);
                    reply.readException();
                    // Reverses the stub's 1/0 encoding; any nonzero value counts as true.
                    boolean result = 0 != reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setNetworkDownloadEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded as 1 or 0. The stub treats any nonzero value as true.
                    data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(TRANSACTION_setNetworkDownloadEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isUsbDownloadEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isUsbDownloadEnabled, data, reply, 0);
                    reply.readException();
                    boolean result = 0 != reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setUsbDownloadEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(TRANSACTION_setUsbDownloadEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getUsbUpdateStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getUsbUpdateStatus, data, reply, 0);
                    reply.readException();
                    // The int passes through unchanged. Neither side checks that it is a valid
                    // status value.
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
