// Stand-in for the ad SDK's parcelled request; not the real ad SDK.
package adclient;

public final class RequestParcel {
    private final String keyword;

    public RequestParcel(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The keyword of the request, may be null.
     */
    public String getKeyword() {
        return this.keyword;
    }
}
