/*
 * Converts between a count of seconds and a colon-separated hours:minutes:seconds string.
 */
package de.selnotra.practicetime;

import android.annotation.SuppressLint;

class TimeUtils {
    /**
     * Reads the last three colon-separated fields as seconds, minutes and hours and ignores any
     * earlier fields; e.g. "1:02:03" gives 3+120+3600 = 3723, and "90" gives 90. Null gives 0, and
     * a non-numeric field throws NumberFormatException.
     */
    static int parseSeconds(String time) {
        if (time == null) return 0;
        int seconds = 0;
        String[] cpts = time.split(":");
        if (cpts.length >= 1) {
            seconds += Integer.valueOf(cpts[cpts.length - 1]);
            if (cpts.length >= 2) {
                seconds += 60 * Integer.valueOf(cpts[cpts.length - 2]);
                if (cpts.length >= 3) {
                    seconds += 3600 * Integer.valueOf(cpts[cpts.length - 3]);
                }
            }
        }
        return seconds;
    }

    @SuppressLint("DefaultLocale")
    static String formatSeconds(int seconds) {
        // Zero and negative counts both format as all zeros.
        if (seconds <= 0) {
            return "00:00:00";
        }
        int sec = seconds % 60;
        seconds /= 60;
        int min = seconds % 60;
        int hrs = seconds / 60;
        // Output is capped at 99:59:59 to keep two hour digits; e.g. 360000 seconds is 100 hours
        // and becomes 99:59:59, while 3723 gives 01:02:03.
        if (hrs >= 100) {
            hrs = 99;
            min = 59;
            sec = 59;
        }
        return String.format("%02d:%02d:%02d", hrs, min, sec);
    }
}
