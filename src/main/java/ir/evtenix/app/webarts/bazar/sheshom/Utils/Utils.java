/*
 * Turns byte counts into megabyte text for a progress line, dividing each count by 1024 × 1024 and
 * printing two decimals.
 */
package ir.evtenix.app.webarts.bazar.sheshom.Utils;

import java.util.Locale;

public class Utils {
    /**
     * For example 1572864 of 3145728 bytes gives "1.50 MB / 3.00 MB".
     */
    public static String getProgressDisplayLine(long currentBytes, long totalBytes) {
        return toMegaBytes(currentBytes) + " / " + toMegaBytes(totalBytes);
    }

    private static String toMegaBytes(long bytes) {
        // Locale.ENGLISH keeps the dot and Latin digits whatever the device language is.
        return String.format(Locale.ENGLISH, "%.2f MB", bytes / (1024.0 * 1024.0));
    }
}
