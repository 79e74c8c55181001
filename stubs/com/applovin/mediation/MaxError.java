/* Stand-in for AppLovin MAX, which no registry here serves: no ad network can be reached, so it answers as one with no fill. */
package com.applovin.mediation;

/**
 * Carries no code or message, unlike the SDK's.
 */
public class MaxError {
}
