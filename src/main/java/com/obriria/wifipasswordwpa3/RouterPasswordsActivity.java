/*
 * Lists router vendors in a RecyclerView fed by VendorsAdapter and shows a string stored in shared
 * preferences under the current router's MAC address. onCreate asks NetworkHelper for this
 * device's gateway, resolves that gateway's MAC, builds the router object and reads the saved
 * value for that MAC. onCreateOptionsMenu inflates a search box whose text changes are passed to
 * the adapter's filter. The searchView field it stores lets the back key clear an active search
 * before the activity closes. A separate menu item opens ProDialogFragment with a package name in
 * its arguments.
 */
package com.obriria.wifipasswordwpa3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.VendorsAdapter;

import app.utils.AppUtils;

import dialogs.ProDialogFragment;

import java.lang.reflect.Field;

import network.NetworkHelper;

import objects.DeviceObject;

/**
 * Activity to show routers passwords list.
 */
public class RouterPasswordsActivity extends AppCompatActivity {

    // Vendors adapter and search view to filter.
    public VendorsAdapter adapter;
    /**
     * Set only by onCreateOptionsMenu, so it is null until the menu is built, which onBackPressed
     * checks before using it.
     */
    public SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All setup is inside one catch-all, so if the gateway or router lookup throws, the vendor
        // list below is never given a layout manager or adapter.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_router_passwords);

            // Change status and navigation bar color in lollipop or above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(AppUtils.getColor(this, R.color.blue_status_bar));
                getWindow().setNavigationBarColor(AppUtils.getColor(this, R.color.black));
            }

            // Get widgets.
            Toolbar toolbar = findViewById(R.id.toolbar);

            // Setup toolbar.
            if (toolbar != null) {
                toolbar.setTitle(getString(R.string.router_passwords));
                toolbar.setTitleTextColor(AppUtils.getColor(this, R.color.white));
                toolbar.setBackgroundColor(AppUtils.getColor(this, R.color.blue));
                setSupportActionBar(toolbar);
                toolbar.setNavigationIcon(R.drawable.ic_back);
            }

            // Get router data.
            NetworkHelper networkHelper = new NetworkHelper(this);
            String gateWay = networkHelper.getMyDevice().gateway;
            DeviceObject myRouter = networkHelper.getMyRouter(gateWay, networkHelper.getMacFromIp(gateWay));
            SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            TextView tvMyRouter = findViewById(R.id.tvMyRouter);
            // The router MAC is the key in the app's MODE_PRIVATE preferences file named after the
            // package. With no saved entry for that MAC, the view shows an empty string.
            tvMyRouter.setText(sharedPreferences.getString(myRouter.mac, ""));

            // Get widgets.
            ProgressBar pbCircle = findViewById(R.id.pbCircle);
            RecyclerView rvVendors = findViewById(R.id.rvVendors);

            // Add Layout Manager and Adapter.
            rvVendors.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            // Item animations are turned off. The list content comes from the adapter, which also
            // receives the progress bar.
            rvVendors.setItemAnimator(null);
            adapter = new VendorsAdapter(this, pbCircle);
            rvVendors.setAdapter(adapter);

        } catch (Throwable ignored){}
    }


    /**
     * Back from search mode and normal back button.
     */
    @Override
    public void onBackPressed() {
        // With a non-empty query, back first collapses the search view and empties its text
        // instead of closing; a later back with an empty query finishes the activity.
        if (searchView != null && !searchView.getQuery().toString().isEmpty()) {
            searchView.onActionViewCollapsed();
            searchView.setQuery("", false);
        } else {
            finish();
        }
    }


    /**
     * Add custom menu to toolbar.
     *
     * @param menu Menu of toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_routers, menu);
        MenuItem menuItem = menu.findItem(R.id.search_widget);
        // Null when the menu item has no action view, in which case no styling or search listener
        // is applied.
        searchView = (SearchView) menuItem.getActionView();

        if (searchView != null) {

            // Search text color.
            EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            searchEditText.setTextColor(getResources().getColor(R.color.white));
            searchEditText.setHintTextColor(getResources().getColor(R.color.white));

            // Change icon of search.
            try {
                // Reads SearchView's private field "mSearchButton" by reflection to replace its
                // icon. If that field is absent or not an ImageView, the catch keeps the default
                // icon.
                Field searchField = SearchView.class.getDeclaredField("mSearchButton");
                searchField.setAccessible(true);
                ImageView searchButton = (ImageView) searchField.get(searchView);

                if (searchButton != null) {
                    searchButton.setImageResource(R.drawable.ic_search);
                }
            } catch (Throwable ignored){}

            // Search listener.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String textForSearch) {
                    // Returning false leaves submit to the SearchView's default handling, because
                    // filtering already happens on every text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String textForSearch) {

                    // Each text change builds a new VendorsFilter on the adapter and filters with
                    // the current text; true marks the change as handled.
                    if (adapter != null) {
                        // Filter vendors.
                        adapter.new VendorsFilter().filter(textForSearch);
                        return true;
                    }

                    // Before the adapter exists, the change is left to the SearchView's default
                    // handling.
                    return false;
                }
            });
        }

        // Returning true makes the inflated menu visible.
        return true;
    }


    /**
     * Back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // The pro item hands a fixed package name to the dialog through its arguments bundle,
        // under the key package_name.
        if (id == R.id.action_get_pro_app) {

            // Get data into bundle.
            Bundle bundle = new Bundle();
            bundle.putString("package_name", "com.example.routeradmin");

            // Show pro advice dialog.
            ProDialogFragment proDialogFragment = new ProDialogFragment();
            proDialogFragment.setArguments(bundle);
            proDialogFragment.show(getSupportFragmentManager(), "");

            return true;
        }

        // Any other item falls back to default handling.
        return super.onOptionsItemSelected(item);
    }
}
