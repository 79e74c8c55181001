/* Stand-in for Google Mobile Ads, which no registry here serves: no ad network can be reached, so it answers as one with no fill. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {

    private InterstitialAd() {
    }

    /** No fill: every load answers onAdFailedToLoad, so no interstitial is ever handed out. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        // Calls back before load returns, whereas the SDK reports asynchronously.
        callback.onAdFailedToLoad(new LoadAdError());
    }

    public void show(Activity activity) {
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    }
}
