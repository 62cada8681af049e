/*
 * Tests the Wi-Fi list screen against fake scan results held by the shadow WifiManager. openList
 * grants or withholds location permission, marks GPS enabled, loads three scans out of signal
 * order and opens the screen from MainActivity. The main test checks strongest-first sorting, band
 * and MAC labels, signal percentages and lock icons. It then checks the 2 s periodic refresh, and
 * that clicks open the key generator for a secured network or join an open one. The public static
 * helpers are shared with other tests.
 */
package com.obriria.wifipasswordwpa3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiListActivityTest {

    /**
     * Fills a ScanResult field by field, which is all the list reads in these tests.
     */
    public static ScanResult scan(String ssid, String bssid, String caps, int level, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = caps;
        result.level = level;
        result.frequency = frequency;
        return result;
    }

    public static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    // Home (WPA2, 5 GHz, -45), Office (WPA EAP, 2.4 GHz, -60), Cafe (open, 2.4 GHz, -70), in
    // scan order Cafe, Home, Office; then the list screen opened from MainActivity.
    public static WifiListActivity openList(boolean permitted) {
        Application app = RuntimeEnvironment.getApplication();
        if (permitted)
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // GPS is marked enabled in both tests, so only the permission differs between them.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Copied into a mutable list so later tests can add to what getScanResults returns. Cafe,
        // Home, Office is not strongest first, so the screen's sorting is exercised.
        shadowOf(wifi()).setScanResults(new ArrayList<>(Arrays.asList(
                scan("Cafe", "aa:bb:cc:00:00:01", "[ESS]", -70, 2412),
                scan("Home", "aa:bb:cc:00:00:02", "[WPA2-PSK-CCMP][ESS]", -45, 5180),
                scan("Office", "aa:bb:cc:00:00:03", "[WPA-EAP-TKIP][ESS]", -60, 2437))));
        return Screens.open(R.id.llWifiList, WifiListActivity.class).get();
    }

    public static List<String> rows(WifiListActivity activity, int viewId) {
        return Screens.texts(activity.findViewById(R.id.rvWifiList), viewId);
    }

    /**
     * Identifies the lock icon of a row by the drawable resource it was created from.
     */
    private static int lockOf(RecyclerView rv, int row) {
        ImageView lock = rv.getChildAt(row).findViewById(R.id.ivLock);
        return shadowOf(lock.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsStrongestFirstRefreshesAndOpensOrJoins() {
        WifiListActivity activity = openList(true);
        RecyclerView rv = activity.findViewById(R.id.rvWifiList);

        // Levels -45, -60, -70 give the order Home, Office, Cafe; 5180 MHz is labelled 5 GHz,
        // while 2412 and 2437 MHz are 2.4 GHz.
        assertEquals(Arrays.asList("5 GHz - Home", "2.4 GHz - Office", "2.4 GHz - Cafe"), rows(activity, R.id.tvSid));
        // BSSIDs are shown upper-cased behind "MAC ".
        assertEquals(Arrays.asList("MAC AA:BB:CC:00:00:02", "MAC AA:BB:CC:00:00:03", "MAC AA:BB:CC:00:00:01"),
                rows(activity, R.id.tvMac));
        // These are the percentages expected for -45, -60 and -70 dBm.
        assertEquals(Arrays.asList("100%", "80%", "60%"), rows(activity, R.id.tvSignal));
        // Both the WPA2-PSK and the WPA-EAP networks show the closed lock; Cafe, with only [ESS],
        // shows the open one.
        assertEquals(R.drawable.ic_lock_mini, lockOf(rv, 0));
        assertEquals(R.drawable.ic_lock_mini, lockOf(rv, 1));
        assertEquals(R.drawable.ic_unlock_mini, lockOf(rv, 2));

        // A new scan shows up on the next 2 s refresh.
        List<ScanResult> results = new ArrayList<>(wifi().getScanResults());
        // Lab at -55 dBm should sort between Home at -45 and Office at -60.
        results.add(scan("Lab", "aa:bb:cc:00:00:04", "[RSN-SAE-CCMP][ESS]", -55, 5745));
        shadowOf(wifi()).setScanResults(results);
        // Advancing the clock by 2 s fires the periodic refresh, which picks up the changed scan
        // list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("5 GHz - Home", "5 GHz - Lab", "2.4 GHz - Office", "2.4 GHz - Cafe"),
                rows(activity, R.id.tvSid));

        // A secured network opens the key generator for it; the extra crosses a parcel as on a device.
        rv.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiPasswordActivity.class.getName(), next.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        // Rewinding the parcel to position 0 lets createFromParcel read back what writeToParcel
        // wrote.
        parcel.setDataPosition(0);
        WifiPasswordActivity password = Robolectric.buildActivity(WifiPasswordActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // The generator shows the SSID and the BSSID as scanned, in lower case.
        assertEquals("Home - aa:bb:cc:00:00:02", ((TextView) password.findViewById(R.id.tvSid)).getText().toString());

        // The open network is joined.
        rv.getChildAt(3).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The joined network is the first configured one, with its SSID in double quotes as
        // WifiConfiguration stores it.
        WifiConfiguration joined = wifi().getConfiguredNetworks().get(0);
        assertEquals("\"Cafe\"", joined.SSID);
        assertTrue(shadowOf(wifi()).isNetworkEnabled(joined.networkId));
    }

    @Test
    public void withoutLocationPermissionAsksForIt() {
        WifiListActivity activity = openList(false);
        // Without the permission the screen requests it with request code 1001.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
