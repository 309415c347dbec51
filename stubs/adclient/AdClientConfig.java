// Stand-in for the ad SDK's flag store; not the real ad SDK.
package adclient;

import android.content.SharedPreferences;

/**
 * The flags are read from the preferences that Cf.a(Context) hands over; every flag is false
 * before that, and after Cf.a(null).
 */
public final class AdClientConfig {
    private static final Flags FLAGS = new Flags();

    public static Flags flags() {
        return FLAGS;
    }

    public static final class Flags {
        private volatile SharedPreferences source;

        /**
         * The preferences to read the flags from, null for none.
         */
        public void setSource(SharedPreferences source) {
            this.source = source;
        }

        /**
         * The Boolean value stored under key, false when missing.
         */
        public Object a(String key) {
            SharedPreferences prefs = this.source;
            boolean value = false;
            try {
                value = prefs != null && prefs.getBoolean(key, false);
            } catch (ClassCastException e) {
                // A value of another type counts as not set.
            }
            return Boolean.valueOf(value);
        }
    }
}
