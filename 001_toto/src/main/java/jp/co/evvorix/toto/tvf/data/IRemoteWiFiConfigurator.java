/*
 * Declares Wi-Fi configuration calls, each annotated @Remote with SECURE_FLAG, which is true here.
 * Access points can be fetched as raw bytes or as a list marked @AsyncCall, and a network is
 * enabled from an SSID, a password and a WiFiSecurity.
 */
package jp.co.evvorix.toto.tvf.data;

import java.util.List;

import jp.co.evvorix.toto.tvf.api.WiFiAccessPoint;
import jp.co.evvorix.toto.tvf.api.WiFiSecurity;

public interface IRemoteWiFiConfigurator {
    public static final byte NOTIFY_UPDATE_ACCESS_POINTS = 1;
    public static final boolean SECURE_FLAG = true;

    @Remote(secure = SECURE_FLAG)
    public byte[] getAccessPointsBytes();

    @Remote(secure = SECURE_FLAG)
    @AsyncCall
    public List<WiFiAccessPoint> getAccessPoints();

    @Remote(secure = SECURE_FLAG)
    public boolean enableNetwork(String encryptedSSID, String encryptedPassword, WiFiSecurity security);
}
