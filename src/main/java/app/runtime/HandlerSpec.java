package app.runtime;

/**
 * Simple component that holds a handler class together with a fixed capacity of 16.
 */
public final class HandlerSpec {
  final int capacity;
  final Class<? extends Module> handlerClass;

  public HandlerSpec(Class<? extends Module> clazz) {
    // Capacity is always 16 whatever class is given.
    this.capacity = 16;
    this.handlerClass = clazz;
  }

}
