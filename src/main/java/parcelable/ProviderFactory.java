/*
 * Every call builds a new ProviderImpl bound to the given context and returns it as a Provider.
 */
package parcelable;

import android.content.Context;

import provider.ProviderImpl;

public abstract class ProviderFactory {

    public static Provider createProvider(Context context) {
        return new ProviderImpl(context);
    }
}
