/*
 * Robolectric tests of the device-scan, blocked-device, my-device and router screens on a
 * simulated home network. setUp feeds WifiManager a connection info and DHCP values. Each test
 * then opens a screen from its main-menu row, waits for background work, and checks the shown
 * values, the copy icons and the intents for the router page. The scan helper waits until the
 * vendor names fill in, because they arrive after the rows. The tall-screen qualifier lets the
 * device list lay out all three rows.
 */
package com.obriria.wifipasswordwpa3;

import static com.obriria.wifipasswordwpa3.Screens.open;
import static com.obriria.wifipasswordwpa3.Screens.resolves;
import static com.obriria.wifipasswordwpa3.Screens.text;
import static com.obriria.wifipasswordwpa3.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import stand_in.ExternalIpServer;

// The namespace's network: this host .10, the router .1 (00:14:bf), another device .20 (f0:18:98).
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DevicesTest {

    private Context app;
    private WifiManager wifi;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // ShadowWifiInfo builds a WifiInfo whose SSID and MAC the screens read as this device's
        // connection.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setMacAddress("aa:bb:cc:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        // Little-endian ints, as Android gives them.
        DhcpInfo dhcp = new DhcpInfo();
        // The low byte holds the first octet: 0xC0 is 192, 0xA8 is 168, 0x4D is 77 and 0x0A is 10.
        dhcp.ipAddress = 0x0A4DA8C0;   // 192.168.77.10
        dhcp.gateway = 0x014DA8C0;     // 192.168.77.1
        dhcp.netmask = 0x00FFFFFF;     // 255.255.255.0
        dhcp.dns1 = 0x04040808;        // 8.8.4.4
        dhcp.dns2 = 0x70707095;        // 149.112.112.112
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Wi-Fi starts on, so the scanner screen runs its scan instead of showing the hint.
        wifi.setWifiEnabled(true);
        // A browser for the router page.
        resolves(new Intent(Intent.ACTION_VIEW, Uri.parse("http://192.168.77.1")));
    }

    @Test
    public void scanListsMyDeviceTheRouterAndOthers() {
        WifiScannerActivity activity = scan();
        // The count includes this device and the router.
        assertEquals("Scan finished 100%", text(activity, R.id.tvScanCounter));
        assertEquals("3 devices connected", text(activity, R.id.tvDevices));
        assertEquals("HomeNet", text(activity, R.id.tvSid));

        // Row 0 is this device, shown with its own label.
        View me = row(activity, 0);
        assertEquals("My mobile", text(me, R.id.tvInfo));
        assertEquals("Ip 192.168.77.10", text(me, R.id.tvIp));

        View router = row(activity, 1);
        // The router's name is looked up from its MAC prefix.
        assertEquals("Cisco-Linksys", text(router, R.id.tvName));
        assertEquals("Access point", text(router, R.id.tvInfo));
        // The list shows the MAC in upper case, while the router screen keeps it in lower case.
        assertEquals("MAC 00:14:BF:11:22:33", text(router, R.id.tvMac));
        // Only the router row carries the setup-page link. It opens the gateway page in a browser,
        // which setUp made resolvable.
        router.findViewById(R.id.llOpenRouterSetupPage).performClick();
        assertEquals("http://192.168.77.1", shadowOf(activity).getNextStartedActivity().getDataString());

        View other = row(activity, 2);
        assertEquals("Apple", text(other, R.id.tvName));
        assertEquals("Ip 192.168.77.20", text(other, R.id.tvIp));
        assertEquals(View.GONE, other.findViewById(R.id.llOpenRouterSetupPage).getVisibility());
    }

    @Test
    public void tappedDeviceShowsItsGatewayAndMac() {
        WifiScannerActivity scanner = scan();
        row(scanner, 2).performClick();
        // The next activity is built from the intent the tapped row started, so the extras it
        // carries reach the blocked-device screen.
        BlockDeviceActivity activity = Robolectric.buildActivity(BlockDeviceActivity.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();
        assertEquals("192.168.77.1", text(activity, R.id.tvRouter));
        assertCopies(activity, R.id.tvMac, R.id.ivCopy, "F0:18:98:44:55:66");
        // Tapping the gateway opens its page as well.
        activity.findViewById(R.id.tvRouter).performClick();
        assertEquals("http://192.168.77.1", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void wifiOffShowsTheHintThenRetries() {
        // Wi-Fi is off before the screen opens, so the screen shows the connect hint instead of
        // scanning.
        wifi.setWifiEnabled(false);
        WifiScannerActivity activity = open(R.id.llDevices, WifiScannerActivity.class).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llInfo).getVisibility());
        assertEquals("Connect to a Wi-Fi network", text(activity, R.id.tvScanCounter));

        // 8 s later Wi-Fi is turned on, 3 s after that the scan runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Idling for 11 s covers both delays, so Wi-Fi is back on and the hint is hidden.
        assertTrue(wifi.isWifiEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.llInfo).getVisibility());
        // The scan finishes later, so its result is waited for rather than read at once.
        waitFor(() -> text(activity, R.id.tvScanCounter).startsWith("Scan finished"));
    }

    @Test
    public void myDeviceShowsAndCopiesItsValues() {
        MyDeviceActivity activity = open(R.id.llMyDevice, MyDeviceActivity.class).get();
        assertCopies(activity, R.id.tvIp, R.id.ivIpCopy, "192.168.77.10");
        assertCopies(activity, R.id.tvGateWay, R.id.ivGateWayCopy, "192.168.77.1");
        assertCopies(activity, R.id.tvMask, R.id.ivMskCopy, "255.255.255.0");
        assertCopies(activity, R.id.tvMac, R.id.ivMacCopy, "aa:bb:cc:00:00:01");
        assertCopies(activity, R.id.tvDns1, R.id.ivDns1Copy, "8.8.4.4");
        assertCopies(activity, R.id.tvDns2, R.id.ivDns2Copy, "149.112.112.112");
    }

    @Test
    public void routerShowsVendorExternalIpAndCopiesItsValues() throws Exception {
        // A local server answers the external IP lookup.
        ExternalIpServer server = new ExternalIpServer();
        // Port 0 lets the server take any free port. start returns the URL, and commit writes it
        // synchronously before the screen reads it.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("external_ip_url", server.start(0)).commit();
        try {
            RouterActivity activity = open(R.id.llRouter, RouterActivity.class).get();
            // The vendor name arrives asynchronously, so the test waits for it before checking the
            // rest.
            waitFor(() -> text(activity, R.id.tvRouterName).equals("Cisco-Linksys"));
            // The local server reports the loopback address as the external IP.
            assertCopies(activity, R.id.tvExternalIp, R.id.ivExternalIpCopy, "127.0.0.1");
            assertCopies(activity, R.id.tvIp, R.id.ivIpCopy, "192.168.77.1");
            assertCopies(activity, R.id.tvMask, R.id.ivMskCopy, "255.255.255.0");
            assertCopies(activity, R.id.tvMac, R.id.ivMacCopy, "00:14:bf:11:22:33");
            assertCopies(activity, R.id.tvDns1, R.id.ivDns1Copy, "8.8.4.4");
            assertCopies(activity, R.id.tvDns2, R.id.ivDns2Copy, "149.112.112.112");
            activity.findViewById(R.id.llWebPage).performClick();
            assertEquals("http://192.168.77.1", shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it listening.
            server.stop();
        }
    }

    // Opens the device screen and waits for the scan and the vendor names.
    private WifiScannerActivity scan() {
        WifiScannerActivity activity = open(R.id.llDevices, WifiScannerActivity.class).get();
        // row(activity, 2) is checked for null first, because a row that is not yet laid out has
        // no view holder.
        waitFor(() -> text(activity, R.id.tvScanCounter).startsWith("Scan finished")
                && row(activity, 2) != null && text(row(activity, 2), R.id.tvName).equals("Apple")
                && text(row(activity, 1), R.id.tvName).equals("Cisco-Linksys"));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rvListDevices)).getAdapter().getItemCount());
        return activity;
    }

    private static View row(Activity activity, int position) {
        // The holder is null when that position has no bound view, for example before layout.
        RecyclerView.ViewHolder holder = ((RecyclerView) activity.findViewById(R.id.rvListDevices)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private void assertCopies(Activity activity, int textId, int iconId, String value) {
        assertEquals(value, text(activity, textId));
        // After the icon is clicked, the clipboard's first item must equal the shown text.
        activity.findViewById(iconId).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(value, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
