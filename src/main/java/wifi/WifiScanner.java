// TEMP skeleton: replaced by the real class
package wifi;
import android.content.Context;
import java.util.ArrayList;
import objects.WifiObject;
public class WifiScanner {
    public WifiScanner(Context context) { }
    public void enabledWifi() { }
    public ArrayList<WifiObject> getWifiList() { return new ArrayList<>(); }
    public int getSignalPercent(int level) { return 0; }
    public void connectOpenWifi(String ssid) { }
    public String getPassword(int position) { return ""; }
}
