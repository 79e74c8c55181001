/*
 * Shows the main screen: a two-column grid of titles with icons, a banner ad, an interstitial ad
 * in front of the MPA screen, a consent flow and an exit confirmation. onCreate sets the theme and
 * crash handler, inflates the layout, routes back presses to showExitDialog, requests consent
 * information, creates the banner and loads both ads when a network is reported, asks for
 * notification permission on API 33 and up, and starts two threads that post grid and menu setup
 * to the UI thread. A grid tap stores the position in the static selectedPosition, counts the
 * click and calls showAdAndOpenNext, which starts MPA either at once or after the interstitial
 * closes.
 */
package com.dalbeza.shivaringtonesangrah;

import crash.CrashHandler;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.Arrays;

public class MA extends AppCompatActivity{


    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    /**
     * Created inside loadListThread's UI-thread runnable, so it is null until that runnable has
     * run after onCreate.
     */
    GridAdapter gridAdapter;
    /**
     * Both this list and iconIds hold 22 entries in matching order, each title at the same index
     * as its similarly named drawable, and both are handed together to GridAdapter; keep them in
     * step when adding or removing an entry.
     */
    private final ArrayList<String> titles = new ArrayList<>(Arrays.asList(
            "Ek Baar Shri Bhole Bhandari",
            "Har Bhola Har Har Mahadeva",
            "Har Har Mahakaal",
            "Hey Shambhu Baba",
            "Kailash Ke Nivasi",
            "Maha Mrutyunjay Mantra",
            "Nagar Me Jogi Aaya",
            "Om Namah Shivaya-1",
            "Om Namah Shivaya-2",
            "Rameshvaraya Shiva Rameshvaraya",
            "Sabse Bada Hai Tera Naam",
            "Shambhu Sharne Padi",
            "Shiva Aaradhana",
            "Shiva Aarti",
            "Shiva Flute",
            "Shiva Laheri",
            "Shiva Mantra",
            "Shiva Meri Puja",
            "Shiva Shankar Ko Jisne Puja",
            "Shiva Tandav (Female)",
            "Shiva Tandav (Male)",
            "Om Chant"
    ));

    private final ArrayList<Integer> iconIds = new ArrayList<>(Arrays.asList(
            R.drawable.ek_baar_shri_bhole_bhandari,
            R.drawable.har_bhola_har_har_mahadeva,
            R.drawable.har_har_mahakaal,
            R.drawable.hey_shambhu_baba,
            R.drawable.kailash_ke_nivasi,
            R.drawable.maha_mrutyunjay_mantra,
            R.drawable.nagar_me_jogi_aaya,
            R.drawable.om_namah_shivaya_1,
            R.drawable.om_namah_shivaya_2,
            R.drawable.rameshvaraya_shiva_rameshvaraya,
            R.drawable.sabse_bada_hai_tera_naam,
            R.drawable.shambhu_sharne_padi,
            R.drawable.shiva_aaradhana,
            R.drawable.shiva_aarti,
            R.drawable.shiva_flute,
            R.drawable.shiva_laheri,
            R.drawable.shiva_mantra,
            R.drawable.shiva_meri_puja,
            R.drawable.shiva_shankar_ko_jisne_puja,
            R.drawable.shiva_tandav_female,
            R.drawable.shiva_tandav_male,
            R.drawable.om_chant));

    ImageView menuButton;
    FrameLayout adContainer;
    private AdView bannerAdView;
    private AdRequest adRequest;
    /**
     * Non-null only while a loaded interstitial is waiting to be shown; loadInterstitialAd's
     * callback sets it, and it is cleared on show, on dismissal, on a show failure and on a load
     * failure.
     */
    private InterstitialAd interstitialAd;
    /**
     * Static fields outlive this activity instance, so onDestroy and the exit button reset
     * clickCount and playerInterstitialShown.
     */
    private static int clickCount = 0;
    /**
     * This class only ever writes false to it, in onDestroy and on the exit button.
     */
    static boolean playerInterstitialShown = false;
    /**
     * Written with the tapped adapter position on each grid click before showAdAndOpenNext runs;
     * being static, it keeps the last value after this activity is gone, and the intent to MPA
     * carries no extra.
     */
    static int selectedPosition;
    Dialog exitDialog;
    Configuration configuration;
    private ProgressBar progressBar;
    /**
     * The thread body only posts a runnable to the UI thread, so every view lookup and adapter
     * call runs on the main thread; a Thread can be started once, and onCreate starts it once per
     * instance.
     */
    private final Thread loadListThread = new Thread() {
        public void run() {
            MA.this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    recyclerView = findViewById(R.id.recyclerView);

                    // Two columns in the default vertical orientation, so positions 0 and 1 share
                    // the first row, 2 and 3 the second, and so on.
                    gridLayoutManager = new GridLayoutManager(MA.this, 2);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    gridAdapter = new GridAdapter(MA.this, titles, iconIds);
                    recyclerView.setAdapter(gridAdapter);
                    // Tells RecyclerView that adapter changes never alter its own size, so it can
                    // skip re-measuring itself on item updates.
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setFocusable(false);

                    // Each tap bumps the static clickCount, which showAdAndOpenNext checks to
                    // decide whether to request a new interstitial.
                    gridAdapter.setOnItemClickListener((view, position) -> {
                        selectedPosition = position;
                        clickCount++;
                        showAdAndOpenNext();
                    });
                } catch (Exception e) {

                    // A failure such as a missing view id is only logged, leaving the grid empty
                    // instead of crashing the screen.
                    Log.e("MA", String.valueOf(e));
                }
            }
        });
    }};

    /**
     * Stretches source to exactly reqWidth by reqHeight with separate x and y factors, so aspect
     * ratio is not kept: a 200x100 source into 100x100 scales x by 0.5 and y by 1.0. The result is
     * a new ARGB_8888 bitmap, and source is only read. createBitmap throws for a zero or negative
     * requested size.
     */
    public static Bitmap scaleBitmap(Bitmap source, int reqWidth, int reqHeight) {

        Bitmap output = Bitmap.createBitmap(reqWidth,
                reqHeight, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(output);

        final Matrix matrix = new Matrix();
        matrix.setScale((float) reqWidth / source.getWidth(),
                (float) reqHeight / source.getHeight());

        final Paint paint = new Paint();
        canvas.drawBitmap(source, matrix, paint);

        return output;
    }
    /**
     * Like loadListThread, it only posts to the UI thread; there it wires the menu button to start
     * MnA with a fade.
     */
    private final Thread menuButtonThread = new Thread(){
        public void run() {
            MA.this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    menuButton = findViewById(R.id.menu_button);
                    menuButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent1 = new Intent(MA.this, MnA.class);
                                MA.this.startActivity(intent1);
                                // overrideActivityTransition exists from API 34; older levels use
                                // overridePendingTransition, which must follow startActivity to
                                // affect that launch.
                                if (Build.VERSION.SDK_INT >= 34) {
                                    overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, R.anim.fade_in, R.anim.fade_out);
                                } else {
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }
                            } catch (Exception e) {
                                Log.e("MA", String.valueOf(e));
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("MA", String.valueOf(e));
                }
            }
        });
    }};

    /**
     * With an ad ready, the next screen opens only when the ad is dismissed or fails to show;
     * without one, it opens at once. A new ad is requested only on clicks 2 and 4. Example: click 1
     * shows the ad loaded in onCreate, click 2 opens directly and reloads, click 3 shows that ad,
     * click 4 reloads, and click 5 shows it. After that no more ads load until clickCount is reset.
     */
    private void showAdAndOpenNext() {
        try {
            // The banner is paused before leaving and resumes in onResume when this screen returns
            // to the front.
            if (bannerAdView != null) {
                bannerAdView.pause();
            }
            if (interstitialAd != null) {
                interstitialAd.show(MA.this);
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {


                    if (interstitialAd != null) {
                        interstitialAd = null;
                    }
                    if (isNetworkAvailable()) {
                        // The reload depends on the click number, not on the ad being used, so
                        // after any other click the slot stays empty and the next tap opens MPA
                        // directly.
                        if (clickCount == 2 || clickCount == 4) {
                            if (interstitialAd == null) {
                                loadInterstitialAd();
                            }
                        }
                    }
                    // In this branch, MPA opens only once the interstitial is closed or fails to
                    // show, so the ad always comes before the next screen.
                    Intent i = new Intent(MA.this,MPA.class);
                    MA.this.startActivity(i);
                    if (Build.VERSION.SDK_INT >= 34) {
                        overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, R.anim.fade_in, R.anim.fade_out);
                    } else {
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show: the ad is dropped and the next screen opens,
                    // as on dismissal.
                    Log.d("TAG", "The ad failed to show.");
                    onAdDismissedFullScreenContent();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // A shown ad cannot be reused, so the reference is dropped at once; any tap
                    // before a new load completes takes the no-ad branch.
                    if (interstitialAd != null) {
                        interstitialAd = null;
                    }
                    // Called when ad is shown.
                    Log.d("TAG", "The ad was shown.");
                }
            });

            } else {
                // No ad is ready: the same click-2-or-4 reload rule applies, then MPA opens
                // immediately.
                if (isNetworkAvailable()) {
                    if (clickCount == 2 || clickCount == 4) {
                        if (interstitialAd == null) {
                            loadInterstitialAd();
                        }
                    }
                }
                Intent i = new Intent(MA.this, MPA.class);
                startActivity(i);
                if (Build.VERSION.SDK_INT >= 34) {
                    overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, R.anim.fade_in, R.anim.fade_out);
                } else {
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }

        }catch (Exception e){
            // An exception from show or startActivity is only logged, so the tap opens nothing.
            Log.e("MA", String.valueOf(e));
        }
    }

    /**
     * Shows a modal confirmation on every back press, creating a new Dialog each time. The banner
     * is paused while it is up; No dismisses the dialog and resumes the banner, while Yes resets
     * the static click state and finishes the activity.
     */
    private void showExitDialog() {
        try {
            if (bannerAdView != null)
                bannerAdView.pause();
            exitDialog = new Dialog(MA.this, R.style.CustomDialog);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the exit_dialog layout draw its own shape
            // without the default dialog frame behind it.
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            exitDialog.setContentView(R.layout.exit_dialog);
            exitDialog.setTitle("");
            // With both cancel flags off, only the two buttons close the dialog; touches outside
            // and back presses do not.
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.setCancelable(false);
            // The animation style is written into the window attributes before show so it applies
            // to the opening.
            exitDialog.getWindow().getAttributes().windowAnimations = R.style.dialogOpenCloseAnimation;
            exitDialog.show();

            // findViewById on the dialog works only after setContentView; a missing id yields
            // null, and the NullPointerException catch below logs it.
            Button exitNoBtn = exitDialog.findViewById(R.id.btnNo);
            exitNoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        exitDialog.dismiss();
                        if (bannerAdView != null)
                            bannerAdView.resume();

                    } catch (Exception e) {
                        Log.e("MA", String.valueOf(e));
                    }
                }
            });


            Button exitYesBtn = exitDialog.findViewById(R.id.btnYes);
            exitYesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (bannerAdView != null)
                            bannerAdView.pause();
                        // The counters are reset before finishing so the next launch of this
                        // screen in the same process starts with click 1 again.
                        clickCount = 0;
                        playerInterstitialShown = false;
                        // MA does not override finish, so calling it through MA.super from the
                        // listener behaves like finish().
                        MA.super.finish();
                    } catch (Exception e) {
                        Log.e("MA", String.valueOf(e));
                    }
                }

            });
        } catch (NullPointerException e) {
            Log.e("MA", String.valueOf(e));
        }

    }


    /**
     * The adaptive banner size takes its width in dp, so the display width in pixels is divided by
     * density: 1080 px at density 2.625 gives 411.43, truncated to 411 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Returns false when the service is null or there is no active network; otherwise it returns
     * the active network's isAvailable flag, which does not test real internet access.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null){
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
        }

        return false;
    }
    /**
     * Needs bannerAdView and adRequest, both created in onCreate before the first call; the size
     * has to be set before loadAd.
     */
    private void loadBannerAd() {
        AdSize adSize = getAdSize();
        bannerAdView.setAdSize(adSize);
        bannerAdView.loadAd(adRequest);
    }

    /**
     * The load is asynchronous, so the field fills only later in onAdLoaded, and a tap made before
     * then finds no ad. After a failed load, nothing retries until the next click 2 or 4.
     */
    private void loadInterstitialAd() {
        InterstitialAd.load(MA.this,getResources().getString(R.string.interstitial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is set before super.onCreate and setContentView so the inflated views use
            // it.
            MA.this.setTheme(R.style.CustomDark);
            super.onCreate(savedInstanceState);
            // Replaces the process-wide default handler each time this activity is created.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
            setContentView(R.layout.activity_main);
            configuration = getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= 36) {
                WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
                // Same inset handling as the error screen: with decor fitting off on API 36 and
                // up, mainLayout is padded by the system-bar insets.
                ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.mainLayout), new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                        v.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);

                        return WindowInsetsCompat.CONSUMED;
                    }
                });
            }
            // Registered with this activity as its lifecycle owner, so it is active only while the
            // activity is started, and it turns every back press into the exit dialog instead of
            // finishing.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    showExitDialog();
                }
            });
            TextView marqueeText = findViewById(R.id.textMarquee);
            // A marquee TextView scrolls only while it is selected.
            marqueeText.setSelected(true);

            // Marks the user as not under the age of consent for this request.
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
            consentInformation = UserMessagingPlatform.getConsentInformation(this);
            consentInformation.requestConsentInfoUpdate(this, params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            // The form is loaded only when one is available; loadConsentForm then
                            // decides from the consent status whether to show it.
                            if (consentInformation.isConsentFormAvailable()) {
                                loadConsentForm();
                            }
                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {
                        }
                    });
            consentInformation = UserMessagingPlatform.getConsentInformation(this);
            consentInformation.requestConsentInfoUpdate(this, params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {

                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {
                        }
                    });

            // This single AdRequest is reused for the banner and for every interstitial load.
            adRequest = new AdRequest.Builder().build();
            adContainer = findViewById(R.id.ad_view_container);
            bannerAdView = new AdView(this);
            bannerAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            // Clearing the container first leaves the new banner as its only child.
            adContainer.removeAllViews();
            adContainer.addView(bannerAdView);
            // Without a network at creation, neither ad loads here; the interstitial can still be
            // requested on click 2 or 4, while the banner has no other load call in this class.
            if (isNetworkAvailable()) {
                loadBannerAd();
                loadInterstitialAd();
            }

            // POST_NOTIFICATIONS is a runtime permission from API 33; the request uses code 0, and
            // this class does not handle the result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Check for whether the notification permission has been granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MA.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
                }
            }

            progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            // Both threads only post runnables to the main thread, so grid and menu setup run
            // after onCreate returns, in whichever order the two threads post.
            loadListThread.start();
            menuButtonThread.start();
            Handler handler = new Handler(Looper.getMainLooper());
            // Hides the spinner after a fixed 2000 ms, whether or not the grid is ready by then.
            handler.postDelayed(() -> {
                // Remove the progress bar after some seconds
                progressBar.setVisibility(View.GONE);
            },2000);



        } catch (Exception e) {
            // Any setup failure is only logged, so the screen may appear partly built instead of
            // crashing.
            Log.e("MA", String.valueOf(e));
        }

    }

    @Override
    public void onDestroy() {
        // destroy releases the banner, and the static counters reset so a later instance starts
        // again from click 1.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        clickCount = 0;
        playerInterstitialShown = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // Pausing here and resuming in onResume stops banner processing while this screen is not
        // in the foreground.
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    /**
     * Holds the most recently loaded form so it can be shown from the load callback.
     */
    private ConsentForm consentForm;
    /**
     * Shared by onCreate's update requests and loadConsentForm, which reads the consent status
     * those requests produced.
     */
    private ConsentInformation consentInformation;

    /**
     * Loads the form and shows it only while the status is REQUIRED; each dismissal triggers a
     * fresh load, and the loop ends once the status is no longer REQUIRED. A load failure is
     * ignored.
     */
    public void loadConsentForm() {

        // Loads a consent form.
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        MA.this.consentForm = consentForm;
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            MA.this.consentForm.show(
                                    MA.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // Handle dismissal by reloading form.
                                            consentInformation.getConsentStatus();
                                            loadConsentForm();
                                        }
                                    });
                        }

                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                    }
                });
    }

}
