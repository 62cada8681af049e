/*
 * Stand-in for the ad network's preloaded interstitial, which cannot run here. No ad ever loads,
 * so nothing is shown.
 */
package ads;

public class InterstitialAds {

    // The preloaded interstitial; none is loaded.
    public static Ad interstitialAd;

    public static class Ad {

        public boolean isLoaded() {
            return false;
        }

        public void show() {
        }
    }
}
