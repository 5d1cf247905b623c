/*
 * Defines a Binder IPC contract that lets one process drive Bluetooth in another: enabling the
 * adapter, a lock, discovery, pairing, connecting and listing devices. Stub is the service side. A
 * service subclasses it, and its onTransact decodes each incoming Parcel by transaction code,
 * calls the matching abstract method and writes the result back. Proxy is the client side.
 * asInterface wraps a remote IBinder in it, and each Proxy method writes the interface token and
 * arguments, makes a blocking call, rethrows any remote exception and reads the results. Both
 * sides must agree on the transaction numbers and on the exact order of values in every Parcel.
 */
package jp.co.evvorix.toto.tvm.api;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a caller holding a Proxy crosses a process
 * boundary. The int[] error parameters are out-parameters. Only the array's length travels to the
 * service, and the ints the service stores in it are copied back into the caller's array after the
 * call.
 */
public interface IBluetoothAIDL extends IInterface {

    /**
     * The listener travels as a strong binder. A null listener is written as a null binder, and on
     * the service side asInterface turns that back into null.
     */
    void setListener(IBluetoothListenerAIDL aListener) throws RemoteException;

    /**
     * The boolean answer crosses the wire as an int, 1 or 0. The Proxy treats any nonzero value as
     * true.
     */
    boolean tryGetLock() throws RemoteException;

    void releaseLock() throws RemoteException;

    /**
     * When the call is remote, the service works on a fresh zero-filled array of the caller's
     * length, not the caller's own array. For example, passing new int[1] sends length 1. If the
     * service sets element 0 to 5, the caller's error[0] is 5 after return. In the same process,
     * asInterface returns the Stub itself, so the caller's array is used directly.
     */
    boolean setEnabled(boolean enabled, int[] error) throws RemoteException;

    int getState(boolean enabled) throws RemoteException;

    boolean isEnabled() throws RemoteException;

    boolean startDiscovery() throws RemoteException;

    boolean cancelDiscovery() throws RemoteException;

    /**
     * The three device-list methods return a typed Parcelable array. A null array written by the
     * service comes back to the Proxy caller as null, not as an empty array.
     */
    BluetoothDevice[] getDiscoveredDevices() throws RemoteException;

    BluetoothDevice[] getBondedDevices() throws RemoteException;

    boolean pairDevice(String address, int[] error) throws RemoteException;

    boolean continuePairing(String address, String pinCode, int[] error) throws RemoteException;

    boolean unpairDevice(String address, int[] error) throws RemoteException;

    boolean cancelPairing(String address, int[] error) throws RemoteException;

    boolean connect(String address, int[] error) throws RemoteException;

    /**
     * Returns nothing, but still fills a non-null error array from the reply, so callers can
     * inspect it after the call.
     */
    void disconnect(String address, int[] error) throws RemoteException;

    boolean isConnected(String address) throws RemoteException;

    BluetoothDevice[] getConnectedDevices() throws RemoteException;

    /**
     * A service extends Stub and implements the interface methods. The Binder machinery then calls
     * onTransact for each incoming request and routes it to those methods.
     */
    public abstract static class Stub extends Binder implements IBluetoothAIDL {

        /**
         * Written as the first item of every request and checked by enforceInterface. It is also
         * the key under which the local object is registered and looked up, so it must be
         * identical on client and service.
         */
        private static final String DESCRIPTOR = "jp.co.evvorix.toto.tvm.api.IBluetoothAIDL";

        /**
         * The codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and run without gaps.
         * They are the wire identity of each method, so renumbering one breaks any client or
         * service built against the old numbers.
         */
        static final int TRANSACTION_setListener = 1;
        static final int TRANSACTION_tryGetLock = 2;
        static final int TRANSACTION_releaseLock = 3;
        static final int TRANSACTION_setEnabled = 4;
        static final int TRANSACTION_getState = 5;
        static final int TRANSACTION_isEnabled = 6;
        static final int TRANSACTION_startDiscovery = 7;
        static final int TRANSACTION_cancelDiscovery = 8;
        static final int TRANSACTION_getDiscoveredDevices = 9;
        static final int TRANSACTION_getBondedDevices = 10;
        static final int TRANSACTION_pairDevice = 11;
        static final int TRANSACTION_continuePairing = 12;
        static final int TRANSACTION_unpairDevice = 13;
        static final int TRANSACTION_cancelPairing = 14;
        static final int TRANSACTION_connect = 15;
        static final int TRANSACTION_disconnect = 16;
        static final int TRANSACTION_isConnected = 17;
        static final int TRANSACTION_getConnectedDevices = 18;

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface find it. That
         * allows asInterface to return it directly to callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. For a binder living in this process it returns the Stub
         * itself, so calls become plain method calls with no Parcel copying. For any other binder
         * it returns a new Proxy that marshals each call.
         */
        public static IBluetoothAIDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check guards against a local object registered under the same
            // descriptor that does not implement this interface. Such an object falls through to
            // the Proxy path.
            if (iin != null && iin instanceof IBluetoothAIDL) {
                return (IBluetoothAIDL) iin;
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
                // Answers the standard descriptor query sent by IBinder.getInterfaceDescriptor.
                // That query carries no interface token, so no enforceInterface check applies
                // here.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setListener: {
                    data.enforceInterface(DESCRIPTOR);
                    setListener(IBluetoothListenerAIDL.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_tryGetLock: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = tryGetLock();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_releaseLock: {
                    data.enforceInterface(DESCRIPTOR);
                    releaseLock();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints, so any nonzero value from the caller counts as
                    // true.
                    boolean enabled = 0 != data.readInt();
                    int error_length = data.readInt();
                    // A negative length means the caller passed null, so the implementation also
                    // sees null. Otherwise it receives a zero-filled array of that length; for
                    // example, length 2 gives {0, 0}.
                    int[] error = (error_length < 0) ? null : new int[error_length];
                    boolean result = setEnabled(enabled, error);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    // Writing a null array writes a length of -1. The Proxy reads the array only
                    // when its own argument was non-null, so both sides agree on whether an array
                    // follows the boolean.
                    reply.writeIntArray(error);
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = 0 != data.readInt();
                    int result = getState(enabled);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_startDiscovery: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = startDiscovery();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_cancelDiscovery: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = cancelDiscovery();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getDiscoveredDevices: {
                    data.enforceInterface(DESCRIPTOR);
                    BluetoothDevice[] result = getDiscoveredDevices();
                    reply.writeNoException();
                    // This flag tells each device it is being written as a return value. The array
                    // may be null, and is then written as a length of -1.
                    reply.writeTypedArray(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getBondedDevices: {
                    data.enforceInterface(DESCRIPTOR);
                    BluetoothDevice[] result = getBondedDevices();
                    reply.writeNoException();
                    reply.writeTypedArray(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_pairDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    String address = data.readString();
                    int error_length = data.readInt();
                    // The same out-array pattern as setEnabled applies. A negative length yields
                    // null, any other length a zeroed array, and the filled array is written after
                    // the boolean result.
                    int[] error = (error_length < 0) ? null : new int[error_length];
                    boolean result = pairDevice(address, error);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    reply.writeIntArray(error);
                    return true;
                }
                case TRANSACTION_continuePairing: {
                    data.enforceInterface(DESCRIPTOR);
                    String address = data.readString();
                    // The PIN is read after the address because the Proxy writes the address
                    // first. Swapping the two reads would hand the address to the pinCode
                    // parameter.
                    String pinCode = data.readString();
                    int error_length = data.readInt();
                    int[] error = (error_length < 0) ? null : new int[error_length];
                    boolean result = continuePairing(address, pinCode, error);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    reply.writeIntArray(error);
                    return true;
                }
                case TRANSACTION_unpairDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    String address = data.readString();
                    int error_length = data.readInt();
                    int[] error = (error_length < 0) ? null : new int[error_length];
                    boolean result = unpairDevice(address, error);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    reply.writeIntArray(error);
                    return true;
                }
                case TRANSACTION_cancelPairing: {
                    data.enforceInterface(DESCRIPTOR);
                    String address = data.readString();
                    int error_length = data.readInt();
                    int[] error = (error_length < 0) ? null : new int[error_length];
                    boolean result = cancelPairing(address, error);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    reply.writeIntArray(error);
                    return true;
                }
                case TRANSACTION_connect: {
                    data.enforceInterface(DESCRIPTOR);
                    String address = data.readString();
                    int error_length = data.readInt();
                    int[] error = (error_length < 0) ? null : new int[error_length];
                    boolean result = connect(address, error);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    reply.writeIntArray(error);
                    return true;
                }
                case TRANSACTION_disconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    String address = data.readString();
                    int error_length = data.readInt();
                    int[] error = (error_length < 0) ? null : new int[error_length];
                    // disconnect returns no value, so the reply holds only the exception header
                    // and the error array. This matches the Proxy, which reads no boolean here.
                    disconnect(address, error);
                    reply.writeNoException();
                    reply.writeIntArray(error);
                    return true;
                }
                case TRANSACTION_isConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    String address = data.readString();
                    // Only the address is sent, with no error array, so the reply holds just the
                    // exception header and the boolean.
                    boolean result = isConnected(address);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getConnectedDevices: {
                    data.enforceInterface(DESCRIPTOR);
                    BluetoothDevice[] result = getConnectedDevices();
                    reply.writeNoException();
                    reply.writeTypedArray(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Holds the remote binder and turns each interface call into one synchronous transact.
         * Each call obtains two pooled Parcels and recycles them in finally, even when transact or
         * readException throws.
         */
        private static class Proxy implements IBluetoothAIDL {

            /**
             * Every call goes through this binder. It is also what asBinder returns, so passing a
             * Proxy to another process hands over the original remote binder.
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
             * Not part of the interface. It returns the same token the Proxy writes at the start
             * of each request.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setListener(IBluetoothListenerAIDL aListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder rather than being dereferenced, so
                    // callers may pass null.
                    data.writeStrongBinder((aListener != null) ? aListener.asBinder() : null);
                    // Flags of 0 make this a two-way call, so the current thread blocks until the
                    // service has filled the reply.
                    mRemote.transact(TRANSACTION_setListener, data, reply, 0);
                    // readException rethrows any exception the service recorded in the reply
                    // header. It must run before any result is read, because the results follow
                    // that header.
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
                    // The service writes 1 or 0, so any nonzero value is read as true.
                    boolean result = 0 != reply.readInt();
                    return result;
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
            public boolean setEnabled(boolean enabled, int[] error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    // -1 is the marker the Stub treats as a null array. Otherwise only the length
                    // is sent, because the array's contents are never used as input.
                    if (error == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(error.length);
                    }
                    mRemote.transact(TRANSACTION_setEnabled, data, reply, 0);
                    reply.readException();
                    boolean result = 0 != reply.readInt();
                    // readIntArray copies into the caller's existing array. It throws a
                    // RuntimeException if the length in the reply differs from error.length.
                    if (error != null) reply.readIntArray(error);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getState(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The flag is sent as 1 or 0 ahead of the call. The reply carries the
                    // service's int unchanged.
                    data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isEnabled, data, reply, 0);
                    reply.readException();
                    boolean result = 0 != reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean startDiscovery() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_startDiscovery, data, reply, 0);
                    reply.readException();
                    boolean result = 0 != reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean cancelDiscovery() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_cancelDiscovery, data, reply, 0);
                    reply.readException();
                    boolean result = 0 != reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public BluetoothDevice[] getDiscoveredDevices() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getDiscoveredDevices, data, reply, 0);
                    reply.readException();
                    // createTypedArray builds a new array using BluetoothDevice.CREATOR. It
                    // returns null when the service returned a null array.
                    BluetoothDevice[] result = reply.createTypedArray(BluetoothDevice.CREATOR);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public BluetoothDevice[] getBondedDevices() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getBondedDevices, data, reply, 0);
                    reply.readException();
                    BluetoothDevice[] result = reply.createTypedArray(BluetoothDevice.CREATOR);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean pairDevice(String address, int[] error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null address is written as a null string and reaches the service as null.
                    data.writeString(address);
                    if (error == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(error.length);
                    }
                    mRemote.transact(TRANSACTION_pairDevice, data, reply, 0);
                    reply.readException();
                    boolean result = 0 != reply.readInt();
                    if (error != null) reply.readIntArray(error);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean continuePairing(String address, String pinCode, int[] error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(address);
                    // The PIN follows the address, and the Stub reads them in that same order.
                    data.writeString(pinCode);
                    if (error == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(error.length);
                    }
                    mRemote.transact(TRANSACTION_continuePairing, data, reply, 0);
                    reply.readException();
                    boolean result = 0 != reply.readInt();
                    // The error array is read only after the boolean, mirroring the order in which
                    // the Stub writes them.
                    if (error != null) reply.readIntArray(error);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean unpairDevice(String address, int[] error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(address);
                    if (error == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(error.length);
                    }
                    mRemote.transact(TRANSACTION_unpairDevice, data, reply, 0);
                    reply.readException();
                    boolean result = 0 != reply.readInt();
                    // Skipping this read when error is null keeps the Proxy in step with the Stub.
                    // The Stub then wrote a null array marker, not elements to be read.
                    if (error != null) reply.readIntArray(error);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean cancelPairing(String address, int[] error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(address);
                    if (error == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(error.length);
                    }
                    mRemote.transact(TRANSACTION_cancelPairing, data, reply, 0);
                    reply.readException();
                    boolean result = 0 != reply.readInt();
                    if (error != null) reply.readIntArray(error);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean connect(String address, int[] error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(address);
                    if (error == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(error.length);
                    }
                    mRemote.transact(TRANSACTION_connect, data, reply, 0);
                    reply.readException();
                    boolean result = 0 != reply.readInt();
                    // Like the other pairing and connect calls, the boolean result comes first and
                    // the error array, if requested, second.
                    if (error != null) reply.readIntArray(error);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disconnect(String address, int[] error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(address);
                    if (error == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(error.length);
                    }
                    mRemote.transact(TRANSACTION_disconnect, data, reply, 0);
                    reply.readException();
                    // With no boolean in this reply, the error array comes straight after the
                    // exception header.
                    if (error != null) reply.readIntArray(error);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isConnected(String address) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the address is sent. The reply carries no error array, just the
                    // boolean.
                    data.writeString(address);
                    mRemote.transact(TRANSACTION_isConnected, data, reply, 0);
                    reply.readException();
                    boolean result = 0 != reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public BluetoothDevice[] getConnectedDevices() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getConnectedDevices, data, reply, 0);
                    reply.readException();
                    // Returns null when the service returned null, so callers should not assume a
                    // non-null array.
                    BluetoothDevice[] result = reply.createTypedArray(BluetoothDevice.CREATOR);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

}
