// Stand-in for the ad SDK's executors; not the real ad SDK.
package adexec;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class AdExecutors {

    /**
     * One daemon thread, so loads run one after another off the caller's thread.
     */
    public static final Executor background = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ad-background");
            thread.setDaemon(true);
            return thread;
        }
    });
}
