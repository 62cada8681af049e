/*
 * Wraps the system WifiManager to switch Wi-Fi on, turn scan results into WifiObjects, join an
 * open network by SSID and generate random keys. Every manager call is skipped when the service is
 * unavailable. getWifiList derives each object's band, signal percent and connectable flag from
 * the raw result. getPassword picks a length from KEY_LENGTHS by position and an alphabet by
 * whether that position is WEP.
 */
package wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import objects.WifiObject;

/**
 * Wi-Fi scan, joining an open network and the key generator.
 */
public class WifiScanner {

    // Key length per entry of WifiPasswordActivity's security list: WPA keys have bits / 8
    // characters, WEP keys the hex digits of the standard key sizes.
    private static final int[] KEY_LENGTHS = {24, 20, 63, 20, 63, 10, 26, 58};
    // Entries from this position on are WEP.
    private static final int FIRST_WEP = 5;
    private static final String HEX = "0123456789ABCDEF";
    private static final SecureRandom random = new SecureRandom();

    private WifiManager wifiManager;

    public WifiScanner(Context context) {
        // Taking the manager from the application context keeps it from holding on to the calling
        // activity.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    // Switches Wi-Fi on when it is off.
    public void enabledWifi() {
        if (wifiManager != null && !wifiManager.isWifiEnabled())
            wifiManager.setWifiEnabled(true);
    }

    // Starts a new scan and returns the latest results.
    public ArrayList<WifiObject> getWifiList() {
        ArrayList<WifiObject> wifis = new ArrayList<>();
        if (wifiManager == null)
            return wifis;

        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null)
            return wifis;

        for (ScanResult result : results) {
            WifiObject wifi = new WifiObject();
            // Missing values become empty strings, so later string calls such as isOpen never see
            // null.
            wifi.ssid = result.SSID == null ? "" : result.SSID;
            wifi.bssid = result.BSSID == null ? "" : result.BSSID;
            wifi.capabilities = result.capabilities == null ? "" : result.capabilities;
            // For example, 5180 MHz is above 4900 and gives "5 GHz", while 2437 gives "2.4 GHz".
            wifi.segment = result.frequency > 4900 ? "5 GHz" : "2.4 GHz";
            wifi.level = result.level;
            wifi.signal = getSignalPercent(result.level);
            wifi.isConnectable = wifi.isOpen();
            wifis.add(wifi);
        }
        return wifis;
    }

    // -100 dBm and below is 0 %, -50 dBm and above is 100 %, linear between.
    public int getSignalPercent(int level) {
        if (level <= -100)
            return 0;
        if (level >= -50)
            return 100;
        // For example, -60 dBm gives 2 × 40 = 80, and -75 dBm gives 50.
        return 2 * (level + 100);
    }

    // Joins an open network: a configuration with no key management.
    public void connectOpenWifi(String ssid) {
        if (wifiManager == null)
            return;

        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        int networkId = wifiManager.addNetwork(config);
        // Dropping the current link first lets enableNetwork, which disables the other networks,
        // and then reconnect move onto the new one.
        wifiManager.disconnect();
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
    }

    // A new random key for the security entry at that position.
    public String getPassword(int position) {
        StringBuilder key = new StringBuilder();
        // position must be 0 to 7 or the array lookup throws. For example, 6 gives 26 hex digits,
        // and 0 gives 24 characters drawn from the 94 printable ones.
        for (int i = 0; i < KEY_LENGTHS[position]; i++) {
            if (position >= FIRST_WEP)
                key.append(HEX.charAt(random.nextInt(HEX.length())));
            else
                // Printable ASCII without the space, '!' to '~'.
                key.append((char) ('!' + random.nextInt('~' - '!' + 1)));
        }
        return key.toString();
    }
}
