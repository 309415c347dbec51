package eu.valriza.tools.recordvoice.tools;

public abstract class DateUtils {

    public static String formatDateTime(java.util.Date timestamp) {
        java.util.Locale locale;
        String pattern;
        String formatted;

        String value = "";
        locale = java.util.Locale.getDefault();
        pattern = "yyyy-MM-dd HH:mm:ss";
        value = new java.text.SimpleDateFormat(pattern, locale).format(timestamp);
        formatted = value;
        return formatted;
    }

    public static java.lang.String formatTimeWith(long timestamp, java.lang.String pattern) {
        java.util.Locale locale;
        String formatted;

        String value = "";
        locale = java.util.Locale.getDefault();
        String valueWith = new java.text.SimpleDateFormat(pattern, locale).format(new java.util.Date(timestamp));
        value = valueWith;
        formatted = value;
        return formatted;
    }

    public static java.lang.String formatNow(java.lang.String pattern) {
        java.util.Locale locale;
        String formatted;

        String value = "";
        locale = java.util.Locale.getDefault();
        String valueNow = new java.text.SimpleDateFormat(pattern, locale).format(new java.util.Date());
        value = valueNow;
        formatted = value;
        return formatted;
    }

    public static java.lang.String formatTime(long timestamp) {
        java.util.Locale locale;
        String pattern;
        String formatted;

        String value = "";
        locale = java.util.Locale.getDefault();
        pattern = "HH:mm:ss.SSS";
        value = new java.text.SimpleDateFormat(pattern, locale).format(new java.util.Date(timestamp));
        formatted = value;
        return formatted;
    }

    public static java.lang.String formatTimestamp() {
        java.util.Date now;
        java.util.Locale locale;
        String pattern;
        String formatted;

        String value = "";
        now = new java.util.Date();
        locale = java.util.Locale.getDefault();
        // An underscore joins date and time so the result has no spaces.
        pattern = "yyyy-MM-dd_HH:mm:ss.SSS";
        value = new java.text.SimpleDateFormat(pattern, locale).format(now);
        formatted = value;
        return formatted;
    }

    /**
     * Uses the default calendar, but the result is epoch milliseconds regardless of time zone.
     */
    public static long currentTimeMillis() {
        java.util.Calendar calendar;
        long currentTime;

        calendar = java.util.Calendar.getInstance();
        currentTime = calendar.getTimeInMillis();
        return currentTime;
    }
}
