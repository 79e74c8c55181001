/*
 * Shows the menu layout and handles leaving it, with the back path chosen by API level. onCreate
 * installs the crash handler, draws edge to edge with system-bar padding on 36 and up, sets the
 * opening animation on 34 and up, and registers a back callback on 35 and up. Back then arrives
 * through onBackPressed at 34 and below, or through that callback at 35 and up. Either way the
 * activity finishes with the back_in and back_out animation.
 */
package com.dalbeza.shivaringtonesangrah;

import crash.CrashHandler;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * The menu screen that MA's menu button opens. It holds the app's name and closes on back.
 */
public class MnA extends Activity {

    @Override
    public void onBackPressed() {
        // On 35 and up the callback registered in onCreate handles back instead.
        if (Build.VERSION.SDK_INT <= 34) {
            // Starts finishing first; the transition set just after applies to that close.
            super.onBackPressed();
            if (Build.VERSION.SDK_INT == 34) {
                // overrideActivityTransition only exists from 34, so older levels use
                // overridePendingTransition instead.
                overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, R.anim.back_in, R.anim.back_out);
            } else {
                overridePendingTransition(R.anim.back_in, R.anim.back_out);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide handler with one bound to this activity, so an uncaught
        // exception on any thread from here on opens the crash screen from this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.activity_menu);
        if (Build.VERSION.SDK_INT >= 36) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.menuLayout), new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    // Pads only the top and bottom, by the system bars' insets, so the content
                    // stays clear of the status and navigation bars while the sides stay at 0.
                    v.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
                    // Consuming the insets stops them from reaching child views, which could
                    // otherwise apply the padding a second time.
                    return WindowInsetsCompat.CONSUMED;
                }
            });
        }
        if (Build.VERSION.SDK_INT >= 34) {
            // Called in onCreate so that it applies to this activity's own opening animation.
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, R.anim.fade_in, R.anim.fade_out);
        }
        if (Build.VERSION.SDK_INT >= 35) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    new OnBackInvokedCallback() {
                        @Override
                        public void onBackInvoked() {
                            // Activity's own implementation: this class's override does nothing
                            // on 35 and up.
                            MnA.super.onBackPressed();
                            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, R.anim.back_in, R.anim.back_out);
                        }
                    }
            );
        }
    }
}
