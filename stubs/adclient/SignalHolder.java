// Stand-in for the ad SDK's signal holder; not the real ad SDK.
package adclient;

public final class SignalHolder {
    private final String value;

    public SignalHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
