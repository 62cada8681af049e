// TEMP skeleton: replaced by the real class
package com.adsplatform;
public class AdsPlatform {
    public static void showInterstitial() { }
    public static void showAdsPlatformInterstitialAd() { }
}
