// Stand-in for the ad SDK's flag holder (minified name kept); not the real ad SDK.
package com.google.android.gms.internal.ads;

import adclient.AdClientConfig;

/**
 * One flag, read from the flag store under its key.
 */
public final class Bg {
    /**
     * The flag that enables the background executor.
     */
    public static final Bg j = new Bg("ad_executor_enabled");

    private final String key;

    private Bg(String key) {
        this.key = key;
    }

    /**
     * The flag's Boolean value, false unless set.
     */
    public Object e() {
        return AdClientConfig.flags().a(this.key);
    }
}
