/*
 * Shows a dialog that asks the user to turn on location. It picks its text from a "user_text"
 * argument, stores a "location_message" preference from a checkbox, and has buttons that open the
 * system location settings or close the dialog. The OK button starts the settings screen with
 * request code 102. When the user comes back, onActivityResult closes the dialog only if the GPS
 * provider is then enabled, so the dialog stays open if they return without turning it on.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obriria.wifipasswordwpa3.R;

import app.utils.AppUtils;

import java.util.Objects;

/** Displays {@link Dialog} */
public class GpsSettingsDialogFragment extends DialogFragment {

    /**
     * Builds the dialog from a custom layout. Without an activity, or if inflation throws, it
     * calls dismiss() and falls back to super.onCreateDialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Stays null when there is no activity or inflation throws, and either case leads to the
        // super fallback at the end.
        View viewInflated = null;

        if (getActivity() != null)
        {
            try
            {
            // Get the layout inflater
            LayoutInflater li = getActivity().getLayoutInflater();
            // The content view serves only as the parent for layout parameters; attachToRoot is
            // false, so the inflated view is not added to it.
            ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
            // Inflate the layout for this fragment
            viewInflated = li.inflate(R.layout.alert_dialog_gps_enabled, viewGroup, false);
            }
            catch (Throwable throwable)
            {
                try
                {
                    // Errors from dismiss() are swallowed so that creation can still fall through
                    // to the super dialog.
                    dismiss();
                }
                catch (Throwable ignored){}
            }

        if (viewInflated != null)
        {
            if (getArguments() != null)
            {
                TextView tvTextUser = viewInflated.findViewById(R.id.tvTextUser);

                // getInt returns 0 when the key is absent, so arguments without "user_text" show
                // the first description; any value other than 0 or 1 keeps the text set in the
                // layout.
                int user_text = getArguments().getInt("user_text");
                if (user_text == 0)
                {
                    tvTextUser.setText(getString(R.string.gps_description_01));
                }
                else if (user_text == 1)
                {
                    tvTextUser.setText(getString(R.string.gps_description_02));
                }
            }

            CheckBox cbDonNotShowAgain = viewInflated.findViewById(R.id.cbLocationMessage);
            cbDonNotShowAgain.setOnCheckedChangeListener((compoundButton, isChecked)->{
                if (getActivity() != null)
                {
                    // The preference file is named after the package, the same file
                    // VoteDialogFragment writes its "dialogs" flag to.
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor sharedPreferencesEditor;

                    // The stored value is the inverse of the checkbox: ticking it stores false and
                    // unticking it stores true.
                    if (isChecked)
                    {
                        sharedPreferencesEditor = sharedPreferences.edit();
                        sharedPreferencesEditor.putBoolean("location_message", false).apply();
                    }
                    else
                    {
                        sharedPreferencesEditor = sharedPreferences.edit();
                        sharedPreferencesEditor.putBoolean("location_message", true).apply();
                    }
                }
            });

            Button btnOk = viewInflated.findViewById(R.id.btnOk);
            btnOk.setOnClickListener(view -> {
                try
                {
                    if (getActivity() != null)
                    {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        // The settings screen opens only if some activity handles the action;
                        // otherwise the tap does nothing and the dialog stays open.
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null)
                        {
                            // Started from the fragment, so the result returns to this fragment's
                            // onActivityResult, whose check uses the same code 102.
                            startActivityForResult(intent, 102);
                        }
                    }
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
                // show() displays the dialog at once and the window is styled afterwards; if it
                // throws, create() returns a dialog that is not yet shown, and the DialogFragment
                // shows it itself.
                Dialog dialog = builder.show();
                if (dialog.getWindow() != null)
                {
                    dialog.getWindow().setBackgroundDrawable(AppUtils.getDrawable(getActivity(), R.drawable.dialog_bg));
                    // Width is fixed at 300 dp converted to pixels, and height wraps the content.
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

        // Reached only when no activity is attached or inflation failed.
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Only request 102 is handled. dismiss() is called only when the GPS provider is enabled
     * on return, and any exception is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            super.onActivityResult(requestCode, resultCode, data);
            // Does nothing once the fragment is detached or its activity is finishing.
            if (getActivity() != null && !getActivity().isFinishing())
            {
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                if (requestCode == 102)
                {
                    if (locationManager != null)
                    {
                        // Only the GPS provider is checked, so a network-only location setting
                        // leaves the dialog open.
                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                        {
                            dismiss();
                        }
                    }
                }
            }
        }
        catch (Throwable ignored){}
    }

}
