/*
 * Stateless helpers for the player: formatTime builds the time labels, and the other two map
 * between positions and 0 to 100 bar progress in each direction.
 */
package utils;

import java.util.Locale;

/**
 * Converts between the player's milliseconds, the labels that show them and the seek bar's 0 to
 * 100 progress.
 */
public class TimeUtils {

    /**
     * Minutes and seconds, with hours in front when there are any: 185000 gives "3:05" and
     * 3725000 gives "1:02:05".
     */
    public String formatTime(long millis) {
        long hours = millis / 3600000;
        // Each remainder drops the larger unit: 3725000 % 3600000 = 125000, and 125000 / 60000 = 2
        // minutes.
        long minutes = millis % 3600000 / 60000;
        long seconds = millis % 60000 / 1000;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * The position as a whole percentage of the duration; 0 while the duration is unknown.
     */
    public int getProgressPercentage(long position, long duration) {
        if (duration <= 0) {
            return 0;
        }
        // Integer division truncates: 61550 of 185000 gives 6155000 / 185000 = 33.
        return (int) (position * 100 / duration);
    }

    /**
     * The milliseconds that a seek bar progress of 0 to 100 stands for.
     */
    public int progressToPosition(int progress, int duration) {
        // The long cast keeps the product from overflowing int; progress 50 of 185000 gives
        // 9250000 / 100 = 92500.
        return (int) ((long) progress * duration / 100);
    }
}
