/*
 * Checks the app's helper rules in two groups of tests. Plain runs on the JVM and covers size,
 * time and date formatting and hex AES decryption. OnAndroid runs under Robolectric and covers
 * preference writes, the stored flag, view intents and locale wrapping. The OnAndroid tests read
 * and write the same default shared preferences through both the raw SharedPreferences and the
 * AppPreferences wrapper.
 */
package eu.valriza.tools.recordvoice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static settings.AppPreferences.*;

import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.math.BigInteger;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import eu.valriza.tools.recordvoice.tools.*;
import settings.*;

/** Rules of the first commit. */
@RunWith(Enclosed.class)
public class RulesTest {

    public static class Plain {
        @Test
        public void formatSizeUnits() {
            // Units step by 1024 and kilobytes show no decimals, so 2047 bytes (1.999 KB) is cut
            // down to 1KB. 1536*1024 is exactly 1.5 MB and prints with two decimals, using the
            // locale's decimal separator.
            assertEquals("1023B", AppUtils.formatSize(Locale.US, 1023));
            assertEquals("1KB", AppUtils.formatSize(Locale.US, 2047));
            assertEquals("1.50MB", AppUtils.formatSize(Locale.US, 1536 * 1024));
            assertEquals("1,50MB", AppUtils.formatSize(Locale.GERMANY, 1536 * 1024));
            assertEquals("3.00GB", AppUtils.formatSize(Locale.US, 3L << 30));
        }

        @Test
        public void formatTimeIsHoursMinutesSeconds() {
            // 3725 s is 3600 + 120 + 5, so it shows as 01:02:05, with each field padded to two
            // digits.
            assertEquals("00:01:05", AppUtils.formatTime(65));
            assertEquals("01:02:05", AppUtils.formatTime(3725));
        }

        @Test
        public void datePatterns() {
            TimeZone zone = TimeZone.getDefault();
            // The formatters use the default time zone, so it is pinned to UTC for fixed output
            // and restored in finally so later tests keep their zone.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            try {
                // 13 h is 46800000 ms, plus 5 min (300000) and 7.123 s, which gives 47107123.
                long t = 47107123L; // 13:05:07.123 on the first day
                assertEquals("1970-01-01 13:05:07", DateUtils.formatDateTime(new java.util.Date(t)));
                assertEquals("13:05:07.123", DateUtils.formatTime(t));
                assertEquals("13:05", DateUtils.formatTimeWith(t, "HH:mm"));
                // formatTimestamp reads the current clock, so only its shape is checked.
                assertTrue(DateUtils.formatTimestamp().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
            } finally {
                TimeZone.setDefault(zone);
            }
        }

        @Test
        public void decryptHexWithAKeyAndTextMadeHere() throws Exception {
            byte[] key = new byte[16];
            for (int i = 0; i < 16; i++) {
                key[i] = (byte) (i * 17); // 00 11 22 .. ff
            }
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            // BigInteger(1, …) reads the ciphertext as a positive number and drops leading zero
            // bytes; %032x pads it back to 32 hex digits. That is one 16-byte block, since the 5
            // bytes of "voice" pad up to one AES block.
            String text = String.format("%032x", new BigInteger(1, cipher.doFinal("voice".getBytes())));
            assertEquals("voice", CryptoUtils.decryptHex("00112233445566778899aabbccddeeff", text));
            // Decrypting with the app's own key does not return the text; it returns an empty
            // string instead of throwing.
            assertEquals("", CryptoUtils.decryptHex(CryptoUtils.getAesKeyHex(), text));
            // A key that is too short also gives an empty string.
            assertEquals("", CryptoUtils.decryptHex("0011", text));
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class OnAndroid {
        final Application app = RuntimeEnvironment.getApplication();
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        final AppPreferences prefs = new AppPreferences(app);

        @Test
        public void resetDefaultsAndPutsTouchOnlyTheirKeys() {
            // Before resetDefaults has run, these keys do not exist, so the puts write nothing.
            prefs.putInt(safFlag, 2);
            prefs.putLong(admobLoadTime, 5);
            assertFalse(sp.contains(safFlag) || sp.contains(admobLoadTime));
            sp.edit().putString(prefSamplingRate, "8000").commit();
            // With false, a value already stored (8000) is kept and the missing keys get their
            // defaults.
            prefs.resetDefaults(false);
            assertEquals("8000", prefs.getString(prefSamplingRate, ""));
            assertEquals("64000", prefs.getString(prefEncodingBitRate, ""));
            assertEquals(-1, prefs.getInt(fragmentListPosition));
            // Once reset has created the keys, the same puts now take effect.
            prefs.putInt(safFlag, 2);
            prefs.putLong(admobLoadTime, 5);
            assertEquals(2, prefs.getInt(safFlag));
            assertEquals(5, prefs.getLong(admobLoadTime));
        }

        @Test
        public void storeFlagWritesOnlyACreatedKeyAndAnswersFalse() {
            // Before reset the key is missing: storeFlag writes nothing and returns false.
            assertFalse(PrefFlags.storeFlag(app, 1));
            assertFalse(PrefFlags.isFlagSet(app));
            prefs.resetDefaults(false);
            // After reset the value 2 is written, yet the call still returns false.
            assertFalse(PrefFlags.storeFlag(app, 2));
            assertEquals(2, prefs.getInt(safFlag));
            // Storing 0 leaves the flag reading as unset.
            PrefFlags.storeFlag(app, 0);
            assertFalse(PrefFlags.isFlagSet(app));
        }

        @Test
        public void viewIntentOnlyWhenSomethingViewsIt() {
            String url = "https://example.org/a";
            // No activity resolves the URL yet, so null comes back; a null URL also gives null.
            assertNull(AppUtils.createViewIntent(app, url));
            assertNull(AppUtils.createViewIntent(app, null));
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.name = "b.Viewer";
            // Registers a viewer for exactly this VIEW intent, which lets createViewIntent return
            // an intent.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
            Intent intent = AppUtils.createViewIntent(app, url);
            assertEquals(Uri.parse(url), intent.getData());
            // The flags must equal NEW_TASK exactly, so no other flag may be set.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        }

        @Test
        public void localeIsPolishOrEnglish() {
            Locale saved = Locale.getDefault();
            try {
                // Each choice also becomes the default locale, so every step differs from the last.
                Locale.setDefault(new Locale("pl"));
                // "#" falls back to the default locale, here Polish, while an unsupported "de"
                // ends in English.
                assertEquals("pl", language("#"));
                assertEquals("en", language("de"));
                assertEquals("pl", language("pl"));
                Locale.setDefault(Locale.FRANCE);
                assertEquals("en", language("#"));
            } finally {
                Locale.setDefault(saved);
            }
        }

        /**
         * Saves the choice under the language key, then reads the first locale of the context that
         * LocaleHelper wraps around the application.
         */
        private String language(String saved) {
            prefs.putString(prefLanguageList, saved);
            return LocaleHelper.wrapContext(app).getResources().getConfiguration().getLocales().get(0).getLanguage();
        }
    }
}
