package com.obriria.wifipasswordwpa3;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.utils.AppUtils;

import network.NetworkHelper;

import objects.DeviceObject;

/**
 * Activity to show router with all external info.
 */
public class RouterActivity extends AppCompatActivity {

    /**
     * Shows the router reached through the current device's gateway, plus the external IP.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is swallowed. Views after the failing step keep their layout
        // defaults.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_router);

            // Change status and navigation bar color in lollipop or above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(AppUtils.getColor(this, R.color.blue_status_bar));
                getWindow().setNavigationBarColor(AppUtils.getColor(this, R.color.black));
            }

            // Get widgets.
            Toolbar toolbar = findViewById(R.id.toolbar);

            // Setup toolbar.
            if (toolbar != null) {
                toolbar.setTitle(getString(R.string.router));
                toolbar.setTitleTextColor(AppUtils.getColor(this, R.color.white));
                toolbar.setBackgroundColor(AppUtils.getColor(this, R.color.blue));
                setSupportActionBar(toolbar);
                toolbar.setNavigationIcon(R.drawable.ic_back);
            }

            // Get router data.
            NetworkHelper networkHelper = new NetworkHelper(this);
            // Order matters here. The gateway is needed to look up the MAC, and getMyRouter needs
            // both.
            String gateWay = networkHelper.getMyDevice().gateway;
            String mac = networkHelper.getMacFromIp(gateWay);
            DeviceObject myRouter = networkHelper.getMyRouter(gateWay, mac);

            // Get and show vendor.
            TextView tvRouterName = findViewById(R.id.tvRouterName);
            // The vendor name is filled into tvRouterName asynchronously, so it can appear after
            // the other fields.
            networkHelper.getVendorFromMacAsync(myRouter.mac, tvRouterName);

            // Set router web page.
            LinearLayout llWebPage = findViewById(R.id.llWebPage);
            // Opens myRouter.ip, which is the object built from the gateway, rather than the
            // gateway string itself.
            llWebPage.setOnClickListener(view -> AppUtils.goToRouterPage(this, myRouter.ip));

            // Set External Ip and copy button data.
            TextView tvExternalIp = findViewById(R.id.tvExternalIp);
            // getExternalIp is called here and again on every copy tap. The copied value therefore
            // comes from a fresh call, not from the displayed text.
            tvExternalIp.setText(networkHelper.getExternalIp());
            ImageView ivExternalIpCopy = findViewById(R.id.ivExternalIpCopy);
            ivExternalIpCopy.setOnClickListener(view -> {

                // Copy IP to clipboard.
                copyToClipboard(networkHelper.getExternalIp());

            });

            // Set IP and copy button data.
            TextView tvIp = findViewById(R.id.tvIp);
            // The remaining fields all come from myRouter, which the listeners capture, so each
            // copy matches its displayed value.
            tvIp.setText(myRouter.ip);
            ImageView ivIpCopy = findViewById(R.id.ivIpCopy);
            ivIpCopy.setOnClickListener(view -> {

                // Copy IP to clipboard.
                copyToClipboard(myRouter.ip);

            });

            // Set Mask and copy button data.
            TextView tvMask = findViewById(R.id.tvMask);
            tvMask.setText(myRouter.mask);
            ImageView ivMskCopy = findViewById(R.id.ivMskCopy);
            ivMskCopy.setOnClickListener(view -> {

                // Copy Mask to clipboard.
                copyToClipboard(myRouter.mask);

            });

            // Set MAC and copy button data.
            TextView tvMac = findViewById(R.id.tvMac);
            tvMac.setText(myRouter.mac);
            ImageView ivMacCopy = findViewById(R.id.ivMacCopy);
            ivMacCopy.setOnClickListener(view -> {

                // Copy MAC to clipboard.
                copyToClipboard(myRouter.mac);

            });

            // Set DNS1 and copy button data.
            TextView tvDns1 = findViewById(R.id.tvDns1);
            tvDns1.setText(myRouter.dns1);
            ImageView ivDns1Copy = findViewById(R.id.ivDns1Copy);
            ivDns1Copy.setOnClickListener(view -> {

                // Copy DNS1 to clipboard.
                copyToClipboard(myRouter.dns1);

            });

            // Set DNS2 and copy button data.
            TextView tvDns2 = findViewById(R.id.tvDns2);
            tvDns2.setText(myRouter.dns2);
            ImageView ivDns2Copy = findViewById(R.id.ivDns2Copy);
            ivDns2Copy.setOnClickListener(view -> {

                // Copy DNS2 to clipboard.
                copyToClipboard(myRouter.dns2);

            });

            // Check Wi-Fi state.
            AppUtils.isWifiEnabled(this);

        } catch (Throwable ignored){}
    }


    /**
     * Copy given info into clipboard.
     *
     * @param info Info to share.
     */
    public final void copyToClipboard(String info) {
        // All copy icons share this helper, and failures are swallowed.
        try {

            // Get ClipboardManager reference.
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

            // Create the ClipData.
            ClipData clipData = ClipData.newPlainText("data", info);

            // Assign the ClipData.
            if (clipboardManager != null) {
                // With no clipboard service, nothing is copied but the toast still reports
                // success.
                clipboardManager.setPrimaryClip(clipData);
            }

            // Show message.
            Toast.makeText(this, getString(R.string.copied_info), Toast.LENGTH_SHORT).show();

        } catch (Throwable ignored){}
    }


    /**
     * Back button.
     */
    @Override
    public void onBackPressed() {
        // Back simply closes the screen, the same as the toolbar arrow.
        finish();
    }


    /**
     * Back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow arrives as android.R.id.home and closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
