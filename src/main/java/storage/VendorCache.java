// TEMP skeleton: replaced by the real class
package storage;
import android.content.Context;
import android.content.SharedPreferences;
public class VendorCache {
    public SharedPreferences preferences;
    public VendorCache(Context context) { preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE); }
    public boolean isProductPurchase() { return preferences.getBoolean("purchase", false); }
}
