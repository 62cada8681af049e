package app.ping;

import app.ping.result.PingResult;
import app.ping.result.PingStats;

import com.obriria.wifipasswordwpa3.WifiSpeedTestActivity;

import app.utils.AppUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Async task to do the ping on a background thread
 * Uses the config to figure out how to do the ping and then returns
 * the values through the PingListener
 */
public class PingTask implements Runnable {
    public final PingConfig config;
    public final PingConfig.PingListener listener;

    public PingTask(PingConfig config, PingConfig.PingListener listener) {
        this.config = config;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Counts every attempt, lost or not, and becomes the number of pings in PingStats.
        long count = 0;
        int remaining = config.count;
        // -1 means no successful ping yet; both stay -1 in the stats if every ping has an error.
        float minTimeTaken = -1;
        float maxTimeTaken = -1;
        float totalTimeTaken = 0;
        long packetsLost = 0;

        // If we've got a hostname but no InetAddress/IP address then resolve it
        try {
            // The lookup runs on this thread and writes the resolved address back into config, so
            // a later run with the same config skips it.
            if (config.address == null && config.hostname != null) {
                config.address = InetAddress.getByName(config.hostname);
            }
        } catch (UnknownHostException e) {
            ((WifiSpeedTestActivity.PingCallback) listener).onError(e);
            return;
        }

        // Reached when neither an address nor a hostname was set.
        if (config.address == null) {
            ((WifiSpeedTestActivity.PingCallback) listener).onError(new NullPointerException("Address is null"));
            return;
        }

        // Clears any stop request made before this run started, so only a stop made during the
        // loop ends it.
        config.stopped = false;
        // A count of 0 pings until stopped is set; a negative count sends no ping at all.
        while (remaining > 0 || config.count == 0) {
            PingResult result = null;

            try {
                // Interruption is recorded as an unreachable result; any other exception falls
                // back to InetAddress.isReachable.
                result = AppUtils.doNativePing(config.address, config.options);
            } catch (InterruptedException iex) {
                result = new PingResult(config.address);
                result.setReachable(false);
                result.setError("Interrupted");
            } catch (Exception ex) {
                /*
                 * Could not ping with native ping, resort to original java implementation
                 */
                result = new PingResult(config.address);
                if (config.address == null) {
                    result.setReachable(false);
                } else {
                    try {
                        long start = System.nanoTime();
                        //Execute Ping
                        boolean reacheable = config.address.isReachable(null, config.options.getTimeToLive(), config.options.getTimeoutMillis());
                        // Nanoseconds to milliseconds, e.g. 23,500,000 ns gives 23.5 ms.
                        result.setTimeTaken((System.nanoTime() - start) / 1000000F);
                        result.setReachable(reacheable);
                        // Setting an error makes this attempt count as lost below.
                        if (!reacheable) {
                            //If address not reachable
                            result.setError("Timed Out");
                        }

                    } catch (IOException ioex) {
                        result.setReachable(false);
                        result.setError("IOException: " + ioex.getMessage());
                    }
                }
            }

            // Keep track of stats
            count++;
            // Loss is decided by the error string, not by isReachable.
            if (result.hasError()) {
                packetsLost++;
            } else {
                totalTimeTaken += result.getTimeTaken();

                if (maxTimeTaken == -1 || result.getTimeTaken() > maxTimeTaken) {
                    maxTimeTaken = result.getTimeTaken();
                }

                if (minTimeTaken == -1 || result.getTimeTaken() < minTimeTaken) {
                    minTimeTaken = result.getTimeTaken();
                }
            }

            // In unlimited mode this goes negative, and the loop keeps going through the
            // config.count == 0 test.
            remaining--;

            // Checked only after a ping finishes, so at least one ping is always sent and a stop
            // skips the following wait.
            if (config.stopped) {
                /*
                 * We've been set to a stopped state, we must respect this and
                 * stop pinging now.
                 */
                break;
            }

            // The wait also follows the last ping, so the results arrive one interval after it. An
            // interrupt here is printed and the loop carries on.
            try {
                /*
                 * Wait for the required interval in milliseconds before continuing
                 */
                Thread.sleep(config.intervalMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The listener must be a WifiSpeedTestActivity.PingCallback; any other PingListener fails
        // the cast.
        if (listener != null) {
            /*
             * Create an Async result to return through the listener
             */
            PingStats stats = new PingStats(config.address, count,
                    packetsLost, totalTimeTaken, minTimeTaken, maxTimeTaken);
            ((WifiSpeedTestActivity.PingCallback) listener).onFinished(stats);
        }
    }
}
