/*
 * Wraps the default SharedPreferences with key constants, typed getters that fall back to false, 0
 * or an empty string, setters, default seeding and a recording-folder fallback. Every getter,
 * setter and resetDefaults re-fetches the default preferences into the preferences field before
 * use, and putIfNeeded relies on its caller having done so. putInt and putLong change only keys
 * that already exist, so resetDefaults is expected to run first, while putString writes
 * unconditionally. Nearly every method catches all exceptions, so failures show up only as default
 * return values or unchanged storage.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import eu.valriza.tools.recordvoice.tools.AppUtils;
import eu.valriza.tools.recordvoice.tools.DateUtils;

import java.io.File;

public class AppPreferences {

    /**
     * Snapshot of the recording settings, filled by getRecordingConfig; it is an inner non-static
     * class, so an instance needs an enclosing AppPreferences.
     */
    public class RecordingConfig {
        public String language;
        public boolean active;
        public boolean autostart;
        public String folder;
        public int sampleRate;
        public int bitRate;

        public RecordingConfig(String language, boolean active, boolean autostart, String folder, int sampleRate, int bitRate) {
            this.language = language;
            this.active = active;
            this.autostart = autostart;
            this.folder = folder;
            this.sampleRate = sampleRate;
            this.bitRate = bitRate;
        }
    }

    /**
     * Tells putIfNeeded how to parse its string value before storing it.
     */
    public enum ValueType {
        A_STR, B_INT, C_BOOL, D_LONG, E_FLOAT
    }

    public static String nonPrefFragmentActual = "non_pref_i_fragment_actual";
    public static String nonPrefFragmentLast = "non_pref_i_fragment_last";
    public static String nonPrefFragmentMode = "non_pref_i_fragment_mode";
    public static String nonPrefFragmentChildId = "non_pref_i_fragment_id_child";
    public static String nonPrefFragmentParentId = "non_pref_i_fragment_id_parent";
    public static String nonPrefListPos = "non_pref_list_pos";
    public static String listActiveWidgets = "list_avtive_widgets";
    public static String nonPrefTestAd = "non_pref_test_ad";

    public static String prefLanguageList = "pref_d_lp_language_list";
    public static String prefRecordingFolder = "pref_c_et_folder_recording";
    public static String prefSamplingRate = "pref_d_lp_audio_sampling_rate";
    public static String prefEncodingBitRate = "pref_d_lp_audio_encoding_bit_rate";
    public static String prefNotificationActive = "pref_n_cbp_active";
    public static String prefNotificationAutostart = "pref_g_cbp_autostart";

    public static String dlKey = "dl";
    public static String ddKey = "dd";
    public static String dvKey = "dv";

    public static String adFirstLoadTime = "rfi";
    public static String adLoadLastTime = "rls";
    public static String adLoadCount = "rlc";
    public static String adFirstShowTime = "aafi";
    public static String adLoadShowTime = "aals";
    public static String adLoadCountAlt = "rlc";

    /**
     * Read and written by AdTiming; admobLoadTime holds the last recorded load time.
     */
    public static String admobLoadTime = "admob_ls";
    public static String admobBlockedLoadCount = "admob_bls";
    public static String serviceLaunchTime = "service_lch";
    public static String lastAction = "la";
    public static String lastDate = "ld";

    public static String safFlag = "saf";

    public static String fragmentListPosition = "non_pref_fragm_list_position";
    public static String fragmentListSortType = "non_pref_fragm_list_main_sort_type";
    public static String fragmentListSelected = "non_pref_fragm_list_actual_selected";


    private Context context;
    /**
     * Reassigned by every getter, setter and resetDefaults; it stays null until one of them runs,
     * so putIfNeeded must not be called before that.
     */
    private SharedPreferences preferences;

    public AppPreferences(Context context) {
        super();
        this.context = context;
    }

    /**
     * Writes when the key is absent and incorrectOnly is false, which fills a missing default, or
     * when the key is present and incorrectOnly is true, which overwrites an existing value;
     * otherwise it does nothing. The string is parsed per type: a bad number throws
     * NumberFormatException to the caller, while parseBoolean yields false for anything other than
     * true, ignoring case.
     */
    private void putIfNeeded(SharedPreferences.Editor editor, String key, String value, ValueType type, boolean incorrectOnly) {
        if (!preferences.contains(key) && !incorrectOnly || preferences.contains(key) && incorrectOnly) {
            if (type == ValueType.A_STR) {
                editor.putString(key, value);
            } else if (type == ValueType.B_INT) {
                editor.putInt(key, Integer.parseInt(value));
            } else if (type == ValueType.C_BOOL) {
                editor.putBoolean(key, Boolean.parseBoolean(value));
            } else if (type == ValueType.D_LONG) {
                editor.putLong(key, Long.parseLong(value));
            } else if (type == ValueType.E_FLOAT) {
                editor.putFloat(key, Float.parseFloat(value));
            }
        }
    }

    /**
     * Keeps the stored recording folder if it exists on disk. Otherwise it tries, in order, the
     * first app-specific external files directory, the internal files directory and a RecordVoice
     * directory under external storage, and saves the first of these that exists.
     */
    public void ensureRecordFolder() {
        try {
            String folder = getString(prefRecordingFolder, "");
            File folderFile = new File(folder);
            if (!folderFile.exists()) {
                // Cleared so that a failure in the next lookup is caught by the null checks below.
                folderFile = null;
                try {
                    // Index 0 is the primary external volume; a null entry throws here and is
                    // caught.
                    folder = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();
                    folderFile = new File(folder);
                } catch (Exception e) {
                }
                if (folderFile == null || !folderFile.exists()) {
                    try {
                        folderFile = context.getFilesDir();
                    } catch (Exception e) {
                    }
                }
                if (folderFile == null || !folderFile.exists()) {
                    try {
                        folderFile = new File(Environment.getExternalStorageDirectory(), "/RecordVoice");
                        if (!folderFile.exists()) {
                            folderFile.mkdirs();
                        }
                    } catch (Exception e) {
                    }
                }
                // A directory that still doesn't exist is not saved; if all three lookups threw,
                // folderFile is null and the outer catch ends the method.
                if (folderFile.exists()) {
                    putString(prefRecordingFolder, folderFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns false when the key is missing, or when its value is not a boolean, because the
     * resulting ClassCastException is caught.
     */
    public boolean isPrefEnabled(String key) {
        boolean condition = false;
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.contains(key))
                condition = preferences.getBoolean(key, false);
        } catch (Exception e) {
        }
        return condition;
    }

    public RecordingConfig getRecordingConfig() {
        // Constructor defaults survive only for the fields after a read that throws; the getters
        // called here already return false or an empty string for missing keys rather than these
        // values.
        RecordingConfig recordingConfig = new RecordingConfig("#", true, true, "", 44100, 64000);
        try {
            recordingConfig.language = getString(prefLanguageList, "#");
            recordingConfig.active = isPrefEnabled(prefNotificationActive);
            recordingConfig.autostart = isPrefEnabled(prefNotificationAutostart);
            recordingConfig.folder = getString(prefRecordingFolder, "");
            // Rates are stored as strings (see resetDefaults) and converted here; a missing key
            // passes an empty string to AppUtils.toInt.
            recordingConfig.sampleRate = AppUtils.toInt(getString(prefSamplingRate, ""));
            recordingConfig.bitRate = AppUtils.toInt(getString(prefEncodingBitRate, ""));
        } catch (Exception e) {
        }
        return recordingConfig;
    }

    /**
     * Returns 0 for a missing key or for a value of another type; getLong follows the same rule.
     */
    public int getInt(String key) {
        int value = 0;
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.contains(key))
                value = preferences.getInt(key, 0);
        } catch (Exception e) {
        }
        return value;
    }

    public long getLong(String key) {
        long value = 0;
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.contains(key))
                value = preferences.getLong(key, 0);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * A missing key yields an empty string, not defaultStr, because defaultStr is handed to
     * SharedPreferences.getString only after contains is true. A value of the wrong type also
     * gives an empty string.
     */
    public String getString(String key, String defaultStr) {
        String value = "";
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.contains(key))
                value = preferences.getString(key, defaultStr);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * With forceAdd false, every key listed here that is absent gets its default, and existing
     * values are kept. With forceAdd true, the first block is skipped and the remaining keys are
     * reset to their defaults only where they already exist, so absent ones stay absent. All edits
     * go through one editor, so an exception from any parse skips the commit and nothing is saved.
     */
    public void resetDefaults(boolean forceAdd) {
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            if (!forceAdd) {
                putIfNeeded(editor, prefLanguageList, "#", ValueType.A_STR, false);
                putIfNeeded(editor, dlKey, "", ValueType.A_STR, false);
                putIfNeeded(editor, ddKey, "", ValueType.A_STR, false);
                putIfNeeded(editor, dvKey, "", ValueType.A_STR, false);
                // Seeded with the current time only when absent, so the first-run timestamp
                // survives later calls.
                putIfNeeded(editor, adFirstLoadTime, AppUtils.longToString(DateUtils.currentTimeMillis()), ValueType.D_LONG, false);
                putIfNeeded(editor, adLoadLastTime, "0", ValueType.D_LONG, false);
                putIfNeeded(editor, adLoadCount, "0", ValueType.D_LONG, false);
                putIfNeeded(editor, adFirstShowTime, AppUtils.longToString(DateUtils.currentTimeMillis()), ValueType.D_LONG, false);
                putIfNeeded(editor, adLoadCountAlt, "0", ValueType.D_LONG, false);
                putIfNeeded(editor, adLoadShowTime, "0", ValueType.D_LONG, false);
                // forceAdd is always false inside this branch, so these calls also only fill
                // absent keys.
                putIfNeeded(editor, admobLoadTime, "0", ValueType.D_LONG, forceAdd);
                putIfNeeded(editor, admobBlockedLoadCount, "0", ValueType.B_INT, forceAdd);
                putIfNeeded(editor, serviceLaunchTime, "0", ValueType.D_LONG, forceAdd);
                putIfNeeded(editor, listActiveWidgets, "", ValueType.A_STR, forceAdd);
                putIfNeeded(editor, lastAction, "", ValueType.A_STR, false);
                putIfNeeded(editor, lastDate, "0", ValueType.D_LONG, false);
                putIfNeeded(editor, safFlag, "0", ValueType.B_INT, forceAdd);
            }
            putIfNeeded(editor, prefNotificationActive, "true", ValueType.C_BOOL, forceAdd);
            putIfNeeded(editor, prefNotificationAutostart, "true", ValueType.C_BOOL, forceAdd);
            putIfNeeded(editor, prefRecordingFolder, "", ValueType.A_STR, forceAdd);
           	// Rates are seeded as strings because they are read with getString; storing an int
           	// would make those reads throw and return an empty string.
           	putIfNeeded(editor, prefSamplingRate, "44100", ValueType.A_STR, forceAdd);
            putIfNeeded(editor, prefEncodingBitRate, "64000", ValueType.A_STR, forceAdd);
            putIfNeeded(editor, fragmentListPosition, "-1", ValueType.B_INT, forceAdd);
            putIfNeeded(editor, fragmentListSortType, "-1", ValueType.B_INT, forceAdd);
            putIfNeeded(editor, fragmentListSelected, "-1", ValueType.B_INT, forceAdd);
            putIfNeeded(editor, nonPrefListPos, "0", ValueType.B_INT, forceAdd);
            putIfNeeded(editor, nonPrefFragmentActual, "0", ValueType.B_INT, forceAdd);
            putIfNeeded(editor, nonPrefFragmentLast, "0", ValueType.B_INT, forceAdd);
            putIfNeeded(editor, nonPrefFragmentMode, "0", ValueType.B_INT, forceAdd);
            putIfNeeded(editor, nonPrefFragmentChildId, "0", ValueType.D_LONG, forceAdd);
            putIfNeeded(editor, nonPrefFragmentParentId, "0", ValueType.D_LONG, forceAdd);
            putIfNeeded(editor, nonPrefTestAd, "", ValueType.A_STR, forceAdd);
            // commit writes synchronously before returning.
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Updates only keys that already exist, so a call for an unseeded key is silently dropped;
     * putLong below follows the same rule.
     */
    public void putInt(String key, int value) {
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.contains(key)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(key, value);
                editor.commit();
            }
        } catch (Exception e) {
        }
    }

    public void putLong(String key, long value) {
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.contains(key)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(key, value);
                editor.commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike putInt and putLong, this writes even when the key is absent.
     */
    public void putString(String key, String value) {
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
        }
    }

}
