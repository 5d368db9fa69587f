package app.runtime;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named after the given name and a running number.
 */
public final class NamedThreadFactory implements ThreadFactory {
  private final String name;
  private final AtomicInteger count = new AtomicInteger();

  public NamedThreadFactory(String name) {
    this.name = name;
  }

  @Override
  public Thread newThread(Runnable r) {
    // Numbers start at 1 and rise per factory, giving names such as name-1 and name-2.
    return new Thread(r, name + "-" + count.incrementAndGet());
  }
}
