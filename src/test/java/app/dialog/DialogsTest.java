/*
 * Robolectric tests of the GPS prompt and the rating prompt inside a live MainActivity. Each
 * dialog is shown through the fragment manager and looked up by its tag once the main looper has
 * run its pending work. The tests then click the dialog's buttons and read the package-named
 * preferences to see what each choice stored.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obriria.wifipasswordwpa3.MainActivity;
import com.obriria.wifipasswordwpa3.R;
import com.obriria.wifipasswordwpa3.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private MainActivity activity;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Idling the main looper commits the pending fragment transaction. The method returns null
     * when there is no fragment, no dialog, or a dialog already dismissed.
     */
    private Dialog shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing() ? null : fragment.getDialog();
    }

    private void setGps(boolean enabled) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
    }

    @Test
    public void gpsDialogShowsTextAsksForSettingsAndCanBeSilenced() {
        // With GPS on, the call returns true and shows nothing.
        setGps(true);
        assertTrue(AppUtils.showGpsPermission(activity, 0));
        assertNull(shown("gps"));

        setGps(false);
        // With GPS off, it returns false and shows the dialog.
        assertFalse(AppUtils.showGpsPermission(activity, 1));
        Dialog dialog = shown("gps");
        assertEquals(activity.getString(R.string.gps_description_02), ((TextView) dialog.findViewById(R.id.tvTextUser)).getText().toString());

        // Registering a handler for the settings intent lets the OK button start it.
        Screens.resolves(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        CheckBox doNotShow = dialog.findViewById(R.id.cbLocationMessage);
        // Each checkbox change writes the inverse to "location_message": checking it stores false,
        // and unchecking it stores true.
        doNotShow.setChecked(true);
        assertFalse(preferences.getBoolean("location_message", true));
        doNotShow.setChecked(false);
        assertTrue(preferences.getBoolean("location_message", false));
        // The box is left checked before closing, so the prompt stays silenced for the next call.
        doNotShow.setChecked(true);
        dialog.findViewById(R.id.btnCancel).performClick();
        assertNull(shown("gps"));

        // While silenced, the call still returns false because GPS is off, but no dialog appears.
        assertFalse(AppUtils.showGpsPermission(activity, 0));
        assertNull(shown("gps"));
    }

    private Dialog showVote() {
        new VoteDialogFragment().show(activity.getSupportFragmentManager(), "vote");
        return shown("vote");
    }

    @Test
    public void voteDialogButtonsCloseItAndOkOrCancelStoreTheFlag() {
        // The remind button closes the dialog without writing the "dialogs" key.
        showVote().findViewById(R.id.btnRemind).performClick();
        assertNull(shown("vote"));
        assertFalse(preferences.contains("dialogs"));

        showVote().findViewById(R.id.btnCancel).performClick();
        assertNull(shown("vote"));
        assertTrue(preferences.getBoolean("dialogs", false));

        // Clearing first proves that OK writes the flag itself instead of leaving the value from
        // the cancel run.
        preferences.edit().clear().apply();
        showVote().findViewById(R.id.btnOk).performClick();
        assertNull(shown("vote"));
        assertTrue(preferences.getBoolean("dialogs", false));
    }
}
