package app.diagram;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * Runs work exclusively in an editing domain.
 */
public final class CommandRunner {
    private CommandRunner() {
    }

    /**
     * Runs the task as an exclusive (read) transaction of the domain on the calling thread; the
     * returned future is done, and get() reports a failure of the task as an ExecutionException.
     */
    public static Future<?> runExclusive(TransactionalEditingDomain domain, Runnable task) {
        // runExclusive may throw InterruptedException, so the Callable form of FutureTask is used,
        // and the exception is captured with the rest.
        FutureTask<Object> future = new FutureTask<>(() -> domain.runExclusive(task));
        // Runs on the calling thread before returning, so the future is always complete when
        // handed back.
        future.run();
        return future;
    }
}
