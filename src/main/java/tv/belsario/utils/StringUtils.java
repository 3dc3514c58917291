/*
 * Small string helpers for clipping text and showing durations.
 */
package tv.belsario.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * At most maxLength leading characters of s; null stays null.
     */
    public static String subString(String s, int maxLength) {
        if (s == null || s.length() <= maxLength) {
            return s;
        }
        // Example: subString("abcdef", 3) gives "abc".
        return s.substring(0, maxLength);
    }

    /**
     * Milliseconds as H:MM:SS, or M:SS under an hour.
     */
    public static String getDisplayTimeText(long timeMs) {
        // Negative times show as 0:00 and partial seconds are dropped: 65999 ms gives 1:05, and
        // 3725000 ms gives 1:02:05.
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
