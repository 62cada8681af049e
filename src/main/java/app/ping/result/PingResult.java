/*
 * Holds the outcome of one ping: the target address, whether it was reachable, the time in
 * milliseconds, and an error text.
 */
package app.ping.result;

import java.net.InetAddress;

/**
 * Local or network latency test using Ping, or the Java equivalent if not supported.
 * Data storage object, that will be returned.
 */
public class PingResult {
    public final InetAddress address;
    public String error = null;
    public boolean isReachable;
    /**
     * Milliseconds. PingTask's Java fallback divides elapsed nanoseconds by 1,000,000, so
     * 2,500,000 ns becomes 2.5.
     */
    public float timeTaken;
    public String fullString;
    public String result;

    public PingResult(InetAddress address) {
        this.address = address;
    }


    /**
     * Any non-null error, even with isReachable true, makes PingTask count a lost packet and keep
     * this time out of its stats.
     */
    public boolean hasError() {
        return getError() != null;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setReachable(boolean reachable) {
        isReachable = reachable;
    }

    public void setTimeTaken(float timeTaken) {
        this.timeTaken = timeTaken;
    }

    public String getError() {
        return error;
    }

    public float getTimeTaken() {
        return timeTaken;
    }

    @Override
    public String toString() {
        return "PingResult{" +
                "ia=" + address +
                ", isReachable=" + isReachable +
                ", error='" + error + '\'' +
                ", timeTaken=" + timeTaken +
                ", fullString='" + fullString + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
