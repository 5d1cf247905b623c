/*
 * Adapts the remote Bluetooth service interface to the TVBluetoothManager API. Commands such as
 * discovery, enabling, pairing and connecting go through getAIDL(), which throws
 * IllegalStateException while no service is bound, and a lock error the service writes into an out
 * array becomes LockedException. Bonded devices, adapter state and the enabled flag are read from
 * the local BluetoothAdapter instead. Service callbacks arrive through aidlListener_, which the
 * constructor and onConnectService register, and notifyListener reposts them onto handler_ before
 * handing them to the current app listener.
 */
package jp.co.evvorix.toto.tvp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.evvorix.toto.tvf.api.LockedException;
import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;
import jp.co.evvorix.toto.tvm.api.AIDLResult;
import jp.co.evvorix.toto.tvm.api.IBluetoothAIDL;
import jp.co.evvorix.toto.tvm.api.IBluetoothListenerAIDL;
import jp.co.evvorix.toto.tvp.api.TVBluetoothManager;

/**
 * Bluetooth Manager Class.
 */
class TVBluetoothManagerImpl implements TVBluetoothManager {
    
    /**
     * Listener Events.
     */
    enum Event {
        /**
         * Bluetooth state changed.
         */
        StateChanged,
        /**
         * Bonding state changed.
         */
        BondStateChanged,
        /**
         * Pairing canceled.
         */
        PairingCanceled,
        /**
         * Discovered devices updated.
         */
        DiscoveryUpdated,
        /**
         * Bluetooth profile connection state changed.
         */
        ConnectionChanged
    }
    
    /** Logger. **/
    private static Logger log = LoggerFactory.getLogger("TVBluetoothManager");
    
    /** AIDL. **/
    IBluetoothAIDL aidl_;
    /** Application context. **/
    Context context_;
    /** Handler. **/
    Handler handler_;
    /** Listener. **/
    TVBluetoothManager.Listener listener_;
    /** Listener lock. **/
    Object listenerLock_ = new Object();
    
    /**
     * Bluetooth AIDL Listener.
     **/
    IBluetoothListenerAIDL aidlListener_ = new IBluetoothListenerAIDL.Stub() {
        
        @Override
        public void onStateChanged(int state, int prevState) throws RemoteException {
            // The AIDL callback gives (state, prevState) and notifyListener receives them in that
            // order; the swap to the listener's order happens when the event is delivered.
            notifyListener(Event.StateChanged, null, state, prevState);
        }
        
        @Override
        public void onBondingStateChanged(BluetoothDevice device, int state, int prevState)
                throws RemoteException {
            notifyListener(Event.BondStateChanged, device, state, prevState);
        }
        
        @Override
        public void onDiscoveredDeviceUpdated() throws RemoteException {
            // Discovery updates carry no device or states, so zeros fill the unused slots.
            notifyListener(Event.DiscoveryUpdated, null, 0, 0);
        }
        
        @Override
        public void onPairingCanceled(BluetoothDevice device) throws RemoteException {
            notifyListener(Event.PairingCanceled, device, 0, 0);
        }
        
        // Pairing requests are received but not forwarded, and Event has no value for them.
        @Override
        public void onPairingRequested(BluetoothDevice device, int variant, int passkey)
                throws RemoteException {
            // not notify
        }
        
        @Override
        public void onConnectionStateCanceled(BluetoothDevice device, int state, int prevState)
                throws RemoteException {
            // Whatever its name suggests, this callback's state and previous state reach the app
            // as a connection state change.
            notifyListener(Event.ConnectionChanged, device, state, prevState);
        }
        
    };
    
    /**
     * Constructor.
     * 
     * @param context
     *            the application context to set
     * @param handler
     *            the handler to set
     * @throws RemoteException
     *             if the service connectin is lost
     */
    public TVBluetoothManagerImpl(Context context, Handler handler) throws RemoteException {
        
        // The service interface is fetched once here and is then replaced only by onConnectService
        // or cleared by the disconnect handlers.
        aidl_ = TVServiceBindingManager.getInstance().getBluetoothAIDL();
        context_ = context;
        // handler_ decides which thread runs app listener callbacks; see notifyListener.
        handler_ = handler;
        
        // add listener to AIDL.
        aidl_.setListener(aidlListener_);
    }
    
    @Override
    public boolean tryGetLock() throws RemoteException {
        // The lock is held by the service; this only forwards the request and returns its boolean
        // answer.
        return getAIDL().tryGetLock();
    }
    
    @Override
    public void releaseLock() throws RemoteException {
        getAIDL().releaseLock();
    }
    
    @Override
    public boolean startDiscovery() throws RemoteException {
        return getAIDL().startDiscovery();
    }
    
    @Override
    public boolean cancelDiscovery() throws RemoteException {
        return getAIDL().cancelDiscovery();
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public List<BluetoothDevice> getBondedDevices() throws RemoteException {
        // Read from the local adapter rather than the service, so this works even while no service
        // is bound. The adapter's set is copied into a new ArrayList that callers may modify.
        return new ArrayList<BluetoothDevice>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
    }
    
    @Override
    public List<BluetoothDevice> getDiscoveredDevices() throws RemoteException {
        // Arrays.asList wraps the returned array, so the list is fixed-size and callers cannot add
        // or remove entries.
        return Arrays.asList(getAIDL().getDiscoveredDevices());
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public int getState() {
        // Like isEnabled, this reads the local adapter and never goes through getAIDL.
        return BluetoothAdapter.getDefaultAdapter().getState();
    }
    
    @Override
    public boolean enable() throws LockedException, RemoteException {
        
        // One-element out parameter that starts at 0; the service writes its error code into
        // element 0.
        int[] error = new int[1];
        boolean result = getAIDL().setEnabled(true, error);
        
        // Only the lock error becomes an exception. For any other code the boolean from the
        // service is returned unchanged, and ERR_CONTROL_LOCKED throws even if result is true.
        if (error[0] == AIDLResult.ERR_CONTROL_LOCKED) {
            throw new LockedException();
        }
        
        return result;
    }
    
    @Override
    public boolean disable() throws LockedException, RemoteException {
        
        int[] error = new int[1];
        // Same pattern as enable, with false asking the service to turn Bluetooth off.
        boolean result = getAIDL().setEnabled(false, error);
        
        if (error[0] == AIDLResult.ERR_CONTROL_LOCKED) {
            throw new LockedException();
        }
        
        return result;
    }
    
    @SuppressWarnings("deprecation")
	@Override  
    public boolean isEnabled() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }
    
    @Override
    public boolean pairDevice(BluetoothDevice device) throws LockedException, RemoteException {
        
        // Rejected locally, so the service is never asked about a null device.
        if (device == null) {
            throw new IllegalArgumentException("device is null.");
        }
        
        int[] error = new int[1];
        // Only the device's address string is sent to the service, not the BluetoothDevice object.
        boolean result = getAIDL().pairDevice(device.getAddress(), error);
        
        if (error[0] == AIDLResult.ERR_CONTROL_LOCKED) {
            throw new LockedException();
        }
        
        return result;
    }
    
    @Override
    public boolean unpairDevice(BluetoothDevice device) throws LockedException, RemoteException {
        
        if (device == null) {
            throw new IllegalArgumentException("device is null.");
        }
        
        int[] error = new int[1];
        boolean result = getAIDL().unpairDevice(device.getAddress(), error);
        
        if (error[0] == AIDLResult.ERR_CONTROL_LOCKED) {
            throw new LockedException();
        }
        
        return result;
    }
    
    @Override
    public boolean cancelPairing(BluetoothDevice device) throws LockedException, RemoteException {
        
        if (device == null) {
            throw new IllegalArgumentException("device is null.");
        }
        
        int[] error = new int[1];
        boolean result = getAIDL().cancelPairing(device.getAddress(), error);
        
        if (error[0] == AIDLResult.ERR_CONTROL_LOCKED) {
            throw new LockedException();
        }
        
        return result;
    }
    
    @Override
    public boolean connect(BluetoothDevice device) throws LockedException, RemoteException {
        
        if (device == null) {
            throw new IllegalArgumentException("device is null.");
        }
        
        int[] error = new int[1];
        boolean result = getAIDL().connect(device.getAddress(), error);
        
        if (error[0] == AIDLResult.ERR_CONTROL_LOCKED) {
            throw new LockedException();
        }
        
        return result;
    }
    
    @Override
    public void disconnect(BluetoothDevice device) throws LockedException, RemoteException {
        
        if (device == null) {
            throw new IllegalArgumentException("device is null.");
        }
        
        int[] error = new int[1];
        // disconnect has no success value to return, so only the lock error is surfaced.
        getAIDL().disconnect(device.getAddress(), error);
        
        if (error[0] == AIDLResult.ERR_CONTROL_LOCKED) {
            throw new LockedException();
        }
        
    }
    
    @Override
    public boolean isConnected(BluetoothDevice device) throws RemoteException {
        
        if (device == null) {
            throw new IllegalArgumentException("device is null.");
        }
        
        // No lock check here, because the service's isConnected takes no error array.
        return getAIDL().isConnected(device.getAddress());
    }
    
    @Override
    public List<BluetoothDevice> getConnectedDevices() throws RemoteException {
        // Fixed-size list, as in getDiscoveredDevices.
        return Arrays.asList(getAIDL().getConnectedDevices());
    }
    
    @Override
    public void setListener(Listener listener) {
        // Guarded by listenerLock_ so notifyListener's Runnable sees either the old or the new
        // listener. Passing null stops delivery of later events, including events already posted
        // but not yet run.
        synchronized (listenerLock_) {
            listener_ = listener;
        }
    }
    
    /**
     * Handling on connect the service.
     * 
     * @throws RemoteException
     *             if the service connectin is lost
     */
    public void onConnectService() throws RemoteException {
        log.trace("onConnectService");
        
        // After a disconnect handler has cleared aidl_, every forwarded call throws
        // IllegalStateException until this fetches the interface again and re-registers
        // aidlListener_.
        aidl_ = TVServiceBindingManager.getInstance().getBluetoothAIDL();
        
        // add listener to AIDL.
        aidl_.setListener(aidlListener_);
    }
    
    /**
     * Handling on disconnect the Service.
     */
    public void onDisconnectService() {
        // Unregisters the callback while the old interface is still held. Any exception is
        // swallowed, so aidl_ is cleared either way.
        if (aidl_ != null) {
            try {
                aidl_.setListener(null);
            } catch (Exception e) {
            	// nop
            }
        }
        
        aidl_ = null;
    }
    
    /**
     * Handling on disconnected the Service.
     */
    public void onDisconnectedService() {
        // Unlike onDisconnectService, no unregister call is attempted; the reference is only
        // dropped.
        aidl_ = null;
    }
    
    /**
     * Return the AIDL instance.
     * 
     * @return the bluetooth AIDL
     */
    protected IBluetoothAIDL getAIDL() {
        
        // aidl_ is read once into a local, so the null check and the returned value refer to the
        // same reference even if a disconnect handler clears the field in between.
        IBluetoothAIDL aidl = aidl_;
        
        if (aidl == null) {
            throw new IllegalStateException();
        }
        
        return aidl;
    }
    
    /**
     * 
     * Notify to listener.
     * 
     * @param ev
     *            the events
     * @param device
     *            the taget device
     * @param state
     *            the state
     * @param prevState
     *            previous state
     */
    protected void notifyListener(final Event ev, final BluetoothDevice device, final int state,
            final int prevState) {
        
        // The AIDL callbacks run on a binder thread; posting to handler_ moves delivery onto the
        // handler's thread, so app listeners run there. The listener is looked up when the
        // Runnable runs, not when the event is posted.
        handler_.post(new Runnable() {
            
            @Override
            public void run() {
                
                Listener l = null;
                
                synchronized (listenerLock_) {
                    // Only the read is locked. The callback runs outside the lock, so a slow
                    // listener never blocks setListener.
                    l = listener_;
                }
                
                if (l != null) {
                    
                    switch (ev) {
                        case StateChanged:
                            // Arguments are swapped into the listener's (prevState, state) order.
                            // An AIDL call with state=12 and prevState=10 reaches the listener as
                            // onStateChanged(10, 12).
                            l.onStateChanged(prevState, state);
                            break;
                        case BondStateChanged:
                            l.onBondingStateChanged(device, prevState, state);
                            break;
                        case PairingCanceled:
                            l.onPairingCaneceled(device);
                            break;
                        case DiscoveryUpdated:
                            l.onDiscoveredDeviceUpdated();
                            break;
                        case ConnectionChanged:
                            l.onConnectionStateChanged(device, prevState, state);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }
}
