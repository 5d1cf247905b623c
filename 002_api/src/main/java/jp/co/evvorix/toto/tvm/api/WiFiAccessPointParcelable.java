/*
 * Wraps a WiFiAccessPoint so it can cross Android IPC, and every interface getter delegates to the
 * wrapped instance. writeToParcel flattens six fields. The private Parcel constructor rebuilds
 * those fields into a WiFiAccessPointImpl, so after unparceling the wrapped object is that
 * implementation, whatever class was wrapped on the sending side.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.evvorix.toto.tvf.api.WiFiAccessPoint;
import jp.co.evvorix.toto.tvf.api.WiFiSecurity;
import jp.co.evvorix.toto.tvf.data.WiFiAccessPointImpl;

public class WiFiAccessPointParcelable implements Parcelable, WiFiAccessPoint {

    private WiFiAccessPoint ap_;

    public WiFiAccessPointParcelable(WiFiAccessPoint ap) {
        ap_ = ap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(ap_.getSSID());
        parcel.writeString(ap_.getPassword());
        // The security enum travels as its ordinal, so the sender and receiver need the same
        // WiFiSecurity declaration order; for example, ordinal 2 maps back to values()[2].
        parcel.writeInt(ap_.getSecurity().ordinal());
        parcel.writeInt(ap_.getLevel());
        parcel.writeString(ap_.getBSSID());
        // Booleans are sent as 1 or 0, and the reader treats only 1 as true.
        parcel.writeInt(ap_.isWpsAvailable()?1:0);
    }

    public static final Parcelable.Creator<WiFiAccessPointParcelable> CREATOR =
            new Parcelable.Creator<WiFiAccessPointParcelable>() {
        public WiFiAccessPointParcelable createFromParcel(Parcel parcel) {
            return new WiFiAccessPointParcelable(parcel);
        }

        public WiFiAccessPointParcelable[] newArray(int size) {
            return new WiFiAccessPointParcelable[size];
        }
    };

    private WiFiAccessPointParcelable(Parcel parcel) {
        String ssid = parcel.readString();
        String password = parcel.readString();
        WiFiSecurity security = WiFiSecurity.values()[parcel.readInt()];
        int level = parcel.readInt();
        String bssid = parcel.readString();
        boolean wpsAvailable = parcel.readInt() == 1;
        // The constructor takes bssid before level, unlike the parcel, which holds level before
        // bssid.
        ap_ = new WiFiAccessPointImpl(ssid, password, security, bssid, level, wpsAvailable);
    }

    @Override
    public String getSSID() {
        return ap_.getSSID();
    }

    @Override
    public String getPassword() {
        return ap_.getPassword();
    }

    @Override
    public WiFiSecurity getSecurity() {
        return ap_.getSecurity();
    }

    @Override
    public int getLevel() {
        return ap_.getLevel();
    }

    /**
     * Returns the wrapped object itself rather than the wrapper.
     */
    public WiFiAccessPoint getWiFiAccessPoint() {
        return ap_;
    }

    @Override
    public boolean isWpsAvailable() {
        return ap_.isWpsAvailable();
    }

    @Override
    public String getBSSID() {
        return ap_.getBSSID();
    }
}
