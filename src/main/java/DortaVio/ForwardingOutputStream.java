/*
 * Adapts an OutputSink to the OutputStream API: single bytes go to writeByte, and array slices go
 * to write with the same offset and length.
 */
package DortaVio;

import java.io.IOException;
import java.io.OutputStream;

class ForwardingOutputStream extends OutputStream {
  private OutputSink delegate = null;

  ForwardingOutputStream(OutputSink sink) {
    this.delegate = sink;
  }

  @Override
  public void write(int b) throws IOException {
    delegate.writeByte(b);
  }

  @Override
  public void write(byte[] b, int off, int len) {
    delegate.write(b, off, len);
  }
}
