/*
 * Tests the Bluetooth manager. Before each test, two device addresses are added to the service's
 * bluetooth part, a listener is registered that records each callback as a string, and the phone
 * device is obtained from Android's default adapter. Each test makes calls and checks the state
 * they change right away, then idles the main looper and compares the full ordered event list, so
 * the order of callbacks is part of what is checked. The last test covers refusal of a null device
 * and lockout by another client's lock.
 */
package jp.co.evvorix.toto.tvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import jp.co.evvorix.toto.tvf.api.LockedException;
import jp.co.evvorix.toto.tvp.api.TVBluetoothManager;

public class BluetoothManagerTest extends PlatformTestBase {

    /**
     * Discovery reports these two addresses in the order they were added.
     */
    private static final String PHONE = "00:11:22:33:44:55";
    private static final String HEADSET = "66:77:88:99:AA:BB";

    private final List<String> events = new ArrayList<String>();
    private TVBluetoothManager bt;
    private BluetoothDevice phone;

    /**
     * getDefaultAdapter is deprecated, hence the suppression.
     */
    @Before
    @SuppressWarnings("deprecation")
    public void giveDevicesAndListen() throws Exception {
        service.bluetooth.addDevice(PHONE);
        service.bluetooth.addDevice(HEADSET);
        bt = manager().getBluetoothManager();
        bt.setListener(new TVBluetoothManager.Listener() {
            public void onDiscoveredDeviceUpdated() {
                events.add("discovered");
            }

            public void onStateChanged(int oldState, int newState) {
                events.add("state " + oldState + ">" + newState);
            }

            public void onBondingStateChanged(BluetoothDevice device, int oldState, int newState) {
                events.add("bond " + device.getAddress() + " " + oldState + ">" + newState);
            }

            public void onPairingCaneceled(BluetoothDevice device) {
                events.add("canceled " + device.getAddress());
            }

            public void onConnectionStateChanged(BluetoothDevice device, int oldState, int newState) {
                events.add("connection " + device.getAddress() + " " + oldState + ">" + newState);
            }
        });
        // The platform BluetoothDevice for PHONE, used as the argument to the pair and connect
        // calls.
        phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PHONE);
    }

    @Test
    public void discoveryListsTheDevicesInRange() throws Exception {
        // startDiscovery returns true at once; the device-updated callback arrives only after
        // idle().
        assertTrue(bt.startDiscovery());
        idle();
        assertEquals(List.of("discovered"), events);
        assertEquals(List.of(PHONE, HEADSET), addresses(bt.getDiscoveredDevices()));
    }

    @Test
    public void enableAndDisableTurnTheAdapterTellingOldThenNewState() throws Exception {
        // The adapter starts off.
        assertFalse(bt.isEnabled());
        assertTrue(bt.enable());
        assertTrue(bt.isEnabled());
        assertEquals(BluetoothAdapter.STATE_ON, bt.getState());
        assertTrue(bt.disable());
        assertEquals(BluetoothAdapter.STATE_OFF, bt.getState());
        // a remote caller that wants no error codes passes null
        assertTrue(TVServiceBindingManager.getInstance().getBluetoothAIDL().setEnabled(true, null));
        assertTrue(bt.isEnabled());
        idle();
        // 10 is BluetoothAdapter.STATE_OFF and 12 is STATE_ON; each event gives the old state,
        // then the new one.
        assertEquals(List.of("state 10>12", "state 12>10", "state 10>12"), events);
    }

    @Test
    public void pairingBondsTheDeviceAndUnpairingOrCancellingUndoesIt() throws Exception {
        // Pairing completes synchronously: the bonded list holds the phone right after the call.
        assertTrue(bt.pairDevice(phone));
        assertEquals(List.of(PHONE), addresses(bt.getBondedDevices()));
        assertTrue(bt.unpairDevice(phone));
        assertTrue(bt.getBondedDevices().isEmpty());
        assertTrue(bt.pairDevice(phone));
        assertTrue(bt.cancelPairing(phone));
        assertTrue(bt.getBondedDevices().isEmpty());
        idle();
        String bond = "bond " + PHONE + " ";
        // Bond states 10, 11 and 12 are BOND_NONE, BOND_BONDING and BOND_BONDED. Both the unpair
        // and the cancel drop the state from 12 to 10, and the cancel adds a canceled event last.
        assertEquals(List.of(bond + "10>11", bond + "11>12", bond + "12>10",
                bond + "10>11", bond + "11>12", bond + "12>10", "canceled " + PHONE), events);
    }

    @Test
    public void connectingListsTheDeviceAndDisconnectingUndoesIt() throws Exception {
        assertTrue(bt.connect(phone));
        assertTrue(bt.isConnected(phone));
        assertEquals(List.of(PHONE), addresses(bt.getConnectedDevices()));
        // The return value of disconnect is not checked; only the resulting state is.
        bt.disconnect(phone);
        assertFalse(bt.isConnected(phone));
        assertTrue(bt.getConnectedDevices().isEmpty());
        idle();
        // 0 and 2 are BluetoothProfile's disconnected and connected states.
        assertEquals(List.of("connection " + PHONE + " 0>2", "connection " + PHONE + " 2>0"), events);
    }

    @Test
    public void aNullDeviceIsRefusedAndAnotherClientsLockLocksOut() throws Exception {
        // A null device is refused with IllegalArgumentException by every device method, including
        // the read-only isConnected.
        assertThrows(IllegalArgumentException.class, () -> bt.pairDevice(null));
        assertThrows(IllegalArgumentException.class, () -> bt.unpairDevice(null));
        assertThrows(IllegalArgumentException.class, () -> bt.cancelPairing(null));
        assertThrows(IllegalArgumentException.class, () -> bt.connect(null));
        assertThrows(IllegalArgumentException.class, () -> bt.disconnect(null));
        assertThrows(IllegalArgumentException.class, () -> bt.isConnected(null));

        // A second client takes the bluetooth lock, so every changing call from this client must
        // throw LockedException.
        int other = service.connection().connectService("other.app", "Other", null);
        assertTrue(service.connection().getBluetooth(other).tryGetLock());
        assertFalse(bt.tryGetLock());
        assertThrows(LockedException.class, () -> bt.enable());
        assertThrows(LockedException.class, () -> bt.disable());
        assertThrows(LockedException.class, () -> bt.pairDevice(phone));
        assertThrows(LockedException.class, () -> bt.unpairDevice(phone));
        assertThrows(LockedException.class, () -> bt.cancelPairing(phone));
        assertThrows(LockedException.class, () -> bt.connect(phone));
        assertThrows(LockedException.class, () -> bt.disconnect(phone));
        // None of the locked-out calls took effect: the adapter is still off, nothing is bonded
        // and nothing is connected.
        assertFalse(bt.isEnabled());
        assertTrue(bt.getBondedDevices().isEmpty());
        assertFalse(bt.isConnected(phone));
    }

    /**
     * Maps devices to their address strings so that assertions can use ordered list equality.
     */
    private static List<String> addresses(List<BluetoothDevice> devices) {
        List<String> addresses = new ArrayList<String>();
        for (BluetoothDevice device : devices) {
            addresses.add(device.getAddress());
        }
        return addresses;
    }
}
