/*
 * Robolectric tests of WifiAdapter's search filter and its item count on the Wi-Fi list screen.
 * Each query runs through the adapter's Filter, and the test reads back the SSID texts of the rows
 * once the results have been applied.
 */
package app.wifi.adapters;

import static com.obriria.wifipasswordwpa3.WifiListActivityTest.openList;
import static com.obriria.wifipasswordwpa3.WifiListActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.obriria.wifipasswordwpa3.R;
import com.obriria.wifipasswordwpa3.WifiListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class WifiAdapterTest {

    private static List<String> filter(WifiListActivity activity, String query) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        activity.adapter.getFilter().filter(query, count -> done.set(true));
        // performFiltering runs on the filter's worker thread.
        for (int i = 0; i < 2000 && !done.get(); i++) {
            // The filter listener sets done once results are published. The loop polls up to 2000
            // times at 10 ms, about 20 s, and idles the main looper each round so the posted
            // results get applied.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return rows(activity, R.id.tvSid);
    }

    @Test
    public void filterMatchesAnyFieldStrongestFirst() throws InterruptedException {
        WifiListActivity activity = openList(true);
        // One 2 s refresh first: the search source must hold this scan once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Matching ignores case, so "oFFice" finds Office.
        assertEquals(Arrays.asList("2.4 GHz - Office"), filter(activity, "oFFice"));
        // A MAC address finds its network through the BSSID.
        assertEquals(Arrays.asList("2.4 GHz - Cafe"), filter(activity, "AA:BB:CC:00:00:01"));
        assertEquals(Arrays.asList("5 GHz - Home"), filter(activity, "5 ghz"));
        // Both 2.4 GHz rows match, with the stronger signal first.
        assertEquals(Arrays.asList("2.4 GHz - Office", "2.4 GHz - Cafe"), filter(activity, "2.4"));
        // Signal percent: Office is at 80 %.
        assertEquals(Arrays.asList("2.4 GHz - Office"), filter(activity, "80"));
        // An empty query brings back every network.
        assertEquals(Arrays.asList("5 GHz - Home", "2.4 GHz - Office", "2.4 GHz - Cafe"), filter(activity, ""));
    }

    @Test
    public void bothLocationPermissionsListTheScanAtOnce() {
        WifiListActivity activity = openList(true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With coarse location also granted, a newly built adapter holds all three networks at
        // once, before any refresh.
        assertEquals(3, new WifiAdapter(activity, null).getItemCount());
    }
}
