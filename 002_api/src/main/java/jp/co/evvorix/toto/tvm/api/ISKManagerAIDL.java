/*
 * Carries the session manager's calls across process boundaries. A caller gets an ISKManagerAIDL
 * from Stub.asInterface. Each Proxy method writes its arguments into a Parcel, sends it under a
 * fixed transaction code and reads the reply. On the serving side, Stub.onTransact reads the same
 * fields in the same order, calls the abstract method and writes the results back. Both ends must
 * agree on the descriptor, the code numbers and the field order of every call, or the other side
 * misreads the parcel. The listener given to setListener travels as a binder, which lets the
 * serving side call back through ISKManagerListenerAIDL.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Per-connection manager of the service: session start and end, pairing, activation, stick
 * info, and VSP traffic to smartphones. An int[] error is output only: its length is sent and the
 * callee's codes are copied back after the call.
 */
public interface ISKManagerAIDL extends IInterface {

    void started() throws RemoteException;

    void finished() throws RemoteException;

    /**
     * The listener is sent as a strong binder. The serving side receives a Proxy for it, or the
     * very object when both ends share a process, and a null listener arrives as null.
     */
    void setListener(ISKManagerListenerAIDL listener) throws RemoteException;

    /**
     * Travels as an int, and any nonzero value reads back as true.
     */
    boolean isFinish() throws RemoteException;

    void startPairing() throws RemoteException;

    void stopPairing() throws RemoteException;

    String getPairingAuthCode() throws RemoteException;

    /**
     * The library always passes 0 for type.
     */
    void startAutoRunApplication(int type, int[] error) throws RemoteException;

    /**
     * The int result comes back together with the error codes. When error is null, no codes are
     * returned.
     */
    int getActivationState(int[] error) throws RemoteException;

    /**
     * May return null: the reply carries a presence flag ahead of the stick info.
     */
    SGStickInfoParcelable getSGStickInfo(int[] error) throws RemoteException;

    /**
     * spid, success and rejoin are sent in that order, with the booleans as 1 or 0.
     */
    void joined(int spid, boolean success, boolean rejoin) throws RemoteException;

    void left(int spid) throws RemoteException;

    /**
     * A null payload survives the trip as null, because Parcel marks it with a length of -1.
     */
    void sendAsync(int spid, byte[] payload, boolean secure) throws RemoteException;

    /**
     * sid is passed through as a plain int between spid and payload. The stub does no check on it.
     */
    void sendSyncResponse(int spid, int sid, byte[] payload, boolean secure) throws RemoteException;

    void sendSyncResponseAROI(int spid, int sid, byte[] payload, boolean secure) throws RemoteException;

    void sendAsyncAROI(int spid, byte[] payload, boolean secure) throws RemoteException;

    public abstract static class Stub extends Binder implements ISKManagerAIDL {

        /**
         * Written as the first field of every request and checked by enforceInterface, which
         * rejects a parcel whose token differs. It is also the key that attachInterface and
         * queryLocalInterface use.
         */
        private static final String DESCRIPTOR = "jp.co.evvorix.toto.tvm.api.ISKManagerAIDL";

        /**
         * Codes start at 1, the first value Binder leaves for user calls. onTransact and the
         * proxies both switch on these numbers, so renumbering one breaks any peer that still uses
         * the old numbers.
         */
        static final int TRANSACTION_started = 1;
        static final int TRANSACTION_finished = 2;
        static final int TRANSACTION_setListener = 3;
        static final int TRANSACTION_isFinish = 4;
        static final int TRANSACTION_startPairing = 5;
        static final int TRANSACTION_stopPairing = 6;
        static final int TRANSACTION_getPairingAuthCode = 7;
        static final int TRANSACTION_startAutoRunApplication = 8;
        static final int TRANSACTION_getActivationState = 9;
        static final int TRANSACTION_getSGStickInfo = 10;
        static final int TRANSACTION_joined = 11;
        static final int TRANSACTION_left = 12;
        static final int TRANSACTION_sendAsync = 13;
        static final int TRANSACTION_sendSyncResponse = 14;
        static final int TRANSACTION_sendSyncResponseAROI = 15;
        static final int TRANSACTION_sendAsyncAROI = 16;

        public Stub() {
            // Registers this object under DESCRIPTOR, so that asInterface in the same process
            // returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out. When the binder belongs to this process, queryLocalInterface
         * returns the Stub itself and calls run directly, with error arrays passed by reference.
         * Otherwise a Proxy marshals each call.
         */
        public static ISKManagerAIDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISKManagerAIDL) {
                return (ISKManagerAIDL) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case mirrors its Proxy method: enforceInterface first, then the arguments in the
         * order they were written, then the call, then writeNoException before any result. The
         * proxy's readException consumes that header before it reads results. Codes not listed
         * fall to Binder, which handles its own system codes and returns false for anything else.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_started: {
                    data.enforceInterface(DESCRIPTOR);
                    started();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_finished: {
                    data.enforceInterface(DESCRIPTOR);
                    finished();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder yields the caller's listener binder, and asInterface wraps
                    // it or returns null when null was sent.
                    ISKManagerListenerAIDL listener = ISKManagerListenerAIDL.Stub.asInterface(data.readStrongBinder());
                    setListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isFinish: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isFinish();
                    reply.writeNoException();
                    // The boolean goes out as 1 or 0 after the no-exception header.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_startPairing: {
                    data.enforceInterface(DESCRIPTOR);
                    startPairing();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopPairing: {
                    data.enforceInterface(DESCRIPTOR);
                    stopPairing();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPairingAuthCode: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getPairingAuthCode();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_startAutoRunApplication: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    // Only the length of an out array is sent; the callee gets a zeroed array.
                    int error_length = data.readInt();
                    // A negative length, which the proxy writes for a null array, hands the callee
                    // null, and writeIntArray then sends null back. A length of 2 gives new int[2]
                    // for the callee to fill.
                    int[] error = (error_length < 0) ? null : new int[error_length];
                    startAutoRunApplication(type, error);
                    reply.writeNoException();
                    // Written after the result, in the order the proxy reads them.
                    reply.writeIntArray(error);
                    return true;
                }
                case TRANSACTION_getActivationState: {
                    data.enforceInterface(DESCRIPTOR);
                    int error_length = data.readInt();
                    int[] error = (error_length < 0) ? null : new int[error_length];
                    // The result is written before the error codes, the order in which the proxy
                    // reads them.
                    int result = getActivationState(error);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeIntArray(error);
                    return true;
                }
                case TRANSACTION_getSGStickInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    int error_length = data.readInt();
                    int[] error = (error_length < 0) ? null : new int[error_length];
                    SGStickInfoParcelable result = getSGStickInfo(error);
                    reply.writeNoException();
                    // The 1 or 0 flag tells the proxy whether a stick info follows, which is how a
                    // null result gets across.
                    if (result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the parcelable it is being written
                        // as a method's return value.
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    // The codes follow the optional stick info, so the proxy must read the
                    // parcelable completely before it reads them.
                    reply.writeIntArray(error);
                    return true;
                }
                case TRANSACTION_joined: {
                    data.enforceInterface(DESCRIPTOR);
                    int spid = data.readInt();
                    // Any nonzero int reads as true. The proxy only ever writes 1 or 0.
                    boolean success = 0 != data.readInt();
                    boolean rejoin = 0 != data.readInt();
                    joined(spid, success, rejoin);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_left: {
                    data.enforceInterface(DESCRIPTOR);
                    int spid = data.readInt();
                    left(spid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    int spid = data.readInt();
                    // createByteArray returns a new array holding the sent bytes, or null when the
                    // proxy wrote a null payload.
                    byte[] payload = data.createByteArray();
                    boolean secure = 0 != data.readInt();
                    sendAsync(spid, payload, secure);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendSyncResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    int spid = data.readInt();
                    // sid sits between spid and payload, the same slot the proxy writes it in.
                    int sid = data.readInt();
                    byte[] payload = data.createByteArray();
                    boolean secure = 0 != data.readInt();
                    sendSyncResponse(spid, sid, payload, secure);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendSyncResponseAROI: {
                    data.enforceInterface(DESCRIPTOR);
                    int spid = data.readInt();
                    int sid = data.readInt();
                    // The layout matches sendSyncResponse. Only the transaction code routes the
                    // call to the AROI method.
                    byte[] payload = data.createByteArray();
                    boolean secure = 0 != data.readInt();
                    sendSyncResponseAROI(spid, sid, payload, secure);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendAsyncAROI: {
                    data.enforceInterface(DESCRIPTOR);
                    int spid = data.readInt();
                    // The layout matches sendAsync. Only the transaction code routes the call to
                    // the AROI method.
                    byte[] payload = data.createByteArray();
                    boolean secure = 0 != data.readInt();
                    sendAsyncAROI(spid, payload, secure);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISKManagerAIDL {

            /**
             * Binder of the remote manager. Every call goes through its transact.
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
             * Returns the token that each request writes first.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void started() throws RemoteException {
                // Parcels come from a pool. The finally block returns both, even when transact or
                // readException throws. Flag 0 makes the call wait for the reply.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_started, data, reply, 0);
                    // readException rethrows an exception that the stub side wrote into the reply,
                    // so a failure there does not look like success here.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void finished() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_finished, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setListener(ISKManagerListenerAIDL listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is written as a null binder and arrives at setListener as
                    // null.
                    data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_setListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isFinish() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isFinish, data, reply, 0);
                    reply.readException();
                    // Read after readException, since the result follows the no-exception header.
                    boolean result = 0 != reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startPairing() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_startPairing, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopPairing() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_stopPairing, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPairingAuthCode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPairingAuthCode, data, reply, 0);
                    reply.readException();
                    // May be null when the callee returned null.
                    String result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startAutoRunApplication(int type, int[] error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    // -1 stands for a null array, and makes the stub pass null to the callee.
                    if (error == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(error.length);
                    }
                    mRemote.transact(TRANSACTION_startAutoRunApplication, data, reply, 0);
                    reply.readException();
                    // Copies the callee's codes back into the caller's array.
                    if (error != null) reply.readIntArray(error);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getActivationState(int[] error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (error == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(error.length);
                    }
                    mRemote.transact(TRANSACTION_getActivationState, data, reply, 0);
                    reply.readException();
                    // The result is read before the codes because the stub writes it first.
                    int result = reply.readInt();
                    // The stub writes back the very array it allocated, so the reply array has
                    // exactly the length sent, and readIntArray fills the caller's array in place.
                    // For new int[1], the proxy sends 1, the callee sets error[0] to 5, and after
                    // the call the caller's error[0] is 5.
                    if (error != null) reply.readIntArray(error);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SGStickInfoParcelable getSGStickInfo(int[] error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (error == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(error.length);
                    }
                    mRemote.transact(TRANSACTION_getSGStickInfo, data, reply, 0);
                    reply.readException();
                    SGStickInfoParcelable result;
                    // A flag of 0 means the callee returned null. Otherwise CREATOR rebuilds the
                    // stick info from the bytes that follow, and it must consume exactly what
                    // writeToParcel wrote, or the codes read next come out wrong.
                    if (0 != reply.readInt()) {
                        result = SGStickInfoParcelable.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                    if (error != null) reply.readIntArray(error);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void joined(int spid, boolean success, boolean rejoin) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(spid);
                    // Sent in the order spid, success, rejoin, which is how the stub reads them,
                    // with booleans as 1 or 0.
                    data.writeInt(success ? 1 : 0);
                    data.writeInt(rejoin ? 1 : 0);
                    mRemote.transact(TRANSACTION_joined, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void left(int spid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(spid);
                    mRemote.transact(TRANSACTION_left, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendAsync(int spid, byte[] payload, boolean secure) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(spid);
                    // writeByteArray sends a length and then the bytes, with -1 for a null
                    // payload, which the stub turns back into null.
                    data.writeByteArray(payload);
                    data.writeInt(secure ? 1 : 0);
                    mRemote.transact(TRANSACTION_sendAsync, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendSyncResponse(int spid, int sid, byte[] payload, boolean secure) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(spid);
                    // sid goes between spid and payload to match the stub's read order.
                    data.writeInt(sid);
                    data.writeByteArray(payload);
                    data.writeInt(secure ? 1 : 0);
                    mRemote.transact(TRANSACTION_sendSyncResponse, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendSyncResponseAROI(int spid, int sid, byte[] payload, boolean secure) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(spid);
                    data.writeInt(sid);
                    data.writeByteArray(payload);
                    data.writeInt(secure ? 1 : 0);
                    // The only difference from sendSyncResponse is this transaction code.
                    mRemote.transact(TRANSACTION_sendSyncResponseAROI, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendAsyncAROI(int spid, byte[] payload, boolean secure) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(spid);
                    data.writeByteArray(payload);
                    data.writeInt(secure ? 1 : 0);
                    // The only difference from sendAsync is this transaction code.
                    mRemote.transact(TRANSACTION_sendAsyncAROI, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

}
