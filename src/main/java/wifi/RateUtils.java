/*
 * Helpers for the speed test: turning byte counts and times into kilobit rates, checking and
 * matching samples, taking their median and formatting it, plus dp conversion and emptying a
 * folder.
 */
package wifi;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Rates of the speed test in kilobits per second, and the helpers around them.
 */
public class RateUtils {

    public Context context;

    public RateUtils(Context context) {
        this.context = context;
    }

    /**
     * Kilobits per second, e.g. 125000 bytes in 1000 ms gives 1000.
     */
    public double calculateRate(long bytes, long startMillis, long nowMillis) {
        // Elapsed milliseconds become seconds before the division, so two equal timestamps divide
        // by zero.
        return (bytes * 8 / 1000.0) / ((nowMillis - startMillis) / 1000.0);
    }

    /**
     * A finite positive rate; the same millisecond twice gives Infinity or NaN.
     */
    public boolean isValidValue(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value) && value > 0;
    }

    public boolean existArrayValue(double value, ArrayList<Double> values) {
        // Matches by Double.equals, so only an exactly equal value counts.
        return values.contains(value);
    }

    /**
     * Median of a sorted copy, so the samples keep their order.
     */
    public double calculateMedian(ArrayList<Double> values) {
        ArrayList<Double> sorted = new ArrayList<>(values);
        Collections.sort(sorted);
        // An empty list makes get(-1) throw. For example, [4, 1, 3, 2] sorts to [1, 2, 3, 4];
        // middle is 2 and the size is even, so the result is (2 + 3) / 2 = 2.5.
        int middle = sorted.size() / 2;
        if (sorted.size() % 2 == 0) {
            return (sorted.get(middle - 1) + sorted.get(middle)) / 2;
        }
        return sorted.get(middle);
    }

    /**
     * Kbps below 1000, else Mbps, with up to two decimals.
     */
    public String rateFormat(double value) {
        // For example, 2500 becomes "2.5" and rateSuffix gives Mbps.
        return new DecimalFormat("0.##").format(value < 1000 ? value : value / 1000);
    }

    public String rateSuffix(double value) {
        return value < 1000 ? "Kbps" : "Mbps";
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel: 15 dp at density 1.5 is 22.5, which gives 23.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Deletes what is inside the folder, depth first; the folder itself stays.
     */
    public void deleteRecursive(File folder) {
        // listFiles gives null for a plain file, which ends the recursion, so each child is
        // emptied before its own delete.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursive(file);
                file.delete();
            }
        }
    }
}
