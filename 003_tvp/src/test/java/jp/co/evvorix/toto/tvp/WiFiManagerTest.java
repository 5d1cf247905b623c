package jp.co.evvorix.toto.tvp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import jp.co.evvorix.toto.tvf.api.LockedException;
import jp.co.evvorix.toto.tvf.api.WiFiAccessPoint;
import jp.co.evvorix.toto.tvf.api.WiFiSecurity;
import jp.co.evvorix.toto.tvf.util.IWiFiControlAdapter;
import jp.co.evvorix.toto.tvm.api.IWiFiManagerAIDL;
import jp.co.evvorix.toto.tvp.api.TVWiFiManager;
import jp.co.evvorix.toto.tvp.api.WiFiConfigurationState;
import jp.co.evvorix.toto.tvp.api.WiFiState;

public class WiFiManagerTest extends PlatformTestBase {

    private static final String BSSID = "00:11:22:33:44:55";

    @Test
    public void stateNotificationsAccessPointsAndHostAP() throws Exception {
        // The arguments are SSID, BSSID, security, signal level and password; the open network
        // takes null.
        service.wifi.addAccessPoint("Home", BSSID, WiFiSecurity.WPA, -40, "secret");
        service.wifi.addAccessPoint("Cafe", "66:77:88:99:aa:bb", WiFiSecurity.NONE, -70, null);
        TVWiFiManager wifi = manager().getWiFiManager();
        final List<WiFiState> states = new ArrayList<WiFiState>();
        wifi.setStateListener(new TVWiFiManager.StateListener() {
            @Override
            public void onChangeWiFiState(WiFiState state) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                states.add(state);
            }
        });

        wifi.startWiFiControl();
        wifi.setFixedHostAPEnable(true);
        assertTrue(states.isEmpty()); // posted to the app's thread
        idle();
        assertEquals(asList(WiFiState.HOSTAP_FIX), states);
        assertTrue(wifi.isFixedHostAPEnable());
        assertEquals(WiFiState.HOSTAP_FIX, wifi.getWiFiState());

        wifi.stopWiFiControl();
        wifi.setFixedHostAPEnable(false);
        idle();
        // After stopWiFiControl, the change back to HOSTAP is not reported to the listener, though
        // getWiFiState shows it.
        assertEquals(1, states.size());
        assertFalse(wifi.isFixedHostAPEnable());
        assertEquals(WiFiState.HOSTAP, wifi.getWiFiState());

        // from Android's WifiManager (of the context the manager was first made with)
        assertNotNull(wifi.getConnectionInfo());

        List<WiFiAccessPoint> aps = wifi.getWiFiAccessPoints();
        assertEquals(2, aps.size());
        assertEquals("Home", aps.get(0).getSSID());
        assertEquals(BSSID, aps.get(0).getBSSID());
        assertEquals(WiFiSecurity.WPA, aps.get(0).getSecurity());
        assertEquals(-40, aps.get(0).getLevel());
        assertEquals("Cafe", aps.get(1).getSSID());

        assertTrue(wifi.getHostAPSSID().matches("TV-[0-9A-F]{8}"));
    }

    @Test
    public void enableNetworkSucceedsOnlyWithThePasswordOfAnAccessPointInRange() throws Exception {
        service.wifi.addAccessPoint("Home", BSSID, WiFiSecurity.WPA, -40, "secret");
        TVWiFiManager wifi = manager().getWiFiManager();
        final List<WiFiConfigurationState> configurations = new ArrayList<WiFiConfigurationState>();
        final List<String> ssids = new ArrayList<String>();
        wifi.setConfigurationListener(new TVWiFiManager.ConfigurationListener() {
            @Override
            public void onChangeConfigurationState(WiFiConfigurationState state, WiFiAccessPoint accessPoint) {
                configurations.add(state);
                ssids.add(accessPoint.getSSID() + " " + accessPoint.getBSSID());
            }
        });
        assertEquals(0, wifi.startWiFiConfiguration());

        // the caller's order: ssid, bssid, security, password
        assertTrue(wifi.enableNetwork("Home", BSSID, WiFiSecurity.WPA, "secret"));
        idle();
        assertEquals(asList(WiFiConfigurationState.CONNECTING, WiFiConfigurationState.SUCCESS), configurations);
        assertEquals(asList("Home " + BSSID, "Home " + BSSID), ssids);
        assertEquals(WiFiState.BSS_CONNECTED, wifi.getWiFiState());

        configurations.clear();
        // enableNetwork returns true for a wrong password too: the request is taken, and the
        // outcome arrives only as FAIL through the listener.
        assertTrue(wifi.enableNetwork("Home", BSSID, WiFiSecurity.WPA, "wrong"));
        idle();
        assertEquals(asList(WiFiConfigurationState.CONNECTING, WiFiConfigurationState.FAIL), configurations);

        wifi.cancelEnableNetwork();
        assertEquals(1, service.wifi.cancelCount());
        wifi.stopWiFiConfiguration();

        // the controller listener, set with no error array, hears the saved network connect
        WiFiManagerAdapter adapter = new WiFiManagerAdapter();
        adapter.setAIDL(TVServiceBindingManager.getInstance().getWifiAIDL());
        adapter.setOnConnectChangeListener(new IWiFiControlAdapter.OnConnectChangeListener() {
            public void onConnected(String ssid, String bssid, int networkId) {
                ssids.add("connected " + ssid);
            }

            public void onDisconnected(String ssid, String bssid) {
                ssids.add("disconnected " + ssid);
            }
        });
        adapter.setControllerListener(true);
        // Cleared so that only the adapter's callbacks are left to compare.
        ssids.clear();
        assertTrue(adapter.startBSSNetwork());
        // The connect callback has run by the time startBSSNetwork returns, as no idle() comes
        // between them. Home is the network the correct password connected above.
        assertEquals(asList("connected Home"), ssids);
    }

    @Test
    public void anotherClientsLockRefusesControl() throws Exception {
        int other = service.connection().connectService("other.app", "Other", null);
        IWiFiManagerAIDL otherWiFi = service.connection().getWiFi(other);
        assertTrue(otherWiFi.tryGetLock());
        final TVWiFiManager wifi = manager().getWiFiManager();
        assertFalse(wifi.tryGetLock());

        assertThrows(LockedException.class, () -> wifi.startWiFiConfiguration());
        assertThrows(LockedException.class, () -> wifi.enableNetwork("Home", BSSID, WiFiSecurity.WPA, "secret"));
        assertThrows(LockedException.class, () -> wifi.setFixedHostAPEnable(true));
        // The refused call left the host AP off.
        assertFalse(wifi.isFixedHostAPEnable());

        otherWiFi.releaseLock();
        // Once the other client releases the lock, this manager's calls go through without calling
        // tryGetLock first.
        wifi.setFixedHostAPEnable(true);
        assertTrue(wifi.isFixedHostAPEnable());
    }
}
