/*
 * Reads and writes an integer flag stored in AppPreferences under safFlag. It also reports whether
 * the status from ServiceMainApplication counts as running. Each method catches exceptions and
 * falls back to false.
 */
package eu.valriza.tools.recordvoice.tools;

import eu.valriza.tools.recordvoice.services.ServiceMainApplication;

public abstract class PrefFlags {

    public static boolean isFlagSet(android.content.Context context) {
        long flagValue;

        boolean value = false;
        try {
            settings.AppPreferences preferences = new settings.AppPreferences(context);
            flagValue = preferences.getInt(settings.AppPreferences.safFlag);
            // Any nonzero stored value counts as set; for example, 2 gives true.
            value = flagValue != 0;
        } catch (Exception exception) {
        }
        return value;
    }

    public static boolean isServiceRunning(android.content.Context context) {
        int status = 0;
        boolean value = false;
        try {
            new settings.AppPreferences(context);
            status = ServiceMainApplication.getStatus();
            // Only status codes 11 and 12 count as running; every other value, or an exception
            // from getStatus, gives false.
            value = status == 11 || status == 12;
        } catch (Exception exception) {
        }
        return value;
    }

    public static boolean storeFlag(android.content.Context context, int flag) {
        long existingFlag;

        boolean success = false;
        try {
            settings.AppPreferences preferences = new settings.AppPreferences(context);
            existingFlag = preferences.getInt(settings.AppPreferences.safFlag);
            // The write is skipped when the stored value already matches, so repeat calls with the
            // same flag change nothing.
            if (existingFlag != flag) {
                preferences.putInt(settings.AppPreferences.safFlag, flag);
            }
        } catch (Exception exception) {
        }
        return success;
    }
}
