/*
 * Shows an error message taken from the launching intent's "error" extra and picks its entry and
 * back animations by API level. onCreate installs a CrashHandler as the default uncaught-exception
 * handler, inflates the error layout, pads it for the system bars on API 36 and up, and sets the
 * text. Back navigation is split by version: on API 35 and up, a callback registered with the
 * back-invoked dispatcher finishes the screen with the back animation, while onBackPressed covers
 * API 34 and below.
 */
package com.dalbeza.shivaringtonesangrah;

import crash.CrashHandler;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public class AnA extends Activity {

    TextView errorText;

    @Override
    public void onBackPressed() {
        // Only API 34 and below act here; on 35 and up this override does nothing, and back goes
        // through the callback registered in onCreate.
        if(Build.VERSION.SDK_INT <= 34) {

            super.onBackPressed();
            // overrideActivityTransition with a close type exists from API 34; older levels use
            // overridePendingTransition, both called right after super.onBackPressed starts
            // finishing.
            if (Build.VERSION.SDK_INT == 34) {
                overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, R.anim.back_in, R.anim.back_out);
            } else {
                overridePendingTransition(R.anim.back_in,R.anim.back_out);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.activity_splash_error);
        if (Build.VERSION.SDK_INT >= 36) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            // With decor fitting turned off, the layout draws under the status and navigation
            // bars, so the listener pads the top and bottom by the system-bar insets and returns
            // CONSUMED so children get no further insets.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.errorLayout), new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    v.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);

                    return WindowInsetsCompat.CONSUMED;
                }
            });
        }
        if (Build.VERSION.SDK_INT >= 34) {
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, R.anim.fade_in, R.anim.fade_out);

        }

        // A missing "error" extra gives null, and setText(null) shows empty text rather than
        // failing.
        errorText = findViewById(R.id.error_text);
        Intent intent = getIntent();
        String error = intent.getStringExtra("error");
        errorText.setText(error);
        if (Build.VERSION.SDK_INT >= 35){
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    new OnBackInvokedCallback() {
                        @Override
                        public void onBackInvoked() {
                                // AnA.super reaches Activity's own onBackPressed, bypassing this
                                // class's override, which acts only at API 34 and below.
                                AnA.super.onBackPressed();
                                overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, R.anim.back_in, R.anim.back_out);
                        }
                    }
            );
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
