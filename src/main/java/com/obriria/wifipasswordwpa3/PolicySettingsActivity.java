/*
 * Shows the privacy policy layout under a blue toolbar whose back arrow closes the screen.
 */
package com.obriria.wifipasswordwpa3;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.utils.AppUtils;

/**
 * Shows the app's privacy policy.
 */
public class PolicySettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_settings);

        // Bar colours only from Lollipop on, as on the start screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(AppUtils.getColor(this, R.color.blue_status_bar));
            getWindow().setNavigationBarColor(AppUtils.getColor(this, R.color.black));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.privacy_policy));
        toolbar.setTitleTextColor(AppUtils.getColor(this, R.color.white));
        toolbar.setBackgroundColor(AppUtils.getColor(this, R.color.blue));
        setSupportActionBar(toolbar);
        // Set after setSupportActionBar; taps on it reach onOptionsItemSelected as the home item.
        toolbar.setNavigationIcon(R.drawable.ic_back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Other items get the default handling.
        return super.onOptionsItemSelected(item);
    }
}
