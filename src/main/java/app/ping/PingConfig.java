/*
 * Holds a ping run's target, options, interval and count. PingTask resolves hostname into address,
 * and a count of 0 repeats until stopped is set.
 */
package app.ping;

import app.ping.result.PingOptions;

import java.net.InetAddress;

/**
 * Settings for a ping run
 */

public class PingConfig {
    public String hostname = null;
    public InetAddress address;
    public final PingOptions options = new PingOptions();

    public int intervalMillis = 0;
    public int count = 1;

    public volatile boolean stopped = false;

    public interface PingListener {
    }


}
