/*
 * Drives the router password screens the way a user does, starting from MainActivity. openVendors
 * opens the vendor list and waits until its adapter has rows and its searchView exists, because
 * loading runs on real threads. openModels builds on openVendors: it clicks a vendor row and
 * builds RouterModelsActivity from the intent that click started. Intents aimed at outside apps
 * are registered with Screens.resolves before the screen opens. Search filtering is asynchronous,
 * so every check after setQuery waits on the adapter count first.
 */
package com.obriria.wifipasswordwpa3;

import static com.obriria.wifipasswordwpa3.Screens.open;
import static com.obriria.wifipasswordwpa3.Screens.resolves;
import static com.obriria.wifipasswordwpa3.Screens.texts;
import static com.obriria.wifipasswordwpa3.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RouterPasswordsTest {

    @Test
    public void listsVendorsAndSearchNarrowsThemUntilBack() throws Exception {
        RouterPasswordsActivity activity = openVendors();
        RecyclerView rv = activity.findViewById(R.id.rvVendors);
        // texts measures and lays out the list before reading it, so the compared names are the
        // rows laid out as children, in alphabetical order.
        assertEquals(Arrays.asList("ASUS", "Belkin", "Cisco", "D-Link", "Huawei", "Linksys", "Netgear", "TP-Link", "ZyXEL"),
                texts(rv, R.id.tvVendor));
        // The progress circle must be hidden once the vendor list has loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.pbCircle).getVisibility());
        ImageView searchButton = activity.searchView.findViewById(androidx.appcompat.R.id.search_button);
        // The search button is checked by the drawable resource it was created from, so the icon
        // must be the app's own ic_search.
        assertEquals(R.drawable.ic_search, shadowOf(searchButton.getDrawable()).getCreatedFromResId());

        // Case-insensitive substring of the name.
        activity.searchView.setQuery("LINK", false);
        // "LINK" matches D-Link, Linksys and TP-Link ignoring case, so three of the nine vendors
        // remain.
        waitFor(() -> activity.adapter.getItemCount() == 3);
        assertEquals(Arrays.asList("D-Link", "Linksys", "TP-Link"), texts(rv, R.id.tvVendor));

        // Back first clears the search and shows all again; then it closes the screen.
        activity.onBackPressed();
        assertEquals("", activity.searchView.getQuery().toString());
        waitFor(() -> activity.adapter.getItemCount() == 9);
        // After the first back the activity is still open, because that press only cleared the
        // query.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void proItemShowsDialogWhoseOkOpensStorePage() throws Exception {
        // Only the data URI of this intent is compared later, so the store page address is what
        // the dialog must open.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.routeradmin"));
        resolves(store);
        RouterPasswordsActivity activity = openVendors();

        shadowOf(activity).clickMenuItem(R.id.action_get_pro_app);
        // Idling the main looper lets the menu action's dialog actually show before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(store.getData(), next.getData());
        assertFalse(dialog.isShowing());

        // A second round checks Cancel: the dialog closes and nothing is started.
        shadowOf(activity).clickMenuItem(R.id.action_get_pro_app);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The earlier getNextStartedActivity call consumed the store intent, so any intent left
        // here would have come from Cancel.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void vendorOpensModelsWithCredentialsAndSearchNarrowsThem() throws Exception {
        RouterModelsActivity activity = openModels("Cisco");
        RecyclerView rv = activity.findViewById(R.id.rvModels);
        assertEquals(Arrays.asList("RV042", "RV110W", "RV320"), texts(rv, R.id.tvModel));
        // Row texts carry the "User " and "Password " prefixes, so the comparison covers the
        // labels as well as the values.
        assertEquals(Arrays.asList("User admin", "User cisco", "User cisco"), texts(rv, R.id.tvUser));
        assertEquals(Arrays.asList("Password admin", "Password cisco", "Password cisco"), texts(rv, R.id.tvPassword));

        // By user name or password, ignoring case.
        activity.searchView.setQuery("CISCO", false);
        // "CISCO" matches the cisco user and password of RV110W and RV320, but not RV042, whose
        // credentials are admin.
        waitFor(() -> activity.adapter.getItemCount() == 2);
        assertEquals(Arrays.asList("RV110W", "RV320"), texts(rv, R.id.tvModel));
        // By model.
        activity.searchView.setQuery("rv04", false);
        // "rv04" matches the model name RV042 ignoring case.
        waitFor(() -> activity.adapter.getItemCount() == 1);
        assertEquals(Arrays.asList("RV042"), texts(rv, R.id.tvModel));
        // An empty query shows all.
        activity.searchView.setQuery("", false);
        waitFor(() -> activity.adapter.getItemCount() == 3);
    }

    @Test
    public void routerPageRowOpensGatewayPage() throws Exception {
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = (1 << 24) | (77 << 16) | (168 << 8) | 192;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://192.168.77.1"));
        resolves(page);
        RouterModelsActivity activity = openModels("Netgear");

        // Clicking the router web page row must open the gateway address taken from the shadowed
        // DhcpInfo.
        activity.findViewById(R.id.llWebPage).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(page.getData(), next.getData());
    }

    /**
     * Opens the vendor screen through MainActivity and returns it only once its list and search
     * view are ready.
     */
    private static RouterPasswordsActivity openVendors() throws Exception {
        RouterPasswordsActivity activity = open(R.id.llRouterPasswords, RouterPasswordsActivity.class).get();
        waitFor(() -> activity.adapter.getItemCount() > 0 && activity.searchView != null);
        return activity;
    }

    private static RouterModelsActivity openModels(String vendor) throws Exception {
        RouterPasswordsActivity vendors = openVendors();
        RecyclerView rv = vendors.findViewById(R.id.rvVendors);
        // The row is found by its displayed name; an unknown vendor gives index -1, getChildAt
        // returns null and the click fails with a NullPointerException.
        rv.getChildAt(texts(rv, R.id.tvVendor).indexOf(vendor)).performClick();
        Intent intent = shadowOf(vendors).getNextStartedActivity();
        // The vendor reaches the models screen as the "vendor" string extra.
        assertEquals(vendor, intent.getStringExtra("vendor"));
        // The models screen is built from the exact intent the vendor click started, so it sees
        // the same extras as on a device.
        RouterModelsActivity activity = Robolectric.buildActivity(RouterModelsActivity.class, intent).setup().get();
        waitFor(() -> activity.adapter.getItemCount() > 0 && activity.searchView != null);
        return activity;
    }
}
