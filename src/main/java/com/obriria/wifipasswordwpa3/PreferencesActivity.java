/*
 * Builds the settings screen, where each row in the layout either writes a flag through
 * VendorCache's SharedPreferences, launches an outside intent or opens another activity. The
 * language switch saves default_language and applies English or the device language to this
 * activity's Resources. It then sets MainActivity.languageChanged and restarts this activity so
 * its views reload with the new strings. The remove-ads row is hidden once a purchase is recorded:
 * VendorCache checks this at creation, and onRestart and onResume check the "purchase" key. Nearly
 * every step sits in a catch-all that swallows errors, so a failure leaves the screen partly wired
 * rather than crashing.
 */
package com.obriria.wifipasswordwpa3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.utils.AppUtils;

import java.util.Locale;

import storage.VendorCache;

public class PreferencesActivity extends AppCompatActivity {
    /**
     * Kept as a field so onRestart and onResume can hide the row after a purchase completes
     * elsewhere; it stays null if onCreate fails before assigning it, which both callbacks check.
     */
    public LinearLayout removeAdsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_preferences);
            // One VendorCache supplies the initial switch state and the purchase check, and the
            // language listener captures it, so the same preferences object is read and written.
            VendorCache vendorCache = new VendorCache(this);

            // Status and navigation bar colors are set only from API 21 up, where Window offers
            // these setters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(AppUtils.getColor(getApplicationContext(), R.color.blue_status_bar));
                getWindow().setNavigationBarColor(AppUtils.getColor(getApplicationContext(), R.color.black));
            }

            setupToolbar();

            // Default language
            SwitchCompat swLanguage = findViewById(R.id.swDefaultLang);
            // Defaults to false when the key is absent, so the switch starts off and the device
            // language applies.
            swLanguage.setChecked(vendorCache.preferences.getBoolean("default_language", false));
            // The listener is attached after setChecked, so restoring the saved state does not
            // fire it and trigger a restart on every creation.
            swLanguage.setOnCheckedChangeListener((compoundButton, checked) -> {
                Locale locale;
                if (checked) {
                    SharedPreferences.Editor editor = vendorCache.preferences.edit();
                    editor.putBoolean("default_language", true);
                    editor.apply();
                    locale = Locale.ENGLISH;
                } else {
                    SharedPreferences.Editor editor = vendorCache.preferences.edit();
                    editor.putBoolean("default_language", false);
                    editor.apply();
                    // Builds a language-only locale from the system default and drops the country,
                    // e.g. a default of fr_CA yields fr.
                    locale = new Locale(Locale.getDefault().getLanguage());
                }
                try {
                    // This changes only this activity's Resources; any failure is swallowed and
                    // the restart below still happens.
                    Resources resources = getResources();
                    DisplayMetrics dm = resources.getDisplayMetrics();
                    Configuration config = resources.getConfiguration();
                    config.setLocale(locale);
                    resources.updateConfiguration(config, dm);
                } catch (Throwable ignore) {
                }
                // This static flag tells MainActivity that the language was changed from this
                // screen.
                MainActivity.languageChanged = true;
                // Finishing and then starting the same launching intent recreates this screen, so
                // its layout inflates again under the updated configuration.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            });

            // More apps
            LinearLayout llMoreApps = findViewById(R.id.llMoreApps);
            llMoreApps.setOnClickListener(v -> {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=" + "DEVELOPER_ID"));
                    // Limiting the intent to the Play Store package means resolveActivity returns
                    // null when that app is absent, and the click then does nothing.
                    intent.setPackage("com.android.vending");
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } catch (Throwable ignore) {
                }
            });

            // Rate app
            LinearLayout llRateApp = findViewById(R.id.llRateApp);
            llRateApp.setOnClickListener(v -> AppUtils.rateApp(this));

            // Share app
            LinearLayout llShareApp = findViewById(R.id.llShareApp);
            llShareApp.setOnClickListener(v -> {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The store link is built from this app's own package name, so it follows the
                    // installed applicationId.
                    intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        // createChooser lets the user pick the target app, with the send_to string
                        // as the chooser title.
                        startActivity(Intent.createChooser(intent, getString(R.string.send_to)));
                    }
                } catch (Throwable ignore) {
                }
            });

            // Remove ads
            removeAdsLayout = findViewById(R.id.llRemoveAds);
            // The click handler is still attached below, but a row that is GONE cannot be tapped.
            if (vendorCache.isProductPurchase()) {
                removeAdsLayout.setVisibility(View.GONE);
            }
            removeAdsLayout.setOnClickListener(v -> AppUtils.productPurchase(this));

            // Policy settings
            LinearLayout llPolicy = findViewById(R.id.llPolicy);
            llPolicy.setOnClickListener(v -> {
                try {
                    Intent intent = new Intent(this, PolicySettingsActivity.class);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } catch (Throwable ignore) {
                }
            });

            // App version
            TextView tvAppVersion = findViewById(R.id.tvAppVersion);
            // Stays empty if the package lookup fails, so the label shows nothing rather than a
            // partial string.
            String appVersion = "";
            try {
                // Prefixes the manifest versionName with v, e.g. versionName 2.1 gives v2.1.
                appVersion = "v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException ignore) {
            }
            tvAppVersion.setText(appVersion);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onRestart() {
        // onRestart is always followed by onResume, so returning to this screen runs the purchase
        // check twice; the second pass finds the row already gone or repeats a cheap read.
        try {
            super.onRestart();
            // Only a visible row is rechecked, since nothing here ever makes the row visible again
            // once it is hidden.
            if (removeAdsLayout != null && removeAdsLayout.getVisibility() == View.VISIBLE) {
                SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                // Reads the purchase flag from the preferences file named after the package,
                // defaulting to not purchased.
                boolean isProductPurchase = prefs.getBoolean("purchase", false);
                if (isProductPurchase) {
                    removeAdsLayout.setVisibility(View.GONE);
                }
            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (removeAdsLayout != null && removeAdsLayout.getVisibility() == View.VISIBLE) {
                SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                boolean isProductPurchase = prefs.getBoolean("purchase", false);
                if (isProductPurchase) {
                    removeAdsLayout.setVisibility(View.GONE);
                }
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Installs the layout's toolbar as the action bar with an up arrow, whose tap reaches
     * onOptionsItemSelected as android.R.id.home; it does nothing if the layout has no toolbar.
     */
    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.preferences));
            toolbar.setTitleTextColor(AppUtils.getColor(getApplicationContext(), R.color.white));
            toolbar.setBackgroundColor(AppUtils.getColor(getApplicationContext(), R.color.blue));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // Applied last so the custom back icon replaces the default up icon that enabling
            // home-as-up sets.
            toolbar.setNavigationIcon(R.drawable.ic_back);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes only this screen and returns to whatever activity launched it.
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
