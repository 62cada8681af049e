/*
 * Shows the default logins of one vendor's router models in a RecyclerView. The constructor starts
 * LoadTask, which reads every row of the shared data file through VendorsAdapter.readRouters on a
 * worker thread and keeps the rows whose vendor matches. Its onPostExecute then fills both lists
 * on the main thread and hides the progress bar. allModels stays the full set, while
 * displayedModels is what rows bind to, and RouterModelsFilter replaces it. Until loading
 * finishes, both lists are empty and the list shows no rows.
 */
package adapters;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;

/**
 * Lists the models of one vendor with their default user name and password, in the order of the
 * data file. Each model is model, user name and password.
 */
public class RouterModelsAdapter extends RecyclerView.Adapter<RouterModelsAdapter.ModelHolder> {
    // Define.

    private AppCompatActivity activity;
    private ProgressBar progressBar;
    private String vendor;
    /**
     * Rows shown now, each {model, user name, password}; getItemCount and onBindViewHolder read
     * only this list.
     */
    private ArrayList<String[]> displayedModels;
    /**
     * Every model of the vendor, filled once by LoadTask; the filter searches this list, so
     * narrowing a query never loses rows for good.
     */
    private ArrayList<String[]> allModels;

    public static class ModelHolder extends RecyclerView.ViewHolder {
        private TextView modelText;
        private TextView userText;
        private TextView passwordText;

        public ModelHolder(View view) {
            super(view);
            modelText = view.findViewById(R.id.tvModel);
            userText = view.findViewById(R.id.tvUser);
            passwordText = view.findViewById(R.id.tvPassword);
        }
    }

    public RouterModelsAdapter(AppCompatActivity activity, ProgressBar progressBar, String vendor) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.vendor = vendor;
        displayedModels = new ArrayList<>();
        allModels = new ArrayList<>();

        // Loading starts with construction, on the shared pool, so it runs beside other AsyncTasks
        // instead of queueing on the serial executor.
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public RouterModelsAdapter.ModelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_rv_model, parent, false);

        return new RouterModelsAdapter.ModelHolder(v);
    }

    @Override
    public void onBindViewHolder(final RouterModelsAdapter.ModelHolder holder, int i) {
        String[] model = displayedModels.get(i);

        // Each row reads its label string, a space and the value; an empty user name or password
        // still shows the label.
        String user = activity.getString(R.string.user_name) + " " + model[1];
        String password = activity.getString(R.string.password) + " " + model[2];

        holder.modelText.setText(model[0]);
        holder.userText.setText(user);
        holder.passwordText.setText(password);
    }

    @Override
    public int getItemCount() {
        return displayedModels.size();
    }

    // Reads the vendor's models off the main thread, then shows them and hides the progress bar.
    @SuppressLint("StaticFieldLeak")
    class LoadTask extends AsyncTask<Void, Void, ArrayList<String[]>> {
        @Override
        protected ArrayList<String[]> doInBackground(Void... params) {
            // A file that cannot be read gives an empty list.
            ArrayList<String[]> models = new ArrayList<>();
            try {
                // The vendor match is exact and case-sensitive. Any failure, including a row with
                // fewer than four fields, ends the loop and keeps the models collected before it.
                for (String[] router : VendorsAdapter.readRouters(activity)) {
                    if (router[0].equals(vendor))
                        models.add(new String[]{router[1], router[2], router[3]});
                }
            } catch (Throwable ignored) {

            }
            return models;
        }

        @Override
        protected void onPostExecute(ArrayList<String[]> models) {
            // Runs on the main thread, so the lists are changed on the thread where the adapter is
            // bound.
            allModels.addAll(models);
            displayedModels.clear();
            displayedModels.addAll(models);
            notifyDataSetChanged();

            // The progress bar may be null, and then only the list updates.
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the models whose model, user name or password holds the query, ignoring case. An
     * empty query shows all.
     */
    public class RouterModelsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<String[]> filtered = new ArrayList<>();
            // An empty query is contained in every string, so every model passes.
            String q = constraint.toString().toLowerCase();

            // Searches allModels, not the shown list, so widening a query brings rows back.
            // Matching rows are the same arrays, not copies.
            for (String[] model : allModels) {
                if (model[0].toLowerCase().contains(q)
                        || model[1].toLowerCase().contains(q)
                        || model[2].toLowerCase().contains(q))
                    filtered.add(model);
            }

            FilterResults results = new FilterResults();
            results.values = filtered;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown rows on the main thread and redraws the whole list.
            displayedModels.clear();
            displayedModels.addAll((ArrayList<String[]>) results.values);
            notifyDataSetChanged();
        }
    }
}
