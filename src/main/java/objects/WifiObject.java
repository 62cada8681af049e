// TEMP skeleton: replaced by the real class
package objects;
import android.os.Parcel;
import android.os.Parcelable;
public class WifiObject implements Parcelable {
    public String ssid = "", bssid = "", segment = "", password = "";
    public int level, signal;
    public boolean isConnectable;
    public String getMac() { return bssid; }
    public boolean isOpen() { return false; }
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { }
}
