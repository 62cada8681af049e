// TEMP skeleton: replaced by the real class
package objects;
import android.os.Parcel;
import android.os.Parcelable;
public class DeviceObject implements Parcelable {
    public String ip = "", mac = "", gateway = "", mask = "", dns1 = "", dns2 = "", ssid = "", name = "";
    public int icon, deviceType = -1;
    public boolean isMyDevice, isPlaceholder;
    public String getName() { return name; }
    public int describeContents() { return 0; }
    public void writeToParcel(Parcel dest, int flags) { }
}
