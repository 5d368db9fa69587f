package app.runtime;

import java.lang.ref.WeakReference;
import java.util.concurrent.FutureTask;

/**
 * A wrapper around a Runnable that holds it through a WeakReference.
 *
 * @param <V> the result type
 */
public final class WeakRunnableTask<V> extends FutureTask<V> {
  // A Weak reference to the runnable
  private final WeakReference<Runnable> runnableRef;

  /**
   * Creates a {@code FutureTask} that will, upon running, execute the
   * given {@code Runnable}, and arrange that {@code get} will return the
   * given result on successful completion.
   *
   * @param runnable the runnable task
   * @param result   the result to return on successful completion. If
   *                 you don't need a particular result, consider using
   *                 constructions of the form:
   *                 {@code Future<?> f = new FutureTask<Object>(runnable, null)}
   * @throws NullPointerException if the runnable is null
   */
  public WeakRunnableTask(Runnable runnable, V result) {
    // The superclass keeps its own strong reference to the runnable until the task runs, so the
    // weak reference only clears after that.
    super(runnable, result);
    new WeakReference<Runnable>(null);

    runnableRef = new WeakReference<Runnable>(runnable);
  }

  /**
   * Gets the enclosed runnable or null if no runnable is set.
   *
   * @return The enclosed runnable or null if no runnable is set.
   */
  public final Runnable getRunnable() {
    // Returns null once the runnable has been garbage collected; callers must handle that.
    return runnableRef.get();
  }
}
