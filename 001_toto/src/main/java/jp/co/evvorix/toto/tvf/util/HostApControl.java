/*
 * Controls the device's Wi-Fi hotspot in two independent ways. The static start, stop and
 * isStarted only validate the SSID and flip a volatile flag. The instance start2, stop2 and
 * isStarted2 drive the real hotspot by looking up setWifiApEnabled and getWifiApState on
 * WifiManager through reflection. Reflection failures are logged and reported as false or
 * WIFI_AP_STATE_UNKNOWN.
 */
package jp.co.evvorix.toto.tvf.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.lang.reflect.Method;

import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;

/*******************************************************************************
 * HostAP control
 *******************************************************************************/
public class HostApControl {
    private static final Logger logger = LoggerFactory.getLogger(HostApControl.class);
    
    /**
     * Volatile, so a flag written by start or stop on one thread is seen by isStarted on another.
     */
    static volatile boolean isStart = false;

    /**
     * start host AP
     *
     * @param ssid_ target SSID
     */
    public static void start(String ssid_) throws IOException {
        // A null SSID throws NullPointerException and "" throws IllegalArgumentException; only a
        // non-empty SSID sets the flag.
        if (ssid_ == null)
            throw new NullPointerException("Ssid is null");

        if (ssid_.length() == 0)
            throw new IllegalArgumentException(
                    "The length of ssid is invalid.");

        isStart = true;
    }

    public void start2(String ssid_) {
    	
    	logger.trace("start2 in");
    	
    	WifiConfiguration ap_config = new WifiConfiguration();
        ap_config.SSID = ssid_;
        // KeyMgmt.NONE makes the hotspot an open network with no passphrase.
        ap_config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        
        boolean ret = setWifiApEnabled(ap_config, true);
        logger.trace("start2 out :{}",ret);
    }
    
    
    /**
     * stop host AP
     */
    public static void stop() throws IOException {
        isStart = false;
    }

    public void stop2() {
    	logger.trace("stop2");
    	// A null configuration is passed because disabling needs none.
    	setWifiApEnabled(null, false);
    }

    
    /**
     * get Host AP state
     *
     * @return host AP started?
     */
    public static boolean isStarted() throws IOException {
        return isStart;
    }

    public boolean isStarted2() {
    	
    	logger.trace("isStarted2 in");
    	
    	int state = getWifiAPState();

        // ENABLING (12) also counts as started, so a hotspot still coming up is not started twice;
        // FAILED (14) and UNKNOWN (-1) count as off.
        boolean wifiApIsOn = (state == WIFI_AP_STATE_ENABLED) || (state == WIFI_AP_STATE_ENABLING);
    	logger.trace("isStarted2 out :{}",wifiApIsOn);
    	
    	return wifiApIsOn;
    }
    /*
     * end of SDK-compatible methods.
     * start WifiManager-reflected methods.
     */

    /*
     * State
     */
    /**
     * WIFI state is disabling
     */
    public static final int WIFI_STATE_DISABLING = 0;

    /**
     * WIFI state is disabled
     */
    public static final int WIFI_STATE_DISABLED = 1;

    /**
     * WIFI state is enabling
     */
    public static final int WIFI_STATE_ENABLING = 2;

    /**
     * WIFI state is enabled
     */
    public static final int WIFI_STATE_ENABLED = 3;

    /**
     * WIFI state is unknown
     */
    public static final int WIFI_STATE_UNKNOWN = 4;

    /**
     * Extra WIFI AP state information.
     */
    public static final String EXTRA_PREVIOUS_WIFI_AP_STATE = "previous_wifi_state";

    /**
     * WIFI AP state is disabling.
     */
    public static final int WIFI_AP_STATE_DISABLING = 10;

    /**
     * WIFI AP state is disabled.
     */
    public static final int WIFI_AP_STATE_DISABLED = 11;

    /**
     * WIFI AP state is enabling.
     */
    public static final int WIFI_AP_STATE_ENABLING = 12;

    /**
     * WIFI AP state is enabled.
     */
    public static final int WIFI_AP_STATE_ENABLED = 13;

    /**
     * WIFI AP state is failed.
     */
    public static final int WIFI_AP_STATE_FAILED = 14;

    public static final int WIFI_AP_STATE_UNKNOWN = -1;
    /**
     * Used only for trace text and indexed by state value: 0–4 are client states, 5–9 are empty
     * padding, and 10–14 are AP states, e.g. 13 gives "AP_ENABLED".
     */
    private final String[] WIFI_STATE_TEXTSTATE = new String[] { "DISABLING", "DISABLED", "ENABLING", "ENABLED", "FAILED", "", "", "", "", "",
            "AP_DISABLING", "AP_DISABLED", "AP_ENABLING", "AP_ENABLED", "AP_FAILED" };

    private Context context_;
    WifiManager wifi_;

    public HostApControl(Context context) {
        context_ = context;
        wifi_ = (WifiManager) context_.getSystemService(Context.WIFI_SERVICE);
    }

    public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
        boolean ret = false;

        try {
            // getMethod finds public methods by name and parameter types, here WifiConfiguration
            // and primitive boolean. A missing method throws NoSuchMethodException, which the
            // catch below turns into false.
            Method method = wifi_.getClass().getMethod(
                    "setWifiApEnabled", WifiConfiguration.class, boolean.class);
            ret = (Boolean) method.invoke(wifi_, wifiConfig, enabled);
        } catch (Exception e) {
            // The exception fills the "{}" placeholder, so the log shows its text.
            logger.error("error: {}", e);
        }

        return ret;
    }

    public int getWifiAPState() {
        logger.trace("getWifiAPState in");

        // Stays -1 if the reflective call fails.
        int state = WIFI_AP_STATE_UNKNOWN;
        try {
            Method method = wifi_.getClass().getMethod(
                    "getWifiApState");
            state = (Integer) method.invoke(wifi_);
        } catch (Exception e) {
            logger.error("error: {}", e);
        }
        // -1 is checked first because it is not a valid index into WIFI_STATE_TEXTSTATE.
        logger.trace(
                "getWifiAPState.state {}",
                state == WIFI_AP_STATE_UNKNOWN ? "UNKNOWN" : WIFI_STATE_TEXTSTATE[state]);

        return state;
    }


}
