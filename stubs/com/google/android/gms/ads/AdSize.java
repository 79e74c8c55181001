/* Stand-in for Google Mobile Ads, which no registry here serves: no ad network can be reached, so it answers as one with no fill. */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner that never fills takes no size, so none is kept. */
public class AdSize {

    /**
     * Ignores the context and width, from which the SDK computes an adaptive height.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
