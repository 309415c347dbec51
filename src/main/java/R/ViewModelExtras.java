package R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra values passed to a view model factory, each under its [Key].
 */
public abstract class ViewModelExtras {
    /**
     * Insertion order is kept, so iterating the map follows the order in which keys were first
     * put.
     */
    private final Map<Key, Object> map = new LinkedHashMap<>();

    /**
     * The backing map itself, so a put through it is kept by this instance.
     */
    public final Map<Key, Object> asMap() {
        return this.map;
    }

    public interface Key {
    }

    /**
     * The extras used when none are given.
     */
    public static final class Defaults extends ViewModelExtras {
        /**
         * A single shared instance, so a put through its asMap is seen by every caller that takes
         * Empty.
         */
        public static final Defaults Empty = new Defaults();

        private Defaults() {
        }
    }
}
