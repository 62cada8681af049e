/*
 * Runs a network speed test on one screen as a chain of steps, each starting the next when it
 * ends: a short timed download probe picks the transfer sizes, then come a ping, a download and an
 * upload. The probe, download and upload run in AsyncTasks whose background loops poll the shared
 * volatile testing flag, so clearing that flag from the stop button or onDestroy ends transfers at
 * their next read. Their results reach the views through onProgressUpdate and onPostExecute on the
 * main thread. The ping runs on its own thread and reports back through PingCallback. The level
 * fields are set by the probe and read by the transfers, and the download's speed class is stored
 * in preferences to steer later probes. While a test runs, steps are spaced by one-second Handler
 * delays; after a stop they follow each other with no pause.
 */
package com.obriria.wifipasswordwpa3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.lzyzsd.circleprogress.ArcProgress;

import app.ping.PingConfig;
import app.ping.PingTask;
import app.ping.result.PingStats;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import security.TlsHelper;
import storage.StorageFlags;
import wifi.RateUtils;

public class WifiSpeedTestActivity extends AppCompatActivity {

    /**
     * What PingTask reports to: the stats when it finishes, or the error that stopped it.
     */
    public interface PingCallback extends PingConfig.PingListener {
        void onFinished(PingStats pingStats);

        void onError(Exception e);
    }

    /**
     * Does the rate math and formatting for both transfers and supplies the context and the dp
     * conversion used in onCreate. It is built once in onCreate, and every task dereferences it
     * without a null check.
     */
    public RateUtils speedCalculator;

    /**
     * Written on the main thread and read by background loops, hence volatile. It is true from
     * startTest until UploadTask's final delayed reset, a stop or onDestroy, and each task checks
     * it before any network work and again on every read.
     */
    public volatile boolean testing;
    /**
     * Set by ConnectionProbeTask and read by DownloadTask and UploadTask, which map
     * StorageFlags.slow, 1 and 2 to small, medium and large transfers. downloadSizeLevel starts at
     * 1 in onCreate and uploadSizeLevel at the int default of zero; a failed or skipped probe
     * leaves both at their previous values.
     */
    public int downloadSizeLevel, uploadSizeLevel;
    /**
     * Rate samples for the current run, recreated by startTest and reduced to a median when each
     * transfer ends.
     */
    public ArrayList<Double> downloadSpeeds, uploadSpeeds;

    public RelativeLayout speedProgressLayout;
    /**
     * infoLayout holds the result panel and is hidden while a run is in progress; UploadTask's
     * final reset decides which of the two panels to show.
     */
    public LinearLayout testLayout, infoLayout;
    public TextView pingInfoText, downloadInfoText, uploadInfoText, downloadSuffixText, uploadSuffixText,
            pingText, downloadText, uploadText, arcValueText, arcSuffixText;
    public Button startButton;
    public ArcProgress arcProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The whole setup sits in one catch-all, so a failure part way through leaves later fields
        // null; several later methods null-check views before using them.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_wifi_speed_test);

            // The status and navigation bar colour calls need API 21, so older versions keep the
            // theme colours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.blue_status_bar));
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
            }

            Toolbar myToolbar = findViewById(R.id.toolbar);
            if (myToolbar != null) {
                myToolbar.setTitle(getString(R.string.speed_test));
                myToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
                myToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                setSupportActionBar(myToolbar);
                myToolbar.setNavigationIcon(R.drawable.ic_back);
            }

            speedCalculator = new RateUtils(this);
            testing = false;
            downloadSizeLevel = 1;

            speedProgressLayout = findViewById(R.id.rlSpeedProgress);

            testLayout = findViewById(R.id.llSpeedTest);
            infoLayout = findViewById(R.id.llInfo);
            pingInfoText = findViewById(R.id.tvPingInfo);
            downloadInfoText = findViewById(R.id.tvDownloadInfo);
            uploadInfoText = findViewById(R.id.tvUploadInfo);
            downloadSuffixText = findViewById(R.id.tvDownloadSuffix);
            uploadSuffixText = findViewById(R.id.tvUploadSuffix);
            pingText = findViewById(R.id.tvPing);
            downloadText = findViewById(R.id.tvDownload);
            uploadText = findViewById(R.id.tvUpload);
            arcValueText = findViewById(R.id.tvArcProgress);
            arcSuffixText = findViewById(R.id.tvArcProgressSuffix);

            arcProgress = findViewById(R.id.arcProgress);
            arcProgress.setFinishedStrokeColor(ContextCompat.getColor(this, R.color.blue));
            arcProgress.setUnfinishedStrokeColor(ContextCompat.getColor(this, R.color.dark_white));
            arcProgress.setBottomText("");
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Converts 16 dp to pixels: at densityDpi 480 the text size is 16 * 480 / 160 = 48 px.
            arcProgress.setBottomTextSize(16 * (displayMetrics.densityDpi / 160f));
            // The arc works in percent, matching the 0 to 100 values the transfer tasks publish.
            arcProgress.setMax(100);
            arcProgress.setProgress(0);

            startButton = findViewById(R.id.btnSpeedTest);
            // Runs TlsHelper.sslConnection on the main thread before starting. The second button
            // does the same, but startTest restyles and hides only startButton.
            startButton.setOnClickListener(v -> {

                TlsHelper tlsHelper = new TlsHelper(WifiSpeedTestActivity.this);
                tlsHelper.sslConnection();

                startTest();
            });
            Button speedStartButton = findViewById(R.id.btnSpeedTest2);
            speedStartButton.setOnClickListener(v -> {

                TlsHelper tlsHelper = new TlsHelper(WifiSpeedTestActivity.this);
                tlsHelper.sslConnection();

                startTest();
            });

            // Bigger arc on screens of at least 1080x2160
            boolean largeScreen = false;
            // A portrait 1080x2340 screen qualifies. The same screen in landscape reports a height
            // of 1080 and does not. Without a context or a window manager, the arc keeps its
            // layout size.
            Context context = speedCalculator.context;
            if (context != null) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    Display display = windowManager.getDefaultDisplay();
                    DisplayMetrics screenMetrics = new DisplayMetrics();
                    display.getMetrics(screenMetrics);
                    if (screenMetrics.heightPixels >= 2160 && screenMetrics.widthPixels >= 1080) {
                        largeScreen = true;
                    }
                }
            }

            if (largeScreen) {
                ViewGroup.LayoutParams layoutParams = arcProgress.getLayoutParams();
                // Both sides get speedCalculator.dpToPx(280); the other layout params are reused
                // as they are.
                layoutParams.width = speedCalculator.dpToPx(280);
                layoutParams.height = speedCalculator.dpToPx(280);
                arcProgress.setLayoutParams(layoutParams);
            }

        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Toggles the run. When idle, it resets the result views and launches the probe, which starts
     * the chain. When running, it only clears testing and restyles the button; the chain then
     * winds down through its own steps with zero delays.
     */
    public void startTest() {
        if (!testing) {

            testing = true;
            infoLayout.setVisibility(View.GONE);
            speedProgressLayout.setVisibility(View.VISIBLE);
            startButton.setBackgroundResource(R.drawable.btn_bg_round_red);
            startButton.setText(R.string.stop_test);

            // Fresh lists each run, so medians never mix samples from an earlier test.
            downloadSpeeds = new ArrayList<>();
            uploadSpeeds = new ArrayList<>();
            pingText.setTextColor(ContextCompat.getColor(this, R.color.grey));
            pingText.setText("0");
            downloadText.setTextColor(ContextCompat.getColor(this, R.color.grey));
            downloadText.setText("0");
            uploadText.setTextColor(ContextCompat.getColor(this, R.color.grey));
            uploadText.setText("0");
            arcSuffixText.setText("ms");
            arcValueText.setText("0");
            arcProgress.setBottomText(getString(R.string.ping));

            // The probe's onPostExecute calls measurePing, which leads on to the download and then
            // the upload.
            new ConnectionProbeTask().execute();

        } else {

            // Hiding the button blocks a new start from it until UploadTask's final reset makes it
            // visible again.
            if (startButton.getVisibility() == View.VISIBLE) {
                startButton.setVisibility(View.INVISIBLE);
            }

            startButton.setBackgroundResource(R.drawable.btn_bg_round_blue);
            startButton.setText(R.string.press_to_test);

            testing = false;
        }
    }

    /**
     * Pings a host read from preferences five times, with a one-second timeout, on a new thread.
     * The callback moves the chain on to the download, through PingResultTask on success or
     * directly on error. It also runs after a stop, because the probe's onPostExecute calls it
     * unconditionally.
     */
    public final void measurePing() {

        PingConfig pingConfig = new PingConfig();
        pingConfig.hostname = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("ping_host", "8.8.8.8");
        pingConfig.count = 5;
        pingConfig.options.setTimeoutMillis(1000);

        PingConfig.PingListener pingListener = new PingCallback() {

            @Override
            public void onFinished(PingStats pingStats) {

                // Scaled by 1000 and truncated so the value travels as a Long. PingResultTask
                // divides by 1000 again, so a minTimeTaken of 23.7 becomes 23700 and is shown as
                // 23.
                Long pingTimeTaken = (long) (pingStats.minTimeTaken * 1000);

                // PingResultTask's onPostExecute runs on the main thread, where the views are
                // updated.
                new PingResultTask().execute(pingTimeTaken);
            }

            // On error no PingResultTask is started and the ping keeps its reset value; the
            // download and upload steps still follow, as after a failed probe.
            @Override
            public void onError(Exception e) {
                // runOnUiThread makes startDownloadTest, which touches views and calls execute,
                // run on the main thread whichever thread reports the error.
                runOnUiThread(() -> startDownloadTest());
            }
        };

        // PingTask runs on its own thread, apart from the AsyncTask executor that the other steps
        // share through execute().
        Thread thread = new Thread(new PingTask(pingConfig, pingListener));
        thread.start();
    }

    /**
     * Times a 64 KB download to choose the transfer levels. Its only output is the level fields,
     * and onPostExecute moves on to the ping even after a failure or a stop.
     */
    @SuppressLint("StaticFieldLeak")
    public class ConnectionProbeTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {

            HttpsURLConnection httpsConnection = null;

            try {

                // Skipped entirely when the user stopped before the task ran; the levels then keep
                // their old values.
                if (testing) {

                    // Check connection
                    String url = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("speed_test_url", "https://www.speedtest-server.example/speed-test/") + "test_64kb.zip";
                    TlsHelper tlsHelper = new TlsHelper(getApplicationContext());
                    // The speed_test_url preference is concatenated directly with the file name,
                    // so the base needs its trailing slash, as in the default.
                    httpsConnection = (HttpsURLConnection) new URL(url).openConnection();
                    httpsConnection.setDoInput(true);
                    httpsConnection.setDoOutput(true);
                    httpsConnection.setUseCaches(false);
                    // A POST request with output enabled, but no body is written; the response
                    // body is the test file.
                    httpsConnection.setRequestMethod("POST");

                    // Below API 21 the connection keeps the platform default socket factory.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        httpsConnection.setSSLSocketFactory(tlsHelper.getSSLSocketFactory());
                    }

                    httpsConnection.connect();

                    byte[] buffer;
                    // The buffer size only changes how much each read takes, not what is timed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        buffer = new byte[32768];
                    } else {
                        buffer = new byte[1024];
                    }

                    InputStream inputStream = httpsConnection.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

                    long downloadedSize;
                    // Timing starts after connect and getInputStream, so connection setup and the
                    // wait for the response come before the measured span.
                    long startTime = System.currentTimeMillis();

                    // Reads until the stream ends or the test stops; here a zero-byte read also
                    // ends the loop.
                    while (testing) {

                        downloadedSize = bufferedInputStream.read(buffer);

                        if (downloadedSize <= 0) {
                            break;
                        }
                    }

                    long endTime = System.currentTimeMillis();

                    bufferedInputStream.close();
                    inputStream.close();
                    httpsConnection.disconnect();

                    // Check connection finish

                    long timeDiff = endTime - startTime;
                    Context context = getApplicationContext();
                    SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    // Holds the class that the last completed download stored (StorageFlags.slow,
                    // 1 or 2), or -1 if none is stored yet. When present it overrides the download
                    // level the probe timing would pick. The upload level always follows the probe
                    // timing.
                    int connectionType = sharedPreferences.getInt("download_connection_type", -1);

                    // Timing of the whole 64 KB probe: under 500 ms picks level 2, 500 to 1999 ms
                    // picks level 1, and anything else picks StorageFlags.slow. A negative
                    // difference, for example after a clock change, also lands in the last branch.
                    if (timeDiff >= 0 && timeDiff < 500) { // High speed
                        // Example: a 350 ms probe with a stored type of 1 gives downloadSizeLevel
                        // 1 but uploadSizeLevel 2, while with nothing stored both become 2.
                        if (connectionType == -1) {
                            downloadSizeLevel = 2;
                        } else {
                            downloadSizeLevel = connectionType;
                        }
                        uploadSizeLevel = 2;

                    } else if (timeDiff >= 500 && timeDiff < 2000) { // Medium Speed
                        if (connectionType == -1) {
                            downloadSizeLevel = 1;
                        } else {
                            downloadSizeLevel = connectionType;
                        }
                        uploadSizeLevel = 1;

                    } else { // Slow Speed
                        if (connectionType == -1) {
                            downloadSizeLevel = StorageFlags.slow;
                        } else {
                            downloadSizeLevel = connectionType;
                        }
                        uploadSizeLevel = StorageFlags.slow;
                    }
                }

            } catch (Throwable ignored) {
                // Any failure, such as a timeout or an error status that makes getInputStream
                // throw, disconnects and leaves the levels as they were.
                if (httpsConnection != null) {
                    httpsConnection.disconnect();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void unused) {

            // Runs on the main thread once doInBackground returns, whatever happened inside it.
            measurePing();
        }
    }

    /**
     * Only moves the ping value onto the main thread: doInBackground returns its argument
     * unchanged, and onPostExecute shows the value and schedules the download.
     */
    @SuppressLint("StaticFieldLeak")
    public class PingResultTask extends AsyncTask<Long, Void, Long> {

        @Override
        public Long doInBackground(Long... pingResult) {

            return pingResult[0];
        }

        @Override
        public void onPostExecute(Long pingResult) {
            try {
                super.onPostExecute(pingResult);

                if (pingText != null) {

                    // Integer division undoes measurePing's scaling and drops the fraction.
                    long pingMS = pingResult / 1000;

                    String statusText;
                    int colorStatus;
                    // Bands in ms: 0 to 49 is excellent, 50 to 99 is good, and 100 or more, or a
                    // negative value, is bad. The same colour goes to the number and to the info
                    // label.
                    if (pingMS >= 0 && pingMS < 50) {
                        statusText = getString(R.string.excellent);
                        colorStatus = ContextCompat.getColor(getApplicationContext(), R.color.indigo_status_bar);
                    } else if (pingMS >= 50 && pingMS < 100) {
                        statusText = getString(R.string.good);
                        colorStatus = ContextCompat.getColor(getApplicationContext(), R.color.green);
                    } else {
                        statusText = getString(R.string.bad);
                        colorStatus = ContextCompat.getColor(getApplicationContext(), R.color.red);
                    }

                    if (arcValueText != null) {
                        arcValueText.setText(String.valueOf(pingMS));
                    }
                    pingText.setText(pingMS + "");
                    pingText.setTextColor(colorStatus);
                    pingInfoText.setText(statusText);
                    pingInfoText.setBackgroundColor(colorStatus);
                }

                // One second between steps while testing; after a stop the chain moves on with no
                // pause.
                int waitTest;
                if (testing) {
                    waitTest = 1000;
                } else {
                    waitTest = 0;
                }

                // Handler() binds to the calling thread's looper, here the main thread, so
                // startDownloadTest runs there.
                Handler handler = new Handler();
                handler.postDelayed(() -> startDownloadTest(), waitTest);

            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Switches the arc to download mode and starts DownloadTask. It is reached from PingResultTask
     * or the ping error path, and it must run on the main thread because it touches views and
     * calls execute.
     */
    public final void startDownloadTest() {

        try {

            if (arcSuffixText != null) {
                arcSuffixText.setText("Mbps");
            }

            if (arcValueText != null) {
                arcValueText.setText("0");
            }

            if (arcProgress != null) {
                arcProgress.setBottomText(getString(R.string.download));
            }

            new DownloadTask().execute();

        } catch (Throwable ignored) {
        }
    }

    /**
     * Downloads a file sized by downloadSizeLevel and publishes the live rate and percent. It then
     * stores a speed class in preferences and schedules startUploadTest.
     */
    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask<Void, String, Void> {

        @Override
        public Void doInBackground(Void... voids) {

            HttpsURLConnection httpsConnection = null;

            try {
                if (testing) {

                    String filename;
                    // Level to file: StorageFlags.slow to 64 KB, 1 to 10 MB, 2 to 50 MB, any other
                    // value to 10 MB.
                    if (downloadSizeLevel == StorageFlags.slow) {
                        filename = "test_64kb.zip";
                    } else if (downloadSizeLevel == 1) {
                        filename = "test_10mb.zip";
                    } else if (downloadSizeLevel == 2) {
                        filename = "test_50mb.zip";
                    } else {
                        filename = "test_10mb.zip";
                    }

                    String url = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("speed_test_url", "https://www.speedtest-server.example/speed-test/") + filename;
                    TlsHelper tlsHelper = new TlsHelper(getApplicationContext());
                    httpsConnection = (HttpsURLConnection) new URL(url).openConnection();
                    httpsConnection.setDoInput(true);
                    httpsConnection.setDoOutput(true);
                    httpsConnection.setUseCaches(false);
                    httpsConnection.setRequestMethod("POST");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        httpsConnection.setSSLSocketFactory(tlsHelper.getSSLSocketFactory());
                    }

                    httpsConnection.connect();

                    int downloadedSize;
                    long totalSize = 0;
                    long sizeFile;

                    // getContentLengthLong needs API 24, so older versions use the int length.
                    // Either is -1 when the server sends no length, which makes the published
                    // percent negative; a length of 0 makes the percent division throw, and the
                    // catch then ends the download.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        sizeFile = httpsConnection.getContentLengthLong();
                    } else {
                        sizeFile = httpsConnection.getContentLength();
                    }

                    byte[] buffer = new byte[32768];

                    InputStream inputStream = httpsConnection.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

                    double progressValue;
                    double downloadMbps;
                    String downloadString;
                    String suffix;

                    // As in the probe, timing starts after the connection and response are
                    // established.
                    long startTime = System.currentTimeMillis(), currentTime;

                    while (testing) {

                        downloadedSize = bufferedInputStream.read(buffer);

                        // Unlike the probe, only -1 ends this loop; a zero-byte read just adds
                        // nothing.
                        if (downloadedSize == -1) {
                            break;
                        }

                        totalSize += downloadedSize;
                        currentTime = System.currentTimeMillis();

                        // Cumulative rate from the bytes so far since startTime. Samples that
                        // isValidValue rejects are neither kept nor shown.
                        progressValue = speedCalculator.calculateRate(totalSize, startTime, currentTime);

                        if (speedCalculator.isValidValue(progressValue)) {
                            // A value that existArrayValue reports as already present is not added
                            // again, so the median covers only the values the check finds new.
                            if (!speedCalculator.existArrayValue(progressValue, downloadSpeeds)) {
                                downloadSpeeds.add(progressValue);
                            }
                            downloadMbps = progressValue;
                            downloadString = speedCalculator.rateFormat(downloadMbps);
                            suffix = speedCalculator.rateSuffix(downloadMbps);

                            // Example: 5242880 of 10485760 bytes gives 50. Values go out as
                            // strings, and onProgressUpdate parses the percent back.
                            long percent = (totalSize * 100) / sizeFile;
                            publishProgress(percent + "", downloadString, suffix);
                        }
                    }

                    bufferedInputStream.close();
                    inputStream.close();
                    httpsConnection.disconnect();
                }

            } catch (Throwable ignored) {
                if (httpsConnection != null) {
                    httpsConnection.disconnect();
                }
            }

            return null;
        }

        @Override
        public void onProgressUpdate(String... progressValues) {

            try {

                // Runs on the main thread. A parse failure or a null view is swallowed and drops
                // only that one update.
                int percent = Integer.parseInt(progressValues[0]);
                String progressValue = progressValues[1];
                String suffix = progressValues[2];

                arcProgress.setProgress(percent);
                arcValueText.setText(progressValue);
                arcSuffixText.setText(suffix);

            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onPostExecute(Void unused) {
            try {
                super.onPostExecute(unused);

                // Results are shown and stored only when the run is still active and produced at
                // least one sample; otherwise the views keep startTest's zeros.
                if (downloadText != null && downloadSpeeds != null && downloadSpeeds.size() > 0 && testing) {

                    double downloadMbps = speedCalculator.calculateMedian(downloadSpeeds);

                    String statusText;
                    int colorStatus;
                    int connectionType;
                    Context context = getApplicationContext();
                    SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor speedTestSettings;
                    // Bands: above 0 and under 2000 is slow, 2000 to under 20000 is good, and any
                    // other value is fast. The stored class uses the same values as the level
                    // fields, so a median of 5000 stores 1 and the next probe downloads the 10 MB
                    // file.
                    if (downloadMbps > 0 && downloadMbps < 2000) {
                        statusText = getString(R.string.slow);
                        colorStatus = ContextCompat.getColor(getApplicationContext(), R.color.red_status_bar);
                        connectionType = StorageFlags.slow;
                        speedTestSettings = sharedPreferences.edit();
                    } else if (downloadMbps >= 2000 && downloadMbps < 20000) {
                        statusText = getString(R.string.good);
                        colorStatus = ContextCompat.getColor(getApplicationContext(), R.color.green_status_bar);
                        connectionType = 1;
                        speedTestSettings = sharedPreferences.edit();
                    } else {
                        statusText = getString(R.string.fast);
                        colorStatus = ContextCompat.getColor(getApplicationContext(), R.color.indigo_status_bar);
                        connectionType = 2;
                        speedTestSettings = sharedPreferences.edit();
                    }

                    // Read back by ConnectionProbeTask on the next run, where it overrides the
                    // download level the probe timing would pick.
                    speedTestSettings.putInt("download_connection_type", connectionType);
                    speedTestSettings.apply();

                    downloadText.setText(speedCalculator.rateFormat(downloadMbps));
                    downloadText.setTextColor(colorStatus);
                    downloadSuffixText.setText(speedCalculator.rateSuffix(downloadMbps));
                    downloadInfoText.setText(statusText);
                    downloadInfoText.setBackgroundColor(colorStatus);
                    // Both bars take the download colour; the upload result colours a different
                    // bar.
                    LinearLayout barWeb = findViewById(R.id.llBarWeb);
                    barWeb.setBackgroundColor(colorStatus);
                    LinearLayout barVideo = findViewById(R.id.llBarVideo);
                    barVideo.setBackgroundColor(colorStatus);
                }

                int waitTest;
                if (testing) {
                    waitTest = 1000;
                } else {
                    waitTest = 0;
                }

                Handler handler = new Handler();
                // startUploadTest adds its own one-second delay, so while testing about two
                // seconds pass between the end of the download and the start of the upload.
                handler.postDelayed(() -> {
                    startUploadTest();
                }, waitTest);

            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Resets the arc for the upload and starts UploadTask after a further delay, one second while
     * testing and none after a stop.
     */
    public final void startUploadTest() {
        try {

            if (arcProgress != null) {
                arcProgress.setProgress(0);
                arcProgress.setBottomText(getString(R.string.upload));
            }

            if (arcValueText != null) {
                arcValueText.setText("0");
            }

            int waitTest;
            if (testing) {
                waitTest = 1000;
            } else {
                waitTest = 0;
            }

            Handler handler = new Handler();
            handler.postDelayed(() -> {
                new UploadTask().execute();
            }, waitTest);

        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Builds an upload file of the chosen size in the cache directory and POSTs it with
     * fixed-length streaming while publishing the rate. It then hands the cache directory to
     * deleteRecursive, whether or not the upload worked.
     */
    @SuppressLint("StaticFieldLeak")
    public class UploadTask extends AsyncTask<Void, String, Void> {

        @Override
        public Void doInBackground(Void... voids) {

            HttpsURLConnection httpsConnection = null;
            FileInputStream fileInputStream = null;

            try {
                if (testing) {

                    // Size of the generated upload file in KB
                    int size;
                    if (uploadSizeLevel == StorageFlags.slow) {
                        size = 64;
                    } else if (uploadSizeLevel == 1) {
                        size = 10240;
                    } else if (uploadSizeLevel == 2) {
                        size = 51200;
                    } else {
                        size = 10240;
                    }
                    // Builds a String of size * 1024 NUL chars, and getBytes encodes each as one
                    // byte in the UTF-8 default. Level 1 therefore makes 10240 * 1024 = 10485760
                    // bytes, held in memory as both a String and a byte array before being
                    // written.
                    String initialData = String.copyValueOf(new char[size * 1024]);

                    // A fixed name in the cache directory, overwritten on each run.
                    File cacheFile = new File(getCacheDir(), "test_upload.zip");
                    InputStream inputStream = new ByteArrayInputStream(initialData.getBytes());
                    FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
                    byte[] b = new byte[1024];

                    int bytesRead;
                    // A stop during the copy leaves a shorter file. fileLength is read from the
                    // file afterwards, so the declared length still matches what is on disk.
                    while (testing) {
                        bytesRead = inputStream.read(b);

                        if (bytesRead == -1) {
                            break;
                        }
                        fileOutputStream.write(b, 0, bytesRead);
                    }

                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();

                    String url = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("speed_test_url", "https://www.speedtest-server.example/speed-test/") + "Upload_test.php";
                    TlsHelper tlsHelper = new TlsHelper(getApplicationContext());

                    httpsConnection = (HttpsURLConnection) new URL(url).openConnection();
                    httpsConnection.setDoInput(true);
                    httpsConnection.setDoOutput(true);
                    httpsConnection.setUseCaches(false);
                    httpsConnection.setRequestMethod("POST");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        httpsConnection.setSSLSocketFactory(tlsHelper.getSSLSocketFactory());
                    }

                    long fileLength = cacheFile.length();
                    // With fixed-length streaming, exactly fileLength bytes must be written.
                    // Stopping mid-upload makes close throw, and the catch then closes the file
                    // and disconnects.
                    httpsConnection.setFixedLengthStreamingMode(fileLength);

                    // Levels other than the three named ones keep this 1024-byte buffer.
                    byte[] buffer = b;

                    if (uploadSizeLevel == StorageFlags.slow) {
                        // 4-byte chunks for the 64 KB file mean 16384 loop passes, each computing
                        // a rate and possibly publishing it.
                        buffer = new byte[4];
                    } else if (uploadSizeLevel == 1 || uploadSizeLevel == 2) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            buffer = new byte[32768];
                        } else {
                            buffer = new byte[2048];
                        }
                    }

                    // getOutputStream opens the request, and the timing starts after it returns.
                    OutputStream outputStream = httpsConnection.getOutputStream();
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
                    fileInputStream = new FileInputStream(cacheFile);
                    long uploadSize = 0;
                    double progressValue;
                    double uploadMbps;
                    String uploadString;
                    String suffix;
                    long percent;
                    long startTime = System.currentTimeMillis(), currentTime;

                    while (testing) {

                        bytesRead = fileInputStream.read(buffer);

                        if (bytesRead == -1) {
                            break;
                        }

                        // Counts bytes handed to the BufferedOutputStream, which passes them on in
                        // chunks of its own buffer. The rate therefore follows writes into the
                        // stream, not bytes the server has received.
                        uploadSize += bytesRead;
                        bufferedOutputStream.write(buffer, 0, bytesRead);
                        currentTime = System.currentTimeMillis();

                        progressValue = speedCalculator.calculateRate(uploadSize, startTime, currentTime);

                        if (speedCalculator.isValidValue(progressValue)) {
                            if (!speedCalculator.existArrayValue(progressValue, uploadSpeeds)) {
                                uploadSpeeds.add(progressValue);
                            }

                            uploadMbps = progressValue;
                            uploadString = speedCalculator.rateFormat(uploadMbps);
                            suffix = speedCalculator.rateSuffix(uploadMbps);
                            // fileLength cannot be zero here, since an empty file ends the loop on
                            // the first read.
                            percent = (uploadSize * 100) / fileLength;

                            publishProgress(percent + "", uploadString, suffix);
                        }
                    }

                    // Closing the output completes the request body; no response is read before
                    // disconnecting.
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    fileInputStream.close();
                    outputStream.flush();
                    outputStream.close();

                    httpsConnection.disconnect();
                }
            } catch (Throwable e) {
                // Closes the file stream and disconnects; close errors are swallowed so that the
                // disconnect still runs.
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (Throwable ignored) {
                }
                if (httpsConnection != null) {
                    httpsConnection.disconnect();
                }
            }

            // Outside the try, so it runs after success, failure or a skipped run. It is given the
            // whole cache directory, not only test_upload.zip.
            speedCalculator.deleteRecursive(speedCalculator.context.getCacheDir());

            return null;
        }

        @Override
        public void onProgressUpdate(String... progressValues) {

            try {

                // Same handling as the download: parsed on the main thread, with a bad update
                // dropped silently.
                int percent = Integer.parseInt(progressValues[0]);
                String progressValue = progressValues[1];
                String suffix = progressValues[2];

                arcProgress.setProgress(percent);
                arcValueText.setText(progressValue);
                arcSuffixText.setText(suffix);

            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onPostExecute(Void unused) {
            try {

                // Same conditions as the download result; the upload class is not stored anywhere.
                if (uploadText != null && uploadSpeeds != null && uploadSpeeds.size() > 0 && testing) {

                    double uploadMbps = speedCalculator.calculateMedian(uploadSpeeds);
                    String statusText;
                    int colorStatus;

                    // Same bands as the download, except that a median of exactly 0 counts as slow
                    // here, while the download's first band starts above 0.
                    if (uploadMbps >= 0 && uploadMbps < 2000) {
                        statusText = getString(R.string.slow);
                        colorStatus = ContextCompat.getColor(getApplicationContext(), R.color.red_status_bar);
                    } else if (uploadMbps >= 2000 && uploadMbps < 20000) {
                        statusText = getString(R.string.good);
                        colorStatus = ContextCompat.getColor(getApplicationContext(), R.color.green_status_bar);
                    } else {
                        statusText = getString(R.string.fast);
                        colorStatus = ContextCompat.getColor(getApplicationContext(), R.color.indigo_status_bar);
                    }

                    uploadText.setText(speedCalculator.rateFormat(uploadMbps));
                    uploadText.setTextColor(colorStatus);
                    uploadSuffixText.setText(speedCalculator.rateSuffix(uploadMbps));
                    uploadInfoText.setText(statusText);
                    uploadInfoText.setBackgroundColor(colorStatus);
                    LinearLayout barGames = findViewById(R.id.llBarGames);
                    barGames.setBackgroundColor(colorStatus);
                }

                // One second before the final reset while testing; after a stop the reset follows
                // at once.
                int waitTest;
                if (testing) {
                    waitTest = 1000;
                } else {
                    waitTest = 0;
                }

                Handler handler = new Handler();
                // Restores the idle state: blue start button made visible again, empty arc and the
                // ping suffix ready for the next run.
                handler.postDelayed(() -> {

                    if (startButton != null) {
                        startButton.setBackgroundResource(R.drawable.btn_bg_round_blue);
                        startButton.setText(R.string.press_to_test);
                        if (startButton.getVisibility() == View.INVISIBLE) {
                            startButton.setVisibility(View.VISIBLE);
                        }
                    }
                    if (arcProgress != null) {
                        arcProgress.setProgress(0);
                        arcProgress.setBottomText("");
                    }

                    if (arcValueText != null) {
                        arcValueText.setText("0");
                    }

                    if (arcSuffixText != null) {
                        arcSuffixText.setText("ms");
                    }

                    // After a completed run the result panel replaces the test panel; after a stop
                    // the test panel is shown.
                    if (testing) {
                        infoLayout.setVisibility(View.VISIBLE);
                        testLayout.setVisibility(View.GONE);
                    } else {
                        testLayout.setVisibility(View.VISIBLE);
                    }

                    // Cleared only inside the delayed reset, so testing stays true across the
                    // whole probe, ping, download and upload chain unless the user stops it or
                    // leaves the screen.
                    testing = false;

                }, waitTest);

            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Finishing leads to onDestroy, which clears testing for any transfer still in flight.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    // Leaving the screen stops a running test, so its transfers end with it.
    @Override
    public void onDestroy() {
        testing = false;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's back arrow from onCreate arrives here as android.R.id.home and closes the
        // screen the same way as the back button.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
