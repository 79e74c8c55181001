/*
 * Static helpers shared by the tests to move the paused main looper, tap views, wait for
 * background work and send system back. idle moves the looper's virtual clock instead of sleeping;
 * only waitFor sleeps real time, so that other threads get to run.
 */
package com.dalbeza.shivaringtonesangrah;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.window.OnBackInvokedCallback;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests do as the host (the clock, the back gesture) and wait for. */
final class Host {

    private Host() {
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A tap a second after the last one, past the screens' shared one-second debounce. */
    static void click(View view) {
        idle(1000);
        assertTrue(view.performClick());
        // idle(0) runs the tasks that the click posted without moving the clock forward.
        idle(0);
    }

    /** Runs the main looper until work that another thread posts to it has made the condition true. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about five seconds, and then fails on the assertion
        // below.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** System back on 35: the OnBackInvokedCallback that the screen registered. */
    static void back(Activity activity) {
        // The back dispatcher is reached through ViewRootImpl by reflection; the callback on top
        // of it is the one that a real back gesture would call.
        Object viewRoot = ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "getViewRootImpl");
        Object dispatcher = ReflectionHelpers.callInstanceMethod(viewRoot, "getOnBackInvokedDispatcher");
        OnBackInvokedCallback callback = ReflectionHelpers.callInstanceMethod(dispatcher, "getTopCallback");
        callback.onBackInvoked();
        idle(0);
    }
}
