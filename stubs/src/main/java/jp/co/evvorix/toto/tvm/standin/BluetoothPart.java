package jp.co.evvorix.toto.tvm.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import jp.co.evvorix.toto.tvm.api.IBluetoothAIDL;
import jp.co.evvorix.toto.tvm.api.IBluetoothListenerAIDL;

/**
 * Part of the stand-in for the device's manager service: its IBluetoothAIDL. The devices in range
 * are the ones a test gives it, and discovery finds them. The radio is Android's BluetoothAdapter
 * (Robolectric's shadow): the stand-in turns it on and off and keeps its bonded devices, so that
 * what the library reads from the adapter agrees with the service. Pairing and connecting complete
 * at once, and every client's listener hears each change as (new state, previous state). Calls
 * that carry an error array answer -1001 while another client holds the lock.
 */
public class BluetoothPart extends Part {

    /** One notification to a client's listener. */
    private interface Event {
        void tell(IBluetoothListenerAIDL l) throws RemoteException;
    }

    private final List<String> inRange_ = new ArrayList<String>();
    private final List<String> discovered_ = new ArrayList<String>();
    private final Set<BluetoothDevice> bonded_ = new LinkedHashSet<BluetoothDevice>();
    private final List<String> connected_ = new ArrayList<String>();
    private final Map<Integer, IBluetoothListenerAIDL> listeners_ =
            new ConcurrentHashMap<Integer, IBluetoothListenerAIDL>();

    BluetoothPart(ManagerServiceStandIn service) {
        super(service);
        shadow().setState(BluetoothAdapter.STATE_OFF);
        shadow().setBondedDevices(new LinkedHashSet<BluetoothDevice>());
    }

    @SuppressWarnings("deprecation")
    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    private static ShadowBluetoothAdapter shadow() {
        return Shadows.shadowOf(adapter());
    }

    /** A device comes in range. */
    public synchronized void addDevice(String address) {
        inRange_.add(address);
    }

    @Override
    synchronized void clientLeft(int handle) {
        listeners_.remove(handle);
        super.clientLeft(handle);
    }

    private void tellAll(Event event) {
        for (IBluetoothListenerAIDL l : listeners_.values()) {
            try {
                event.tell(l);
            } catch (RemoteException e) {
                // the client's process is gone
            }
        }
    }

    private static BluetoothDevice[] devices(List<String> addresses) {
        BluetoothDevice[] devices = new BluetoothDevice[addresses.size()];
        for (int i = 0; i < devices.length; i++) {
            devices[i] = adapter().getRemoteDevice(addresses.get(i));
        }
        return devices;
    }

    /** Changes the device's bond state in the adapter and tells it. */
    private void bond(final BluetoothDevice device, final int state, final int prevState) {
        synchronized (this) {
            if (state == BluetoothDevice.BOND_BONDED) {
                bonded_.add(device);
            } else {
                bonded_.remove(device);
            }
            shadow().setBondedDevices(new LinkedHashSet<BluetoothDevice>(bonded_));
        }
        tellAll(l -> l.onBondingStateChanged(device, state, prevState));
    }

    private synchronized boolean isBonded(BluetoothDevice device) {
        return bonded_.contains(device);
    }

    @Override
    IBinder binderFor(final int handle) {
        return ManagerServiceStandIn.remote(new IBluetoothAIDL.Stub() {

            @Override
            public void setListener(IBluetoothListenerAIDL listener) {
                if (listener == null) {
                    listeners_.remove(handle);
                } else {
                    listeners_.put(handle,
                            IBluetoothListenerAIDL.Stub.asInterface(ManagerServiceStandIn.remote(listener.asBinder())));
                }
            }

            @Override
            public boolean tryGetLock() {
                return BluetoothPart.this.tryGetLock(handle);
            }

            @Override
            public void releaseLock() {
                BluetoothPart.this.releaseLock(handle);
            }

            @Override
            public boolean setEnabled(boolean enabled, int[] error) {
                if (isLockedFor(handle, error)) {
                    return false;
                }
                final int state = enabled ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
                final int prevState;
                synchronized (BluetoothPart.this) {
                    prevState = adapter().getState();
                    shadow().setState(state);
                }
                if (state != prevState) {
                    tellAll(l -> l.onStateChanged(state, prevState));
                }
                return true;
            }

            @Override
            public int getState(boolean enabled) {
                return adapter().getState();
            }

            @Override
            public boolean isEnabled() {
                return adapter().isEnabled();
            }

            @Override
            public boolean startDiscovery() {
                synchronized (BluetoothPart.this) {
                    discovered_.clear();
                    discovered_.addAll(inRange_);
                }
                tellAll(l -> l.onDiscoveredDeviceUpdated());
                return true;
            }

            @Override
            public boolean cancelDiscovery() {
                return true;
            }

            @Override
            public BluetoothDevice[] getDiscoveredDevices() {
                synchronized (BluetoothPart.this) {
                    return devices(discovered_);
                }
            }

            @Override
            public BluetoothDevice[] getBondedDevices() {
                synchronized (BluetoothPart.this) {
                    return bonded_.toArray(new BluetoothDevice[0]);
                }
            }

            @Override
            public boolean pairDevice(String address, int[] error) {
                if (isLockedFor(handle, error)) {
                    return false;
                }
                BluetoothDevice device = adapter().getRemoteDevice(address);
                if (isBonded(device)) {
                    return false;
                }
                bond(device, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE);
                bond(device, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
                return true;
            }

            @Override
            public boolean continuePairing(String address, String pinCode, int[] error) {
                return !isLockedFor(handle, error);
            }

            @Override
            public boolean unpairDevice(String address, int[] error) {
                if (isLockedFor(handle, error)) {
                    return false;
                }
                BluetoothDevice device = adapter().getRemoteDevice(address);
                if (!isBonded(device)) {
                    return false;
                }
                bond(device, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED);
                return true;
            }

            @Override
            public boolean cancelPairing(String address, int[] error) {
                if (!unpairDevice(address, error)) {
                    return false;
                }
                final BluetoothDevice device = adapter().getRemoteDevice(address);
                tellAll(l -> l.onPairingCanceled(device));
                return true;
            }

            @Override
            public boolean connect(String address, int[] error) {
                if (isLockedFor(handle, error)) {
                    return false;
                }
                synchronized (BluetoothPart.this) {
                    if (connected_.contains(address)) {
                        return false;
                    }
                    connected_.add(address);
                }
                final BluetoothDevice device = adapter().getRemoteDevice(address);
                tellAll(l -> l.onConnectionStateCanceled(device, BluetoothProfile.STATE_CONNECTED,
                        BluetoothProfile.STATE_DISCONNECTED));
                return true;
            }

            @Override
            public void disconnect(String address, int[] error) {
                if (isLockedFor(handle, error)) {
                    return;
                }
                synchronized (BluetoothPart.this) {
                    if (!connected_.remove(address)) {
                        return;
                    }
                }
                final BluetoothDevice device = adapter().getRemoteDevice(address);
                tellAll(l -> l.onConnectionStateCanceled(device, BluetoothProfile.STATE_DISCONNECTED,
                        BluetoothProfile.STATE_CONNECTED));
            }

            @Override
            public boolean isConnected(String address) {
                synchronized (BluetoothPart.this) {
                    return connected_.contains(address);
                }
            }

            @Override
            public BluetoothDevice[] getConnectedDevices() {
                synchronized (BluetoothPart.this) {
                    return devices(connected_);
                }
            }
        });
    }
}
