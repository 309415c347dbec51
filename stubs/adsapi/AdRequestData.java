// Stand-in for the ad SDK's ad request; not the real ad SDK.
package adsapi;

import adclient.RequestParcel;

/**
 * A request carrying one keyword, which may be null.
 */
public final class AdRequestData {
    private final String keyword;

    public AdRequestData(String keyword) {
        this.keyword = keyword;
    }

    /**
     * A new parcel on each call, carrying the keyword.
     */
    public RequestParcel toParcel() {
        return new RequestParcel(this.keyword);
    }
}
