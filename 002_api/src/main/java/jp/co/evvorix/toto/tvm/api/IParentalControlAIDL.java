/*
 * Defines a parental control service contract and its Binder transport. Stub dispatches incoming
 * transactions to a service implementation, Proxy encodes client calls, and asInterface picks a
 * direct local object or a Proxy. Four calls also return data through arrays the caller supplies.
 * The client sends only each array's length, and the service allocates a zeroed array of that
 * length for the implementation to fill. The reply carries the return value and then the whole
 * array, which the Proxy copies into the caller's array. The order of fields in each request and
 * reply must match between onTransact and the Proxy methods.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Remote parental control interface carried over Binder. The int returns of the setters and of
 * tryAuthenticate carry the lock code; the out arrays carry the call's own result.
 */
public interface IParentalControlAIDL extends IInterface {

    /**
     * The result crosses the wire as an int, 1 for true and 0 for false.
     */
    boolean tryGetLock() throws RemoteException;

    void releaseLock() throws RemoteException;

    boolean isEnable() throws RemoteException;

    boolean isPasswordLocked() throws RemoteException;

    int getLevel() throws RemoteException;

    /**
     * result is an out parameter. Its contents on entry are never sent, only its length, and
     * whatever the service writes into it is copied back after the call.
     */
    int tryAuthenticate(String password, boolean[] result) throws RemoteException;

    int setEnable(boolean isEnable, int[] result) throws RemoteException;

    int setPassword(String password, int[] result) throws RemoteException;

    int setLevel(int level, int[] result) throws RemoteException;

    /**
     * Service side: a subclass implements the nine methods, and incoming transactions reach
     * onTransact, which dispatches them by code. asBinder returns the stub itself, so this object
     * is what other processes reach.
     */
    public abstract static class Stub extends Binder implements IParentalControlAIDL {

        /**
         * Checked against the token at the start of each request and returned for
         * INTERFACE_TRANSACTION. It must equal the string the Proxy writes.
         */
        private static final String DESCRIPTOR = "jp.co.evvorix.toto.tvm.api.IParentalControlAIDL";

        /**
         * These codes are the wire identity of each method and must match the Proxy's. Inserting
         * or reordering a method without renumbering both sides misroutes calls.
         */
        static final int TRANSACTION_tryGetLock = 1;
        static final int TRANSACTION_releaseLock = 2;
        static final int TRANSACTION_isEnable = 3;
        static final int TRANSACTION_isPasswordLocked = 4;
        static final int TRANSACTION_getLevel = 5;
        static final int TRANSACTION_tryAuthenticate = 6;
        static final int TRANSACTION_setEnable = 7;
        static final int TRANSACTION_setPassword = 8;
        static final int TRANSACTION_setLevel = 9;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the local implementation when the binder
         * lives in this process, so calls skip parceling. Otherwise it wraps the binder in a new
         * Proxy.
         */
        public static IParentalControlAIDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IParentalControlAIDL) {
                return (IParentalControlAIDL) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Every handled branch checks the token, reads arguments in Proxy order, calls the
         * implementation, writes the no-exception marker and then the return value. Branches with
         * an out array also write the array after the return value. Unknown codes fall through to
         * Binder.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_tryGetLock: {
                    data.enforceInterface(DESCRIPTOR);
                    // Encoded as 1 or 0 for the Proxy, which treats any nonzero value as true.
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
                case TRANSACTION_isEnable: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = isEnable();
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isPasswordLocked: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = isPasswordLocked();
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getLevel: {
                    data.enforceInterface(DESCRIPTOR);
                    int ret = getLevel();
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                case TRANSACTION_tryAuthenticate: {
                    data.enforceInterface(DESCRIPTOR);
                    String password = data.readString();
                    // Only the length arrives (-1 for null); the array goes back after the return.
                    int result_length = data.readInt();
                    // A negative length gives the implementation null. A length of 3 gives it a
                    // fresh boolean[3], all false, to fill.
                    boolean[] result = (result_length < 0) ? null : new boolean[result_length];
                    int ret = tryAuthenticate(password, result);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    // Written after ret as a length followed by the elements, or -1 for null. The
                    // Proxy reads ret first and then the array, in the same order.
                    reply.writeBooleanArray(result);
                    return true;
                }
                case TRANSACTION_setEnable: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int means true.
                    boolean isEnable = 0 != data.readInt();
                    int result_length = data.readInt();
                    // The same out-array handshake as tryAuthenticate, with int elements. The
                    // implementation receives null whenever the caller passed no array.
                    int[] result = (result_length < 0) ? null : new int[result_length];
                    int ret = setEnable(isEnable, result);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    // The array goes back with the length it was allocated with, so it matches the
                    // caller's array length. For example, the caller sends int[1], the stub
                    // allocates int[1], and one element returns.
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_setPassword: {
                    data.enforceInterface(DESCRIPTOR);
                    String password = data.readString();
                    int result_length = data.readInt();
                    int[] result = (result_length < 0) ? null : new int[result_length];
                    int ret = setPassword(password, result);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_setLevel: {
                    data.enforceInterface(DESCRIPTOR);
                    // The level arrives as a raw int. No range check is made here.
                    int level = data.readInt();
                    int result_length = data.readInt();
                    int[] result = (result_length < 0) ? null : new int[result_length];
                    int ret = setLevel(level, result);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    reply.writeIntArray(result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side: each method writes the token and arguments, sends a blocking transaction,
         * rethrows any remote exception, and then decodes the return value and any out array.
         */
        private static class Proxy implements IParentalControlAIDL {

            /**
             * Every transaction targets this binder, and asBinder returns it.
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
            public boolean tryGetLock() throws RemoteException {
                // Both parcels come from the framework's pool and go back in finally, whether or
                // not the call throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call block until the service replies. A dead remote
                    // process surfaces as a RemoteException.
                    mRemote.transact(TRANSACTION_tryGetLock, data, reply, 0);
                    // Consumes the marker from writeNoException, or rethrows the exception the
                    // service reported. Nothing further is read in that case.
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
            public boolean isEnable() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isEnable, data, reply, 0);
                    reply.readException();
                    boolean ret = 0 != reply.readInt();
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPasswordLocked() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isPasswordLocked, data, reply, 0);
                    reply.readException();
                    boolean ret = 0 != reply.readInt();
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getLevel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getLevel, data, reply, 0);
                    reply.readException();
                    int ret = reply.readInt();
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int tryAuthenticate(String password, boolean[] result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(password);
                    // Only the length is sent, with -1 meaning null. The elements never cross,
                    // because the stub never reads them.
                    if (result == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(result.length);
                    }
                    // The reply holds the marker, then ret, then the array, and the reads below
                    // follow that order.
                    mRemote.transact(TRANSACTION_tryAuthenticate, data, reply, 0);
                    reply.readException();
                    int ret = reply.readInt();
                    // Copied into the caller's array, which must keep the length it was sent with.
                    reply.readBooleanArray(result);
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setEnable(boolean isEnable, int[] result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isEnable ? 1 : 0);
                    if (result == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(result.length);
                    }
                    mRemote.transact(TRANSACTION_setEnable, data, reply, 0);
                    reply.readException();
                    int ret = reply.readInt();
                    // Skipped for a null array. The stub's writeIntArray(null) then leaves only an
                    // unread -1 in the reply, which is recycled.
                    if (result != null) reply.readIntArray(result);
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setPassword(String password, int[] result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null password is written as a null string and reaches the service as null.
                    data.writeString(password);
                    if (result == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(result.length);
                    }
                    mRemote.transact(TRANSACTION_setPassword, data, reply, 0);
                    reply.readException();
                    int ret = reply.readInt();
                    if (result != null) reply.readIntArray(result);
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setLevel(int level, int[] result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The level is sent unchanged. The meaning of the value and any limits on it
                    // are decided by the service.
                    data.writeInt(level);
                    if (result == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(result.length);
                    }
                    mRemote.transact(TRANSACTION_setLevel, data, reply, 0);
                    reply.readException();
                    int ret = reply.readInt();
                    if (result != null) reply.readIntArray(result);
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

}
