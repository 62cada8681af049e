package app.ping.result;

/**
 * More options for editing the ping
 */

public class PingOptions {

    /**
     * The number of times data can be forwarded before being rejected
     */
    public int timeToLive = 128;
    /**
     * Default timeout for the ping request
     */
    public int timeoutMillis = 1000;

    /**
     * @return get time to live
     */
    public int getTimeToLive() {
        // Passed as the TTL to InetAddress.isReachable when the fallback ping is used.
        return timeToLive;
    }


    /**
     * @param timeoutMillis the maximum time to wait, raised to at least 1000
     */
    public void setTimeoutMillis(int timeoutMillis) {
        // Values below 1000 are raised, so 250 gives 1000 and 5000 stays 5000.
        this.timeoutMillis = Math.max(timeoutMillis, 1000);
    }

    /**
     * @return the timeout for the ping
     */
    public int getTimeoutMillis() {
        return timeoutMillis;
    }
}
