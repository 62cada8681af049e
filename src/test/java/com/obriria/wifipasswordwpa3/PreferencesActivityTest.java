/*
 * Robolectric tests of the preferences screen: the language switch, the version label, the store,
 * share and policy rows, and the remove-ads row. The language test starts in Spanish and flips the
 * switch to English and back. Each flip must store "default_language", finish the screen and
 * relaunch it, and MainActivity must reload its strings on resume. The paid flag is reset after
 * every test so one test's purchase never carries over.
 */
package com.obriria.wifipasswordwpa3;

import static com.obriria.wifipasswordwpa3.Screens.open;
import static com.obriria.wifipasswordwpa3.Screens.resolves;
import static com.obriria.wifipasswordwpa3.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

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

    /**
     * Checking the switch must finish this screen and start a fresh PreferencesActivity. The
     * relaunch intent is built into a live activity so the caller can check the new language.
     */
    private static PreferencesActivity toggleLanguage(PreferencesActivity preferences, boolean english) {
        ((SwitchCompat) preferences.findViewById(R.id.swDefaultLang)).setChecked(english);
        assertTrue(preferences.isFinishing());
        Intent relaunch = shadowOf(preferences).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), relaunch.getComponent().getClassName());
        return Robolectric.buildActivity(PreferencesActivity.class, relaunch).setup().get();
    }

    /**
     * The Spanish qualifier makes the device language differ from English, so each switch visibly
     * changes the strings.
     */
    @Test
    @Config(qualifiers = "es")
    public void languageSwitchRelaunchesInEnglishAndBackAndMainReloads() {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        assertEquals("Lista de Wi-Fi", main.getString(R.string.wifi_list));
        main.findViewById(R.id.llPreferences).performClick();
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // These are the same package-named preferences that the screens write.
        SharedPreferences stored = main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE);

        PreferencesActivity english = toggleLanguage(preferences, true);
        assertTrue(stored.getBoolean("default_language", false));
        assertEquals("Use English instead of the device language", text(english, R.id.swDefaultLang));
        assertTrue(((SwitchCompat) english.findViewById(R.id.swDefaultLang)).isChecked());

        // The static flag tells MainActivity that the language changed. Pausing and resuming it
        // consumes the flag and reloads the strings in English.
        assertTrue(MainActivity.languageChanged);
        mainController.pause().resume();
        assertFalse(MainActivity.languageChanged);
        assertEquals("Wi-Fi list", main.getString(R.string.wifi_list));

        PreferencesActivity spanish = toggleLanguage(english, false);
        // Switching back stores false, and the screen returns to the device language.
        assertFalse(stored.getBoolean("default_language", true));
        assertEquals("Usar inglés en lugar del idioma del dispositivo", text(spanish, R.id.swDefaultLang));
    }

    @Test
    public void showsVersionAndOpensStoreShareAndPolicy() {
        PreferencesActivity preferences = open(R.id.llPreferences, PreferencesActivity.class).get();
        assertEquals("v1.0", text(preferences, R.id.tvAppVersion));

        // The rows ask only for intents that something can handle: a store app here.
        Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
        // The more-apps intent is pinned to the store app package, so it resolves only if that
        // package can handle it, which is why a handler is registered here.
        resolves(moreAppsIntent.setPackage("com.android.vending"));
        resolves(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obriria.wifipasswordwpa3")));
        // The share row needs a plain-text ACTION_SEND handler in order to resolve.
        resolves(new Intent(Intent.ACTION_SEND).setType("text/plain"));

        preferences.findViewById(R.id.llMoreApps).performClick();
        Intent moreApps = shadowOf(preferences).getNextStartedActivity();
        assertTrue(moreApps.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));

        preferences.findViewById(R.id.llRateApp).performClick();
        assertEquals("market://details?id=com.obriria.wifipasswordwpa3", shadowOf(preferences).getNextStartedActivity().getDataString());

        preferences.findViewById(R.id.llShareApp).performClick();
        // Sharing goes through a chooser that wraps the ACTION_SEND intent, and the shared text
        // ends with the app's store link.
        Intent chooser = shadowOf(preferences).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.obriria.wifipasswordwpa3"));

        preferences.findViewById(R.id.llPolicy).performClick();
        Intent policy = shadowOf(preferences).getNextStartedActivity();
        // The policy row starts PolicySettingsActivity by class, and the built screen shows its
        // title.
        assertEquals(PolicySettingsActivity.class.getName(), policy.getComponent().getClassName());
        PolicySettingsActivity policyScreen = Robolectric.buildActivity(PolicySettingsActivity.class, policy).setup().get();
        assertEquals("Privacy policy", ((androidx.appcompat.widget.Toolbar) policyScreen.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void removeAdsStaysUntilPaidThenHides() {
        ActivityController<PreferencesActivity> controller = open(R.id.llPreferences, PreferencesActivity.class);
        View removeAds = controller.get().findViewById(R.id.llRemoveAds);

        // While unpaid, a tap followed by a pause and resume leaves the row visible.
        removeAds.performClick();
        controller.pause().resume();
        assertEquals(View.VISIBLE, removeAds.getVisibility());

        // Once paid, the next resume hides the row, so visibility is rechecked on each resume.
        Billing.setPaidForTest(true);
        removeAds.performClick();
        controller.pause().resume();
        assertEquals(View.GONE, removeAds.getVisibility());
    }
}
