package app.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes an object to a stream and reads it back.
 */
public interface Serializer {
  void write(OutputStream output, Object object) throws IOException;

  /**
   * Reads back an object in the form that write produced.
   */
  Object read(InputStream input) throws IOException;
}
