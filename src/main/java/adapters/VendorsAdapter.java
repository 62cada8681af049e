/*
 * Loads the router data asset and shows its vendor names as a list whose rows open one vendor's
 * models. The constructor starts LoadTask, which calls readRouters on a worker thread and keeps
 * each distinct first field in sorted order. Its onPostExecute copies the names into allVendors
 * and displayedVendors and hides the progress bar. A tap on a row starts RouterModelsActivity with
 * the vendor as the "vendor" extra. VendorsFilter narrows displayedVendors from allVendors, and
 * RouterModelsAdapter uses readRouters to read the same file.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obriria.wifipasswordwpa3.R;
import com.obriria.wifipasswordwpa3.RouterModelsActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Lists the router vendors of the passwords data, sorted by name. displayedVendors is what is
 * bound to rows, and allVendors is the source the search filter reads.
 */
public class VendorsAdapter extends RecyclerView.Adapter<VendorsAdapter.VendorHolder> {
    // Define.

    private AppCompatActivity activity;
    private ProgressBar progressBar;
    private ArrayList<String> displayedVendors;
    private ArrayList<String> allVendors;

    public static class VendorHolder extends RecyclerView.ViewHolder {
        private TextView vendorText;

        public VendorHolder(View view) {
            super(view);
            vendorText = view.findViewById(R.id.tvVendor);
        }
    }

    public VendorsAdapter(AppCompatActivity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
        displayedVendors = new ArrayList<>();
        allVendors = new ArrayList<>();

        // Loading begins with construction and runs on the shared thread pool; rows appear once
        // onPostExecute runs.
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rows of the data file as vendor, model, user name and password, without the header line.
     */
    static ArrayList<String[]> readRouters(Context context) throws IOException {
        // The whole asset is read again on each call. The try block closes the reader even when a
        // read throws, and an IOException reaches the caller.
        ArrayList<String[]> routers = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("router_passwords.csv"), "UTF-8"))) {
            // This first read discards the header line, so the loop starts at the first data row.
            String line = reader.readLine();
            // Split limit -1 keeps trailing empty fields: a row "v,m,admin," gives four fields
            // with an empty password, so index 3 exists.
            while ((line = reader.readLine()) != null)
                routers.add(line.split(",", -1));
        }
        return routers;
    }

    @Override
    public VendorsAdapter.VendorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_rv_vendor, parent, false);

        return new VendorsAdapter.VendorHolder(v);
    }

    @Override
    public void onBindViewHolder(final VendorsAdapter.VendorHolder holder, int i) {
        // Final so that the click listener captures this row's vendor.
        final String vendor = displayedVendors.get(i);

        holder.vendorText.setText(vendor);

        // Open the models of this vendor.
        holder.itemView.setOnClickListener(v -> {
            // The listener is set again on every bind, so a recycled row opens the vendor it now
            // shows.
            Intent intent = new Intent(activity, RouterModelsActivity.class);
            intent.putExtra("vendor", vendor);

            // The activity starts only when the intent resolves; otherwise the tap does nothing.
            if (intent.resolveActivity(activity.getPackageManager()) != null)
                activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return displayedVendors.size();
    }

    // Reads the vendor names off the main thread, then shows them and hides the progress bar.
    @SuppressLint("StaticFieldLeak")
    class LoadTask extends AsyncTask<Void, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            // Distinct and sorted. A file that cannot be read gives an empty list.
            TreeSet<String> vendors = new TreeSet<>();
            try {
                // A TreeSet drops repeated vendors and orders them by String natural order, which
                // is case-sensitive, so capitalised names sort before lower-case ones.
                for (String[] router : readRouters(activity))
                    vendors.add(router[0]);
            } catch (Throwable ignored) {

            }
            // Copied to a list so rows can be read by position.
            return new ArrayList<>(vendors);
        }

        @Override
        protected void onPostExecute(ArrayList<String> vendors) {
            // Runs on the main thread; allVendors is appended to, so it holds the data once per
            // load.
            allVendors.addAll(vendors);
            displayedVendors.clear();
            displayedVendors.addAll(vendors);
            notifyDataSetChanged();

            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the vendors whose name holds the query, ignoring case. An empty query shows all.
     */
    public class VendorsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<String> filtered = new ArrayList<>();
            // Lower-casing both sides makes the match ignore case; an empty query matches every
            // vendor.
            String q = constraint.toString().toLowerCase();

            for (String vendor : allVendors) {
                if (vendor.toLowerCase().contains(q))
                    filtered.add(vendor);
            }

            FilterResults results = new FilterResults();
            results.values = filtered;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Results replace the shown list; filtering never changes allVendors.
            displayedVendors.clear();
            displayedVendors.addAll((ArrayList<String>) results.values);
            notifyDataSetChanged();
        }
    }
}
