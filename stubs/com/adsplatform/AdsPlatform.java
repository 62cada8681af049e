/*
 * Stand-in for the ad platform's SDK, which cannot run here. Its interstitials show nothing.
 */
package com.adsplatform;

public class AdsPlatform {

    public static void showInterstitial() {
    }

    public static void showAdsPlatformInterstitialAd() {
    }
}
