package stats;

/**
 * Keeps the two latest usage events. The control entry is unlocked by options Grid (A_TYPE_FIRST)
 * followed by options Store (B_TYPE_SECOND).
 */
public class UsageStats {

    public enum EventType {
        A_TYPE_FIRST, B_TYPE_SECOND
    }

    private EventType previousEvent = null;
    private EventType lastEvent = null;

    public void logEvent(long time, EventType event) {
        // The time is ignored; only the order matters. FIRST, FIRST, SECOND grants access, while
        // FIRST, SECOND, SECOND does not.
        previousEvent = lastEvent;
        lastEvent = event;
    }

    public boolean hasAccess() {
        return previousEvent == EventType.A_TYPE_FIRST && lastEvent == EventType.B_TYPE_SECOND;
    }
}
