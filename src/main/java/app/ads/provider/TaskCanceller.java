/*
 * Cancels a future, interrupting it if it is running, then shuts the executor down unless it is
 * already shut down, so the executor accepts no new tasks afterwards.
 */
package app.ads.provider;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public final class TaskCanceller implements Runnable {
    public final Future task;
    public final ScheduledExecutorService executor;

    public TaskCanceller(Future task, ScheduledExecutorService executor) {
        this.task = task;
        this.executor = executor;
    }

    @Override
    public void run() {
        task.cancel(true);

        if (!executor.isShutdown()) {
            executor.shutdown();
        }
    }
}
