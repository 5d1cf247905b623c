/*
 * Holds one Wi-Fi access point (SSID, password, security kind, signal level, BSSID, WPS flag) in
 * private fields that have no setters, and converts it between forms. It can be built from Android
 * scan results, written to and read back from a Parcel, or packed into and unpacked from a byte
 * array by native methods of the "serializer" library. writeToParcel and CREATOR must keep the
 * same field order. createMsg and convertMsg must use the same slot indices that the native side
 * expects.
 */
package jp.co.evvorix.toto.tvf.data;

import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import jp.co.evvorix.toto.tvf.api.WiFiAccessPoint;
import jp.co.evvorix.toto.tvf.api.WiFiSecurity;
import jp.co.evvorix.toto.tvf.util.WiFiControl;

public class WiFiAccessPointImpl implements Parcelable, WiFiAccessPoint {
    static {
        // Runs once, when the class is first initialized. If the library cannot be loaded,
        // initialization fails with UnsatisfiedLinkError, so none of this class, including the
        // non-native parts, becomes usable.
        System.loadLibrary("serializer");
    }

    /**
     * Receives the array of per-access-point Object[6] slots that createMsg builds, and returns
     * the packed bytes.
     */
    private static native byte[] wifiPack(Object[] arg);

    /**
     * Returns an array whose entries convertMsg casts to Object[] and reads by the same slot
     * indices, or null, which convertMsg turns into an empty list.
     */
    private static native Object[] wifiUnpack(byte[] arg);

    private String ssid_;
    private String password_;
    private WiFiSecurity security_;
    private int level_;
    private String bssid_;
    private boolean wpsAvailable_;

    /**
     * Used when only the credentials are known: the level is 0, there is no BSSID and WPS is
     * false.
     */
    public WiFiAccessPointImpl(String ssid, String password, WiFiSecurity security) {
        ssid_ = ssid;
        password_ = password;
        security_ = security;
        level_ = 0;
        bssid_ = null;
        wpsAvailable_ = false;
    }

    public WiFiAccessPointImpl(String ssid, String password, WiFiSecurity security, String bssid) {
        ssid_ = ssid;
        password_ = password;
        security_ = security;
        level_ = 0;
        bssid_ = bssid;
        wpsAvailable_ = false;
    }

    /**
     * The only constructor that sets every field; scan results, parcels and unpacked data all go
     * through it.
     */
    public WiFiAccessPointImpl(String ssid, String password, WiFiSecurity security, String bssid, int level, boolean wpsAvailable) {
        ssid_ = ssid;
        password_ = password;
        security_ = security;
        level_ = level;
        bssid_ = bssid;
        wpsAvailable_ = wpsAvailable;
    }

    @Override
    public String getSSID() {
        return ssid_;
    }

    @Override
    public String getPassword() {
        return password_;
    }

    @Override
    public WiFiSecurity getSecurity() {
        return security_;
    }

    @Override
    public int getLevel() {
        return level_;
    }

    @Override
    public String getBSSID() {
        return bssid_;
    }

    @Override
    public boolean isWpsAvailable() {
        return wpsAvailable_;
    }

    /**
     * A null list gives an empty list, never null. The password is "" because a scan carries no
     * passphrase.
     */
    public static ArrayList<WiFiAccessPoint> toWiFiAccessPoints(List<ScanResult> scanResults) {
        ArrayList<WiFiAccessPoint> accessPoints = new ArrayList<WiFiAccessPoint>();

        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                WiFiSecurity security = WiFiControl.getSecurity(scanResult.capabilities);
                // Plain substring test on the capabilities text, e.g. "[WPA2-PSK-CCMP][WPS][ESS]"
                // gives true.
                boolean wpsAvailable = scanResult.capabilities.contains("WPS");
                String ssid = removeQuotationsInCurrentSSIDForJellyBean(scanResult.SSID);
                accessPoints.add(new WiFiAccessPointImpl(ssid, "", security,
                        scanResult.BSSID, scanResult.level, wpsAvailable));
            }
        }

        return accessPoints;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Security is stored by enum ordinal, so security_ must not be null, and reordering
     * WiFiSecurity constants changes the meaning of parcels already written. WPS is stored as 1 or
     * 0.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(ssid_);
        parcel.writeString(password_);
        parcel.writeInt(security_.ordinal());
        parcel.writeInt(level_);
        parcel.writeString(bssid_);
        parcel.writeInt(wpsAvailable_ ? 1 : 0);
    }

    public static final Parcelable.Creator<WiFiAccessPointImpl>
            CREATOR = new Parcelable.Creator<WiFiAccessPointImpl>() {
        public WiFiAccessPointImpl createFromParcel(Parcel in) {
            String ssid = in.readString();
            String password = in.readString();
            // Maps the ordinal back to the enum; a value outside the constant range throws
            // ArrayIndexOutOfBoundsException.
            WiFiSecurity security = WiFiSecurity.values()[in.readInt()];
            int level = in.readInt();
            String bssid = in.readString();
            // Only exactly 1 reads as true, matching the 1/0 written by writeToParcel.
            boolean wpsAvailable = in.readInt() == 1;
            return new WiFiAccessPointImpl(ssid, password, security, bssid, level, wpsAvailable);
        }

        public WiFiAccessPointImpl[] newArray(int size) {
            return new WiFiAccessPointImpl[size];
        }
    };

    private WiFiAccessPointImpl(Parcel in) {
        ssid_ = in.readString();
        password_ = in.readString();
        security_ = WiFiSecurity.values()[in.readInt()];
        level_ = in.readInt();
        bssid_ = in.readString();
        wpsAvailable_ = in.readInt() == 1;
    }

    /**
     * Flows list to createMsg to native bytes; an empty list becomes a zero-length message.
     */
    public static byte[] pack(ArrayList<WiFiAccessPoint> wifiAPList) {
        return wifiPack(createMsg(wifiAPList));
    }

    public static ArrayList<WiFiAccessPoint> unpack(byte[] data) {
        return convertMsg(wifiUnpack(data));
    }

    /**
     * Slot layout per access point: 0 SSID, 1 password, 2 security ordinal, 3 level, 4 BSSID, 5
     * WPS. Scalars are wrapped in one-element arrays, e.g. level -60 becomes int[]{-60}.
     */
    private static Object[] createMsg(ArrayList<WiFiAccessPoint> wifiAPList) {
        Object[] msg = new Object[wifiAPList.size()];

        for (int i = 0; i < msg.length; i++) {
            Object[] ap = new Object[6];
            ap[0] = wifiAPList.get(i).getSSID();
            ap[1] = wifiAPList.get(i).getPassword();
            ap[2] = new int[]{wifiAPList.get(i).getSecurity().ordinal()};
            ap[3] = new int[]{wifiAPList.get(i).getLevel()};
            ap[4] = wifiAPList.get(i).getBSSID();
            ap[5] = new boolean[]{wifiAPList.get(i).isWpsAvailable()};
            msg[i] = ap;
        }

        return msg;
    }

    /**
     * A null result from the native side yields an empty list rather than null.
     */
    private static ArrayList<WiFiAccessPoint> convertMsg(Object[] obj) {
        ArrayList<WiFiAccessPoint> list = new ArrayList<WiFiAccessPoint>();

        if (obj != null) {
            for (int i = 0; i < obj.length; i++) {
                Object[] APList = (Object[]) obj[i];
                // The constructor takes the BSSID before the level, so slot 4 is passed ahead of
                // slot 3 here.
                list.add(new WiFiAccessPointImpl(
                        (String) APList[0],          //ssid
                        (String) APList[1],          //password
                        WiFiSecurity.values()[(Integer) APList[2]],  //security
                        (String) APList[4],          //bssid
                        (Integer) APList[3],        //level
                        (Boolean) APList[5]));       //wpsAvailable
            }
        }

        return list;
    }

    /**
     * On SDK 17 and later, a quoted SSID such as "\"Home\"" becomes "Home". The length check keeps
     * a lone quote character, which both starts and ends with a quote, from reaching substring(1,
     * 0), which would throw.
     */
    private static String removeQuotationsInCurrentSSIDForJellyBean(String ssid) {
        int deviceVersion = Build.VERSION.SDK_INT;
        if (deviceVersion >= 17 && ssid != null) {
            if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }
}
