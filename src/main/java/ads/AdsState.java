/*
 * Holds one static flag shared by all screens of the process.
 */
package ads;

public class AdsState {
    /** True while an interstitial was shown less than 2 minutes ago; shared by every screen. */
    public static boolean adShown;
}
