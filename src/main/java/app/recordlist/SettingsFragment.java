/*
 * Builds a settings screen from the preference resource and keeps its summaries in step with the
 * stored values. onCreate first lets the base class inflate the tree. It then finds the language,
 * recording-folder and sampling-rate preferences, attaches change listeners (the folder one
 * rejects any path that is not an existing directory), and gives the link entries view or mail
 * intents whenever AppUtils returns one. Next it copies the stored values into the widgets and
 * refreshes every summary. Only after that does it register for shared-preference changes, which
 * onDestroy undoes. The first language change posts message 100 to the handler; tapping the
 * description posts message 101.
 */
package app.recordlist;

import settings.AppPreferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import eu.valriza.tools.recordvoice.MainActivity;
import eu.valriza.tools.recordvoice.tools.AppUtils;

import java.io.File;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Fallback when no recording folder is stored; restorePreferenceValues shows it as the folder
     * summary.
     */
    private static final String NULL_STRING = "";

    private Intent launchIntent;
    private SharedPreferences sharedPrefs;

    private boolean initialized = true;
    private boolean refreshPending = false;
    /**
     * Set by the first language change so that only that change requests a refresh; nothing shown
     * resets it, so later language changes only update the summary.
     */
    private boolean changeHandled = false;
    /**
     * Created in onCreate from the host activity.
     */
    AppPreferences prefHelper = null;

    Preference descriptionPref;
    Preference websitePref;
    Preference emailPref;
    Preference ratePref;
    Preference morePref;
    Preference privacyPref;

    ListPreference languagePref;
    EditTextPreference folderPref;
    ListPreference formatPref;

    /**
     * Comes from the one-argument constructor or, failing that, from MainActivity.messageHandler
     * in onCreate; postMessage sends through it.
     */
    private Handler handler;

    public SettingsFragment() {
        // default
    }

    /**
     * With the no-argument constructor, which the system uses to rebuild the fragment, onCreate
     * takes the handler of the host activity.
     */
    public SettingsFragment(Handler _handler) {
        // init handler from 'parent'
        this.handler = _handler;
    }

    // ***** post handler message *****
    private void postMessage(int messageID) {
        // Obtaining the message from the handler sets that handler as its target. Only what
        // carries meaning, and both args are zeroed.
        Message message = handler.obtainMessage();

        message.what = messageID;
        message.arg1 = 0;
        message.arg2 = 0;
        handler.sendMessage(message);
    }

    // ***** restore preference values  *****
    private void restorePreferenceValues() {
        int i;

        // language list item
        i = 0;
        // When no language is stored, the first entry value (index 0) is selected instead.
        languagePref.setValue( sharedPrefs.getString(
                                                    AppPreferences.prefLanguageList,
                                                    languagePref.getEntryValues()[i].toString() ) );

        // recording folder (shown as summary)
        String value = sharedPrefs.getString(
                                            AppPreferences.prefRecordingFolder,
                                            NULL_STRING);
        // The folder path only sets the summary here; the edit text's own value is left as the
        // preference framework loaded it.
        folderPref.setSummary( value );

        // sampling rate item
        i = 0;
        formatPref.setValue( sharedPrefs.getString(
                                                    AppPreferences.prefSamplingRate,
                                                    formatPref.getEntryValues()[i].toString() ) );
    }

    // ***** refresh preference summary *****
    private void refreshPreference(SharedPreferences sharedPreferences, Preference preference) {
        // Categories are walked recursively, so nested categories are covered, and each leaf
        // refreshes its summary by key. The top-level loop in onCreate relies on this to reach
        // preferences inside categories.
        if (preference instanceof PreferenceCategory) {
            PreferenceCategory category = (PreferenceCategory) preference;

            for (int i = 0; i < category.getPreferenceCount(); ++i) {
                Preference _preference = category.getPreference(i);
                refreshPreference(sharedPrefs, _preference);
            }
        } else {
            String key = preference.getKey();
            refreshSummary(sharedPrefs, key);
        }
    }

    /**
     * Marks a refresh as pending and asks the handler (message 100) to rebuild.
     */
    private void requestRefresh() {
        try {
            refreshPending = true;
            postMessage(100);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * A list preference shows its stored value string, not the display entry, as its summary, and
     * an edit-text preference shows its text. Other preference types, and keys not found on the
     * screen, are left unchanged.
     */
    private void refreshSummary(SharedPreferences sharedPreferences, String key) {
        Preference preference = findPreference(key);

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            String value = listPreference.getValue();
            preference.setSummary(value);
        }
        if (preference instanceof EditTextPreference) {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            String value = editTextPreference.getText();
            preference.setSummary(value);
        }
    }

    // ***** preferences from resource *****
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // This runs inside super.onCreate, so the tree exists before onCreate calls
        // findPreference.
        setPreferencesFromResource(StyleIds.preferenceScreen, rootKey);
    }

    // ***** preference change listener *****
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // Keys with no preference on this screen are ignored.
            Preference preference = findPreference(key);

            if (preference == null) {
                return;
            }
            // Trace: on the first language change changeHandled is false, so it becomes true and
            // message 100 is posted. On the second change the flag is already true, so only the
            // summary is refreshed.
            if (key.equals(AppPreferences.prefLanguageList)) {
                if (!changeHandled) {
                    changeHandled = true;
                    requestRefresh();
                } else {
                    refreshSummary(sharedPreferences, key);
                }
            } else {
                refreshSummary(sharedPreferences, key);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    // ***** create *****
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first, because the base class builds the preference tree here through
        // onCreatePreferences.
        super.onCreate(savedInstanceState);

        // Any exception from here on abandons the rest of the setup, including the listener
        // registration at the end, so the order of the steps below matters.
        try {
            launchIntent = SettingsFragment.this.getActivity().getIntent();

            // The cast requires the host to be MainActivity; otherwise the cast throws and the
            // remaining setup is skipped.
            if (handler == null) handler = ((MainActivity) getActivity()).messageHandler;

            prefHelper = new AppPreferences(getActivity());

            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // list - 'languageList'
            languagePref = (ListPreference) findPreference(AppPreferences.prefLanguageList);
            // Accepts every value, so the framework stores it and onSharedPreferenceChanged reacts
            // afterwards.
            languagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            });

            // edit text - 'recordingFolder'
            folderPref = (EditTextPreference) findPreference(AppPreferences.prefRecordingFolder);
            folderPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // check file exists
                    String folderPath = (String) newValue;

                    // A relative path resolves against the process working directory.
                    File recordingFolder = new File(folderPath);

                    // Only an existing folder is accepted. Returning false keeps the old value
                    // stored.
                    if (!recordingFolder.isDirectory()) {

                        // show hint and reject the value
                        AppUtils.showMessage(getActivity(),
                                0,
                                getString(StringIds.folderNotFound));

                        return false;
                    }
                    return true;
                }
            });

            // list -> 'samplingRate'
            formatPref = (ListPreference) findPreference(AppPreferences.prefSamplingRate);
            formatPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return true;
                }
            });

            // description
            descriptionPref = getPreferenceManager().findPreference("pref_o_ps_description");

            if (descriptionPref != null) descriptionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    postMessage(101);
                    return true;
                }
            });

            // website
            websitePref = getPreferenceManager().findPreference("pref_o_ps_www");

            if (websitePref != null) {
                Intent websiteIntent = AppUtils.createViewIntent(getActivity(),
                        getResources().getString(StringIds.websiteUrl));

                // Tapping a preference that has an intent starts that intent when no click
                // listener consumes the tap. With a null intent the entry does nothing.
                if (websiteIntent != null) websitePref.setIntent(websiteIntent);
            }

            // email
            emailPref = getPreferenceManager().findPreference("pref_o_ps_email");

            if (emailPref != null) {
                // The third argument is the package suffix and the fourth is empty; the resulting
                // intent is attached only if it is non-null.
                Intent emailIntent = AppUtils.createMailIntent(getActivity(),
                        getResources().getString(StringIds.contactEmail),
                        AppUtils.getPackageSuffix(getActivity(), false),
                        "");

                if (emailIntent != null) emailPref.setIntent(emailIntent);
            }

            // rate
            ratePref = getPreferenceManager().findPreference("pref_o_ps_rate");

            if (ratePref != null) {
                Intent rateIntent = AppUtils.createViewIntent(getActivity(),
                        getResources().getString(StringIds.storeAppUrl) +
                        AppUtils.getPackageSuffix(getActivity(), false));

                // If no intent comes back for the store-app URL, the same suffix is tried on the
                // store web URL.
                if (rateIntent == null)
                    rateIntent = AppUtils.createViewIntent(getActivity(),
                            getResources().getString(StringIds.storeWebUrl) +
                            AppUtils.getPackageSuffix(getActivity(), false));

                if (rateIntent != null) ratePref.setIntent(rateIntent);
            }

            // more
            morePref = getPreferenceManager().findPreference("pref_o_ps_more");

            if (morePref != null) {
                Intent moreIntent = AppUtils.createViewIntent(getActivity(),
                        getResources().getString(StringIds.moreAppsUrl));

                if (moreIntent != null) morePref.setIntent(moreIntent);
            }

            // privacy policy
            privacyPref = getPreferenceManager().findPreference("pref_o_ps_privacy_policy");

            if (privacyPref != null) {
                Intent privacyIntent = AppUtils.createViewIntent(getActivity(),
                        getResources().getString(StringIds.privacyPolicyUrl));

                if (privacyIntent != null) privacyPref.setIntent(privacyIntent);
            }

            // Runs before the summaries are refreshed, so list summaries read the restored values.
            restorePreferenceValues();

            // Iterates only the top-level entries; refreshPreference descends into categories.
            for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i)
                refreshPreference(sharedPrefs, getPreferenceScreen().getPreference(i));

            // Registered last, so the setValue calls during restore do not trigger change
            // handling. onDestroy unregisters it.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onDestroy() {
        // Stops change callbacks before the fragment is torn down.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
