// TEMP skeleton: replaced by the real class
package adapters;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ProgressBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
public class VendorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public VendorsAdapter(AppCompatActivity activity, ProgressBar progressBar) { }
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return new RecyclerView.ViewHolder(new View(parent.getContext())) { }; }
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
    public int getItemCount() { return 0; }
    public class VendorsFilter extends Filter {
        protected FilterResults performFiltering(CharSequence constraint) { return new FilterResults(); }
        protected void publishResults(CharSequence constraint, FilterResults results) { }
    }
}
