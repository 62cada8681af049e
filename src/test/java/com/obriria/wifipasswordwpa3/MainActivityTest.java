/*
 * Opens the speed-test screen from its main-menu row through Screens.open and checks that its
 * toolbar shows the speed test title.
 */
package com.obriria.wifipasswordwpa3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Each screen's own test opens it from its row the same way.
    @Test
    public void rowOpensItsScreen() {
        WifiSpeedTestActivity screen = Screens.open(R.id.llSpeedTest, WifiSpeedTestActivity.class).get();
        assertEquals(screen.getString(R.string.speed_test), ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
