/*
 * Opens the key generator from MainActivity with no network chosen, so the SSID row stays hidden.
 * The test steps the security spinner through all eight types and checks each key's length and
 * alphabet. It then presses generate on the last type and copies the result to the clipboard.
 */
package com.obriria.wifipasswordwpa3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiPasswordActivityTest {

    @Test
    public void generatesKeysPerSecurityTypeAndCopies() {
        WifiPasswordActivity activity = Screens.open(R.id.llWifiPassword, WifiPasswordActivity.class).get();
        assertEquals(View.GONE, activity.findViewById(R.id.llSid).getVisibility());

        Spinner spinner = activity.findViewById(R.id.spSecurity);
        TextView key = activity.findViewById(R.id.tvKey);
        // WPA3 192, WPA2 160, WPA2 504, WPA 160, WPA 504: printable ASCII; WEP 40, 128, 232: hex.
        int[] lengths = {24, 20, 63, 20, 63, 10, 26, 58};
        for (int i = 0; i < lengths.length; i++) {
            spinner.setSelection(i);
            // Idling runs the spinner's selection callback, which is posted to the main looper,
            // before the key is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The first five types use printable ASCII from '!' to '~', which excludes space; the
            // WEP types use upper-case hex.
            String alphabet = i < 5 ? "[!-~]" : "[0-9A-F]";
            assertTrue(i + ": " + key.getText(), key.getText().toString().matches(alphabet + "{" + lengths[i] + "}"));
        }

        String last = key.getText().toString();
        // The spinner is still on the last WEP type, so the regenerated key is again 58 hex digits
        // but differs from the previous one.
        activity.findViewById(R.id.btnGenerate).performClick();
        String generated = key.getText().toString();
        assertNotEquals(last, generated);
        assertTrue(generated.matches("[0-9A-F]{58}"));

        // The copy icon puts the key currently shown on the primary clip.
        activity.findViewById(R.id.ivCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(generated, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
