package com.obriria.wifipasswordwpa3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void rowOpensItsScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.llSpeedTest).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiSpeedTestActivity.class.getName(), next.getComponent().getClassName());
    }
}
