/*
 * Holds one scanned network's fields, which the scanner fills in directly, and converts them to
 * and from a Parcel so they can pass between screens. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, ssid first and the connectable flag last, or values
 * land in the wrong fields. The boolean travels as an int, 1 or 0. isOpen works out openness from
 * the capability string alone.
 */
package objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scanned network. It travels between screens as the "wifi_object" extra.
 */
public class WifiObject implements Parcelable {

    /**
     * Strings start empty, so a freshly built object never holds null ones.
     */
    public String ssid = "";
    public String bssid = "";
    // Band: "2.4 GHz" or "5 GHz".
    public String segment = "";
    // Security flags of the scan, e.g. "[WPA2-PSK-CCMP][ESS]".
    public String capabilities = "";
    // Empty unless known.
    public String password = "";
    // dBm.
    public int level;
    // Percent.
    public int signal;
    // True for an open network.
    public boolean isConnectable;

    public WifiObject() {
    }

    protected WifiObject(Parcel in) {
        ssid = in.readString();
        bssid = in.readString();
        segment = in.readString();
        capabilities = in.readString();
        password = in.readString();
        level = in.readInt();
        signal = in.readInt();
        isConnectable = in.readInt() != 0;
    }

    public String getMac() {
        return bssid;
    }

    // Open when the scan names no security.
    public boolean isOpen() {
        // Upper-casing makes the check ignore case. "[WPA2-PSK-CCMP][ESS]" contains WPA and is not
        // open, while "[ESS]" or an empty string names no security and counts as open.
        String caps = capabilities.toUpperCase();
        return !(caps.contains("WEP") || caps.contains("WPA") || caps.contains("PSK")
                || caps.contains("EAP") || caps.contains("SAE"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(bssid);
        dest.writeString(segment);
        dest.writeString(capabilities);
        dest.writeString(password);
        dest.writeInt(level);
        dest.writeInt(signal);
        dest.writeInt(isConnectable ? 1 : 0);
    }

    public static final Parcelable.Creator<WifiObject> CREATOR = new Parcelable.Creator<WifiObject>() {
        @Override
        public WifiObject createFromParcel(Parcel in) {
            return new WifiObject(in);
        }

        @Override
        public WifiObject[] newArray(int size) {
            return new WifiObject[size];
        }
    };
}
