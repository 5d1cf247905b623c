/*
 * Carries a property service across Binder. A client gets an IPropertyAIDL from Stub.asInterface,
 * which returns the local Stub when the binder lives in the same process and otherwise a Proxy
 * that packs each call into a Parcel. On the service side, Stub.onTransact unpacks the same fields
 * in the same order, runs the implementation, and writes a no-exception marker, then the return
 * value, then any out array. Each call uses its own pair of Parcels, so the Proxy keeps no state
 * besides the remote binder. setListener hands an IPropertyListenerAIDL binder to the service,
 * which uses it for change callbacks.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Remote property interface carried over Binder. Out arrays (result, value, error) are sent as
 * their length only and filled by the callee.
 */
public interface IPropertyAIDL extends IInterface {

    /**
     * The listener travels as its binder. A null listener becomes a null binder, which
     * Stub.asInterface on the receiving side turns back into null before setListener runs.
     */
    void setListener(IPropertyListenerAIDL aListener) throws RemoteException;

    /**
     * Returns true when the lock was taken. On the wire the boolean is an int, 1 for true and 0
     * for false, and the proxy treats any non-zero value as true.
     */
    boolean tryGetLock() throws RemoteException;

    void releaseLock() throws RemoteException;

    /**
     * Returns -1001 when locked; result[0] gets the call's own result.
     */
    int setProperty(String key, String value, int[] result) throws RemoteException;

    /**
     * value is an out array. Only its length goes to the service, which gets a fresh array of that
     * length to fill, and the filled array comes back in the reply after the status int.
     */
    int getProperty(String key, String[] value) throws RemoteException;

    /**
     * error is an out array handled like setProperty's result. Only its length is sent, and the
     * service's fresh array of that length is copied back into it when the call returns.
     */
    void importProperties(String path, int[] error) throws RemoteException;

    void exportProperties(String path, int[] error) throws RemoteException;

    public abstract static class Stub extends Binder implements IPropertyAIDL {

        /**
         * The proxy writes this as the interface token of every call and the stub's
         * enforceInterface checks it, so both ends must carry exactly the same string.
         */
        private static final String DESCRIPTOR = "jp.co.evvorix.toto.tvm.api.IPropertyAIDL";

        /**
         * These codes select the method in onTransact. Proxy and stub must agree on every number,
         * or a call lands in the wrong case or falls through to Binder's default handling.
         */
        static final int TRANSACTION_setListener = 1;
        static final int TRANSACTION_tryGetLock = 2;
        static final int TRANSACTION_releaseLock = 3;
        static final int TRANSACTION_setProperty = 4;
        static final int TRANSACTION_getProperty = 5;
        static final int TRANSACTION_importProperties = 6;
        static final int TRANSACTION_exportProperties = 7;

        /**
         * attachInterface records this object under DESCRIPTOR, which is what lets
         * queryLocalInterface in asInterface find it within the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder belongs to this process it returns the
         * Stub itself, so calls run directly with no Parcel and out arrays are filled in place by
         * the implementation. Otherwise it returns a new Proxy that marshals calls.
         */
        public static IPropertyAIDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPropertyAIDL) {
                return (IPropertyAIDL) iin;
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
                // This is Binder's built-in descriptor query, answered without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setListener: {
                    // Throws if the caller's token differs from DESCRIPTOR, so a parcel meant for
                    // another interface never reaches setListener.
                    data.enforceInterface(DESCRIPTOR);
                    setListener(IPropertyListenerAIDL.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_tryGetLock: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = tryGetLock();
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_releaseLock: {
                    data.enforceInterface(DESCRIPTOR);
                    releaseLock();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    String value = data.readString();
                    int result_length = data.readInt();
                    // A length of -1 from the proxy means the caller passed null, and the
                    // implementation then gets null too. For example, a length of 1 yields new
                    // int[1], holding 0 until the callee sets it.
                    int[] result = (result_length < 0) ? null : new int[result_length];
                    int ret = setProperty(key, value, result);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    // Written after the return value. A null array is written as a -1 length,
                    // which the proxy never reads because it skips the array when its own array
                    // was null.
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_getProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    // A fresh array of nulls; the callee fills value[0].
                    int value_length = data.readInt();
                    String[] value = (value_length < 0) ? null : new String[value_length];
                    int ret = getProperty(key, value);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    reply.writeStringArray(value);
                    return true;
                }
                case TRANSACTION_importProperties: {
                    data.enforceInterface(DESCRIPTOR);
                    String path = data.readString();
                    int error_length = data.readInt();
                    int[] error = (error_length < 0) ? null : new int[error_length];
                    importProperties(path, error);
                    reply.writeNoException();
                    reply.writeIntArray(error);
                    return true;
                }
                case TRANSACTION_exportProperties: {
                    data.enforceInterface(DESCRIPTOR);
                    String path = data.readString();
                    int error_length = data.readInt();
                    int[] error = (error_length < 0) ? null : new int[error_length];
                    exportProperties(path, error);
                    reply.writeNoException();
                    reply.writeIntArray(error);
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side marshaller used when the service is in another process. It holds only the
         * remote binder and builds fresh Parcels on every call.
         */
        private static class Proxy implements IPropertyAIDL {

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
            public void setListener(IPropertyListenerAIDL aListener) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, so they go back even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((aListener != null) ? aListener.asBinder() : null);
                    // Flags 0 makes this a blocking two-way call: the thread waits until the stub
                    // has written the reply.
                    mRemote.transact(TRANSACTION_setListener, data, reply, 0);
                    // Rethrows an exception the service side reported. Otherwise it consumes the
                    // no-exception marker, so the reads that follow start at the return value.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean tryGetLock() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_tryGetLock, data, reply, 0);
                    reply.readException();
                    boolean ret = 0 != reply.readInt();
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void releaseLock() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_releaseLock, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setProperty(String key, String value, int[] result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeString(value);
                    // Only the length is sent, not the contents. -1 tells the stub the caller
                    // passed null.
                    if (result == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(result.length);
                    }
                    mRemote.transact(TRANSACTION_setProperty, data, reply, 0);
                    reply.readException();
                    int ret = reply.readInt();
                    // Copies the service's array into the caller's. readIntArray expects the
                    // length sent back to match result.length, which holds because the stub
                    // allocated exactly that length.
                    if (result != null) reply.readIntArray(result);
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getProperty(String key, String[] value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    if (value == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(value.length);
                    }
                    mRemote.transact(TRANSACTION_getProperty, data, reply, 0);
                    reply.readException();
                    // Reads the status first and the array second, matching the order the stub
                    // wrote them.
                    int ret = reply.readInt();
                    reply.readStringArray(value);
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void importProperties(String path, int[] error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    if (error == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(error.length);
                    }
                    mRemote.transact(TRANSACTION_importProperties, data, reply, 0);
                    reply.readException();
                    // When error was null, the stub wrote a -1 length, which is simply left
                    // unread.
                    if (error != null) reply.readIntArray(error);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void exportProperties(String path, int[] error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    if (error == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(error.length);
                    }
                    mRemote.transact(TRANSACTION_exportProperties, data, reply, 0);
                    reply.readException();
                    // Fills error with the codes the service wrote, the same way importProperties
                    // does.
                    if (error != null) reply.readIntArray(error);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

}
