/*
 * Decides, from timestamps kept in AppPreferences, whether an ad load is stale and whether an ad
 * may be shown, and records the load time and blocked-load count. Every method builds a fresh
 * AppPreferences, and its writers only change keys that already exist, so resetDefaults must have
 * seeded them first.
 */
package ads;

import android.content.Context;

import eu.valriza.tools.recordvoice.tools.DateUtils;
import settings.AppPreferences;

public abstract class AdTiming {

    public static boolean isAdLoadStale(Context context) {
        boolean condition = false;
        try {
            // One minute in milliseconds; a missing first-load time reads as 0, so the elapsed
            // value becomes the whole current timestamp.
            long period = 60000;
            AppPreferences prefs = new AppPreferences(context);
            long current = DateUtils.currentTimeMillis();
            long firstLoad = prefs.getLong(AppPreferences.adFirstLoadTime);
            if (current - firstLoad > period) {
                condition = true;
            }
        } catch (Exception e) {
        }
        return condition;
    }

    public static boolean canShowAd(Context context, boolean force, long limitPeriod) {
        boolean condition = false;
        try {
            AppPreferences prefs = new AppPreferences(context);
            long lastAdTime = prefs.getLong(AppPreferences.admobLoadTime);
            long current = DateUtils.currentTimeMillis();
            long early = prefs.getLong(AppPreferences.adFirstLoadTime) - 28 * 86400000L;
DateUtils.formatTimeWith(current, "yyyy-MM-dd HH:mm:ss");
DateUtils.formatTimeWith(early, "yyyy-MM-dd HH:mm:ss");
            long allowed = current - early;
            // Tiers on allowed: up to 7 days sets limitPeriod to 0, so no unforced show; up to 14
            // days quadruples it; up to 28 days doubles it; beyond 28 days it stays unchanged. For
            // example, 60000 with allowed at 10 days becomes 240000.
            if (allowed <= 28 * 86400000L) {
                if (allowed <= 14 * 86400000L) {
                    if (allowed <= 7 * 86400000L)
                        limitPeriod = 0;
                    else
                        limitPeriod = limitPeriod * 4;
                }
                else {
                    limitPeriod = limitPeriod * 2;
                }
            }
            // A first unforced call with no recorded time only stamps the current time (if the key
            // exists) and returns false, which starts the waiting period.
            if (lastAdTime == 0 && !force) {
                prefs.putLong(AppPreferences.admobLoadTime, current);
            }
            else if (current - lastAdTime > limitPeriod && limitPeriod > 0 || force) {
                condition = true;
            }
        }
        catch (Exception e) {
        }
        return condition;
    }

    public static void setBlockedLoadCount(Context context, int count) {
        AppPreferences prefs = new AppPreferences(context.getApplicationContext());
        prefs.putInt(AppPreferences.admobBlockedLoadCount, count);
    }

    public static void recordAdLoadTime(Context context) {
        AppPreferences prefs = new AppPreferences(context.getApplicationContext());
        long time = DateUtils.currentTimeMillis();
        prefs.putLong(AppPreferences.admobLoadTime, time);
    }
}
