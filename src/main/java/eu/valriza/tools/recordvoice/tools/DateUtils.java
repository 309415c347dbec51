/*
 * Formats timestamps and reads the clock for the rest of the app. Each formatter builds a fresh
 * SimpleDateFormat in the default locale, so no formatter instance is shared between calls or
 * threads. currentTimeMillis gives the epoch milliseconds that AppUtils compares against stored
 * preference times.
 */
package eu.valriza.tools.recordvoice.tools;

public abstract class DateUtils {

    public static String formatDateTime(java.util.Date timestamp) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(timestamp);
    }

    public static java.lang.String formatTimeWith(long timestamp, java.lang.String pattern) {
        // The pattern follows SimpleDateFormat syntax; an invalid pattern throws
        // IllegalArgumentException.
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(new java.util.Date(timestamp));
    }

    public static java.lang.String formatNow(java.lang.String pattern) {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(new java.util.Date());
    }

    public static java.lang.String formatTime(long timestamp) {
        // Gives only the time of day with milliseconds in the default time zone; the date part is
        // dropped.
        return new java.text.SimpleDateFormat("HH:mm:ss.SSS", java.util.Locale.getDefault()).format(new java.util.Date(timestamp));
    }

    public static java.lang.String formatTimestamp() {
        // The current date and time joined by an underscore, including milliseconds.
        return new java.text.SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS", java.util.Locale.getDefault()).format(new java.util.Date());
    }

    public static long currentTimeMillis() {
        // Epoch milliseconds of the current moment, which do not depend on the time zone.
        return java.util.Calendar.getInstance().getTimeInMillis();
    }
}
