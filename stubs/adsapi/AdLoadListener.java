// Stand-in for the ad SDK's rewarded ad load callback; not the real ad SDK.
package adsapi;

/**
 * Both callbacks do nothing unless overridden.
 */
public abstract class AdLoadListener {

    /**
     * Called with the description of the loaded ad.
     */
    public void onAdLoaded(String ad) {
    }

    /**
     * Called with the reason why no ad was loaded.
     */
    public void onAdFailedToLoad(String reason) {
    }
}
