/*
 * Marshals the manager service's entry interface over Binder. An app calls connectService with its
 * package name, class name and an ISKConnectionListenerAIDL callback, and gets back an int handle.
 * It passes that handle to each getter to obtain one per-connection sub-interface. Every getter
 * has the same wire shape: the handle goes out as an int, and the sub-interface comes back as a
 * strong binder that the Proxy wraps with that interface's own Stub.asInterface. The Proxy keeps
 * only the remote binder, so the handle is the only state linking connectService to later getter
 * calls.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Entry interface of the manager service. connectService returns a handle, and the getters return
 * the per-connection interfaces for that handle (null when there is none).
 */
public interface ISKConnectionAIDL extends IInterface {

    /**
     * The listener crosses as a binder and reaches the service as a Proxy. Calls the service makes
     * on it, such as keepConnection, therefore go back into the app's process.
     */
    int connectService(String packageName, String className, ISKConnectionListenerAIDL listener) throws RemoteException;

    /**
     * The getters take the int from connectService as their only argument and do no checking of it
     * on this side. The service's implementation alone decides which handles are valid.
     */
    ISKManagerAIDL getManager(int handle) throws RemoteException;

    IWiFiManagerAIDL getWiFi(int handle) throws RemoteException;

    IAppUpdateAIDL getAppUpdate(int handle) throws RemoteException;

    IFWUpdateAIDL getFWUpdate(int handle) throws RemoteException;

    IPropertyAIDL getSKProperty(int handle) throws RemoteException;

    IParentalControlAIDL getParentalControl(int handle) throws RemoteException;

    IBluetoothAIDL getBluetooth(int handle) throws RemoteException;

    ISKDebugAIDL getDebugIF(int handle) throws RemoteException;

    public abstract static class Stub extends Binder implements ISKConnectionAIDL {

        /**
         * Written by the Proxy as the interface token of every call and compared by
         * enforceInterface in onTransact. The two must match exactly.
         */
        private static final String DESCRIPTOR = "jp.co.evvorix.toto.tvm.api.ISKConnectionAIDL";

        /**
         * Method selectors shared by Proxy and onTransact. connectService is 1 and the getters
         * follow in declaration order. Any change must be made on both sides at once.
         */
        static final int TRANSACTION_connectService = 1;
        static final int TRANSACTION_getManager = 2;
        static final int TRANSACTION_getWiFi = 3;
        static final int TRANSACTION_getAppUpdate = 4;
        static final int TRANSACTION_getFWUpdate = 5;
        static final int TRANSACTION_getSKProperty = 6;
        static final int TRANSACTION_getParentalControl = 7;
        static final int TRANSACTION_getBluetooth = 8;
        static final int TRANSACTION_getDebugIF = 9;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub directly when the service runs in the caller's process, so the getters
         * hand back the implementation's own objects. Otherwise it returns a Proxy, and a null
         * binder yields null.
         */
        public static ISKConnectionAIDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISKConnectionAIDL) {
                return (ISKConnectionAIDL) iin;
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
                case TRANSACTION_connectService: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    String className = data.readString();
                    // A null binder from the app gives a null listener here, so connectService can
                    // receive null.
                    ISKConnectionListenerAIDL listener = ISKConnectionListenerAIDL.Stub.asInterface(data.readStrongBinder());
                    int result = connectService(packageName, className, listener);
                    reply.writeNoException();
                    // The handle goes back as a plain int after the no-exception marker.
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getManager: {
                    data.enforceInterface(DESCRIPTOR);
                    // The handle is read straight from the parcel with no range check here; any
                    // validation is left to getManager.
                    int handle = data.readInt();
                    ISKManagerAIDL result = getManager(handle);
                    reply.writeNoException();
                    // A null interface goes back as a null binder.
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getWiFi: {
                    data.enforceInterface(DESCRIPTOR);
                    int handle = data.readInt();
                    IWiFiManagerAIDL result = getWiFi(handle);
                    reply.writeNoException();
                    // Only the binder crosses, so the app gets a reference to an object that lives
                    // in the service process.
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getAppUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    int handle = data.readInt();
                    IAppUpdateAIDL result = getAppUpdate(handle);
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getFWUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    int handle = data.readInt();
                    IFWUpdateAIDL result = getFWUpdate(handle);
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getSKProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    int handle = data.readInt();
                    IPropertyAIDL result = getSKProperty(handle);
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getParentalControl: {
                    data.enforceInterface(DESCRIPTOR);
                    int handle = data.readInt();
                    IParentalControlAIDL result = getParentalControl(handle);
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getBluetooth: {
                    data.enforceInterface(DESCRIPTOR);
                    int handle = data.readInt();
                    IBluetoothAIDL result = getBluetooth(handle);
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getDebugIF: {
                    data.enforceInterface(DESCRIPTOR);
                    int handle = data.readInt();
                    ISKDebugAIDL result = getDebugIF(handle);
                    reply.writeNoException();
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                }
            }
            // Unhandled codes fall to Binder's default onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Used for a service in another process. Each method obtains fresh Parcels, writes the
         * token and arguments, makes a blocking transact, and recycles both Parcels in finally.
         */
        private static class Proxy implements ISKConnectionAIDL {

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
            public int connectService(String packageName, String className, ISKConnectionListenerAIDL listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(className);
                    // The app's listener goes out as its binder, which is how the service gains a
                    // channel back into the app.
                    data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_connectService, data, reply, 0);
                    reply.readException();
                    // Read only after readException, which has either thrown or moved past the
                    // no-exception marker.
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ISKManagerAIDL getManager(int handle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The handle is the only argument. Since the Proxy holds no state, passing the
                    // right handle is up to the caller.
                    data.writeInt(handle);
                    mRemote.transact(TRANSACTION_getManager, data, reply, 0);
                    reply.readException();
                    // The returned binder is wrapped by ISKManagerAIDL's own asInterface. That
                    // gives a local object if the service shares this process, a Proxy otherwise,
                    // or null when the service wrote a null binder.
                    ISKManagerAIDL result = ISKManagerAIDL.Stub.asInterface(reply.readStrongBinder());
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IWiFiManagerAIDL getWiFi(int handle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(handle);
                    mRemote.transact(TRANSACTION_getWiFi, data, reply, 0);
                    reply.readException();
                    IWiFiManagerAIDL result = IWiFiManagerAIDL.Stub.asInterface(reply.readStrongBinder());
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IAppUpdateAIDL getAppUpdate(int handle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(handle);
                    mRemote.transact(TRANSACTION_getAppUpdate, data, reply, 0);
                    reply.readException();
                    IAppUpdateAIDL result = IAppUpdateAIDL.Stub.asInterface(reply.readStrongBinder());
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IFWUpdateAIDL getFWUpdate(int handle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(handle);
                    mRemote.transact(TRANSACTION_getFWUpdate, data, reply, 0);
                    reply.readException();
                    IFWUpdateAIDL result = IFWUpdateAIDL.Stub.asInterface(reply.readStrongBinder());
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IPropertyAIDL getSKProperty(int handle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(handle);
                    mRemote.transact(TRANSACTION_getSKProperty, data, reply, 0);
                    reply.readException();
                    // The result is the IPropertyAIDL whose lock, property and listener calls are
                    // then marshalled by that interface's own Proxy.
                    IPropertyAIDL result = IPropertyAIDL.Stub.asInterface(reply.readStrongBinder());
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IParentalControlAIDL getParentalControl(int handle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(handle);
                    mRemote.transact(TRANSACTION_getParentalControl, data, reply, 0);
                    reply.readException();
                    IParentalControlAIDL result = IParentalControlAIDL.Stub.asInterface(reply.readStrongBinder());
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBluetoothAIDL getBluetooth(int handle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(handle);
                    mRemote.transact(TRANSACTION_getBluetooth, data, reply, 0);
                    reply.readException();
                    IBluetoothAIDL result = IBluetoothAIDL.Stub.asInterface(reply.readStrongBinder());
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ISKDebugAIDL getDebugIF(int handle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(handle);
                    // Like every getter, this blocks until the service has looked up the handle
                    // and replied.
                    mRemote.transact(TRANSACTION_getDebugIF, data, reply, 0);
                    reply.readException();
                    ISKDebugAIDL result = ISKDebugAIDL.Stub.asInterface(reply.readStrongBinder());
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

}
