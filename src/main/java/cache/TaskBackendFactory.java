/*
 * Every thread gets the same name, and as a daemon thread it does not keep the JVM from exiting.
 */
package cache;

import java.util.concurrent.ThreadFactory;

/** Makes the daemon threads that run the response cache's background tasks. */
public final class TaskBackendFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "DiskCache TaskRunner");
        thread.setDaemon(true);
        return thread;
    }
}
