package dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obriria.wifipasswordwpa3.R;

import app.utils.AppUtils;

import java.util.Objects;

/**
 * Advises the pro app named by the "package_name" argument. OK opens its store page; Cancel
 * only dismisses.
 */
public class ProDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View viewInflated = null;

        if (getActivity() != null)
        {
            try
            {
            // Get the layout inflater
            LayoutInflater li = getActivity().getLayoutInflater();
            // The content view is used only as the parent for layout params and is not attached.
            ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
            // Inflate the layout for this fragment
            viewInflated = li.inflate(R.layout.alert_dialog_pro, viewGroup, false);
            }
            catch (Throwable throwable)
            {
                try
                {
                    dismiss();
                }
                catch (Throwable ignored){}
            }

        if (viewInflated != null)
        {
            Button btnOk = viewInflated.findViewById(R.id.btnOk);
            btnOk.setOnClickListener(view -> {
                if (getActivity() != null && getArguments() != null)
                {
                    // Store page of the pro app, opened only when a store resolves it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getArguments().getString("package_name")));
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null)
                        getActivity().startActivity(intent);
                }

                try
                {
                    dismiss();
                }
                catch (Throwable ignored){}
            });

            Button btnCancel = viewInflated.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(view -> {
                try
                {
                    dismiss();
                }
                catch (Throwable ignored){}
            });

            //Creating alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
            // Use the inflated layout as the dialog content, without extra spacing
            builder.setView(viewInflated);
            try
            {
                // If show() throws, the catch returns an unshown dialog built with create().
                Dialog dialog = builder.show();
                if (dialog.getWindow() != null)
                {
                    dialog.getWindow().setBackgroundDrawable(AppUtils.getDrawable(getActivity(), R.drawable.dialog_bg));
                    dialog.getWindow().setLayout(AppUtils.dpToPx(300), WindowManager.LayoutParams.WRAP_CONTENT);
                }
                return dialog;
            }
            catch (Throwable ignored)
            {
                Dialog dialog = builder.create();
                if (dialog.getWindow() != null)
                {
                    dialog.getWindow().setBackgroundDrawable(AppUtils.getDrawable(getActivity(), R.drawable.dialog_bg));
                    dialog.getWindow().setLayout(AppUtils.dpToPx(300), WindowManager.LayoutParams.WRAP_CONTENT);
                }
                return dialog;
            }
        }
        }

        // Reached without an activity or after inflation failed.
        return super.onCreateDialog(savedInstanceState);
    }

}
