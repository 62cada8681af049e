/*
 * Shows the current device's network details (IP, gateway, mask, MAC and two DNS entries), each
 * with its own copy button. The details are read once from NetworkHelper.getMyDevice() when the
 * screen is created. onCreate fills the toolbar and text views from the device field, and each
 * copy button's listener passes the matching field to copyToClipboard. That method puts the value
 * on the system clipboard as plain text and shows a toast. The whole setup runs inside one
 * catch-all block, so a failure at any step silently leaves the remaining views unfilled and
 * without listeners. Back and the toolbar home item both just finish the activity.
 */
package com.obriria.wifipasswordwpa3;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.utils.AppUtils;

import network.NetworkHelper;

import objects.DeviceObject;

/**
 * Activity to show my device info in details.
 */
public class MyDeviceActivity extends AppCompatActivity {

    // My device.
    public DeviceObject device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_my_device);

            // Get screen data.
            NetworkHelper networkHelper = new NetworkHelper(this);
            // The device is read once here. The copy listeners below read the device field when
            // clicked, so they copy whatever this call returned at creation time.
            device = networkHelper.getMyDevice();

            // Change status and navigation bar color in lollipop or above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(AppUtils.getColor(this, R.color.blue_status_bar));
                getWindow().setNavigationBarColor(AppUtils.getColor(this, R.color.black));
            }

            // Get widgets.
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                // The title is only set when a device was found; otherwise the toolbar keeps its
                // default title.
                if (device != null) {
                    toolbar.setTitle(device.getName());
                }
                toolbar.setTitleTextColor(AppUtils.getColor(this, R.color.white));
                toolbar.setBackgroundColor(AppUtils.getColor(this, R.color.blue));
                setSupportActionBar(toolbar);
                // Set after setSupportActionBar, so a tap on this icon reaches
                // onOptionsItemSelected as android.R.id.home.
                toolbar.setNavigationIcon(R.drawable.ic_back);
            }

            // Set data.
            TextView tvIp = findViewById(R.id.tvIp);
            tvIp.setText(device.ip);
            ImageView ivIpCopy = findViewById(R.id.ivIpCopy);
            // Each row follows the same pattern: the text view shows one field of device, and the
            // icon beside it sends that same field to copyToClipboard.
            ivIpCopy.setOnClickListener(view -> {

                // Copy IP to clipboard.
                copyToClipboard(device.ip);

            });

            TextView tvGateWay = findViewById(R.id.tvGateWay);
            tvGateWay.setText(device.gateway);
            ImageView ivGateWayCopy = findViewById(R.id.ivGateWayCopy);
            ivGateWayCopy.setOnClickListener(view -> {

                // Copy router to clipboard.
                copyToClipboard(device.gateway);

            });

            TextView tvMask = findViewById(R.id.tvMask);
            tvMask.setText(device.mask);
            ImageView ivMskCopy = findViewById(R.id.ivMskCopy);
            ivMskCopy.setOnClickListener(view -> {

                // Copy Mask to clipboard.
                copyToClipboard(device.mask);

            });

            TextView tvMac = findViewById(R.id.tvMac);
            tvMac.setText(device.mac);
            ImageView ivMacCopy = findViewById(R.id.ivMacCopy);
            ivMacCopy.setOnClickListener(view -> {

                // Copy MAC to clipboard.
                copyToClipboard(device.mac);

            });

            TextView tvDns1 = findViewById(R.id.tvDns1);
            tvDns1.setText(device.dns1);
            ImageView ivDns1Copy = findViewById(R.id.ivDns1Copy);
            ivDns1Copy.setOnClickListener(view -> {

                // Copy DNS1 to clipboard.
                copyToClipboard(device.dns1);

            });

            TextView tvDns2 = findViewById(R.id.tvDns2);
            tvDns2.setText(device.dns2);
            ImageView ivDns2Copy = findViewById(R.id.ivDns2Copy);
            ivDns2Copy.setOnClickListener(view -> {

                // Copy DNS2 to clipboard.
                copyToClipboard(device.dns2);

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
        // Any failure from the clipboard service or the toast is swallowed, so a copy that fails
        // partway just shows nothing.
        try {

            // Get ClipboardManager reference.
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

            // Create the ClipData.
            ClipData clipData = ClipData.newPlainText("data", info);

            // Assign the ClipData.
            if (clipboardManager != null) {
                // When the service lookup returns null nothing is copied, but the toast below is
                // still shown.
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
        // Finishes directly without calling super.
        finish();
    }


    /**
     * Back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home item is handled here; any other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
