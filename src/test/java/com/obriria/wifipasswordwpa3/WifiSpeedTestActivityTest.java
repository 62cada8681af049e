/*
 * Runs the speed test screen against a local SpeedTestServer over HTTPS. setUp points the JVM
 * trust store at the server's store and saves ping_host and speed_test_url in the package-named
 * shared preferences that the tests read back. tearDown stops the server, restores the default SSL
 * socket factory and clears both properties, so later tests see the JVM defaults. The tests cover
 * a full run, stopping with a second press, a failed ping, leaving the screen mid-test, and
 * ConnectionProbeTask run directly. The stored download_connection_type reads as -1 whenever
 * nothing was stored.
 */
package com.obriria.wifipasswordwpa3;

import static com.obriria.wifipasswordwpa3.Screens.open;
import static com.obriria.wifipasswordwpa3.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import stand_in.SpeedTestServer;
import storage.StorageFlags;

@RunWith(RobolectricTestRunner.class)
// The JDK's TLS reads javax.net.ssl.trustStore on each use; Conscrypt keeps the first default trust.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WifiSpeedTestActivityTest {

    private SpeedTestServer server;
    private SharedPreferences preferences;
    // TlsHelper.sslConnection sets the JVM-wide default; put it back for the other tests.
    private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; server.url() carries the port chosen.
        server = new SpeedTestServer(0);
        // Set before any screen opens, so the first HTTPS connection already trusts the test
        // server.
        System.setProperty("javax.net.ssl.trustStore", server.trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", SpeedTestServer.PASSWORD);
        Context context = RuntimeEnvironment.getApplication();
        // The same preferences file the tests later read download_connection_type from.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once, so the screen opened next sees these
        // values.
        preferences.edit().putString("ping_host", "127.0.0.1").putString("speed_test_url", server.url()).apply();
    }

    @After
    public void tearDown() {
        server.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    private static WifiSpeedTestActivity openFromMain() {
        return open(R.id.llSpeedTest, WifiSpeedTestActivity.class).get();
    }

    private static int color(View view) {
        // Throws ClassCastException if a bar's background is not a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void startShowsPingDownloadUploadAndStoresConnectionType() throws Exception {
        WifiSpeedTestActivity activity = openFromMain();
        activity.findViewById(R.id.btnSpeedTest2).performClick();
        // The testing flag, the progress layout and the Stop label are all set synchronously by
        // the click.
        assertTrue(activity.testing);
        assertEquals(View.VISIBLE, activity.speedProgressLayout.getVisibility());
        assertEquals(activity.getString(R.string.stop_test), activity.startButton.getText().toString());

        // Waits for the background run to finish, at most 60 s.
        waitFor(() -> !activity.testing);

        // Loopback: ping under 50 ms, transfers over 20 Mbps.
        int indigo = ContextCompat.getColor(activity, R.color.indigo_status_bar);
        assertTrue(activity.pingText.getText().toString().matches("\\d+"));
        assertEquals(activity.getString(R.string.excellent), activity.pingInfoText.getText().toString());
        // Digits with a dot or comma, since the decimal separator follows the default locale.
        assertTrue(activity.downloadText.getText().toString().matches("[\\d.,]+"));
        assertEquals("Mbps", activity.downloadSuffixText.getText().toString());
        assertEquals(activity.getString(R.string.fast), activity.downloadInfoText.getText().toString());
        assertTrue(activity.uploadText.getText().toString().matches("[\\d.,]+"));
        assertEquals("Mbps", activity.uploadSuffixText.getText().toString());
        assertEquals(activity.getString(R.string.fast), activity.uploadInfoText.getText().toString());
        // All three usage bars turn indigo when the connection is fast.
        assertEquals(indigo, color(activity.findViewById(R.id.llBarWeb)));
        assertEquals(indigo, color(activity.findViewById(R.id.llBarVideo)));
        assertEquals(indigo, color(activity.findViewById(R.id.llBarGames)));
        assertEquals(View.VISIBLE, activity.infoLayout.getVisibility());
        assertEquals(View.GONE, activity.testLayout.getVisibility());
        assertEquals(activity.getString(R.string.press_to_test), activity.startButton.getText().toString());
        // A full run stores connection type 2, the level the loopback probe picks in the last
        // test.
        assertEquals(2, preferences.getInt("download_connection_type", -1));
    }

    @Test
    public void secondPressStopsTheTestAndTheButtonComesBack() throws Exception {
        WifiSpeedTestActivity activity = openFromMain();
        activity.findViewById(R.id.btnSpeedTest2).performClick();
        // The second press goes to startButton. It clears testing at once and hides the button
        // until the background work has wound down.
        activity.startButton.performClick();
        assertFalse(activity.testing);
        assertEquals(View.INVISIBLE, activity.startButton.getVisibility());
        assertEquals(activity.getString(R.string.press_to_test), activity.startButton.getText().toString());

        // The button becomes visible again once the stopped run has ended.
        waitFor(() -> activity.startButton.getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, activity.infoLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.testLayout.getVisibility());
        assertEquals("0", activity.downloadText.getText().toString());
        // A stopped run neither shows a download result nor stores a connection type.
        assertEquals(-1, preferences.getInt("download_connection_type", -1));
    }

    @Test
    public void failedPingStillRunsDownloadAndUploadToTheEnd() throws Exception {
        // The .invalid domain is reserved and never resolves, so the ping fails.
        preferences.edit().putString("ping_host", "no-such-host.invalid").apply();
        WifiSpeedTestActivity activity = openFromMain();
        activity.findViewById(R.id.btnSpeedTest2).performClick();

        waitFor(() -> !activity.testing);

        // A failed ping shows 0, but download and upload still run and upload is rated fast.
        assertEquals("0", activity.pingText.getText().toString());
        assertEquals(activity.getString(R.string.fast), activity.uploadInfoText.getText().toString());
        assertEquals(View.VISIBLE, activity.startButton.getVisibility());
    }

    @Test
    public void leavingTheScreenStopsTheTest() throws Exception {
        ActivityController<WifiSpeedTestActivity> controller = open(R.id.llSpeedTest, WifiSpeedTestActivity.class);
        WifiSpeedTestActivity activity = controller.get();
        activity.findViewById(R.id.btnSpeedTest2).performClick();
        activity.onBackPressed();
        // The screen is taken through pause, stop and destroy while the test runs.
        controller.pause().stop().destroy();

        // Leaving must reset the screen as a stop does: the button label returns and nothing is
        // stored.
        waitFor(() -> activity.getString(R.string.press_to_test).equals(activity.startButton.getText().toString()));

        assertEquals("0", activity.downloadText.getText().toString());
        assertEquals(-1, preferences.getInt("download_connection_type", -1));
    }

    @Test
    public void probeTimingPicksLevelsAndStoredTypeOverridesDownload() {
        WifiSpeedTestActivity activity = openFromMain();
        // Set by hand because the task below runs without start being pressed.
        activity.testing = true;

        // Nothing stored: the fast probe on loopback picks level 2 for both.
        activity.new ConnectionProbeTask().doInBackground();
        assertEquals(2, activity.downloadSizeLevel);
        assertEquals(2, activity.uploadSizeLevel);

        // A stored slow class (none = 0, not the -1 of nothing stored) rules the download only.
        preferences.edit().putInt("download_connection_type", StorageFlags.slow).apply();
        activity.new ConnectionProbeTask().doInBackground();
        assertEquals(StorageFlags.slow, activity.downloadSizeLevel);
        assertEquals(2, activity.uploadSizeLevel);

        // A failed probe keeps the levels it had.
        preferences.edit().remove("download_connection_type").putString("speed_test_url", "https://127.0.0.1:1/speed-test/").apply();
        activity.new ConnectionProbeTask().doInBackground();
        // The download level keeps the slow value from the previous probe even though the stored
        // type was removed.
        assertEquals(StorageFlags.slow, activity.downloadSizeLevel);
    }
}
