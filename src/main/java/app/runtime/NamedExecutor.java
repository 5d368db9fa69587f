package app.runtime;

import java.util.concurrent.Future;

/**
 * Executor built on SerialExecutorBase that seals its execute and submit methods.
 */
public class NamedExecutor extends SerialExecutorBase {
  NamedExecutor(String name) {
    // Passes the name, a null second argument and true to the serial base.
    super(name, null, true);
  }

  @Override
  public final void execute(Runnable r) {
    super.execute(r);
  }

  @Override
  public final Future<Void> submit(Runnable r) {
    return super.submit(r);
  }
}
