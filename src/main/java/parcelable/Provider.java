/*
 * Exposes a single getter for an AdSource; ProviderFactory supplies the ProviderImpl
 * implementation.
 */
package parcelable;

import source.AdSource;

public interface Provider {

    AdSource getSource();

}
