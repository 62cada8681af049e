package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import objects.DeviceObject;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void neighbourTableGivesMacsAndNoDeviceForUnresolvedEntries() throws Exception {
        NetworkHelper helper = new NetworkHelper(app);
        // Read on first use.
        assertEquals("00:14:bf:11:22:33", helper.getMacFromIp("192.168.77.1"));
        assertEquals("f0:18:98:44:55:66", helper.getMacFromIp("192.168.77.20"));
        // An unresolved entry yields the all-zero MAC string rather than null.
        assertEquals("00:00:00:00:00:00", helper.getMacFromIp("192.168.77.30"));

        // The ping does not wait for an answer, and leaves an unresolved entry (flags 0x0).
        long start = System.currentTimeMillis();
        helper.execPing("192.168.77.30");
        // The ping must return within 500 ms, since it does not wait for a reply.
        assertTrue(System.currentTimeMillis() - start < 500);
        assertTrue(new String(Files.readAllBytes(Paths.get("/proc/net/arp"))).contains("192.168.77.30 "));
        // Re-reading the table keeps .30 unresolved and leaves .1 as before.
        helper.refreshMacsFromNetwork();
        assertEquals("00:00:00:00:00:00", helper.getMacFromIp("192.168.77.30"));
        assertEquals("00:14:bf:11:22:33", helper.getMacFromIp("192.168.77.1"));
    }

    @Test
    public void vendorComesFromTheMacPrefixOrIsDevice() throws Exception {
        NetworkHelper helper = new NetworkHelper(app);
        // The vendor comes from the MAC prefix, matched in either case; an unknown prefix or an
        // empty MAC gives "Device".
        assertEquals("Cisco-Linksys", vendor(helper, "00:14:bf:11:22:33"));
        assertEquals("Apple", vendor(helper, "F0:18:98:44:55:66"));
        assertEquals("Device", vendor(helper, "12:34:56:78:9a:bc"));
        assertEquals("Device", vendor(helper, ""));
    }

    @Test
    public void myDeviceConvertsTheDhcpInts() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // Read lowest byte first, C0 A8 4D C8 is 192, 168, 77, 200; the high bit makes the int
        // negative, so the conversion must treat it as unsigned.
        dhcp.ipAddress = 0xC84DA8C0;   // 192.168.77.200, a negative int
        dhcp.gateway = 0x014DA8C0;
        dhcp.netmask = 0x00F0FFFF;     // 255.255.240.0
        // Lowest byte first, 08 08 04 04 gives 8.8.4.4.
        dhcp.dns1 = 0x04040808;
        shadowOf(wifi).setDhcpInfo(dhcp);

        NetworkHelper helper = new NetworkHelper(app);
        DeviceObject me = helper.getMyDevice();
        assertEquals("192.168.77.200", me.ip);
        assertEquals("192.168.77.1", me.gateway);
        assertEquals("255.255.240.0", me.mask);
        assertEquals("8.8.4.4", me.dns1);
        // dns2 is left 0 and must come out as an empty string, not 0.0.0.0.
        assertEquals("", me.dns2);
        assertTrue(me.isMyDevice);
        assertEquals("HomeNet", helper.getSSID());
    }

    // Waits for the lookup, which shows the name on the main thread.
    private static String vendor(NetworkHelper helper, String mac) throws InterruptedException {
        // The view starts GONE, so its turning VISIBLE marks the end of the lookup.
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setVisibility(View.GONE);
        helper.getVendorFromMacAsync(mac, view);
        // At most 100 rounds of 50 ms sleep plus 50 ms of looper time, about 5 s of real time.
        for (int i = 0; i < 100 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }
}
