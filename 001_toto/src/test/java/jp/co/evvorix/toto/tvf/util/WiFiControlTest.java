/*
 * Drives WiFiControl, WiFiStateControl and SKWiFiControl under Robolectric by sending Wi-Fi,
 * network and supplicant broadcasts, then checks the listener callbacks recorded in events. Each
 * broadcast is followed by idling the main looper, so the registered receivers run before the
 * assertions. The shadow WifiManager behaves more like a device: updateNetwork keeps the saved
 * settings and changes only priority, and no configured list is returned while Wi-Fi is off. The
 * tests cover when a connection attempt counts as success, failure, authentication error or
 * cancel, how added networks are encoded, and when enable or disable calls report at once or wait
 * for a broadcast.
 */
package jp.co.evvorix.toto.tvf.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

import jp.co.evvorix.toto.tvf.api.WiFiSecurity;
import jp.co.evvorix.toto.tvf.data.WiFiAccessPointImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WiFiControlTest.MergingWifiManager.class)
public class WiFiControlTest {

    /** As a device's does, updateNetwork changes only what it is given: WiFiControl gives priority. */
    @Implements(WifiManager.class)
    public static class MergingWifiManager extends ShadowWifiManager {
        @Implementation
        @Override
        protected int updateNetwork(WifiConfiguration config) {
            // The network must already be saved. Only its priority is copied onto the saved entry,
            // so fields the caller left unset don't overwrite stored ones.
            WifiConfiguration saved = getWifiConfiguration(config.networkId);
            saved.priority = config.priority;
            return super.updateNetwork(saved);
        }

        /** As a device's does, it gives no list while Wi-Fi is disabled. */
        @Implementation
        @Override
        protected List<WifiConfiguration> getConfiguredNetworks() {
            // A null list while Wi-Fi is off lets tests show how the code under test handles there
            // being no configured networks.
            return isWifiEnabled() ? super.getConfiguredNetworks() : null;
        }
    }

    private Context context;
    private WifiManager wm;
    /**
     * Every listener appends a short string here, so one list comparison checks both which
     * callbacks fired and their order.
     */
    private final List<String> events = new ArrayList<String>();

    private final SKWiFiControl.OnConnectResultListener results = new SKWiFiControl.OnConnectResultListener() {
        public void onConnectSuccess(String ssid, String bssid, int networkId) {
            events.add("success " + ssid + " " + networkId);
        }

        public void onConnectFail(String ssid, String bssid) {
            events.add("fail " + ssid);
        }

        public void onErrorAuthenticating(String ssid, String bssid) {
            events.add("auth " + ssid);
        }

        public void onEnabledFail() {
            events.add("enabledFail");
        }
    };

    private final SKWiFiControl.OnScanResultsAvailableListener scans = new SKWiFiControl.OnScanResultsAvailableListener() {
        public void onAvailScanResults(List<ScanResult> list) {
            events.add("scan " + list.get(0).SSID);
        }

        public void onEnabledSuccess() {
            events.add("enabled");
        }

        public void onEnabledFail() {
            events.add("enabledFail");
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper. Without idling it, receivers would not have
        // run when the next assertion reads events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void network(NetworkInfo.DetailedState state) {
        // The coarse state is CONNECTED only for DetailedState.CONNECTED and DISCONNECTED
        // otherwise, so that each test can send a plain connect or disconnect.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The current connection info travels with the network state, as on a device.
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info)
                .putExtra(WifiManager.EXTRA_WIFI_INFO, wm.getConnectionInfo()));
    }

    /**
     * Sends both the new and the previous Wi-Fi state, so receivers can tell a finished switch
     * from one still in progress.
     */
    private void wifiState(int previous, int state) {
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state)
                .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, previous));
    }

    private static ScanResult scanResult(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        return result;
    }

    @Test
    public void enableNetworkReportsSuccessWhenItsNetworkConnects() {
        WiFiControl control = new WiFiControl(context);
        control.registerBroadcastReceiver();
        control.setConnectResultListener(results);
        int id = control.addNetwork("Home", null, "secret", WiFiSecurity.WPA);
        // The attempt starts asynchronously. true only means it began, and the outcome arrives
        // later through the results listener.
        assertTrue(control.enableNetwork("Home", id, 10000));

        network(NetworkInfo.DetailedState.CONNECTED);
        // The success callback carries the SSID in its quoted form plus the id returned by
        // addNetwork.
        assertEquals(asList("success \"Home\" " + id), events);
    }

    @Test
    public void addNetworkBuildsTheConfigurationByItsRules() {
        WiFiControl control = new WiFiControl(context);
        WifiConfiguration other = new WifiConfiguration();
        other.SSID = "\"Other\"";
        other.priority = 7;
        // A network with priority 7 is saved first, so the priority given to newly added networks
        // can be checked against it.
        wm.addNetwork(other);

        String hex64 = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
        WifiConfiguration wpa = shadowOf(wm).getWifiConfiguration(control.addNetwork("A", "aa:bb:cc:dd:ee:ff", "pass phrase", WiFiSecurity.WPA));
        assertEquals("\"A\"", wpa.SSID);
        assertEquals("aa:bb:cc:dd:ee:ff", wpa.BSSID);
        assertEquals("\"pass phrase\"", wpa.preSharedKey);
        // The new network is expected to get 8, one above the highest saved priority.
        assertEquals(8, wpa.priority);
        // A 64-character hex key is kept as it is, while the passphrase above was wrapped in
        // quotes.
        assertEquals(hex64, shadowOf(wm).getWifiConfiguration(control.addNetwork("B", null, hex64, WiFiSecurity.WPA)).preSharedKey);

        // WEP keys of 10 or 26 hex digits are stored unquoted, the same as the 64-digit WPA key.
        assertEquals("0123456789", shadowOf(wm).getWifiConfiguration(control.addNetwork("C", null, "0123456789", WiFiSecurity.WEP)).wepKeys[0]);
        assertEquals("0123456789abcdef0123456789", shadowOf(wm).getWifiConfiguration(
                control.addNetwork("D", null, "0123456789abcdef0123456789", WiFiSecurity.WEP)).wepKeys[0]);
        // The 5-character key is not all hex digits, so it is stored quoted.
        assertEquals("\"abcde\"", shadowOf(wm).getWifiConfiguration(control.addNetwork("E", null, "abcde", WiFiSecurity.WEP)).wepKeys[0]);
        // Ten characters fit the hex length, but the "g" makes it non-hex, so it is stored quoted.
        assertEquals("\"012345678g\"", shadowOf(wm).getWifiConfiguration(control.addNetwork("F", null, "012345678g", WiFiSecurity.WEP)).wepKeys[0]);
    }

    @Test
    public void attemptsEndInFailureAuthenticationErrorOrCancel() {
        WiFiControl control = new WiFiControl(context);
        control.registerBroadcastReceiver();
        control.setConnectResultListener(results);
        control.setConnectChangeListener(new SKWiFiControl.OnConnectChangeListener() {
            public void onConnected(String ssid, String bssid, int networkId) {
                events.add("connected " + ssid);
            }

            public void onDisconnected(String ssid, String bssid) {
                events.add("disconnected " + ssid);
            }
        });
        int id = control.addNetwork("Home", null, "secret", WiFiSecurity.WPA);

        // times out
        assertTrue(control.enableNetwork("Home", id, 1000));
        network(NetworkInfo.DetailedState.DISCONNECTED); // its own disconnect does not end it
        // Advancing the looper clock by the full timeout fires the timer without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // an authentication error, then disconnected
        assertTrue(control.enableNetwork("Home", id, 10000));
        // An authentication error reported by the supplicant is expected to end the attempt with
        // onErrorAuthenticating instead of a plain failure.
        broadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        network(NetworkInfo.DetailedState.DISCONNECTED);
        // cancelled
        assertTrue(control.enableNetwork("Home", id, 10000));
        // The looper is idled afterwards so that anything the cancel posts runs before the next
        // attempt.
        control.cancelEnableNetwork();
        shadowOf(Looper.getMainLooper()).idle();
        // Wi-Fi turned off: no network to enable, and a cancel with nothing to go back to ends it
        assertTrue(control.enableNetwork("Home", id, 10000));
        wm.setWifiEnabled(false);
        // With Wi-Fi off the shadow returns no configured networks, so the attempt is expected not
        // to start.
        assertFalse(control.enableNetwork("Home", id, 10000));
        control.cancelEnableNetwork(id);
        shadowOf(Looper.getMainLooper()).idle();

        // Only one fail is expected, from the timeout, and one auth error, and no attempt reports
        // success. The connect change listener also sees two disconnects with a null SSID.
        assertEquals(asList("fail Home", "auth Home", "disconnected null", "disconnected null"), events);
    }

    @Test
    public void stateControlCallsBackWhenTheStateArrivesOrAtOnce() {
        WiFiStateControl state = new WiFiStateControl(context);
        WiFiStateControl.EnabledListener enabled = new WiFiStateControl.EnabledListener() {
            public void onEnabledSuccess() {
                events.add("enabled");
            }

            public void onEnabledFail() {
                events.add("enabledFail");
            }
        };
        WiFiStateControl.DisabledListener disabled = new WiFiStateControl.DisabledListener() {
            public void onDisabled() {
                events.add("disabled");
            }
        };
        wm.setWifiEnabled(false);

        // Wi-Fi is off, so this request must wait for a state broadcast before calling back.
        state.enable(enabled);
        assertTrue(wm.isWifiEnabled()); // asked for, not yet told
        assertEquals(0, events.size());
        // The ENABLED broadcast gives the first "enabled". The next enable call finds Wi-Fi
        // already on and reports at once.
        wifiState(WifiManager.WIFI_STATE_ENABLING, WifiManager.WIFI_STATE_ENABLED);
        state.enable(enabled);
        state.disable(disabled);
        // The DISABLED broadcast completes the pending disable, and the repeated disable reports
        // at once because Wi-Fi is already off.
        wifiState(WifiManager.WIFI_STATE_DISABLING, WifiManager.WIFI_STATE_DISABLED);
        state.disable(disabled);
        // a switch already under way that fails
        shadowOf(wm).setWifiState(WifiManager.WIFI_STATE_ENABLING);
        state.enable(enabled);
        wifiState(WifiManager.WIFI_STATE_ENABLING, WifiManager.WIFI_STATE_UNKNOWN);

        // enable asked for while a disable is still under way
        shadowOf(wm).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        state.disable(disabled);
        // Enable is asked for before the disable finishes. The expected order shows "disabled"
        // first and then "enabled" once each broadcast arrives.
        state.enable(enabled);
        wifiState(WifiManager.WIFI_STATE_DISABLING, WifiManager.WIFI_STATE_DISABLED);
        wifiState(WifiManager.WIFI_STATE_ENABLING, WifiManager.WIFI_STATE_ENABLED);
        // the platform refuses the switch: no broadcast will come
        shadowOf(wm).setWifiModifiable(false);
        state.disable(disabled);
        state.enable(enabled);
        shadowOf(wm).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        state.enable(enabled);
        // Once every request has ended, no receiver for Wi-Fi state changes may remain registered.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)));

        // Each entry corresponds, in order, to the completed requests traced above.
        assertEquals(asList("enabled", "enabled", "disabled", "disabled", "enabledFail",
                "disabled", "enabled", "enabled", "enabledFail"), events);
    }

    /** Scan results reach their listener through WiFiControl's receiver. */
    @Test
    public void skWiFiControlEnablesWiFiFirstThenScansOrConnects() {
        wm.setWifiEnabled(false);
        // Scan results are set up before SKWiFiControl is created, so a scan has something to
        // deliver once Wi-Fi is on.
        shadowOf(wm).setScanResults(asList(scanResult("Home")));
        SKWiFiControl sk = new SKWiFiControl(context);
        sk.registerBroadcastReceiver();
        sk.setScanResultsAvailableListener(scans);
        sk.setConnectResultListener(results);

        // Wi-Fi is off, so the scan must wait. No callback fires until the ENABLED broadcast.
        sk.startScan();
        assertEquals(0, events.size());
        wifiState(WifiManager.WIFI_STATE_ENABLING, WifiManager.WIFI_STATE_ENABLED);
        // Enabling is reported first, then the scan list, whose first SSID is checked.
        assertEquals(asList("enabled", "scan Home"), events);

        events.clear();
        wm.setWifiEnabled(false);
        sk.startBSSNetwork(new WiFiAccessPointImpl("Home", "secret", WiFiSecurity.WPA), 10000);
        // While Wi-Fi is still off, no network may be enabled yet. The connection is started only
        // after the ENABLED broadcast.
        assertEquals(null, shadowOf(wm).getLastEnabledNetwork());
        wifiState(WifiManager.WIFI_STATE_ENABLING, WifiManager.WIFI_STATE_ENABLED);
        assertEquals("\"Home\"", sk.getConnectionSSID());
        network(NetworkInfo.DetailedState.CONNECTED);
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("success \"Home\""));

        // A worked case: 0x1A2B is written as eight upper-case hex digits with leading zeros after
        // "TV-".
        assertEquals("TV-00001A2B", SKWiFiControl.getHostApSSID(0x1A2B));
    }
}
