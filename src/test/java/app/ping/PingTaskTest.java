/*
 * Plain JUnit tests of PingTask against the loopback address and an unresolvable host, plus the
 * PingStats average.
 */
package app.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.ping.result.PingStats;

import com.obriria.wifipasswordwpa3.WifiSpeedTestActivity;

import java.net.UnknownHostException;

import org.junit.Test;

public class PingTaskTest {

    private PingStats stats;
    private Exception error;

    /**
     * run() is called on the test thread, so the callback has set stats or error by the time it
     * returns.
     */
    private void ping(String host, int count) {
        PingConfig config = new PingConfig();
        config.hostname = host;
        config.count = count;
        new PingTask(config, new WifiSpeedTestActivity.PingCallback() {
            @Override
            public void onFinished(PingStats pingStats) {
                stats = pingStats;
            }

            @Override
            public void onError(Exception e) {
                error = e;
            }
        }).run();
    }

    @Test
    public void pingsLoopbackCountTimes() {
        ping("127.0.0.1", 3);
        assertNull(error);
        assertEquals(3, stats.noPings);
        assertEquals(0, stats.packetsLost);
        // Loopback replies can take under a millisecond, so the test only requires a non-negative
        // minimum.
        assertTrue(stats.minTimeTaken >= 0);
    }

    @Test
    public void averageCountsAnsweredPingsOnly() {
        // 3 pings, 1 lost, 40 ms over the 2 answered.
        assertEquals(20f, new PingStats(null, 3, 1, 40f, 15f, 25f).averageTimeTaken, 0.001f);
    }

    @Test
    public void unknownHostGivesError() {
        // The .invalid domain is reserved and never resolves, so onError receives an
        // UnknownHostException and onFinished never runs.
        ping("no-such-host.invalid", 3);
        assertNull(stats);
        assertTrue(error instanceof UnknownHostException);
    }
}
