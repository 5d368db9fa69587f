package app.runtime;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Class that extends {@link DataInputStream} and prevents closing of the underlying stream.
 */
final class NonClosingDataInput extends DataInputStream {

  /**
   * Create a new NonClosingDataInput.
   *
   * @param input The data input.
   */
  NonClosingDataInput(InputStream input) {
    // Closing this wrapper never closes the stream passed in here.
    super(input);
  }

  /**
   * Overridden close method that does nothing.  This way, the underlying stream is never closed.
   */
  @Override
  public final void close() {
    //do not close the underlying stream
  }
}
