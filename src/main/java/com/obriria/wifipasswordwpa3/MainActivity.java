/*
 * Applies the language preference, builds the coloured toolbar and wires each row of the start
 * screen to the activity it opens. The locale is set on the resources before setContentView, so
 * the layout is inflated with the chosen strings. When PreferencesActivity sets languageChanged,
 * the next onResume clears it and recreates the activity, which runs onCreate again with the new
 * setting.
 */
package com.obriria.wifipasswordwpa3;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.utils.AppUtils;

import java.util.Locale;

/**
 * Start screen: one row per screen of the app.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set by PreferencesActivity when the language switch changes; this screen then reloads.
     */
    public static boolean languageChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // English instead of the device language when the preference asks for it.
        boolean english = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("default_language", false);
        // Without the preference, the device language is used with no country, so a French
        // (Canada) device gets plain French resources.
        Locale locale = english ? Locale.ENGLISH : new Locale(Locale.getDefault().getLanguage());
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // Must come before setContentView; views inflated earlier would keep the old strings.
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        setContentView(R.layout.activity_main);

        // Window bar colours exist only from Lollipop on; older versions keep the theme's bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(AppUtils.getColor(this, R.color.blue_status_bar));
            getWindow().setNavigationBarColor(AppUtils.getColor(this, R.color.black));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setTitleTextColor(AppUtils.getColor(this, R.color.white));
        toolbar.setBackgroundColor(AppUtils.getColor(this, R.color.blue));
        setSupportActionBar(toolbar);

        openOnClick(R.id.llWifiList, WifiListActivity.class);
        openOnClick(R.id.llWifiPassword, WifiPasswordActivity.class);
        openOnClick(R.id.llDevices, WifiScannerActivity.class);
        openOnClick(R.id.llMyDevice, MyDeviceActivity.class);
        openOnClick(R.id.llRouter, RouterActivity.class);
        openOnClick(R.id.llRouterPasswords, RouterPasswordsActivity.class);
        openOnClick(R.id.llSpeedTest, WifiSpeedTestActivity.class);
        openOnClick(R.id.llPreferences, PreferencesActivity.class);
    }

    /**
     * Each row starts its screen with a plain intent that carries no extras.
     */
    private void openOnClick(int rowId, Class<?> screen) {
        View row = findViewById(rowId);
        row.setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (languageChanged) {
            // Cleared before recreate so the new instance does not recreate again.
            languageChanged = false;
            recreate();
        }
    }
}
