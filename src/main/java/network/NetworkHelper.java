// TEMP skeleton: replaced by the real class
package network;
import android.content.Context;
import android.widget.TextView;
import objects.DeviceObject;
public class NetworkHelper {
    public NetworkHelper(Context context) { }
    public DeviceObject getMyDevice() { return new DeviceObject(); }
    public String getSSID() { return ""; }
    public boolean isWifiEnabled() { return false; }
    public void enabledWifi() { }
    public void execPing(String ip) { }
    public void refreshMacsFromNetwork() { }
    public String getMacFromIp(String ip) { return "00:00:00:00:00:00"; }
    public DeviceObject getMyRouter(String ip, String mac) { return new DeviceObject(); }
    public DeviceObject getOtherDeviceByIp(String ip, String mac) { return new DeviceObject(); }
    public void getVendorFromMacAsync(DeviceObject device, TextView textView) { }
    public void getVendorFromMacAsync(String mac, TextView textView) { }
    public String getExternalIp() { return ""; }
}
