package app.wifi.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obriria.wifipasswordwpa3.R;
import com.obriria.wifipasswordwpa3.WifiPasswordActivity;


import java.util.ArrayList;
import java.util.Collections;

import objects.WifiObject;

import wifi.WifiScanner;

/**
 * Shows scanned networks strongest first. displayedWifis is what is bound to rows, and allWifis is
 * the source the search filter reads.
 */
public class WifiAdapter extends RecyclerView.Adapter<WifiAdapter.WifiHolder> implements Filterable {
    // Define.

    private LinearLayout emptyLayout;
    private AppCompatActivity activity;
    private ArrayList<WifiObject> displayedWifis;
    private ArrayList<WifiObject> allWifis;
    private WifiScanner wifiHelper;

    public static class WifiHolder extends RecyclerView.ViewHolder {
        private TextView macText;
        private TextView ssidText;
        private TextView signalText;
        private ImageView lockIcon;

        public WifiHolder(View view) {
            super(view);
            ssidText = view.findViewById(R.id.tvSid);
            macText = view.findViewById(R.id.tvMac);
            lockIcon = view.findViewById(R.id.ivLock);
            signalText = view.findViewById(R.id.tvSignal);
        }
    }

    public WifiAdapter(AppCompatActivity activity, LinearLayout emptyText) {
        // Inicializa las variables.
        this.activity = activity;
        this.emptyLayout = emptyText;
        displayedWifis = new ArrayList<>();
        allWifis = new ArrayList<>();
        wifiHelper = new WifiScanner(activity);
        // Wifi is switched on before the first scan is read. If checkLoc fails, the list stays
        // empty and the empty layout is left untouched.
        wifiHelper.enabledWifi();

        // Refrescar.

        if (checkLoc())
            refreshData();
    }

    /*
    Core utils.
     */

    @Override
    public WifiAdapter.WifiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_rv_wifi, parent, false);

        return new WifiAdapter.WifiHolder(v);
    }

    @Override
    public void onBindViewHolder(final WifiAdapter.WifiHolder holder, int i) {
        // Some checks.

        if (activity == null)
            return;

        if (displayedWifis == null)
            return;

        if (i < 0)
            return;

        final WifiObject object = displayedWifis.get(i);

        if (object == null)
            return;

        // Edit objects.

        // Show ssid.
        String ssid = object.segment + " - " + object.ssid;

        // Show mac.
        String mac = "MAC " + object.getMac().toUpperCase();

        // Show Signal.
        String signal = wifiHelper.getSignalPercent(object.level) + "%";

        holder.signalText.setText(signal);
        holder.ssidText.setText(ssid);
        holder.macText.setText(mac);

        // The icon is set in both branches, so a recycled holder never keeps the previous lock
        // state.
        if (!displayedWifis.get(i).isOpen()) {
            // Locked.
            holder.lockIcon.setImageResource(R.drawable.ic_lock_mini);
        } else {
            // Unlocked.
            holder.lockIcon.setImageResource(R.drawable.ic_unlock_mini);
        }

        // Handle user click.

        holder.itemView.setOnClickListener(v -> {
            // Connect directly when the wifi allows it.
            if (wifiHelper != null && object.isConnectable) {
                wifiHelper.connectOpenWifi(object.ssid);
            } else {
                // Otherwise open the password screen.

                try {
                    Intent intent = new Intent(activity, WifiPasswordActivity.class);
                    intent.putExtra("wifi_object", object);

                    if (intent.resolveActivity(activity.getPackageManager()) != null)
                        activity.startActivity(intent);
                } catch (Throwable ignored) {

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return displayedWifis == null ? 0 : displayedWifis.size();
    }

    // Wifi signal comparator
    private static int compareBySignal(WifiObject wifi1, WifiObject wifi2) {
        // Arguments are reversed so the sort is descending by level, e.g. -40 comes before -70.
        return Integer.compare(wifi2.level, wifi1.level);
    }

    // Refresh recycler-view data.
    public void refreshData()
    {
        // Some check.

        if (activity == null)
            return;

        if (emptyLayout != null)
            emptyLayout.setVisibility(View.INVISIBLE);

        // Get the data.

        ArrayList<WifiObject> lista = wifiHelper.getWifiList();

        // Ordena
        try {
            // Sorting is skipped for fewer than two items. If sorting throws, the list is shown in
            // its scan order.
            if (lista.size() > 1)
                Collections.sort(lista, WifiAdapter::compareBySignal);
        }
        catch (Throwable ignored) {

        }

        // Actualiza
        displayedWifis.clear();
        displayedWifis.addAll(lista);
        // The whole list is replaced, so the entire data set is reported as changed.
        notifyDataSetChanged();

        // Replace the search source with this scan.
        allWifis.clear();
        allWifis.addAll(lista);

        // Show layout if not find any result
        if (emptyLayout != null && getItemCount() <= 0)
            emptyLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread.
        // Only publishResults touches displayedWifis.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<WifiObject> filtered = new ArrayList<>();
                // Query and fields are both lowercased, so matching is a case-insensitive
                // substring test on any field. An empty query returns the whole unfiltered list.
                String q = constraint.toString().toLowerCase();

                if (!q.isEmpty()) {
                    for (WifiObject w : allWifis) {
                        String ssid = w.ssid.toLowerCase();
                        String mac  = w.bssid.toLowerCase();
                        String seg  = w.segment.toLowerCase();
                        String pass = String.valueOf(w.password).toLowerCase();
                        String sig  = String.valueOf(w.signal).toLowerCase();

                        // Use an OR to find the segment, SSID, MAC, password or signal

                        boolean match = ssid.contains(q)
                                || mac.contains(q)
                                || seg.contains(q)
                                || pass.contains(q)
                                || sig.contains(q);

                        if (match) filtered.add(w);
                    }
                } else {
                    filtered.addAll(allWifis);
                }

                FilterResults results = new FilterResults();
                results.values = filtered;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // performFiltering always stores an ArrayList in values, so the cast holds.
                ArrayList<WifiObject> filteredList = (ArrayList<WifiObject>) results.values;

                if (displayedWifis != null && filteredList != null) {
                    // It is sorted even when filtered
                    try {
                        // The filtered result is sorted again, so search results keep the
                        // strongest-first order.
                        if (filteredList.size() > 1)
                            Collections.sort(filteredList, WifiAdapter::compareBySignal);
                    } catch (Throwable ignored) {
                    }

                    displayedWifis.clear();
                    displayedWifis.addAll(filteredList);
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Returns false when any check throws, and then the constructor skips the first refresh. On
     * versions below M it always returns true.
     */
    protected boolean checkLoc() {
        boolean isGPSEnabled = false;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int fineLocationPermission = activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
                int coarseLocationPermission = activity.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);

                // Requires either location permission granted and GPS enabled
                if (fineLocationPermission == PackageManager.PERMISSION_GRANTED ||
                        coarseLocationPermission == PackageManager.PERMISSION_GRANTED) {
                    LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

                    isGPSEnabled = locationManager != null &&
                            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                }
            } else {
                isGPSEnabled = true;
            }
        }
        catch (Throwable ignored) {

        }

        return isGPSEnabled;
    }
}
