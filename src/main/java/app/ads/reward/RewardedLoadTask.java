/*
 * Runnable that holds a rewarded load's context, ad unit id, request and callback. On run, it
 * passes the request parcel and the callback to an Np built from the context and id.
 */
package app.ads.reward;

import adsapi.AdRequestData;

import android.content.Context;

import com.google.android.gms.internal.ads.Np;
import com.google.android.gms.internal.ads.ko;

public final class RewardedLoadTask implements Runnable
{
    public final Context context;
    public final String adUnitId;
    public final AdRequestData adRequest;
    public final RewardedLoadCallback callback;

    public RewardedLoadTask(Context context, String adUnitId, AdRequestData adRequest, RewardedLoadCallback callback)
    {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        try {
            new Np(context, adUnitId).d(adRequest.toParcel(), callback);
        } catch (IllegalStateException e) {
            // An IllegalStateException from the load is handed to ko.c(context) with a label, so
            // it does not escape the runnable.
            ko.c(context).b(e, "RewardedAd.load");
        }
    }
}
