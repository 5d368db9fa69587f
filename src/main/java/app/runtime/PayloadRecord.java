/*
 * Holds two byte arrays, an enabled flag and a version, and serializes them in a fixed binary
 * order: enabled, data length and bytes, meta length and bytes, then version. read must consume
 * the fields in exactly the order that write emits them.
 */
package app.runtime;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PayloadRecord {
  // properties
  public final byte[] data;
  public final boolean enabled;
  public final byte[] meta;
  public final int version;

  /**
   * The constructor takes meta before data, unlike the stream order, so the arguments must not be
   * swapped.
   */
  PayloadRecord(byte[] meta, byte[] data, boolean enabled, int version) {
    this.data = data;
    this.meta = meta;
    this.enabled = enabled;
    this.version = version;
  }

  static final class PayloadSerializer implements Serializer {
    @Override
    public final void write(OutputStream output, Object object) throws IOException {
      PayloadRecord r = (PayloadRecord)object;

      if (output == null || r == null) {
        return;
      }

      final DataOutputStream dos = new NonClosingDataOutput(output);

      dos.writeBoolean(r.enabled);
      // Null data is written as length 0 and reads back as null; an empty array also reads back as
      // null, because read skips non-positive lengths.
      if (r.data == null) {
        dos.writeInt(0);
      } else {
        dos.writeInt(r.data.length);
        dos.write(r.data);
      }

      if (r.meta == null) {
        dos.writeInt(0);
      } else {
        dos.writeInt(r.meta.length);
        dos.write(r.meta);
      }

      // Version is written last.
      dos.writeInt(r.version);
      dos.flush();
    }

    @Override
    public final Object read(InputStream input) throws IOException {
      if (input == null) {
        return null;
      }

      final DataInputStream dis = new NonClosingDataInput(input);

      final boolean enabled = dis.readBoolean();

      byte[] data = null;
      int len = dis.readInt();
      // A length of zero or below leaves the field null and reads no bytes.
      if (len > 0) {
        data = new byte[len];
        // Reads exactly len bytes, throwing if the stream ends first.
        dis.readFully(data, 0, len);
      }

      byte[] meta = null;
      len = dis.readInt();
      if (len > 0) {
        meta = new byte[len];
        dis.readFully(meta, 0, len);
      }

      // Version is read last.
      final int version = dis.readInt();

      return new PayloadRecord(meta, data, enabled, version);
    }
  }
}
