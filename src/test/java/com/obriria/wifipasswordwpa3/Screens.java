/*
 * Helpers shared by the screen tests, all working on Robolectric's paused main looper. open drives
 * MainActivity's row click and builds the started screen through its lifecycle. waitFor alternates
 * between advancing that looper and sleeping, so both posted tasks and real background threads
 * make progress. resolves registers a handler in the shadow package manager. texts lays a
 * RecyclerView out before reading its rows. Tests usually call open, then waitFor for asynchronous
 * loads, then texts.
 */
package com.obriria.wifipasswordwpa3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helpers: a screen opened from MainActivity as a user opens it, and waits for the work that
 * runs on real threads.
 */
public final class Screens {

    // Clicks the row of MainActivity and builds the screen it starts.
    public static <T extends Activity> ActivityController<T> open(int rowId, Class<T> screen) {
        // A new MainActivity is set up through create, start and resume on every call, so nothing
        // is shared between opens.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(rowId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails at once if the row id starts a different screen than the one requested.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The controller is returned rather than the activity, so callers can later drive pause,
        // stop and destroy themselves.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    // Idles the main looper (and its delays) until done, 60 s at most.
    public static void waitFor(BooleanSupplier done) {
        // The condition is checked before each round, so one already true returns at once.
        // Otherwise there are at most 600 rounds of 100 ms idling plus 100 ms of real sleep.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            // idleFor advances the looper clock, so delayed posts run; the sleep gives real
            // threads wall-clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        // Fails if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }

    // Makes an app answer for the intent, as a browser or a store does.
    public static void resolves(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Viewer";
        // The shadow package manager matches against this exact intent, so the same action and
        // data must be used when the screen starts it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    // The texts of that view in each row of the list, once it is laid out.
    public static List<String> texts(RecyclerView rv, int id) {
        // Idling first applies pending adapter updates posted to the main thread before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric performs no layout by itself. A fixed exact 1080 by 4000 size makes the list
        // create its row children; rows past 4000 px are not laid out and not returned.
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            texts.add(text(rv.getChildAt(i), id));
        return texts;
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Throws if the id is missing or not a TextView; buttons pass because Button extends TextView.
     */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
