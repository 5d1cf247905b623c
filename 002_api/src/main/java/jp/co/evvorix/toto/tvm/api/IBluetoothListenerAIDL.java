/*
 * Defines the binder callback the manager service uses to report Bluetooth adapter state, bonding,
 * discovery, pairing and connection events, with a Stub for the receiving side and a Proxy for the
 * sending side. asInterface hands back the local object in the same process, and otherwise wraps
 * the binder in a Proxy. Each Proxy method writes the interface token and its arguments in a fixed
 * order and makes a blocking transact call. onTransact checks the token, reads the arguments back
 * in that order and calls the implementation. A BluetoothDevice argument is preceded by a presence
 * flag so that null can be sent, and both sides must handle that flag the same way.
 */
package jp.co.evvorix.toto.tvm.api;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from the manager service for Bluetooth adapter, bonding, pairing and connection events.
 */
public interface IBluetoothListenerAIDL extends IInterface {

    /**
     * Passes the new adapter state first and the previous state second. Both sides keep that
     * order.
     */
    void onStateChanged(int state, int prevState) throws RemoteException;

    /**
     * The device may be null. Its presence travels as a flag ahead of it, as the Proxy writes it.
     */
    void onBondingStateChanged(BluetoothDevice device, int state, int prevState) throws RemoteException;

    void onDiscoveredDeviceUpdated() throws RemoteException;

    void onPairingCanceled(BluetoothDevice device) throws RemoteException;

    /**
     * variant and passkey are sent after the device, in this order, as plain ints.
     */
    void onPairingRequested(BluetoothDevice device, int variant, int passkey) throws RemoteException;

    /**
     * Sends the device, then the new state, then the previous one, in the same layout as
     * onBondingStateChanged.
     */
    void onConnectionStateCanceled(BluetoothDevice device, int state, int prevState) throws RemoteException;

    /**
     * Receiving side: onTransact unpacks each call in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements IBluetoothListenerAIDL {

        /**
         * Must equal the token written by the other side's writeInterfaceToken, or every call is
         * refused.
         */
        private static final String DESCRIPTOR = "jp.co.evvorix.toto.tvm.api.IBluetoothListenerAIDL";

        // Both ends must agree on these codes.
        static final int TRANSACTION_onStateChanged = 1;
        static final int TRANSACTION_onBondingStateChanged = 2;
        static final int TRANSACTION_onDiscoveredDeviceUpdated = 3;
        static final int TRANSACTION_onPairingCanceled = 4;
        static final int TRANSACTION_onPairingRequested = 5;
        static final int TRANSACTION_onConnectionStateCanceled = 6;

        public Stub() {
            // Registers this object under DESCRIPTOR, so a caller in the same process gets the
            // object back from queryLocalInterface and no Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local implementation is returned directly, and a remote one
         * is wrapped in a new Proxy.
         */
        public static IBluetoothListenerAIDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IBluetoothListenerAIDL) {
                return (IBluetoothListenerAIDL) iin;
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
                // Answers the standard descriptor query with DESCRIPTOR, before and without any
                // token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStateChanged: {
                    // Rejects the parcel if its token doesn't match DESCRIPTOR, before reading
                    // arguments.
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    int prevState = data.readInt();
                    onStateChanged(state, prevState);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onBondingStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    BluetoothDevice device;
                    // The flag written by the Proxy: non-zero means a device follows, and 0 means
                    // the device argument was null.
                    if (0 != data.readInt()) {
                        // Rebuilds the device from the following bytes. It must be read before
                        // state and prevState, because the Proxy writes it first.
                        device = BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        device = null;
                    }
                    int state = data.readInt();
                    int prevState = data.readInt();
                    onBondingStateChanged(device, state, prevState);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDiscoveredDeviceUpdated: {
                    // No arguments travel with this call, so only the token is checked.
                    data.enforceInterface(DESCRIPTOR);
                    onDiscoveredDeviceUpdated();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPairingCanceled: {
                    data.enforceInterface(DESCRIPTOR);
                    BluetoothDevice device;
                    // Uses the same presence flag as the other device-carrying calls, here with no
                    // ints after the device.
                    if (0 != data.readInt()) {
                        device = BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        device = null;
                    }
                    onPairingCanceled(device);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPairingRequested: {
                    data.enforceInterface(DESCRIPTOR);
                    BluetoothDevice device;
                    if (0 != data.readInt()) {
                        device = BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        device = null;
                    }
                    // These ints come after the device bytes. Reading them before the device would
                    // take the wrong data.
                    int variant = data.readInt();
                    int passkey = data.readInt();
                    onPairingRequested(device, variant, passkey);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnectionStateCanceled: {
                    data.enforceInterface(DESCRIPTOR);
                    BluetoothDevice device;
                    // The presence flag again decides whether device bytes follow before the two
                    // state ints.
                    if (0 != data.readInt()) {
                        device = BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        device = null;
                    }
                    int state = data.readInt();
                    int prevState = data.readInt();
                    onConnectionStateCanceled(device, state, prevState);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side, used when the listener lives behind a remote binder.
         */
        private static class Proxy implements IBluetoothListenerAIDL {

            /**
             * The remote binder all calls go through. asBinder returns it for identity checks and
             * death linking.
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
            public void onStateChanged(int state, int prevState) throws RemoteException {
                // Parcels are taken from a pool and given back in finally, so an exception from
                // transact or readException leaks neither.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state);
                    data.writeInt(prevState);
                    // Flags 0 makes the call two-way: it blocks until the remote listener finishes
                    // and replies.
                    mRemote.transact(TRANSACTION_onStateChanged, data, reply, 0);
                    // Turns an exception the remote side recorded into one thrown here, or returns
                    // quietly if writeNoException was written.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onBondingStateChanged(BluetoothDevice device, int state, int prevState) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // 0 marks a null object; otherwise 1 followed by the object.
                    if (device != null) {
                        data.writeInt(1);
                        // Flags 0 writes the device with no special parcelable flags, and the Stub
                        // reads it back with BluetoothDevice.CREATOR.
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(state);
                    data.writeInt(prevState);
                    // The Stub reads the flag, the device, state and prevState, in the order
                    // written above.
                    mRemote.transact(TRANSACTION_onBondingStateChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDiscoveredDeviceUpdated() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent. The call still waits for the reply so that a remote
                    // exception can be rethrown.
                    mRemote.transact(TRANSACTION_onDiscoveredDeviceUpdated, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPairingCanceled(BluetoothDevice device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Null becomes a lone 0, so the Stub hands its listener a null device instead
                    // of failing to parse.
                    if (device != null) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onPairingCanceled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPairingRequested(BluetoothDevice device, int variant, int passkey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (device != null) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Written after the device, matching the Stub's read order for this code.
                    data.writeInt(variant);
                    data.writeInt(passkey);
                    mRemote.transact(TRANSACTION_onPairingRequested, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnectionStateCanceled(BluetoothDevice device, int state, int prevState) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same flag-then-device layout as the other calls, so the Stub's matching
                    // branch can parse it.
                    if (device != null) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(state);
                    data.writeInt(prevState);
                    // Uses this call's own code, so the Stub reaches onConnectionStateCanceled
                    // even though the arguments match onBondingStateChanged.
                    mRemote.transact(TRANSACTION_onConnectionStateCanceled, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool here, and neither may be touched after
                    // this.
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

}
