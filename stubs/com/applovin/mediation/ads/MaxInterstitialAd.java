/* Stand-in for AppLovin MAX, which no registry here serves: no ad network can be reached, so it answers as one with no fill. */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {

    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** No fill: the listener hears onAdLoadFailed, and the ad never becomes ready. */
    public void loadAd() {
        if (listener != null) {
            listener.onAdLoadFailed(adUnitId, new MaxError());
        }
    }

    public boolean isReady() {
        return false;
    }

    /**
     * Does nothing and calls no listener, where the SDK would display a loaded ad.
     */
    public void showAd(Activity activity) {
    }
}
