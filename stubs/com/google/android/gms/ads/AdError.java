/* Stand-in for Google Mobile Ads, which no registry here serves: no ad network can be reached, so it answers as one with no fill. */
package com.google.android.gms.ads;

/**
 * Holds no code, message or domain, unlike the SDK's.
 */
public class AdError {
}
