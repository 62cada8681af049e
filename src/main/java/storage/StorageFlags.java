package storage;

/**
 * Flags shared by the screens while the app runs.
 */
public class StorageFlags {

    // True while an interstitial was shown less than 5 minutes ago.
    public static boolean adShown;

    // Connection class of a slow connection (the speed test's smallest test file).
    public static int slow = 0;
}
