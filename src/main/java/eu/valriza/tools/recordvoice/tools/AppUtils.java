/*
 * Static helpers for the app's screens and services: toasts, connectivity and package queries,
 * number, size and time formatting, and building and launching view and mail intents. The open and
 * send methods build an intent through createViewIntent or createMailIntent, which return null
 * when no activity can handle it, and start it only when it is non-null. Many methods swallow
 * exceptions and fall back to an empty string, false or null. showRatingPrompt, showDialog and
 * showMainIfDue share timestamps in AppPreferences, taken from DateUtils.currentTimeMillis. The
 * prompt's buttons write adLoadCount, which showRatingPrompt checks before it shows again.
 */
package eu.valriza.tools.recordvoice.tools;

import android.content.Intent;
import android.widget.Toast;

public abstract class AppUtils {

    public static void showMessage(android.content.Context context, int type, java.lang.String message) {
        String result;

        result = "";
        // Only type 0 passes the message through; any other type leaves result empty, so an empty
        // toast is shown.
        switch (type) {
            case 0:
                result = message;
                break;
        }
        makeToast(context, result);
    }

    /**
     * Checks the active network: true when it is connected, or failing that when it is available.
     * No connectivity service, no active network or any exception gives false.
     */
    public static boolean isOnline(android.content.Context context) {
        boolean result;
        boolean isOnline;

        result = false;
        isOnline = false;
        try {
            android.net.ConnectivityManager connectivityManager = (android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                android.net.NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    isOnline = activeNetworkInfo.isConnected();
                    if (!isOnline) {
                        isOnline = activeNetworkInfo.isAvailable();
                    }
                    result = isOnline;
                }
            }
        } catch (Exception exception) {
        }
        return result;
    }

    /**
     * Index 1 gives the package name, 2 the version name and 3 the version code as decimal text.
     * Any other index, or a failed package lookup, gives "", and a field that throws while being
     * read gives "?".
     */
    public static String getPackageInfoField(android.content.Context context, int index) {
        android.content.pm.PackageInfo packageInfo;
        String field;
        String value;

        packageInfo = null;
        try {
            // Flags 0 asks for no extra package data; if the lookup throws, packageInfo stays null
            // and the method returns "".
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
        }
        value = "";
        if (packageInfo != null) {
            if (index == 1) {
                field = "?";
                try {
                    value = packageInfo.applicationInfo.packageName.toString();
                } catch (Exception e) {
                    value = field;
                }
            }
            if (index == 2) {
                field = "?";
                try {
                    value = packageInfo.versionName;
                } catch (Exception e) {
                    value = field;
                }
            }
            if (index == 3) {
                field = "?";
                try {
                    value = intToString(packageInfo.versionCode);
                } catch (Exception e) {
                    value = field;
                }
            }
        }
        return value;
    }

    /**
     * Returns the device's Settings.Secure ANDROID_ID, or "" if reading it throws.
     */
    public static String getAndroidId(android.content.Context context) {
        String field;

        field = "";
        try {
            field = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception exception) {
        }
        return field;
    }

    public static String intToString(int value) {
        return Integer.toString(value);
    }

    public static String longToString(long value) {
        return Long.toString(value);
    }

    /**
     * Seconds as hh:mm:ss, e.g. 65 gives "00:01:05".
     */
    public static String formatTime(long seconds) {
        return String.format(java.util.Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    private static void logDebug(java.lang.String tag, java.lang.String message) {
        android.util.Log.d(tag, message);
    }

    public static void labelFor(int type, java.lang.String message) {
        if (type == 0) {
            String typeString;
            switch (type) {
                case 0:
                    typeString = "Unknown";
                    break;
                case 1:
                    typeString = "main";
                    break;
                case 2:
                    typeString = "inherited";
                    break;
                case 4:
                    typeString = "fragment main";
                    break;
                case 8:
                    typeString = "service";
                    break;
                case 16:
                    typeString = "preferences";
                    break;
                default:
                    typeString = "Unknown";
                    break;
            }
            typeString.equals("");
        }
    }

    public static void debugLog(java.lang.String tag, java.lang.String message) {
        logDebug(tag, message);
    }

    public static float toFloat(java.lang.String value) {
        return Float.parseFloat(value);
    }

    public static int toInt(java.lang.String value) {
        return Integer.parseInt(value);
    }

    /**
     * Divides a byte count by 1024 per step and appends the unit; anything under 1024 stays in
     * bytes. For example 1536 gives "1KB", because the first division is on longs and the format
     * is "%.0f", while 3145728 gives "3.00MB", since MB and GB use two decimals. The locale sets
     * the decimal separator, and an exception yields "".
     */
    public static java.lang.String formatSize(java.util.Locale locale, long size) {
        String units;
        String format;
        float value;

        units = "";
        try {
            String unit = "B";
            format = "%.0f";
            value = (float) size;
            if (size >= 1024) {
                unit = "KB";
                // whole kilobytes
                value = size / 1024;
                if (value >= 1024) {
                    unit = "MB";
                    value /= 1024;
                    format = "%.2f";
                    if (value >= 1024) {
                        unit = "GB";
                        value /= 1024;
                    }
                }
            }
            units = String.format(locale, format, Float.valueOf(value)) + unit;
        } catch (Exception exception) {
        }
        return units;
    }

    public static int getAppIcon() {
        return app.recordlist.DrawableIds.appIcon;
    }

    public static java.lang.String getAppName(android.content.Context context) {
        return context.getResources().getString(app.recordlist.StringIds.appName);
    }

    public static final int resolveColor(android.content.Context context, int colorId) {
        return context.getColor(colorId);
    }

    /**
     * Returns "{e}" when the flag is false and "" when it is true. A null Boolean throws
     * NullPointerException when unboxed, and no try catches it here.
     */
    public static java.lang.String formatFlag(java.lang.Boolean flag) {
        String postfix = "";
        if (!flag.booleanValue()) {
            postfix = postfix + "{e}";
        }
        return postfix;
    }

    /**
     * The package name, with "pro" appended when includeVersion is true; "" if the name cannot be
     * read.
     */
    public static java.lang.String getPackageSuffix(android.content.Context context, boolean includeVersion) {
        String suffix = "";
        try {
            if (!includeVersion) {
                suffix = context.getPackageName();
            } else {
                suffix = context.getPackageName() + "pro";
            }
        } catch (Exception ex) {
        }
        return suffix;
    }

    /**
     * Returns the mailto intent only when at least one default-category activity resolves it, and
     * null when none does. If the resolve query itself throws, the intent is returned unchecked.
     */
    public static android.content.Intent createMailIntent(android.content.Context context, java.lang.String email, java.lang.String subject, java.lang.String body) {
        Intent intent;

        intent = null;
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            try {
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                emailIntent.setData(android.net.Uri.parse("mailto:" + email));
                // Needed when starting from a non-activity context.
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only activities that accept the default category are counted.
                java.util.List resolveInfos = context.getPackageManager().queryIntentActivities(emailIntent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
                if (!resolveInfos.isEmpty()) {
                    intent = emailIntent;
                }
            } catch (Exception exception) {
                intent = emailIntent;
            }
        } catch (Exception exception) {
        }
        return intent;
    }

    /**
     * Follows the same resolve rule as createMailIntent: a view intent for the parsed URI, null
     * when no activity handles it, and the intent unchecked if the query throws.
     */
    public static android.content.Intent createViewIntent(android.content.Context context, java.lang.String uri) {
        Intent intent;

        intent = null;
        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri));
            try {
                // setFlags replaces any existing flags, so FLAG_ACTIVITY_NEW_TASK is the only one
                // set; it lets callers start the intent from a non-activity context.
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                java.util.List resolveInfos = context.getPackageManager().queryIntentActivities(viewIntent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
                if (!resolveInfos.isEmpty()) {
                    intent = viewIntent;
                }
            } catch (Exception e) {
                intent = viewIntent;
            }
        } catch (Exception exception) {
        }
        return intent;
    }

    /**
     * Opens the URL from the moreAppsUrl string resource; nothing happens if no activity can view
     * it.
     */
    public static void openStoreListing(android.content.Context context) {
        Intent intent;
        String url;

        try {
            url = context.getResources().getString(app.recordlist.StringIds.moreAppsUrl);
            intent = createViewIntent(context, url);
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Tries the storeAppUrl resource plus the suffix first. Only when no activity resolves that
     * does it try the storeWebUrl variant, and if neither resolves, nothing starts.
     */
    public static void openStoreApp(android.content.Context context, java.lang.String packageSuffix) {
        Intent intent;
        String url;

        try {
            url = (context.getResources().getString(app.recordlist.StringIds.storeAppUrl)) + packageSuffix;
            intent = createViewIntent(context, url);
            if (intent == null) {
                intent = createViewIntent(context, (context.getResources().getString(app.recordlist.StringIds.storeWebUrl)) + packageSuffix);
            }
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (Exception exception) {
        }
    }

    public static void openUrl(android.content.Context context, java.lang.String url) {
        Intent intent;

        try {
            intent = createViewIntent(context, url);
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (Exception exception) {
        }
    }

    public static void sendMail(android.content.Context context, java.lang.String email, java.lang.String subject, java.lang.String body) {
        Intent intent;

        try {
            intent = createMailIntent(context, email, subject, body);
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (Exception exception) {
        }
    }

    // Shows the rating prompt at most once a day until the user has answered it.
    public static boolean showRatingPrompt(android.content.Context context) {
        boolean result;
        long firstLoadTime;
        long loadTime;
        long lastLoadTime;
        long currentTime;
        String body;

        result = false;
        try {
            boolean shown = false;
            settings.AppPreferences preferences = new settings.AppPreferences(context);
            // Offline devices never see the prompt.
            if (isOnline(context)) {
                loadTime = preferences.getLong(settings.AppPreferences.adLoadCount);
                // adLoadCount stays 0 until the rate or negative button in showDialog stores a
                // time there. Any answer except the neutral button therefore stops the prompt for
                // good.
                if (loadTime == 0) {
                    lastLoadTime = preferences.getLong(settings.AppPreferences.adLoadLastTime);
                    firstLoadTime = preferences.getLong(settings.AppPreferences.adFirstLoadTime);
                    currentTime = eu.valriza.tools.recordvoice.tools.DateUtils.currentTimeMillis();
                    // The day is counted from the last time the prompt was shown when one is
                    // stored, else from adFirstLoadTime. If both are 0, the difference is the
                    // whole epoch time and the prompt shows at once.
                    if (lastLoadTime > 0) {
                        firstLoadTime = lastLoadTime;
                    }
                    // 86400000 ms is 24 hours. If the prompt was last shown at time t, a call at t
                    // plus 25 hours passes this check and a call at t plus 23 hours does not.
                    if (currentTime - firstLoadTime > 86400000) {
                        // The show time is stored before the dialog opens, so a prompt closed with
                        // the neutral button waits another full day.
                        preferences.putLong(settings.AppPreferences.adLoadLastTime, currentTime);
                        body = String.format(context.getResources().getString(app.recordlist.StringIds.ratingPromptMessage), getAppName(context));
                        showDialog(context, context.getResources().getString(app.recordlist.StringIds.ratingPromptTitle), body);
                        shown = true;
                    }
                }
            }
            result = shown;
        } catch (Exception exception) {
        }
        return result;
    }

    // Opens the main screen again after two days, or thirty days once the interval flag is set.
    public static void showMainIfDue(android.content.Context context) {
        long firstShowTime;
        long lastShowTime;
        long intervalPreference;
        long interval;
        long currentTime;

        try {
            settings.AppPreferences preferences = new settings.AppPreferences(context);
            if (isOnline(context)) {
                firstShowTime = preferences.getLong(settings.AppPreferences.adFirstShowTime);
                // adLoadCountAlt holds the last time this method opened MainActivity; when set, it
                // replaces adFirstShowTime as the start of the wait.
                lastShowTime = preferences.getLong(settings.AppPreferences.adLoadCountAlt);
                intervalPreference = preferences.getLong(settings.AppPreferences.adLoadShowTime);
                currentTime = eu.valriza.tools.recordvoice.tools.DateUtils.currentTimeMillis();
                if (lastShowTime > 0) {
                    firstShowTime = lastShowTime;
                }
                // 172800000 ms is 48 hours and 2592000000 ms is 30 days. The second value exceeds
                // int range, so its L suffix is required.
                if (intervalPreference == 0) {
                    interval = 172800000L;
                } else {
                    interval = 2592000000L;
                }
                if (currentTime - firstShowTime > interval) {
                    // The time is recorded before startActivity, so the interval restarts even if
                    // the start then throws.
                    preferences.putLong(settings.AppPreferences.adLoadCountAlt, currentTime);
                    Intent intent = new Intent(context, eu.valriza.tools.recordvoice.MainActivity.class);
                    context.startActivity(intent);
                }
            }
        } catch (Exception exception) {
        }
    }

    public static void showDialog(android.content.Context context, java.lang.String title, java.lang.String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        // setCancelable(false) stops the back key and outside touches from closing the dialog, so
        // the user has to pick one of the three buttons.
        builder.setMessage(message).setCancelable(false).setPositiveButton(context.getResources().getString(app.recordlist.StringIds.ratingPositiveLabel), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                // The rate button opens the store page for the plain package name and then records
                // the answer time in adLoadCount, which stops showRatingPrompt.
                openStoreApp(context, getPackageSuffix(context, false));
                new settings.AppPreferences(context).putLong(settings.AppPreferences.adLoadCount, eu.valriza.tools.recordvoice.tools.DateUtils.currentTimeMillis());
                dialog.cancel();
            }
        }).setNeutralButton(context.getResources().getString(app.recordlist.StringIds.ratingNeutralLabel), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                // The neutral button records nothing, so showRatingPrompt can show the dialog
                // again a day later.
                dialog.cancel();
            }
        }).setNegativeButton(context.getResources().getString(app.recordlist.StringIds.ratingNegativeLabel), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                // The negative button records the answer the same way as the rate button but opens
                // no store page.
                new settings.AppPreferences(context).putLong(settings.AppPreferences.adLoadCount, eu.valriza.tools.recordvoice.tools.DateUtils.currentTimeMillis());
                dialog.cancel();
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    private static void makeToast(android.content.Context context, java.lang.String message) {
        android.widget.Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
