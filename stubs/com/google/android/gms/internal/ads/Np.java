// Stand-in for the ad SDK's rewarded ad loader (minified name kept); not the real ad SDK.
package com.google.android.gms.internal.ads;

import adclient.RequestParcel;

import android.content.Context;

import app.ads.reward.RewardedLoadCallback;

public final class Np {
    private final Context context;
    private final String adUnitId;

    public Np(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    /**
     * Throws IllegalStateException for a null or empty ad unit id. Otherwise answers on the
     * calling thread: onAdFailedToLoad without a context, else onAdLoaded with
     * "format=rewarded;package=<package>;keyword=<keyword>;unit=<ad unit id>", where a missing
     * parcel or keyword reads "none".
     */
    public void d(RequestParcel request, RewardedLoadCallback callback) {
        if (this.adUnitId == null || this.adUnitId.isEmpty()) {
            throw new IllegalStateException("Invalid ad unit id: " + this.adUnitId);
        }
        if (this.context == null) {
            callback.onAdFailedToLoad("No context");
            return;
        }
        String keyword = request == null ? null : request.getKeyword();
        callback.onAdLoaded("format=rewarded"
                + ";package=" + this.context.getPackageName()
                + ";keyword=" + (keyword == null ? "none" : keyword)
                + ";unit=" + this.adUnitId);
    }
}
