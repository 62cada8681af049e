/*
 * Runs under Robolectric and checks two mappings: WifiScanner.getSignalPercent, which turns a
 * signal level in dBm into a percent, and WifiObject.isOpen, which decides from the capabilities
 * text whether a network needs no key.
 */
package wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import objects.WifiObject;

@RunWith(RobolectricTestRunner.class)
public class WifiScannerTest {

    @Test
    public void signalPercentIsLinearBetweenMinus100And50() {
        WifiScanner scanner = new WifiScanner(RuntimeEnvironment.getApplication());
        assertEquals(0, scanner.getSignalPercent(-120));
        assertEquals(0, scanner.getSignalPercent(-100));
        // The asserted points fit 2 × (dBm + 100), clamped to 0..100; for example, -75 gives 2 ×
        // 25 = 50.
        assertEquals(50, scanner.getSignalPercent(-75));
        assertEquals(100, scanner.getSignalPercent(-50));
        assertEquals(100, scanner.getSignalPercent(-20));
    }

    @Test
    public void openOnlyWhenNoSecurityIsNamed() {
        WifiObject wifi = new WifiObject();
        assertTrue(wifi.isOpen());
        for (String caps : new String[]{"[WEP][ESS]", "[WPA-PSK-TKIP]", "[RSN-PSK-CCMP]", "[WPA2-EAP-CCMP]", "[RSN-SAE-CCMP]"}) {
            wifi.capabilities = caps;
            assertFalse(caps, wifi.isOpen());
        }
        // ESS and WPS flags name no security scheme, so the network still counts as open.
        wifi.capabilities = "[ESS][WPS]";
        assertTrue(wifi.isOpen());
    }
}
