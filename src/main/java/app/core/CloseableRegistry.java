/*
 * Holds closeables, some under string keys, and closes them once. close sets a volatile flag so
 * that later calls return at once, then, under the lock, closes the keyed entries in insertion
 * order before the unkeyed set.
 */
package app.core;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class CloseableRegistry {
    private volatile boolean closed;
    private final LockObject lock = new LockObject();
    private final Map<String, AutoCloseable> keyedCloseables = new LinkedHashMap();
    private final Set<AutoCloseable> closeables = new LinkedHashSet();

    private final void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // A failing close is rethrown wrapped in RuntimeException. The closeables after it
                // in that call are not reached, and the flag is already set.
                throw new RuntimeException(e);
            }
        }
    }

    public final void close() {
        if (this.closed) {
            return;
        }

        this.closed = true;
        synchronized (this.lock) {
            for (AutoCloseable closeable : this.keyedCloseables.values()) {
                closeQuietly(closeable);
            }

            for (AutoCloseable closeable : this.closeables) {
                closeQuietly(closeable);
            }

            this.closeables.clear();
        }
    }
}
