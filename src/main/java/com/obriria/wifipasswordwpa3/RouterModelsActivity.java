package com.obriria.wifipasswordwpa3;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.RouterModelsAdapter;

import app.utils.AppUtils;

import java.lang.reflect.Field;

import network.NetworkHelper;

/**
 * Activity to show router models list of given vendor.
 */
public class RouterModelsActivity extends AppCompatActivity {

    // Loaded vendor.
    public String vendor = "";

    // Router models adapter and search view to filter.
    public RouterModelsAdapter adapter;
    /**
     * Set in onCreateOptionsMenu and null until then; onBackPressed checks for null.
     */
    public SearchView searchView;

    /**
     * Lists the router models of the vendor passed as the "vendor" extra.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_router_models);

            // Get router vendor from extras.
            if (getIntent() != null && getIntent().getExtras() != null) {
                // getString returns null when the key is absent. vendor keeps "" only when the
                // intent has no extras at all.
                vendor = getIntent().getExtras().getString("vendor");
            }

            // Change status and navigation bar color in lollipop or above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(AppUtils.getColor(this, R.color.blue_status_bar));
                getWindow().setNavigationBarColor(AppUtils.getColor(this, R.color.black));
            }

            // Get widgets.
            Toolbar toolbar = findViewById(R.id.toolbar);

            // Setup toolbar.
            if (toolbar != null) {
                toolbar.setTitle(vendor);
                toolbar.setTitleTextColor(AppUtils.getColor(this, R.color.white));
                toolbar.setBackgroundColor(AppUtils.getColor(this, R.color.blue));
                setSupportActionBar(toolbar);
                toolbar.setNavigationIcon(R.drawable.ic_back);
            }

            // Get widgets.
            ProgressBar pbCircle = findViewById(R.id.pbCircle);
            RecyclerView rvModels = findViewById(R.id.rvModels);

            // Add Layout Manager and Adapter.
            rvModels.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            // With no item animator, nothing animates when filtering changes the list.
            rvModels.setItemAnimator(null);
            // The adapter is kept in a field so the search listener can filter it.
            adapter = new RouterModelsAdapter(this, pbCircle, vendor);
            rvModels.setAdapter(adapter);

            // Go to router page.
            LinearLayout llWebPage = findViewById(R.id.llWebPage);
            // The gateway is looked up at click time, so it reflects the network at the moment of
            // the tap.
            llWebPage.setOnClickListener(view -> {

                // Get router data.
                NetworkHelper networkHelper = new NetworkHelper(this);
                String gateWay = networkHelper.getMyDevice().gateway;

                // Open router in web page.
                AppUtils.goToRouterPage(this, gateWay);
            });

        } catch (Throwable ignored){}
    }


    /**
     * Back from search mode and normal back button.
     */
    @Override
    public void onBackPressed() {
        // When the query is non-empty, back first clears and collapses the search. Only with an
        // empty query does back close the screen.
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
        getMenuInflater().inflate(R.menu.menu_models, menu);
        MenuItem menuItem = menu.findItem(R.id.search_widget);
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
                    // Returning false leaves submit to SearchView's default handling, since
                    // filtering already runs on every change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String textForSearch) {

                    // A new filter object is created on each text change. If the adapter does not
                    // exist yet, the change is reported as unhandled.
                    if (adapter != null) {
                        // Filter models.
                        adapter.new RouterModelsFilter().filter(textForSearch);
                        return true;
                    }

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
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
