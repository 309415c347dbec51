// Stand-in for the ad SDK's ad source; not the real ad SDK.
package source;

import android.content.Context;

/**
 * The app that ads are requested for, named by its package.
 */
public final class AdSource {
    private final String packageName;

    public AdSource(Context context) {
        this.packageName = context.getPackageName();
    }

    @Override
    public String toString() {
        return "AdSource(" + this.packageName + ")";
    }
}
