/*
 * Abstract holder for the preference-screen identifier that SettingsFragment passes to
 * setPreferencesFromResource to build its preference tree.
 */
package app.recordlist;

public abstract class StyleIds {
    public static int preferenceScreen=2131951620;
}
