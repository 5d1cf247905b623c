package jp.co.evvorix.toto.tvm.standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Shadows;

import jp.co.evvorix.toto.tvm.api.IAppUpdateAIDL;
import jp.co.evvorix.toto.tvm.api.IBluetoothAIDL;
import jp.co.evvorix.toto.tvm.api.IFWUpdateAIDL;
import jp.co.evvorix.toto.tvm.api.IParentalControlAIDL;
import jp.co.evvorix.toto.tvm.api.IPropertyAIDL;
import jp.co.evvorix.toto.tvm.api.ISKConnectionAIDL;
import jp.co.evvorix.toto.tvm.api.ISKConnectionListenerAIDL;
import jp.co.evvorix.toto.tvm.api.ISKDebugAIDL;
import jp.co.evvorix.toto.tvm.api.ISKManagerAIDL;
import jp.co.evvorix.toto.tvm.api.IWiFiManagerAIDL;

/**
 * STAND-IN for the device's manager service, which is another program on the TV stick and can't
 * be had here. It answers the library's bind intent under Robolectric and implements the Binder
 * interfaces of tvm.api plainly, from what a test or the example gives it. Every binder it hands
 * out, and every listener it calls back, goes through the AIDL Proxy and Stub as between two
 * processes. The activation (licence) server behind it always refuses.
 */
public class ManagerServiceStandIn {

    /** The manager service's package, which the library's bind intent names. */
    public static final String SERVICE_PACKAGE = "jp.co.evvorix.toto.tvm";

    public static final ComponentName COMPONENT =
            new ComponentName(SERVICE_PACKAGE, SERVICE_PACKAGE + ".StickManagerService");

    /** A client that connectService gave a handle to. */
    public static class Client {
        public final int handle;
        public final String packageName;
        public final String className;

        Client(int handle, String packageName, String className) {
            this.handle = handle;
            this.packageName = packageName;
            this.className = className;
        }
    }

    final Context context_;
    private final Application app_;
    private final IBinder binder_;
    private final AtomicInteger nextHandle_ = new AtomicInteger(1);
    private final Map<Integer, Client> clients_ = new ConcurrentHashMap<Integer, Client>();
    private final List<Client> connected_ = new ArrayList<Client>();
    private volatile boolean ready_ = true;

    public final SKManagerPart manager;
    public final WiFiPart wifi;
    public final PropertyPart property;
    public final ParentalControlPart parental;
    public final FWUpdatePart fwUpdate;
    public final AppUpdatePart appUpdate;
    public final BluetoothPart bluetooth;
    private final List<Part> parts_ = new ArrayList<Part>();

    /**
     * Creates the stand-in and registers it with Robolectric for the library's bind intent, as the
     * device's package manager resolves it to the running service.
     */
    public static ManagerServiceStandIn register(Application app) {
        ManagerServiceStandIn service = new ManagerServiceStandIn(app);
        Intent intent = new Intent(ISKConnectionAIDL.class.getName()).setPackage(SERVICE_PACKAGE);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, COMPONENT, service.binder_);
        return service;
    }

    private ManagerServiceStandIn(Application app) {
        app_ = app;
        context_ = app;
        binder_ = remote(new ConnectionStub());
        parts_.add(manager = new SKManagerPart(this));
        parts_.add(wifi = new WiFiPart(this));
        parts_.add(property = new PropertyPart(this));
        parts_.add(parental = new ParentalControlPart(this));
        parts_.add(fwUpdate = new FWUpdatePart(this));
        parts_.add(appUpdate = new AppUpdatePart(this));
        parts_.add(bluetooth = new BluetoothPart(this));
    }

    /**
     * Wraps a local Binder so that it has no local interface: whoever holds the result reaches the
     * object only through transact, as from another process.
     */
    public static IBinder remote(final IBinder local) {
        if (local == null) {
            return null;
        }
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    /** While not ready, connectService fails as it does while the device is starting. */
    public void setReady(boolean ready) {
        ready_ = ready;
    }

    /** The connection interface, as another client of the service would reach it. */
    public ISKConnectionAIDL connection() {
        return ISKConnectionAIDL.Stub.asInterface(binder_);
    }

    /** Every connectService that got a handle, oldest first. */
    public synchronized List<Client> connectedClients() {
        return new ArrayList<Client>(connected_);
    }

    /** Whether the client of this handle still holds its connection (keepConnection running). */
    public boolean isConnected(int handle) {
        return clients_.containsKey(handle);
    }

    /**
     * The service goes away on its own: every part forgets every client, and every bound
     * connection hears onServiceDisconnected.
     */
    public void drop() {
        for (Integer handle : clients_.keySet()) {
            clientLeft(handle);
        }
        for (ServiceConnection c : Shadows.shadowOf(app_).getBoundServiceConnections()) {
            c.onServiceDisconnected(COMPONENT);
        }
    }

    /** The service is back: every bound connection hears onServiceConnected. */
    public void restart() {
        for (ServiceConnection c : Shadows.shadowOf(app_).getBoundServiceConnections()) {
            c.onServiceConnected(COMPONENT, binder_);
        }
    }

    private void clientLeft(int handle) {
        if (clients_.remove(handle) != null) {
            for (Part part : parts_) {
                part.clientLeft(handle);
            }
        }
    }

    private class ConnectionStub extends ISKConnectionAIDL.Stub {

        @Override
        public int connectService(String packageName, String className, ISKConnectionListenerAIDL listener) {
            if (!ready_) {
                return -1;
            }
            final int handle = nextHandle_.getAndIncrement();
            Client client = new Client(handle, packageName, className);
            clients_.put(handle, client);
            synchronized (ManagerServiceStandIn.this) {
                connected_.add(client);
            }
            if (listener != null) {
                final ISKConnectionListenerAIDL keeper =
                        ISKConnectionListenerAIDL.Stub.asInterface(remote(listener.asBinder()));
                Thread thread = new Thread("keepConnection-" + handle) {
                    @Override
                    public void run() {
                        try {
                            keeper.keepConnection(0, 0);
                        } catch (RemoteException e) {
                            // the client's process is gone: it has left all the same
                        }
                        clientLeft(handle);
                    }
                };
                thread.setDaemon(true);
                thread.start();
            }
            return handle;
        }

        private IBinder binderFor(Part part, int handle) {
            return clients_.containsKey(handle) ? part.binderFor(handle) : null;
        }

        @Override
        public ISKManagerAIDL getManager(int handle) {
            return ISKManagerAIDL.Stub.asInterface(binderFor(manager, handle));
        }

        @Override
        public IWiFiManagerAIDL getWiFi(int handle) {
            return IWiFiManagerAIDL.Stub.asInterface(binderFor(wifi, handle));
        }

        @Override
        public IAppUpdateAIDL getAppUpdate(int handle) {
            return IAppUpdateAIDL.Stub.asInterface(binderFor(appUpdate, handle));
        }

        @Override
        public IFWUpdateAIDL getFWUpdate(int handle) {
            return IFWUpdateAIDL.Stub.asInterface(binderFor(fwUpdate, handle));
        }

        @Override
        public IPropertyAIDL getSKProperty(int handle) {
            return IPropertyAIDL.Stub.asInterface(binderFor(property, handle));
        }

        @Override
        public IParentalControlAIDL getParentalControl(int handle) {
            return IParentalControlAIDL.Stub.asInterface(binderFor(parental, handle));
        }

        @Override
        public IBluetoothAIDL getBluetooth(int handle) {
            return IBluetoothAIDL.Stub.asInterface(binderFor(bluetooth, handle));
        }

        @Override
        public ISKDebugAIDL getDebugIF(int handle) {
            return null;
        }
    }
}
