/*
 * Enumerates ad lifecycle events, each paired with a string label identical to its constant name;
 * toString returns that stored label rather than the constant's name().
 */
package ads;

public enum AdEvent {

    NOT_AD_AVAILABLE("NOT_AD_AVAILABLE"),
    AD_DISMISSED_FULL_SCREEN_CONTENT("AD_DISMISSED_FULL_SCREEN_CONTENT"),
    AD_FAILED_TO_SHOW_FULL_SCREEN_CONTENT("AD_FAILED_TO_SHOW_FULL_SCREEN_CONTENT"),
	ON_AD_FAILED_TO_LOAD("ON_AD_FAILED_TO_LOAD"),
	ON_AD_LOADED("ON_AD_LOADED"),
    ON_AD_PAUSE_LOAD("ON_AD_PAUSE_LOAD");

    private String t;

    AdEvent(String t) {
        this.t = t;
    }

    @Override
    public String toString() {
        return t;
    }
}
