// Stand-in for the ad SDK's source provider; not the real ad SDK.
package provider;

import android.content.Context;

import parcelable.Provider;
import source.AdSource;

public final class ProviderImpl implements Provider {
    private final AdSource source;

    public ProviderImpl(Context context) {
        this.source = new AdSource(context);
    }

    @Override
    public AdSource getSource() {
        return this.source;
    }
}
