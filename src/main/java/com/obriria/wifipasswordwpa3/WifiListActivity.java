/*
 * Shows nearby Wi-Fi networks in a RecyclerView backed by WifiAdapter, which refreshes its own
 * data and is handed llInfo to manage. On creation it requests location permission if neither fine
 * nor coarse is granted. When permission is in place and AppUtils.showGpsPermission passes, it
 * switches Wi-Fi on. A Handler reruns adapter.refreshData every 2000 ms until onBackPressed or
 * onDestroy removes the callback. When the permission dialog returns with request code 1001, the
 * same GPS check and Wi-Fi enable run again.
 */
package com.obriria.wifipasswordwpa3;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.wifi.adapters.WifiAdapter;

import app.utils.AppUtils;

public class WifiListActivity extends AppCompatActivity {

    public WifiAdapter adapter;
    /**
     * The handler and runnable are fields so the runnable can repost itself and the back and
     * destroy paths can cancel it.
     */
    public Handler handler;
    public Runnable refreshRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_wifi_list);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(AppUtils.getColor(this, R.color.blue_status_bar));
                getWindow().setNavigationBarColor(AppUtils.getColor(this, R.color.black));
            }

            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle(getString(R.string.wifi_list));
                toolbar.setTitleTextColor(AppUtils.getColor(this, R.color.white));
                toolbar.setBackgroundColor(AppUtils.getColor(this, R.color.blue));
                setSupportActionBar(toolbar);
                toolbar.setNavigationIcon(R.drawable.ic_back);
            }

            boolean isLocationPermEnabled = true;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int fineLocation = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                    int coarseLocation = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                    // Either permission is enough; the request goes out only when both are
                    // missing, and the answer arrives in onRequestPermissionsResult with code
                    // 1001.
                    if (!(fineLocation == PackageManager.PERMISSION_GRANTED || coarseLocation == PackageManager.PERMISSION_GRANTED)) {
                        isLocationPermEnabled = false;
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1001);
                    }
                }
            } catch (Throwable ignore) {
                // If the check itself throws, the flag is treated as granted so the GPS and Wi-Fi
                // step below still runs.
                isLocationPermEnabled = true;
            }

            // Skipped while a permission request is pending; onRequestPermissionsResult repeats
            // this step once the user grants access.
            if (isLocationPermEnabled && AppUtils.showGpsPermission(this, 0)) {
                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // This inner try keeps a failing setWifiEnabled from skipping the list setup that
                // follows.
                try {
                    if (wifi != null && !wifi.isWifiEnabled()) {
                        wifi.setWifiEnabled(true);
                    }
                } catch (Throwable ignore) {
                }
            }

            LinearLayout llInfo = findViewById(R.id.llInfo);
            RecyclerView rvWifi = findViewById(R.id.rvWifiList);
            rvWifi.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // Without an item animator the list redraws without animation on each 2-second
            // refresh.
            rvWifi.setItemAnimator(null);
            adapter = new WifiAdapter(this, llInfo);
            rvWifi.setAdapter(adapter);

            handler = new Handler();
            // The runnable reposts itself after each refresh, giving a loop with a 2000 ms period
            // on the Handler of the thread running onCreate.
            refreshRunnable = () -> {
                adapter.refreshData();
                handler.postDelayed(refreshRunnable, 2000);
            };
            handler.postDelayed(refreshRunnable, 2000);

            // An immediate refresh fills the list at once instead of waiting for the first
            // 2-second tick.
            adapter.refreshData();
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Acts only on this screen's request code and only if AppUtils now reports location
            // permission; a denial leaves Wi-Fi untouched.
            if (1001 == requestCode && AppUtils.isLocationPermissionEnabled(this)) {
                if (AppUtils.showGpsPermission(this, 0)) {
                    WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifi != null && !wifi.isWifiEnabled()) {
                        wifi.setWifiEnabled(true);
                    }
                }
            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onBackPressed() {
        if (handler != null && refreshRunnable != null) {
            // Stops the refresh loop before finishing; onDestroy removes the callback again, which
            // is harmless.
            handler.removeCallbacks(refreshRunnable);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        try {
            // Cancelling pending refreshes keeps the Handler from calling the adapter after the
            // activity is destroyed.
            if (handler != null && refreshRunnable != null) {
                handler.removeCallbacks(refreshRunnable);
            }
            super.onDestroy();
        } catch (Throwable ignore) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
