/*
 * Resolves the app language from the saved language preference or the system locale, limited to
 * English or Polish. It records the result under its own key and returns a context whose resources
 * use that locale. wrapContext chains these steps, and setLanguage can be called directly with any
 * language code.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import java.util.Locale;

public abstract class LocaleHelper {

    /**
     * Anything other than en or pl falls back to en; for example, de becomes en.
     */
    private static String normalizeLanguage(String lang) {
        String language = "en";
        if (lang.equals("en") ||
            lang.equals("pl"))
            language = lang;
        return language;
    }

    private static String getSavedLanguage(Context context) {
        AppPreferences appPreferences = new AppPreferences(context);
        String systemLanguage = getSystemLanguage();
        // # means follow the system language; a missing key returns an empty string, which is not
        // #, so it resolves to en.
        String lang = appPreferences.getString(AppPreferences.prefLanguageList, "#").toString();
        if (lang.equals("#"))
            return normalizeLanguage(systemLanguage);
        else
            return normalizeLanguage(lang);
    }

    private static String getSystemLanguage() {
        return LocaleList.getDefault().get(0).getLanguage().toString();
    }


    public static Context wrapContext(Context context) {
        return LocaleHelper.setLanguage(context, getSavedLanguage(context));
    }

    private static void persistLanguage(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Locale.Helper.Selected.Language", language);
        editor.apply();
    }

    public static Context setLanguage(Context context, String language) {
        persistLanguage(context, language);
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // Changes the process-wide default locale, not just this context.
        Locale.setDefault(locale);

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);

        // Callers must use the returned context to get resources in the new locale.
        return context.createConfigurationContext(configuration);
    }

}
