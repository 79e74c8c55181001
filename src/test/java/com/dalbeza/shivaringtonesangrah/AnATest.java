/*
 * Checks, for MA, MPA and MnA in turn, that a throw on a background thread after the screen is set
 * up reaches its CrashHandler, which starts AnA. The test then builds AnA from that same intent,
 * reads the trace shown in error_text and sends system back through Host.back to finish it.
 */
package com.dalbeza.shivaringtonesangrah;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnATest {

    @Test
    public void anUncaughtExceptionOnAnyScreenOpensTheCrashScreenAndBackClosesIt() throws InterruptedException {
        // Gives every data source a one-second duration so that MPA's player can prepare in the
        // test host.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Needed so that the back callbacks registered on 35 and up are recorded and Host.back can
        // reach them.
        ShadowApplication.setEnableOnBackInvokedCallback(true);
        for (Class<? extends Activity> screen : Arrays.asList(MA.class, MPA.class, MnA.class)) {
            Robolectric.buildActivity(screen).setup();
            Thread failing = new Thread(() -> {
                throw new IllegalStateException("failed on " + screen.getSimpleName());
            });
            failing.start();
            // join ensures the handler, which runs on the failing thread, has finished starting
            // AnA before the started activity is read.
            failing.join();
            Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(AnA.class.getName(), crash.getComponent().getClassName());

            AnA crashScreen = Robolectric.buildActivity(AnA.class, crash).setup().get();
            String error = ((TextView) crashScreen.findViewById(R.id.error_text)).getText().toString();
            assertTrue(error, error.startsWith("java.lang.IllegalStateException: failed on " + screen.getSimpleName()));
            Host.back(crashScreen);
            assertTrue(crashScreen.isFinishing());
        }
    }
}
