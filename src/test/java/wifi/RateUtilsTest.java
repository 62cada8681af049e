/*
 * Plain JUnit tests of RateUtils without Robolectric. They cover the rate in kilobits per second
 * from a byte count and two millisecond timestamps, which values count as valid, the median and
 * membership checks, and number formatting with its Kbps or Mbps suffix. RateUtils is built with
 * null, and only the methods below are called on it.
 */
package wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class RateUtilsTest {

    private final RateUtils rates = new RateUtils(null);

    @Test
    public void rateIsKilobitsPerSecondAndOnlyFinitePositiveIsValid() {
        // 125000 bytes = 1,000,000 bits in one second.
        assertEquals(1000, rates.calculateRate(125000, 5000, 6000), 1e-9);
        // 1 byte in 1 ms is 8 bits per ms, 8 kbit/s, a valid value.
        assertTrue(rates.isValidValue(rates.calculateRate(1, 0, 1)));
        // The same millisecond twice: Infinity, or NaN with nothing read.
        assertFalse(rates.isValidValue(rates.calculateRate(1000, 7, 7)));
        assertFalse(rates.isValidValue(rates.calculateRate(0, 7, 7)));
        // Zero is rejected as well as NaN and Infinity.
        assertFalse(rates.isValidValue(0));
    }

    @Test
    public void medianOfOddAndEvenCountsKeepsOrder() {
        ArrayList<Double> values = new ArrayList<>(Arrays.asList(9.0, 1.0, 5.0));
        // The values sorted are 1, 5, 9, so the median is 5.
        assertEquals(5.0, rates.calculateMedian(values), 0);
        // The caller's list keeps its order after calculateMedian.
        assertEquals(Arrays.asList(9.0, 1.0, 5.0), values);
        values.add(2.0);
        // The values sorted are 1, 2, 5, 9, so the median is (2 + 5) / 2 = 3.5.
        assertEquals(3.5, rates.calculateMedian(values), 0);
        assertTrue(rates.existArrayValue(2.0, values));
        // 3.5 is the median but not an element, so membership is checked on the stored values
        // only.
        assertFalse(rates.existArrayValue(3.5, values));
    }

    @Test
    public void formatAndSuffixSwitchToMbpsAt1000() {
        Locale locale = Locale.getDefault();
        // US locale fixes the decimal point as '.', and finally restores the old default for other
        // tests.
        Locale.setDefault(Locale.US);
        try {
            assertEquals("999", rates.rateFormat(999));
            // 999.99 is still below 1000, so it stays Kbps.
            assertEquals("Kbps", rates.rateSuffix(999.99));
            assertEquals("1", rates.rateFormat(1000));
            assertEquals("Mbps", rates.rateSuffix(1000));
            // 12345.678 Kbps is 12.345678 Mbps, shown rounded to two decimals.
            assertEquals("12.35", rates.rateFormat(12345.678));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
