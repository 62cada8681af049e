// TEMP skeleton: replaced by the real class
package ads;
public class InterstitialAds {
    public static Ad interstitialAd;
    public static class Ad { public boolean isLoaded() { return false; } public void show() { } }
}
