/*
 * Reads the app's private preferences file, named after the package; the purchase flag is false
 * until something stores it.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the package-named preferences.
 */
public class VendorCache {

    public SharedPreferences preferences;

    public VendorCache(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * True once the remove-ads purchase was recorded.
     */
    public boolean isProductPurchase() {
        return preferences.getBoolean("purchase", false);
    }
}
