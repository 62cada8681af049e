package com.obriria.wifipasswordwpa3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void rowsOpenTheirScreens() {
        int[] rows = {R.id.llWifiList, R.id.llWifiPassword, R.id.llDevices, R.id.llMyDevice, R.id.llRouter,
                R.id.llRouterPasswords, R.id.llSpeedTest, R.id.llPreferences};
        Class<?>[] screens = {WifiListActivity.class, WifiPasswordActivity.class, WifiScannerActivity.class,
                MyDeviceActivity.class, RouterActivity.class, RouterPasswordsActivity.class,
                WifiSpeedTestActivity.class, PreferencesActivity.class};
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
