package app.runtime;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This is responsible for executing tasks that are registered under a key. Submitted
 * tasks are wrapped in a WeakRunnableTask, and the task bookkeeping is cleared once a
 * task has executed or has been rejected.
 *
 * @param <T> the task type
 */
public class KeyedTaskExecutor<T extends KeyedTask> {
  // The executor object that will run the tasks
  private final ThreadPoolExecutor executor;

  // A map that associates a key with the tasks for that key
  private final MultiValueMap<Object, T> keyedTasks = new MultiValueMap<Object, T>();
  // A map that associates a task with its key
  private final HashMap<T, Object> taskKeys = new HashMap<T, Object>();
  // A map that associates a task with its futures
  final HashMap<T, Future<?>> futures = new HashMap<T, Future<?>>();

  /**
   * Initializes a new KeyedTaskExecutor object.
   * @param threadName the name used for the created threads.
   * @param timeUnit the time unit for keepAliveTime argument.
   * @param queue the task queue to use.
   */
  public KeyedTaskExecutor(String threadName, TimeUnit timeUnit, BlockingQueue<Runnable> queue) {
    //create an executor that allows for up to five threads, keeping idle threads alive for 5000 units of the given time unit
    executor = new ThreadPoolExecutor(0, 5, 5000, timeUnit, queue) {
      // Every Runnable submitted is recorded by identity so afterExecute or rejection can drop its
      // future.
      @Override
      protected final <V> RunnableFuture<V> newTaskFor(Runnable runnable, V value) {
        WeakRunnableTask<V> f = new WeakRunnableTask<V>(runnable, value);
        synchronized (futures) {
          // Unchecked cast: only KeyedTask instances of type T are submitted through submitTask.
          futures.put((T)runnable, f);
        }
        return f;
      }

      @Override
      protected final <V> RunnableFuture<V> newTaskFor(final Callable<V> callable) {
        //not supported
        throw new UnsupportedOperationException("Callable not supported");
      }

      @Override
      protected final void afterExecute(Runnable runnable, Throwable throwable) {
        super.afterExecute(runnable, throwable);
        // May be null if the weak reference has already cleared, in which case no cleanup is done.
        KeyedTask task = unwrapTask(runnable);
        if (task == null) {
          return;
        }

        // futures is guarded by its own monitor, separate from the lock removeTask uses.
        synchronized (futures) {
          futures.remove(task);
        }
        removeTask((T) task);

        new Task() {
          @Override
          public final void runSafely() {
          }
        }.run();
      }

      @Override
      protected final void beforeExecute(Thread thread, Runnable runnable) {
        super.beforeExecute(thread, runnable);
        final KeyedTask task = unwrapTask(runnable);
        if (task == null) {
          return;
        }

        new Task() {
          @Override
          public final void runSafely() {
          }
        }.run();
      }
    };

    // DiscardPolicy drops rejected tasks silently; the override still clears their bookkeeping so
    // maps do not grow.
    executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy() {
      @Override
      public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        super.rejectedExecution(runnable, executor);
        KeyedTask task = unwrapTask(runnable);
        if (task == null) {
          return;
        }

        synchronized (futures) {
          futures.remove(task);
        }
        removeTask((T) task);

        new Task() {
          @Override
          public final void runSafely() {
          }
        }.run();
      }
    });

    executor.setThreadFactory(new NamedThreadFactory(threadName));
  }

  /**
   * Gets the task from the runnable. The runnable may either be a KeyedTask or a WeakRunnableTask.
   * If it is neither, the method returns null.
   *
   * @param runnable the runnable task.
   * @return The unwrapped task or null if the runnable is of neither type.
   */
  static KeyedTask unwrapTask(Runnable runnable) {
    if (runnable instanceof WeakRunnableTask) {
      // The wrapped runnable may already be collected, giving null.
      return (KeyedTask) ((WeakRunnableTask) runnable).getRunnable();
    } else if (runnable instanceof KeyedTask) {
      return (KeyedTask) runnable;
    }

    String type = runnable.getClass().getName();
    // Any other Runnable type is not tracked, so null is returned.
    return null;
  }

  /**
   * Removes the given task from the internal collections.
   *
   * @param task the task to be removed.
   */
  final void removeTask(T task) {
    // Same lock as submitTask, so adds and removes of keyedTasks and taskKeys never interleave.
    synchronized (this) {
      // Get the key associated with this task
      final Object key = taskKeys.get(task);
      synchronized (this) {
        // Get the tasks associated with the found key.
        List<T> tasksForKey = null;
        if (key != null) {
          tasksForKey = keyedTasks.getList(key, false);
          if (tasksForKey != null) {
            // Removes by equals, so only one matching entry is removed per call.
            tasksForKey.remove(task);
            // Remove the key if no tasks are associated with it
            if (tasksForKey.size() == 0) {
              // Drops an empty list so the key does not stay in the map after its last task
              // finishes.
              keyedTasks.map.remove(key);
            }
          }
        }
        // Remove the task to key mapping
        taskKeys.remove(task);
      }
    }
  }

  /**
   * Adds the tasks to the various collections and submits it for execution.
   *
   * @param key the key.
   * @param task the task to be submitted.
   */
  public final void submitTask(Object key, T task) {
    // Both maps are filled before submit, so afterExecute or rejection always finds the key.
    synchronized (this) {
      synchronized (this) {
        // Add the task to the collection of tasks
        keyedTasks.put(key, task);
        // Add the key for this task
        taskKeys.put(task, key);
      }
      // Submit the task
      executor.submit(task);
    }
  }
}
