/*
 * Stand-in for the app store's billing service, which cannot run here. It answers every purchase
 * as unpaid; only a test's own call to setPaidForTest makes it answer paid.
 */
package billing;

import android.app.Activity;

public final class Billing {

    public interface PurchaseListener {
        void onPurchaseResult(boolean purchased);
    }

    private static boolean paid = false;

    private Billing() {
    }

    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        listener.onPurchaseResult(paid);
    }
}
