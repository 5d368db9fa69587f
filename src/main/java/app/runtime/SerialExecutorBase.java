package app.runtime;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks one at a time, in the order given, on one thread named after the executor.
 */
public class SerialExecutorBase implements Executor {
  private final ExecutorService executor;

  /**
   * @param name the thread's name
   * @param handler handles what a task throws; null for the default
   * @param daemon whether the thread is a daemon thread
   */
  SerialExecutorBase(String name, final Thread.UncaughtExceptionHandler handler, final boolean daemon) {
    final ThreadFactory factory = new NamedThreadFactory(name);
    // With a single thread, tasks never overlap. The wrapper sets daemon and handler on every
    // thread the executor makes, including a replacement after a task throws.
    executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
      @Override
      public Thread newThread(Runnable r) {
        Thread thread = factory.newThread(r);
        thread.setDaemon(daemon);
        // A null handler falls back to the thread's default handling.
        thread.setUncaughtExceptionHandler(handler);
        return thread;
      }
    });
  }

  @Override
  public void execute(Runnable r) {
    executor.execute(r);
  }

  /**
   * The FutureTask keeps what the task throws in the Future, so the handler sees it only for tasks
   * passed to execute.
   */
  public Future<Void> submit(Runnable r) {
    FutureTask<Void> future = new FutureTask<Void>(r, null);
    executor.execute(future);
    return future;
  }
}
