package app.core;

/**
 * The monitor that CloseableRegistry synchronizes on; it holds no state.
 */
public final class LockObject {
}
