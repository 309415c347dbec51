// Stand-in for the ad SDK's ad format; not the real ad SDK.
package adsapi;

/**
 * The format of the ad to load.
 */
public enum AdConfig {
    BANNER,
    INTERSTITIAL
}
