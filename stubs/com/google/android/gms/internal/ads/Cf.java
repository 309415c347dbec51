// Stand-in for the ad SDK's flag loader (minified name kept); not the real ad SDK.
package com.google.android.gms.internal.ads;

import adclient.AdClientConfig;

import android.content.Context;

public final class Cf {
    /**
     * The preferences file the flags are read from.
     */
    public static final String PREFS_NAME = "ad_client_flags";
    /**
     * The flag that allows loads on the background executor.
     */
    public static final String Qa = "ad_load_in_background";

    /**
     * Points the flag store at the flags of this context; a null context clears them, so every
     * flag reads false.
     */
    public static void a(Context context) {
        AdClientConfig.flags().setSource(context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }
}
