package app.runtime;

/**
 * A Runnable whose work runs in runSafely; anything it throws is logged, not passed on.
 */
public abstract class Task implements Runnable {
  public abstract void runSafely() throws Exception;

  @Override
  public void run() {
    try {
      runSafely();
    } catch (Throwable t) {
      AgentLog.logErrorWithStack("Task", "", t);
    }
  }
}
