/*
 * Holds one fixed integer resource id, miscId, as a constant.
 */
package resids;

public abstract class MiscResIds {
    public static final int miscId = 2130903910;
}
