// TEMP skeleton: replaced by the real class
package dialogs;
import androidx.fragment.app.DialogFragment;
public class ProDialogFragment extends DialogFragment {
}
