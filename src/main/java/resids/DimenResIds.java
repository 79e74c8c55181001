/*
 * Holds fixed integer resource ids for three spacing dimensions.
 */
package resids;

public abstract class DimenResIds {
    public static final int spacingSmall = 2131099942;
    public static final int spacingMedium = 2131099943;
    public static final int spacingLarge = 2131099944;
}
