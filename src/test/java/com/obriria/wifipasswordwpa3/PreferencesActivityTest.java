package com.obriria.wifipasswordwpa3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import billing.Billing;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    @After
    public void unpaid() {
        Billing.setPaidForTest(false);
    }

    private static ActivityController<PreferencesActivity> openPreferences(MainActivity main) {
        main.findViewById(R.id.llPreferences).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
    }

    private static PreferencesActivity toggleLanguage(PreferencesActivity preferences, boolean english) {
        ((SwitchCompat) preferences.findViewById(R.id.swDefaultLang)).setChecked(english);
        assertTrue(preferences.isFinishing());
        Intent relaunch = shadowOf(preferences).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), relaunch.getComponent().getClassName());
        return Robolectric.buildActivity(PreferencesActivity.class, relaunch).setup().get();
    }

    private static String switchText(PreferencesActivity preferences) {
        return ((TextView) preferences.findViewById(R.id.swDefaultLang)).getText().toString();
    }

    @Test
    @Config(qualifiers = "es")
    public void languageSwitchRelaunchesInEnglishAndBackAndMainReloads() {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        assertEquals("Lista de Wi-Fi", main.getString(R.string.wifi_list));
        PreferencesActivity preferences = openPreferences(main).get();
        SharedPreferences stored = main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE);

        PreferencesActivity english = toggleLanguage(preferences, true);
        assertTrue(stored.getBoolean("default_language", false));
        assertEquals("Use English instead of the device language", switchText(english));
        assertTrue(((SwitchCompat) english.findViewById(R.id.swDefaultLang)).isChecked());

        assertTrue(MainActivity.languageChanged);
        mainController.pause().resume();
        assertFalse(MainActivity.languageChanged);
        assertEquals("Wi-Fi list", main.getString(R.string.wifi_list));

        PreferencesActivity spanish = toggleLanguage(english, false);
        assertFalse(stored.getBoolean("default_language", true));
        assertEquals("Usar inglés en lugar del idioma del dispositivo", switchText(spanish));
    }

    @Test
    public void showsVersionAndOpensStoreShareAndPolicy() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferencesActivity preferences = openPreferences(main).get();
        assertEquals("v1.0", ((TextView) preferences.findViewById(R.id.tvAppVersion)).getText().toString());

        // The rows ask only for intents that something can handle: a store app here.
        ComponentName store = new ComponentName("com.android.vending", "Store");
        shadowOf(preferences.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("https");
        view.addDataScheme("market");
        view.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(preferences.getPackageManager()).addIntentFilterForActivity(store, view);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(preferences.getPackageManager()).addIntentFilterForActivity(store, send);

        preferences.findViewById(R.id.llMoreApps).performClick();
        Intent moreApps = shadowOf(preferences).getNextStartedActivity();
        assertTrue(moreApps.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));

        preferences.findViewById(R.id.llRateApp).performClick();
        assertEquals("market://details?id=com.obriria.wifipasswordwpa3", shadowOf(preferences).getNextStartedActivity().getDataString());

        preferences.findViewById(R.id.llShareApp).performClick();
        Intent chooser = shadowOf(preferences).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.obriria.wifipasswordwpa3"));

        preferences.findViewById(R.id.llPolicy).performClick();
        Intent policy = shadowOf(preferences).getNextStartedActivity();
        assertEquals(PolicySettingsActivity.class.getName(), policy.getComponent().getClassName());
        PolicySettingsActivity policyScreen = Robolectric.buildActivity(PolicySettingsActivity.class, policy).setup().get();
        assertEquals("Privacy policy", ((androidx.appcompat.widget.Toolbar) policyScreen.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void removeAdsStaysUntilPaidThenHides() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<PreferencesActivity> controller = openPreferences(main);
        View removeAds = controller.get().findViewById(R.id.llRemoveAds);

        removeAds.performClick();
        controller.pause().resume();
        assertEquals(View.VISIBLE, removeAds.getVisibility());

        Billing.setPaidForTest(true);
        removeAds.performClick();
        controller.pause().resume();
        assertEquals(View.GONE, removeAds.getVisibility());
    }
}
