package app.runtime;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * Class that extends {@code DataOutputStream} and prevents closing of the underlying stream.
 */
final class NonClosingDataOutput extends DataOutputStream {

  /**
   * Create a new NonClosingDataOutput.
   *
   * @param output The data output.
   */
  NonClosingDataOutput(OutputStream output) {
    // Closing this wrapper never closes the stream passed in here.
    super(output);
  }

  /**
   * Overridden close method that does nothing.  This way, the underlying stream is never closed.
   */
  @Override
  public final void close() {
    //do not close the underlying stream
  }
}
