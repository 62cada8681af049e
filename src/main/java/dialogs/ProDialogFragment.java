/*
 * Builds a fixed-width dialog from a custom layout and wires the layout's own buttons instead of
 * the builder's buttons. The store link uses the "package_name" argument. Both buttons end with
 * dismiss, so the dialog closes either way.
 */
package dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obriria.wifipasswordwpa3.R;

import app.utils.AppUtils;

/**
 * Advises the pro app named by the "package_name" argument. OK opens its store page; Cancel
 * only dismisses.
 */
public class ProDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The content view is used only as the parent for layout params and is not attached.
        ViewGroup viewGroup = requireActivity().findViewById(android.R.id.content);
        View viewInflated = requireActivity().getLayoutInflater().inflate(R.layout.alert_dialog_pro, viewGroup, false);

        Button btnOk = viewInflated.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(view -> {
            // Without an activity or arguments, the tap only dismisses.
            if (getActivity() != null && getArguments() != null)
            {
                // Store page of the pro app, opened only when a store resolves it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getArguments().getString("package_name")));
                if (intent.resolveActivity(getActivity().getPackageManager()) != null)
                    getActivity().startActivity(intent);
            }
            dismiss();
        });

        Button btnCancel = viewInflated.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(view -> dismiss());

        // Use the inflated layout as the dialog content, without extra spacing
        Dialog dialog = new AlertDialog.Builder(requireActivity()).setView(viewInflated).show();
        // The window exists once the dialog is shown. The drawable replaces the default frame, and
        // setLayout fixes the width at 300 dp (for example 600 px at density 2), with the height
        // following the content.
        if (dialog.getWindow() != null)
        {
            dialog.getWindow().setBackgroundDrawable(AppUtils.getDrawable(getActivity(), R.drawable.dialog_bg));
            dialog.getWindow().setLayout(AppUtils.dpToPx(300), WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }
}
