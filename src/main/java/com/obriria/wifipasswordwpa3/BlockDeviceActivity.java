package com.obriria.wifipasswordwpa3;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ads.AdsState;
import app.utils.AppUtils;
import com.adsplatform.AdsPlatform;

import objects.DeviceObject;

/**
 * Activity that shows how to block a device.
 */
public class BlockDeviceActivity extends AppCompatActivity {

    // Device to block.
    public DeviceObject device;


    /**
     * Shows the device passed as the "device_object" parcelable extra. Without that extra, only
     * the toolbar is set up and the copy icon gets no listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is swallowed. The screen may then stay partly filled instead
        // of crashing.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_block_device);

            // Show ads if needed.
            SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            // The interstitial is skipped when the "purchase" flag is set in the package-named
            // preferences, or while AdsState.adShown is true. Because adShown lives in AdsState,
            // every activity that checks it shares the 120000 ms = 2 minute gap.
            if (!sharedPreferences.getBoolean("purchase", false) && !AdsState.adShown) {

                // Disable ads for 2 minutes.
                AdsState.adShown = true;
                // The flag is raised before the ad is shown, so another activity created during
                // the gap will not show a second ad.
                AdsPlatform.showAdsPlatformInterstitialAd();
                // The reset runnable does not reference this activity, so it still runs if the
                // activity has finished.
                new Handler().postDelayed(() -> {

                    // Enable ads after 2 minutes.
                    AdsState.adShown = false;

                }, 120000);
            }

            // Change status and navigation bar color in lollipop or above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(AppUtils.getColor(getApplicationContext(), R.color.blue_status_bar));
                getWindow().setNavigationBarColor(AppUtils.getColor(getApplicationContext(), R.color.black));
            }

            // Setup toolbar.
            setupToolbar();

            // Get widgets.
            ImageView ivCopy = findViewById(R.id.ivCopy);

            // Set default data.
            if (getIntent() != null && getIntent().getExtras() != null) {

                // Get device object.
                device = getIntent().getExtras().getParcelable("device_object");

                // The device should not be null.
                if (device != null) {

                    // Get mac to copy.
                    String mac = device.mac.toUpperCase();

                    // Show router and set click listener event.
                    TextView tvRouter = findViewById(R.id.tvRouter);
                    tvRouter.setText(device.gateway);
                    // Tapping the router text opens the gateway address in the router's web page.
                    tvRouter.setOnClickListener(view -> {

                        // Open router in web page.
                        AppUtils.goToRouterPage(this, device.gateway);
                    });

                    // Show mac.
                    TextView tvMac = findViewById(R.id.tvMac);
                    // The uppercase form is both displayed and copied, so the clipboard matches
                    // the screen.
                    tvMac.setText(mac);

                    // Copy MAC to Clipboard on click.
                    ivCopy.setOnClickListener(view -> {
                        // Failures of the clipboard or the toast are ignored, and the tap then has
                        // no visible effect.
                        try {

                            // Get ClipboardManager reference.
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                            // Create the ClipData.
                            ClipData clipData = ClipData.newPlainText("data", mac);

                            // Assign the ClipData.
                            if (clipboardManager != null) {
                                // With no clipboard service, nothing is copied but the "copied"
                                // toast still shows.
                                clipboardManager.setPrimaryClip(clipData);
                            }

                            // Show message.
                            Toast.makeText(this, getString(R.string.copied_info), Toast.LENGTH_SHORT).show();

                        } catch (Throwable ignored){}
                    });
                }
            }

        } catch (Throwable ignored){}
    }

    /**
     * Setup toolbar.
     */
    public final void setupToolbar() {

        // Get widgets.
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Setup toolbar.
        if(toolbar != null){

            // If the layout has no toolbar, nothing here runs and there is no action bar.
            toolbar.setTitle(getString(R.string.how_to_block));
            toolbar.setTitleTextColor(AppUtils.getColor(getApplicationContext(),R.color.white));
            toolbar.setBackgroundColor(AppUtils.getColor(getApplicationContext(), R.color.blue));
            setSupportActionBar(toolbar);

            // if SupportActionBar != null, getSupportActionBar() returns an instance of ActionBar
            if (getSupportActionBar() != null) {

                // show navigation arrow on toolbar.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // Taps on this icon reach onOptionsItemSelected as android.R.id.home.
            toolbar.setNavigationIcon(R.drawable.ic_back);
        }
    }


    /**
     * Back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow closes this activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
