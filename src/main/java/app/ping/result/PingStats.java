package app.ping.result;

import java.net.InetAddress;

/**
 * Ping Stats - packets sent/received, average time taken and range of times
 */
public class PingStats {
    public final InetAddress address;
    public final long noPings;
    public final long packetsLost;
    public final float averageTimeTaken;
    public final float minTimeTaken;
    public final float maxTimeTaken;


    public PingStats(InetAddress address, long count, long packetsLost,
                     float totalTimeTaken, float minTimeTaken, float maxTimeTaken) {
        this.address = address;
        this.noPings = count;
        this.packetsLost = packetsLost;
        // The total comes from successful pings only, so it is divided by the answered pings, e.g. 3
        // pings with 2 answered in 40 ms total gives 20. With none answered, float division gives NaN.
        this.averageTimeTaken = totalTimeTaken / (count - packetsLost);
        // -1 when no ping succeeded.
        this.minTimeTaken = minTimeTaken;
        this.maxTimeTaken = maxTimeTaken;
    }


    @Override
    public String toString() {
        return "PingStats{" +
                "ia=" + address +
                ", noPings=" + noPings +
                ", packetsLost=" + packetsLost +
                ", averageTimeTaken=" + averageTimeTaken +
                ", minTimeTaken=" + minTimeTaken +
                ", maxTimeTaken=" + maxTimeTaken +
                '}';
    }
}
