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

    public static void load(Context cs, AdConfig adConfig, AdRequestData request, final AdResponseListener listener)
    {
        // No ad unit id is given here, so the string argument is always null on this path.
        loadInternal(cs, adConfig, request, null, listener);
    }

    private static void loadInternal(Context cs, AdConfig adConfig, final AdRequestData request, String str, final AdResponseListener listener)
    {
        // This must run before the flag checks below, which read values keyed by Cf.
        Cf.a(cs);
        // The load is moved to a background executor only when both flags are true; otherwise it
        // runs on the calling thread.
        if (((Boolean) Bg.j.e()).booleanValue() && ((Boolean) AdClientConfig.flags().a(Cf.Qa)).booleanValue())
        {
            AdExecutors.background.execute(new AdLoadTask(cs, adConfig, request, str, listener));
            return;
        }
        // A null request is passed on as a null parcel rather than failing.
        com.google.android.gms.internal.ads.co co2 = new com.google.android.gms.internal.ads.co(cs, adConfig, request == null ? null : request.toParcel(), str);
        co2.b(listener);
    }

    public String getSignals()
    {
        return this.signalHolder.getValue();
    }
}
