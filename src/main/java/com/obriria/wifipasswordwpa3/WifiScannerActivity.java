/*
 * Scans for devices and lists them in a RecyclerView through DeviceAdapter, which is handed the
 * loading, info, count, counter and SSID views and updates them itself. The adapter and the
 * scanStopped flag are public statics, so code outside this instance can reach them. scanStopped
 * is cleared on creation and set on back press. On API levels above 26, the refresh icon first
 * checks that Wi-Fi is on and otherwise opens Wi-Fi settings with a toast. It then starts a new
 * scan unless one is already running. A permission result with code 1001 triggers the GPS check
 * and Wi-Fi enable.
 */
package com.obriria.wifipasswordwpa3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.wifi.adapters.DeviceAdapter;

import app.utils.AppUtils;

public class WifiScannerActivity extends AppCompatActivity {

    /**
     * Static and public, so it outlives the activity and other classes can read scanning or call
     * refreshData; each run of onCreate replaces it.
     */
    @SuppressLint("StaticFieldLeak")
    public static DeviceAdapter scanAdapter;
    /**
     * Shared across instances; the back press sets it true just before finishing.
     */
    public static boolean scanStopped;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_wifi_scanner);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(AppUtils.getColor(this, R.color.blue_status_bar));
                getWindow().setNavigationBarColor(AppUtils.getColor(this, R.color.black));
            }

            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle(getString(R.string.search_devices));
                toolbar.setTitleTextColor(AppUtils.getColor(this, R.color.white));
                toolbar.setBackgroundColor(AppUtils.getColor(this, R.color.blue));
                setSupportActionBar(toolbar);
                toolbar.setNavigationIcon(R.drawable.ic_back);
            }

            // Cleared on every creation so a true value left by an earlier back press does not
            // carry into this session.
            scanStopped = false;
            LinearLayout llLoading = findViewById(R.id.llLoading);
            TextView tvSid = findViewById(R.id.tvSid);
            TextView tvDevices = findViewById(R.id.tvDevices);
            TextView tvScanCounter = findViewById(R.id.tvScanCounter);
            ProgressBar pbCircle = findViewById(R.id.pbCircle);
            // MULTIPLY tints the progress drawable with the blue color resource.
            pbCircle.getIndeterminateDrawable().setColorFilter(AppUtils.getColor(this, R.color.blue), PorterDuff.Mode.MULTIPLY);
            LinearLayout llInfo = findViewById(R.id.llInfo);

            RecyclerView rvListDevices = findViewById(R.id.rvListDevices);
            rvListDevices.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            rvListDevices.setItemAnimator(null);
            // The adapter gets the views it updates during a scan: loading panel, info panel,
            // device count, scan counter and SSID label.
            scanAdapter = new DeviceAdapter(this, llLoading, llInfo, tvDevices, tvScanCounter, tvSid);
            rvListDevices.setAdapter(scanAdapter);

            ImageView ivRefresh = findViewById(R.id.ivRefresh);
            ivRefresh.setOnClickListener(v -> {
                boolean isWifiEnabled = true;
                // Below API 27, isWifiEnabled stays true, so the settings shortcut is used only
                // from API 27 up.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    isWifiEnabled = wifi != null && wifi.isWifiEnabled();
                }

                if (!isWifiEnabled) {
                    Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    if (i.resolveActivity(getPackageManager()) != null) {
                        startActivity(i);
                    }
                    // The toast shows even when no settings activity resolves.
                    Toast.makeText(this, getString(R.string.wifi_info_not_connected), Toast.LENGTH_LONG).show();
                }

                // The scanning check keeps repeated taps from starting a second scan while one is
                // in progress; a scan still starts after the settings prompt.
                if (scanAdapter != null && !scanAdapter.scanning) {
                    scanAdapter.refreshData();
                }
            });
        } catch (Throwable ignore) {
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Acts only on request code 1001 and only when AppUtils reports location permission
            // granted, then passes 1 to showGpsPermission before enabling Wi-Fi.
            if (1001 == requestCode && AppUtils.isLocationPermissionEnabled(this)) {
                if (AppUtils.showGpsPermission(this, 1)) {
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
        // Set before finish so the static flag reads true once back has closed this screen.
        scanStopped = true;
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the activity; other items fall through to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
