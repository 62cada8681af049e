// TEMP skeleton: replaced by the real class
package wifi;
import android.content.Context;
import java.io.File;
import java.util.ArrayList;
public class RateUtils {
    public Context context;
    public RateUtils(Context context) { this.context = context; }
    public double calculateRate(long bytes, long start, long now) { return 0; }
    public boolean isValidValue(double value) { return false; }
    public boolean existArrayValue(double value, ArrayList<Double> values) { return false; }
    public double calculateMedian(ArrayList<Double> values) { return 0; }
    public String rateFormat(double value) { return ""; }
    public String rateSuffix(double value) { return ""; }
    public int dpToPx(int dp) { return dp; }
    public void deleteRecursive(File file) { }
}
