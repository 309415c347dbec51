/*
 * Abstract AdLoadListener subclass with no members of its own, used as RewardedLoadTask's callback
 * type.
 */
package app.ads.reward;

public abstract class RewardedLoadCallback extends adsapi.AdLoadListener {
}
