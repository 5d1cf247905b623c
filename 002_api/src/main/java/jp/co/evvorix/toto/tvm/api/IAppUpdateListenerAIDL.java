/*
 * Defines the binder callback the manager service uses to report download progress and the result
 * of downloads, installs and uninstalls, with a Stub for the receiving side and a Proxy for the
 * sending side. asInterface hands back the local object when the binder lives in the same process,
 * and otherwise wraps it in a Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel in a fixed order and makes a blocking transact call. onTransact checks
 * the token, reads the arguments in the same order and calls the implementation. Changing an
 * argument list means changing both sides together.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from the manager service for package download, install and uninstall events.
 */
public interface IAppUpdateListenerAIDL extends IInterface {

    /**
     * Gives the downloaded size so far and the total size; the units depend on the sender.
     */
    void onDownloadProgressChanged(String packageName, int currentSize, int allSize) throws RemoteException;

    void onDownloadFinished(String packageName, int status) throws RemoteException;

    void onInstallFinished(String packageName, int status) throws RemoteException;

    void onUninstallFinished(String packageName, int status) throws RemoteException;

    /**
     * Receiving side: onTransact unpacks each call in the order the Proxy writes it.
     */
    public abstract static class Stub extends Binder implements IAppUpdateListenerAIDL {

        /**
         * Must equal the token the other side writes, or enforceInterface refuses the call.
         */
        private static final String DESCRIPTOR = "jp.co.evvorix.toto.tvm.api.IAppUpdateListenerAIDL";

        // Both ends must agree on these codes.
        static final int TRANSACTION_onDownloadProgressChanged = 1;
        static final int TRANSACTION_onDownloadFinished = 2;
        static final int TRANSACTION_onInstallFinished = 3;
        static final int TRANSACTION_onUninstallFinished = 4;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface can find it when
            // caller and listener share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A same-process binder returns the implementation itself, so
         * calls skip parcelling. Anything else is wrapped in a new Proxy.
         */
        public static IAppUpdateListenerAIDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAppUpdateListenerAIDL) {
                return (IAppUpdateListenerAIDL) iin;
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
                // The standard descriptor query is answered with DESCRIPTOR and needs no token
                // check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onDownloadProgressChanged: {
                    // Rejects a parcel whose token does not match DESCRIPTOR before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int currentSize = data.readInt();
                    // Reads must follow the Proxy's write order: string, then current size, then
                    // total size.
                    int allSize = data.readInt();
                    onDownloadProgressChanged(packageName, currentSize, allSize);
                    // Tells the caller no exception was thrown, which its readException call
                    // expects to find.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDownloadFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int status = data.readInt();
                    onDownloadFinished(packageName, status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onInstallFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int status = data.readInt();
                    onInstallFinished(packageName, status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUninstallFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int status = data.readInt();
                    onUninstallFinished(packageName, status);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side, used when the listener lives behind a remote binder.
         */
        private static class Proxy implements IAppUpdateListenerAIDL {

            /**
             * The remote binder every call is sent through. asBinder returns it, so the proxy can
             * be compared with or linked to the remote object.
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
            public void onDownloadProgressChanged(String packageName, int currentSize, int allSize) throws RemoteException {
                // Parcels come from a shared pool and are returned in the finally block, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(currentSize);
                    data.writeInt(allSize);
                    // Flags 0 makes this a two-way call that blocks until the listener has run and
                    // replied.
                    mRemote.transact(TRANSACTION_onDownloadProgressChanged, data, reply, 0);
                    // Rethrows an exception the remote side wrote into the reply, so a failure in
                    // the listener reaches this caller.
                    reply.readException();
                } finally {
                    // Each obtained Parcel must be recycled exactly once, and neither may be used
                    // after this.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDownloadFinished(String packageName, int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // Only the package name and the status cross the binder. The Stub reads them
                    // back in this order.
                    data.writeInt(status);
                    mRemote.transact(TRANSACTION_onDownloadFinished, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onInstallFinished(String packageName, int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(status);
                    // Uses the install code, so the Stub dispatches to onInstallFinished and not
                    // to the download handler with the same argument shape.
                    mRemote.transact(TRANSACTION_onInstallFinished, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onUninstallFinished(String packageName, int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(status);
                    // The uninstall code keeps this call apart from the install and download calls
                    // that have the same arguments.
                    mRemote.transact(TRANSACTION_onUninstallFinished, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

}
