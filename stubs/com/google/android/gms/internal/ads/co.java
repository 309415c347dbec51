// Stand-in for the ad SDK's signal request (minified name kept); not the real ad SDK.
package com.google.android.gms.internal.ads;

import adclient.RequestParcel;
import adclient.SignalHolder;
import adsapi.AdConfig;

import android.content.Context;

import java.util.Locale;

import app.ads.AdRequestLauncher;
import app.ads.AdResponseListener;

public final class co {
    private final Context context;
    private final AdConfig adConfig;
    private final RequestParcel request;
    private final String adUnitId;

    public co(Context context, AdConfig adConfig, RequestParcel request, String adUnitId) {
        this.context = context;
        this.adConfig = adConfig;
        this.request = request;
        this.adUnitId = adUnitId;
    }

    /**
     * Answers on the calling thread: onFailure without a context or a format, otherwise onSuccess
     * with the signals "format=<format>;package=<package>;keyword=<keyword>;unit=<ad unit id>",
     * where a missing parcel, keyword or ad unit id reads "none".
     */
    public void b(AdResponseListener listener) {
        if (this.context == null) {
            listener.onFailure("No context");
            return;
        }
        if (this.adConfig == null) {
            listener.onFailure("No ad format");
            return;
        }
        String keyword = this.request == null ? null : this.request.getKeyword();
        String signals = "format=" + this.adConfig.name().toLowerCase(Locale.ROOT)
                + ";package=" + this.context.getPackageName()
                + ";keyword=" + (keyword == null ? "none" : keyword)
                + ";unit=" + (this.adUnitId == null ? "none" : this.adUnitId);
        listener.onSuccess(new AdRequestLauncher(new SignalHolder(signals)));
    }
}
