/*
 * Runnable that carries an ad load's context, config, request data, ad unit id and listener, so
 * that AdRequestLauncher can run the load later on a background executor.
 */
package app.ads;

import adclient.RequestParcel;
import adsapi.AdConfig;
import adsapi.AdRequestData;

import android.content.Context;

public final class AdLoadTask implements Runnable
{
    public final Context context;
    public final AdConfig adConfig;
    public final AdRequestData request;
    public final String adUnitId;
    public final AdResponseListener listener;

    public AdLoadTask(Context context, AdConfig adConfig, AdRequestData request, String adUnitId, AdResponseListener listener)
    {
        this.context = context;
        this.adConfig = adConfig;
        this.request = request;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        // A null request gives null parcel data instead of throwing, which matches the direct path
        // in AdRequestLauncher.
        RequestParcel signalData = request == null ? null : request.toParcel();
        new com.google.android.gms.internal.ads.co(context, adConfig, signalData, adUnitId).b(listener);
    }
}
