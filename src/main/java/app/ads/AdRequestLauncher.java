/*
 * Starts ad loads. load passes a null ad unit id to loadInternal. loadInternal runs Cf.a on the
 * context, then reads two boolean flags. When both are true it queues an AdLoadTask on a
 * background executor; otherwise it makes the same co call on the calling thread. getSignals reads
 * the SignalHolder given to the constructor.
 */
package app.ads;

import adclient.AdClientConfig;
import adclient.SignalHolder;
import adexec.AdExecutors;
import adsapi.AdConfig;
import adsapi.AdRequestData;

import android.content.Context;

import com.google.android.gms.internal.ads.Bg;
import com.google.android.gms.internal.ads.Cf;

public class AdRequestLauncher
{
    private final SignalHolder signalHolder;

    public AdRequestLauncher(SignalHolder signalHolder)
    {
        this.signalHolder = signalHolder;
    }

    public static void load(Context context, AdConfig adConfig, AdRequestData request, final AdResponseListener listener)
    {
        // No ad unit id is given here, so it is always null on this path.
        loadInternal(context, adConfig, request, null, listener);
    }

    private static void loadInternal(Context context, AdConfig adConfig, final AdRequestData request, String adUnitId, final AdResponseListener listener)
    {
        // Runs before either flag is read, on both paths.
        Cf.a(context);
        // The && skips the second flag when the first is false.
        if (((Boolean) Bg.j.e()).booleanValue() && ((Boolean) AdClientConfig.flags().a(Cf.Qa)).booleanValue())
        {
            AdExecutors.background.execute(new AdLoadTask(context, adConfig, request, adUnitId, listener));
            return;
        }
        // Takes the same arguments as AdLoadTask.run, so both branches make one call and differ
        // only in the thread that makes it.
        new com.google.android.gms.internal.ads.co(context, adConfig, request == null ? null : request.toParcel(), adUnitId).b(listener);
    }

    public String getSignals()
    {
        return this.signalHolder.getValue();
    }
}
