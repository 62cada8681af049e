/*
 * Gathers values about the current Wi-Fi network and the devices on it. getMyDevice reads this
 * device's address, gateway, mask and DNS from the Wi-Fi DHCP info, and getMyRouter and
 * getOtherDeviceByIp copy parts of that into new DeviceObjects for other hosts. MACs come from the
 * system neighbour table: execPing helps fill it, refreshMacsFromNetwork caches it in macs, and
 * getMacFromIp reads that cache. Vendor names come from a CSV asset on a worker thread, and
 * getExternalIp asks a web service with a bounded wait.
 */
package network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obriria.wifipasswordwpa3.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;

import objects.DeviceObject;

/**
 * Values of my Wi-Fi network: my device, my router, the other devices and their makers.
 */
public class NetworkHelper {

    // The neighbour (ARP) table of the system.
    private static final String ARP_TABLE = "/proc/net/arp";
    // MAC prefix to vendor, "prefix,vendor" lines.
    private static final String VENDORS_FILE = "mac_vendors.csv";
    // Answers with the public address as plain text.
    private static final String EXTERNAL_IP_URL = "https://api.ipify.org";
    /**
     * Connect timeout, read timeout and join wait, in milliseconds.
     */
    private static final int TIMEOUT = 3000;
    /**
     * Returned by getMacFromIp when an address has no entry.
     */
    private static final String NO_MAC = "00:00:00:00:00:00";

    private Context context;
    private WifiManager wifiManager;
    // IP -> MAC, null until the table is read.
    private HashMap<String, String> macs;

    public NetworkHelper(Context context) {
        this.context = context;
        // The application context's service is used. It may be null, and every method checks for
        // that.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * This device, from the connection and DHCP info of the Wi-Fi.
     */
    public DeviceObject getMyDevice() {
        DeviceObject device = new DeviceObject();
        device.isMyDevice = true;
        // The model name reported by the system build.
        device.name = Build.MODEL;

        // Mobile or tablet by screen size.
        boolean tablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        // A smallestScreenWidthDp of 600 or more is a tablet, e.g. 800 gives type 1; a phone at
        // 411 gets type 0.
        device.deviceType = tablet ? 1 : 0;
        device.icon = tablet ? R.drawable.ic_tablet : R.drawable.ic_mobile;

        if (wifiManager == null)
            return device;

        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo != null) {
            // Each field goes through intToIp, so a zero field becomes "".
            device.ip = intToIp(dhcpInfo.ipAddress);
            device.gateway = intToIp(dhcpInfo.gateway);
            device.mask = intToIp(dhcpInfo.netmask);
            device.dns1 = intToIp(dhcpInfo.dns1);
            device.dns2 = intToIp(dhcpInfo.dns2);
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The MAC stays "" when the system gives none.
        if (wifiInfo != null && wifiInfo.getMacAddress() != null)
            device.mac = wifiInfo.getMacAddress();

        return device;
    }

    // Android gives addresses as ints with the first byte lowest; 0 is unknown.
    private static String intToIp(int address) {
        if (address == 0)
            return "";
        // Bytes are taken from lowest to highest: 0x0201A8C0 gives C0, A8, 01, 02, printed as 192,
        // 168, 1 and 2 joined by dots.
        return (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "." + ((address >> 16) & 0xFF) + "." + ((address >>> 24) & 0xFF);
    }

    /**
     * Name of the connected network, without quotes.
     */
    public String getSSID() {
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null)
            return "";
        // The system wraps UTF-8 names in double quotes; all quotes are removed, including any
        // inside the name.
        return wifiInfo.getSSID().replace("\"", "");
    }

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public void enabledWifi() {
        // Asks to switch on only when Wi-Fi is off; the call's result is ignored.
        if (wifiManager != null && !wifiManager.isWifiEnabled())
            wifiManager.setWifiEnabled(true);
    }

    /**
     * Sends one datagram to the ip and does not wait: the system then resolves its MAC into the
     * neighbour table.
     */
    public void execPing(String ip) {
        try (DatagramSocket socket = new DatagramSocket()) {
            // Sends one one-byte UDP datagram. Nothing is read back, and any error, such as a name
            // that won't resolve, is dropped.
            socket.send(new DatagramPacket(new byte[1], 1, InetAddress.getByName(ip), 7));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads the neighbour table: a header line, then IP, HW type, Flags, HW address, Mask, Device.
     */
    public void refreshMacsFromNetwork() {
        HashMap<String, String> table = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(ARP_TABLE))) {
            // Skips the header line.
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                // Columns are split on runs of whitespace, so fields[0] is the IP and fields[3]
                // the MAC.
                String[] fields = line.trim().split("\\s+");
                // Flags 0x0: not resolved, no device answers there.
                if (fields.length >= 4 && !fields[2].equals("0x0"))
                    table.put(fields[0], fields[3]);
            }
        } catch (IOException ignored) {
        }
        // Replaces the map even after a read error, so macs is never null afterwards, though it
        // may be empty.
        macs = table;
    }

    /**
     * MAC of the ip in the neighbour table, NO_MAC when it has none.
     */
    public String getMacFromIp(String ip) {
        // The table is read lazily, once. Later calls use the cache until refreshMacsFromNetwork
        // runs again, so entries added after execPing need a refresh.
        if (macs == null)
            refreshMacsFromNetwork();
        String mac = macs.get(ip);
        return mac == null ? NO_MAC : mac;
    }

    /**
     * My router: the gateway with the network values of my device.
     */
    public DeviceObject getMyRouter(String ip, String mac) {
        // Reads the DHCP info again on each call. The router keeps gateway, name and ssid empty
        // and gets type 3.
        DeviceObject myDevice = getMyDevice();
        DeviceObject router = new DeviceObject();
        router.ip = ip;
        router.mac = mac;
        router.mask = myDevice.mask;
        router.dns1 = myDevice.dns1;
        router.dns2 = myDevice.dns2;
        router.deviceType = 3;
        router.icon = R.drawable.ic_router;
        return router;
    }

    /**
     * Another device of my network, of unknown type.
     */
    public DeviceObject getOtherDeviceByIp(String ip, String mac) {
        // Type stays -1 and icon 0. Name stays empty, so getVendorFromMacAsync looks up the maker.
        DeviceObject myDevice = getMyDevice();
        DeviceObject device = new DeviceObject();
        device.ip = ip;
        device.mac = mac;
        device.gateway = myDevice.gateway;
        device.mask = myDevice.mask;
        return device;
    }

    /**
     * Shows the device's own name, or else the maker of its MAC.
     */
    public void getVendorFromMacAsync(DeviceObject device, TextView textView) {
        // A non-empty name is shown at once, on the calling thread.
        if (!device.name.isEmpty()) {
            textView.setText(device.name);
            textView.setVisibility(View.VISIBLE);
        } else
            getVendorFromMacAsync(device.mac, textView);
    }

    /**
     * Looks up the maker of the MAC off the main thread and shows it on the main thread.
     */
    public void getVendorFromMacAsync(String mac, TextView textView) {
        Handler handler = new Handler(Looper.getMainLooper());
        // A new thread per call; the text is set later through the main-looper handler.
        new Thread(() -> {
            String vendor = getVendor(mac);
            handler.post(() -> {
                textView.setText(vendor);
                textView.setVisibility(View.VISIBLE);
            });
        }).start();
    }

    // Vendor of the MAC's first three bytes, or the "device" string.
    private String getVendor(String mac) {
        // The first 8 characters are the first three bytes with their colons: "aa:bb:cc:dd:ee:ff"
        // gives "AA:BB:CC", matched against lines that start with "AA:BB:CC,".
        String prefix = mac.length() >= 8 ? mac.substring(0, 8).toUpperCase() : "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(VENDORS_FILE)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The asset is scanned from the top on every lookup and the first matching line
                // wins; the vendor is the rest of that line after the comma.
                if (line.startsWith(prefix + ","))
                    return line.substring(prefix.length() + 1).trim();
            }
        } catch (IOException ignored) {
        }
        // Also the answer when the asset can't be read.
        return context.getString(R.string.device);
    }

    /**
     * Public address as the "external_ip_url" service reports it, "" when it can't be reached.
     */
    public String getExternalIp() {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A stored "external_ip_url" replaces the default service.
        String url = preferences.getString("external_ip_url", EXTERNAL_IP_URL);
        // A one-element array lets the worker hand its answer back out of the lambda.
        String[] externalIp = {""};

        // No network on the main thread: fetch on a worker and wait for it a few seconds.
        Thread thread = new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String line = reader.readLine();
                    // Only the first line is kept, trimmed.
                    if (line != null)
                        externalIp[0] = line.trim();
                }
                connection.disconnect();
            } catch (Throwable ignored) {
            }
        });
        thread.start();
        try {
            // Waits at most TIMEOUT, so the caller blocks for up to about 3 seconds. If the worker
            // is still running, "" is returned and its later answer is lost.
            thread.join(TIMEOUT);
        } catch (InterruptedException ignored) {
        }
        return externalIp[0];
    }
}
