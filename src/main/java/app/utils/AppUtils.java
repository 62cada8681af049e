/*
 * Gathers stateless helpers for resources, intents, Wi-Fi and location checks, the ad-removal
 * purchase and a single system ping. Intents go through startIfResolved, so a missing handler
 * gives false instead of an exception, and rateApp uses that result to fall back from the store
 * app to the web page. Preferences live in the file named after the package, which the screens
 * reading "purchase" and "location_message" also use. doNativePing runs the ping binary, reads all
 * its output, waits for it to end, then parses the first reported time into a PingResult.
 */
package app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.dialog.GpsSettingsDialogFragment;
import app.ping.result.PingOptions;
import app.ping.result.PingResult;

import billing.Billing;

import com.obriria.wifipasswordwpa3.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens, the adapters, the dialogs and the ping task.
 */
public final class AppUtils {

    // "time=12.3 ms" in the output of the system ping command.
    private static final Pattern PING_TIME = Pattern.compile("time[=<]([0-9.]+)");

    /**
     * No instances; every member is static.
     */
    private AppUtils() {
    }

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    /**
     * Null when the id is 0 or names no drawable.
     */
    public static Drawable getDrawable(Context context, int drawableId) {
        // 0 is never a valid resource id, so it is answered without a lookup.
        if (drawableId == 0)
            return null;
        try {
            return ContextCompat.getDrawable(context, drawableId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, not the context's, and rounds: 300 dp at density 2.625
        // gives 787.5, rounded to 788 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Opens http://ip in a browser, when one resolves.
     */
    public static void goToRouterPage(Activity activity, String ip) {
        startIfResolved(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + ip)));
    }

    /**
     * Opens the store page of this app, in the store app or else in a browser.
     */
    public static void rateApp(Activity activity) {
        String packageName = activity.getPackageName();
        // The market scheme is tried first. The web page opens only when no store app handles it,
        // and if neither resolves nothing happens.
        if (!startIfResolved(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))))
            startIfResolved(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }

    private static boolean startIfResolved(Activity activity, Intent intent) {
        // Checking resolveActivity first keeps startActivity from throwing when no app can handle
        // the intent.
        if (intent.resolveActivity(activity.getPackageManager()) == null)
            return false;
        activity.startActivity(intent);
        return true;
    }

    /**
     * When Wi-Fi is off, tells the user so.
     */
    public static boolean isWifiEnabled(Activity activity) {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager counts as off and also shows the message.
        boolean enabled = wifiManager != null && wifiManager.isWifiEnabled();
        if (!enabled)
            Toast.makeText(activity, activity.getString(R.string.wifi_info_not_connected), Toast.LENGTH_LONG).show();
        return enabled;
    }

    public static boolean isLocationPermissionEnabled(Activity activity) {
        // Either fine or coarse location is enough.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the GPS provider is on. Otherwise shows the GPS dialog, with the text chosen by
     * userText, unless the user asked not to see it again, and returns false.
     */
    public static boolean showGpsPermission(AppCompatActivity activity, int userText) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager is treated as GPS off.
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return true;

        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // The flag defaults to true, so the dialog shows until false is stored under
        // "location_message"; the dialog gets its text id as "user_text".
        if (preferences.getBoolean("location_message", true)) {
            Bundle bundle = new Bundle();
            bundle.putInt("user_text", userText);
            GpsSettingsDialogFragment dialog = new GpsSettingsDialogFragment();
            dialog.setArguments(bundle);
            dialog.show(activity.getSupportFragmentManager(), "gps");
        }
        return false;
    }

    /**
     * Buys the ad removal; a paid answer is stored as "purchase".
     */
    public static void productPurchase(Activity activity) {
        // Only a true answer is stored; a false one leaves any earlier "purchase" value as it was.
        Billing.purchase(activity, "remove_ads", purchased -> {
            if (purchased) {
                activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                        .edit().putBoolean("purchase", true).apply();
            }
        });
    }

    /**
     * Runs the system ping command once. Throws when the command cannot run.
     */
    public static PingResult doNativePing(InetAddress address, PingOptions options) throws IOException, InterruptedException {
        // ping -W takes whole seconds: 2500 ms becomes 2, and anything under 1000 ms is raised to
        // 1.
        int timeoutSeconds = Math.max(1, options.getTimeoutMillis() / 1000);
        // Sends one probe with the given TTL. stderr is merged into stdout, so error text also
        // lands in fullString.
        Process process = new ProcessBuilder("ping", "-c", "1", "-W", String.valueOf(timeoutSeconds),
                "-t", String.valueOf(options.getTimeToLive()), address.getHostAddress())
                .redirectErrorStream(true).start();

        StringBuilder output = new StringBuilder();
        // Output is drained before waitFor, so the process cannot block on a full pipe.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null)
                output.append(line).append('\n');
        }
        process.waitFor();

        PingResult result = new PingResult(address);
        result.fullString = output.toString();
        Matcher matcher = PING_TIME.matcher(result.fullString);
        // Only the first match counts: for "time=12.3 ms", group 0 is "time=12.3" and group 1 is
        // "12.3"; a "time<1" line also matches, with 1.
        if (matcher.find()) {
            result.result = matcher.group(0);
            result.setTimeTaken(Float.parseFloat(matcher.group(1)));
            result.setReachable(true);
        } else {
            // Output with no time, whatever the cause, is reported as unreachable.
            result.setReachable(false);
            result.setError("Timed Out");
        }
        return result;
    }
}
