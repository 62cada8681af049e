package app.wifi.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obriria.wifipasswordwpa3.BlockDeviceActivity;
import com.obriria.wifipasswordwpa3.R;
import com.obriria.wifipasswordwpa3.WifiScannerActivity;

import app.utils.AppUtils;

import java.util.ArrayList;

import objects.DeviceObject;

import network.NetworkHelper;

/**
 * Lists devices found by sweeping the local /24 range. My device comes first, then the others in
 * the order they are found.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> {
    // Define.

    private AppCompatActivity activity;
    private NetworkHelper wifiHelper;
    private TextView devicesText;
    private TextView scanText;
    private TextView ssidText;
    private LinearLayout progressLayout;
    private LinearLayout statusLayout;
    private int progress;
    private int foundCount;
    private boolean scanCancelled;
    public boolean scanning;
    private ArrayList<DeviceObject> devices;

    public static class DeviceHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView infoText;
        private TextView dns1Text;
        private TextView dns2Text;
        private TextView macText;
        private TextView maskText;
        private TextView gatewayText;
        private TextView ipText;
        private ImageView icon;
        private LinearLayout routerLayout;

        public DeviceHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.ivIcon);
            nameText = view.findViewById(R.id.tvName);
            infoText = view.findViewById(R.id.tvInfo);
            macText = view.findViewById(R.id.tvMac);
            ipText = view.findViewById(R.id.tvIp);
            gatewayText = view.findViewById(R.id.tvGateWay);
            maskText = view.findViewById(R.id.tvMask);
            dns1Text = view.findViewById(R.id.tvDns1);
            dns2Text = view.findViewById(R.id.tvDns2);
            routerLayout = view.findViewById(R.id.llOpenRouterSetupPage);
        }
    }

    public DeviceAdapter(AppCompatActivity activity, LinearLayout progressLayout, LinearLayout statusLayout, TextView devicesText, TextView scanText, TextView ssidText) {
        // Inicializa las variables.
        this.activity = activity;
        this.devicesText = devicesText;
        this.progressLayout = progressLayout;
        this.statusLayout = statusLayout;
        this.scanText = scanText;
        this.ssidText = ssidText;
        scanning = false;
        devices = new ArrayList<>();
        scanCancelled = false;
        foundCount = 0;
        wifiHelper = new NetworkHelper(activity);

        refreshData();
    }

    /*
    Core utils.
     */

    @Override
    public DeviceAdapter.DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_rv_device, parent, false);

        return new DeviceAdapter.DeviceHolder(v);
    }

    @Override
    public void onBindViewHolder(final DeviceAdapter.DeviceHolder holder, int i) {
        // Some checks.

        if (activity == null)
            return;

        if (devices == null)
            return;

        // Negative positions such as RecyclerView.NO_POSITION are ignored.
        if (i < 0)
            return;

        final DeviceObject object = devices.get(i);

        if (object == null)
            return;

        // Edit objects.
        // It is the object of my device, or one connected to my router?

        holder.routerLayout.setVisibility(View.GONE);

        if (object.isMyDevice) {
            switch (object.deviceType) {
                case 0:   //Mobile
                    holder.infoText.setText(activity.getString(R.string.my) + " " + activity.getString(R.string.mobile));
                    holder.infoText.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.ic_mobile);

                    break;
                case 1:   //Tablet
                    holder.infoText.setText(activity.getString(R.string.my) + " " + activity.getString(R.string.tablet));
                    holder.infoText.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.ic_tablet);

                    break;
                case 2:   //Laptop
                    holder.infoText.setText(activity.getString(R.string.my) + " " + activity.getString(R.string.laptop));
                    holder.infoText.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.ic_laptop);

                    break;

                default:
                    break;
            }
        }
        else {
            switch (object.deviceType) {
                case -1:  // Unknow
                    holder.infoText.setText(activity.getString(R.string.device));

                    break;
                case 0:   //Mobile
                    holder.infoText.setText(activity.getString(R.string.mobile));
                    holder.infoText.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.ic_mobile);

                    break;
                case 1:   //Tablet
                    holder.infoText.setText(activity.getString(R.string.tablet));
                    holder.infoText.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.ic_tablet);

                    break;
                case 2:   //Laptop
                    holder.infoText.setText(activity.getString(R.string.laptop));
                    holder.infoText.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.ic_laptop);

                    break;
                case 3:   //Router
                    holder.infoText.setText(activity.getString(R.string.access_point));
                    holder.infoText.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.ic_router);
                    holder.gatewayText.setVisibility(View.GONE);
                    holder.routerLayout.setVisibility(View.VISIBLE);

                    // Ok it is a router, so show a button to go to the router setup page.
                    holder.routerLayout.setOnClickListener(view -> AppUtils.goToRouterPage(activity, object.ip));

                    break;

                default:
                    break;
            }
        }

        // Show icon.
        Drawable drawable = AppUtils.getDrawable(activity,object.icon);

        // A drawable found here replaces the type icon set above. A null result hides the icon,
        // including that type icon.
        if (drawable != null) {
            holder.icon.setImageDrawable(drawable);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // First we try to get the name saved in preferences, else we look up the vendor from the mac.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // A saved name is looked up under the MAC as given, then lowercased, then uppercased. The
        // first non-empty one wins.
        String name = prefs.getString(object.mac, "");
        String name2 = prefs.getString(object.mac.toLowerCase(), "");
        String name3 = prefs.getString(object.mac.toUpperCase(), "");
        name = name.isEmpty() ? (name2.isEmpty() ? (name3.isEmpty() ? name : name3) : name2) : name;

        // With no saved name, the name view is filled asynchronously by the vendor lookup.
        if (!name.isEmpty())
        {
            holder.nameText.setText(name);
            holder.nameText.setVisibility(View.VISIBLE);
        }
        else
            wifiHelper.getVendorFromMacAsync(object, holder.nameText);

        // Show ip if not empty.
        if (!object.ip.isEmpty())
        {
            String ip = "Ip " + object.ip;
            holder.ipText.setText(ip);
            holder.ipText.setVisibility(View.VISIBLE);
        }
        else
            holder.ipText.setVisibility(View.GONE);

        // Show gateway if not empty.
        if (!object.gateway.isEmpty())
        {
            String gateWay = "Gw " + object.gateway;
            holder.gatewayText.setText(gateWay);
            holder.gatewayText.setVisibility(View.VISIBLE);
        }
        else
            holder.gatewayText.setVisibility(View.GONE);

        // Show mask if not empty.
        if (!object.mask.isEmpty())
        {
            String mask = "Msk " + object.mask;
            holder.maskText.setText(mask);
            holder.maskText.setVisibility(View.VISIBLE);
        }
        else
            holder.maskText.setVisibility(View.GONE);

        // Show mac if not empty.
        if (!object.mac.isEmpty())
        {
            String mac = "MAC " + object.mac.toUpperCase();
            holder.macText.setText(mac);
            holder.macText.setVisibility(View.VISIBLE);
        }
        else
            holder.macText.setVisibility(View.GONE);


        // Show dns1 if not empty.
        if (!object.dns1.isEmpty())
        {
            String dns1 = "Dns1 " + object.dns1;
            holder.dns1Text.setText(dns1);
            holder.dns1Text.setVisibility(View.VISIBLE);
        }
        else
            holder.dns1Text.setVisibility(View.GONE);

        // Show dns2 if not empty.
        if (!object.dns2.isEmpty())
        {
            String dns2 = "Dns2 " + object.dns2;
            holder.dns2Text.setText(dns2);
            holder.dns2Text.setVisibility(View.VISIBLE);
        }
        else
            holder.dns2Text.setVisibility(View.GONE);

        // Show more device info when user click.

        holder.itemView.setOnClickListener(v -> {
            // The screen is opened only if it resolves, and any failure is swallowed so a tap
            // never crashes the list.
            try {
                Intent intent = new Intent(activity,BlockDeviceActivity.class);
                // The DeviceObject travels as an intent extra, so it must stay Serializable or
                // Parcelable.
                intent.putExtra("device_object", object);

                if (intent.resolveActivity(activity.getPackageManager()) != null)
                    activity.startActivity(intent);
            }
            catch (Throwable ignored){

            }
        });
    }

    @Override
    public int getItemCount() {
        return  devices == null ? 0 : devices.size();
    }

    // Refresh recycler-view data and scan nearby devices.
    public void refreshData()
    {
        // Some checks.

        if (wifiHelper == null)
            return;

        // Only one scan runs at a time. scanning is cleared in onPostExecute or by the wifi retry
        // above. The static scanStopped flag blocks new scans and also breaks both loops in the
        // running task.
        if (scanning || WifiScannerActivity.scanStopped)
            return;

        scanning = true;
        progress = 0;
        foundCount = 0;

        if (ssidText != null)
            ssidText.setText(wifiHelper.getSSID());

        if (devicesText != null)
        {
            // Count and percent are reset to zero before the list is cleared and the scan starts.
            String devicesConnected = "0" + " " + activity.getString(R.string.devices_connected);
            devicesText.setText(devicesConnected);
        }

        if (scanText != null)
        {
            String scanningDevices = activity.getString(R.string.scan_progress) + " 0%";
            scanText.setText(scanningDevices);
        }

        if (statusLayout != null)
            statusLayout.setVisibility(View.GONE);

        // First, prepare to refresh data.

        if (devices != null)
        {
            // Size is read before clearing so notifyItemRangeRemoved reports how many rows went
            // away. Read after clear() it would be 0.
            int size = devices.size();
            devices.clear();
            notifyItemRangeRemoved(0, size);

            if (wifiHelper.isWifiEnabled()) {
                // Connected.

                if (statusLayout != null)
                    statusLayout.setVisibility(View.GONE);

                // Paso1: marco el escaneo como no cancelado, a 0 y sin encontrados
                scanCancelled = false;
                progress = 0;
                foundCount = 0;

                // Runs on the shared pool instead of the default serial executor, so it does not
                // queue behind other AsyncTasks.
                new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                // Not connected.

                if (statusLayout != null)
                    statusLayout.setVisibility(View.VISIBLE);

                if (scanText != null)
                    scanText.setText(activity.getString(R.string.connect_to_wifi));

                // Wifi is off: after 8 s enabledWifi is called, and 3 s later scanning is reset
                // and refreshData runs again. While waiting, scanning stays true, so other
                // refreshData calls return early. If wifi is still off, the same 11 s cycle
                // repeats.
                new Handler().postDelayed(() -> {
                    wifiHelper.enabledWifi();

                    final Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        scanCancelled = false;
                        scanning = false;
                        refreshData();
                    }, 3000);
                }, 8000);
            }
        }
        else
        {
            if (statusLayout != null)
                statusLayout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    class ScanTask extends AsyncTask<Void, DeviceObject, Void> {
        @Override
        protected void onPreExecute() {

            if (progressLayout != null)
                progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Any exception ends the background work quietly. doInBackground still returns, so
            // onPostExecute runs and shows the finish text with whatever was found so far.
            try {
                // Get base, to ping all devices in network.
                String base = wifiHelper.getMyDevice().ip;
                base = base.substring(0, base.lastIndexOf(".") + 1);

                // The ping pass covers all 256 addresses before the 500 ms pause and the MAC
                // refresh, so the lookup pass below runs against the refreshed MAC data.
                for (int i = 0; i < 256; i++) {
                    if (WifiScannerActivity.scanStopped)
                        break;

                    String hostAddress = base + i;
                    wifiHelper.execPing(hostAddress);
                }

                Thread.sleep(500);

                // Actualiza las MAC de la red
                wifiHelper.refreshMacsFromNetwork();

                // Get my device info.
                DeviceObject myDeviceObject = wifiHelper.getMyDevice();

                // Insert my device in position 0 in recycler-view.
                publishProgress(myDeviceObject);
                // MACs this scan has published; the UI thread adds them to devices later.
                ArrayList<String> publishedMacs = new ArrayList<>();
                publishedMacs.add(myDeviceObject.mac);

                // Follow the routine with other devices.

                for (int i = 0; i < 256; i++) {
                    if (WifiScannerActivity.scanStopped)
                        break;

                    String hostAddress = base + i;
                    // Get other device.
                    String mac = wifiHelper.getMacFromIp(hostAddress);

                    // These two values are treated as no device at this address.
                    boolean validDevice = !mac.equalsIgnoreCase("02:00:00:00:00:00") &&
                            !mac.equalsIgnoreCase("00:00:00:00:00:00");

                    // Do I already exist in the list?

                    if (validDevice)
                    {
                        // A MAC that is already listed is skipped, comparing without case, e.g. my
                        // own device met again during the sweep.
                        for (int x = 0; x < publishedMacs.size(); x++)
                        {
                            if (mac.equalsIgnoreCase(publishedMacs.get(x)))
                            {
                                validDevice = false;
                                break;
                            }
                        }
                    }

                    if (validDevice)
                    {
                        publishedMacs.add(mac);
                        // Is it my router or another device?

                        if (myDeviceObject.gateway.equalsIgnoreCase(hostAddress))
                            // It is the object of my router.
                            publishProgress(wifiHelper.getMyRouter(hostAddress, mac));
                        else
                            // It is the object an other device.
                            publishProgress(wifiHelper.getOtherDeviceByIp(hostAddress, mac));
                    }
                    else
                    {
                        // Placeholder that only advances the progress.
                        DeviceObject deviceObject = new DeviceObject();
                        deviceObject.isPlaceholder = true;
                        publishProgress(deviceObject);
                    }
                }
            }
            catch (Throwable ignored) {

            }

            return null;
        }

        @Override
        protected void onProgressUpdate(DeviceObject... devicesObjects) {
            // Each publishProgress call passes exactly one object.
            DeviceObject deviceObject = devicesObjects[0];

            // INVISIBLE keeps the layout's space, so the rows do not shift when the first result
            // arrives.
            if (progressLayout != null)
                progressLayout.setVisibility(View.INVISIBLE);

            // Some security checks form local vars.

            if (activity == null)
                return;

            // Updates that arrive after scanning was cleared are dropped. A placeholder passes
            // this check and only moves the progress.
            if (!scanning)
                return;
            else {
                if (deviceObject == null)
                    return;
            }

            // Added.

            if (wifiHelper != null && !deviceObject.isPlaceholder) {
                // Add.

                foundCount = foundCount + 1;

                // Show SSID.

                if (ssidText != null)
                    ssidText.setText(wifiHelper.getSSID());

                // Show dnevice founded.

                if (devicesText != null)
                {
                    String devicesConnected = foundCount + " " + activity.getString(R.string.devices_connected);
                    devicesText.setText(devicesConnected);
                }

                // Set SSID.

                deviceObject.ssid = wifiHelper.getSSID();

                // Add it to the list.

                if (devices != null)
                {
                    // Items are only appended, so the order on screen is the order of arrival,
                    // with my device first.
                    int size = getItemCount();
                    devices.add(size, deviceObject);
                    notifyItemRangeInserted(size,1);
                }
            }

            // Update scan bar.

            if (scanText != null && !scanCancelled)
            {
                // Compute percent progress.
                int percent = ((progress + 1) * 100) / 255;

                if (progress < 255 - 1) {
                    String scanPercent = activity.getString(R.string.scan_progress) + " " + percent + "%";
                    scanText.setText(scanPercent);
                }
            }

            // Counts every accepted update, placeholders included, and also while scanCancelled
            // only hides the text. One update for my device plus one per address gives 257 in a
            // full scan. The early returns above skip the count.
            progress++;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Puts progress at the display limit. scanning is cleared last, so a new refreshData
            // can only start after the finish text is set.
            progress = 255 - 1;

            if (scanText != null)
            {
                String scanFinish = activity.getString(R.string.scan_finish) + " 100%";
                scanText.setText(scanFinish);
            }

            scanning = false;
        }
    }

}
