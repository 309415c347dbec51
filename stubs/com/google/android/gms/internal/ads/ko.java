// Stand-in for the ad SDK's failure reporter (minified name kept); not the real ad SDK.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public final class ko {
    private final Context context;

    private ko(Context context) {
        this.context = context;
    }

    /**
     * A reporter for this context, which may be null.
     */
    public static ko c(Context context) {
        return new ko(context);
    }

    /**
     * Logs the failure at error level under tag, with the message "<package>: <error>" ("unknown"
     * without a context) and the error itself.
     */
    public void b(Throwable error, String tag) {
        String packageName = this.context == null ? "unknown" : this.context.getPackageName();
        Log.e(tag, packageName + ": " + error, error);
    }
}
