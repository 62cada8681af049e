/*
 * Generates Wi-Fi keys for a chosen security type and lets the user copy them. At creation it may
 * show an interstitial ad. It then reads an optional WifiObject parcelable from the intent extras
 * and labels the screen with that network's SSID and BSSID. The spinner position is stored in
 * selectedSecurity and passed to WifiScanner.getPassword, both when the selection changes and when
 * the generate button is tapped, and the result goes into tvKey. The copy icon puts tvKey's
 * current text on the clipboard.
 */
package com.obriria.wifipasswordwpa3;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.adsplatform.AdsPlatform;

import ads.InterstitialAds;

import app.utils.AppUtils;

import objects.WifiObject;

import storage.StorageFlags;

import wifi.WifiScanner;

public class WifiPasswordActivity extends AppCompatActivity {

    /**
     * Index into the spinner's stringArray, starting at 0, the first entry, WPA3 192 bits; the
     * generate button reuses it.
     */
    public int selectedSecurity;
    /**
     * Null when the activity starts without a wifi_object extra, in which case the SSID row is
     * hidden.
     */
    public WifiObject wifiObject;

    /**
     * Rate-limited interstitial that is never shown after a purchase. The static
     * StorageFlags.adShown allows at most one show per 300000 ms (5 minutes).
     */
    public final void showInterstitialAd() {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        boolean isProductPurchase = prefs.getBoolean("purchase", false);
        if (!isProductPurchase && !StorageFlags.adShown) {
            // The flag is set before the show is attempted, so even a failed show blocks further
            // attempts until the delayed reset runs.
            StorageFlags.adShown = true;
            try {
                // The preloaded InterstitialAds instance is used when it has loaded; otherwise the
                // call falls back to AdsPlatform.showInterstitial.
                if (InterstitialAds.interstitialAd != null && InterstitialAds.interstitialAd.isLoaded()) {
                    InterstitialAds.interstitialAd.show();
                } else {
                    AdsPlatform.showInterstitial();
                }
            } catch (Throwable ignore) {
            }
            // The reset is posted outside the try, so it is scheduled whether or not the show
            // threw.
            new Handler().postDelayed(() -> StorageFlags.adShown = false, 300000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_wifi_password);

            // Runs before the rest of setup, so every creation of this screen makes an ad attempt,
            // subject to the purchase flag and adShown.
            showInterstitialAd();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(AppUtils.getColor(this, R.color.blue_status_bar));
                getWindow().setNavigationBarColor(AppUtils.getColor(this, R.color.black));
            }

            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle(getString(R.string.wifi_password));
                toolbar.setTitleTextColor(AppUtils.getColor(this, R.color.white));
                toolbar.setBackgroundColor(AppUtils.getColor(this, R.color.blue));
                setSupportActionBar(toolbar);
                toolbar.setNavigationIcon(R.drawable.ic_back);
            }

            selectedSecurity = 0;
            if (getIntent() != null && getIntent().getExtras() != null) {
                // getParcelable returns null when the key is absent, which leaves wifiObject null.
                wifiObject = getIntent().getExtras().getParcelable("wifi_object");
            }

            LinearLayout llSid = findViewById(R.id.llSid);
            if (wifiObject != null) {
                TextView tvSid = findViewById(R.id.tvSid);
                // e.g. ssid Home and bssid 00:11:22:33:44:55 display as Home - 00:11:22:33:44:55.
                tvSid.setText(wifiObject.ssid + " - " + wifiObject.bssid);
                llSid.setVisibility(View.VISIBLE);
            } else {
                llSid.setVisibility(View.GONE);
            }

            // Password generator
            TextView keyEt = findViewById(R.id.tvKey);
            // Only the spinner position is passed on, so the order of this list decides which
            // index each label sends to getPassword.
            String[] stringArray = {"WPA3 192 bits", "WPA2 160 bits", "WPA2 504 bits", "WPA 160 bits", "WPA 504 bits", "WEP 40 bits", "WEP 128 bits", "WEP 232 bits"};
            Spinner spSecurity = findViewById(R.id.spSecurity);
            spSecurity.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, stringArray));
            spSecurity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stored so the generate button can produce another key of the same type
                    // without reading the spinner.
                    selectedSecurity = position;
                    // A new WifiScanner bound to this activity is built for each selection and for
                    // each button tap.
                    WifiScanner wifiScanner = new WifiScanner(WifiPasswordActivity.this);
                    String password = wifiScanner.getPassword(position);
                    keyEt.setText(password);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            Button btnGenerate = findViewById(R.id.btnGenerate);
            btnGenerate.setOnClickListener(view -> {
                WifiScanner wifiScanner = new WifiScanner(WifiPasswordActivity.this);
                String password = wifiScanner.getPassword(selectedSecurity);
                keyEt.setText(password);
            });

            ImageView ivCopy = findViewById(R.id.ivCopy);
            ivCopy.setOnClickListener(v -> {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        // Copies whatever tvKey shows at the moment of the tap, under the clip
                        // label text.
                        ClipData clip = ClipData.newPlainText("text", keyEt.getText().toString());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(WifiPasswordActivity.this, getString(R.string.copied), Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable ignore) {
                }
            });
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onBackPressed() {
        finish();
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
