/*
 * Implements the network and file helper directly on java.net and java.io. It offers no address
 * reuse. Each buffer setter applies only sizes above 2048. Temp-file failures are rethrown as
 * AsnException with code 285.
 */
package DortaVio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class DefaultNetworkHelper implements NetworkHelper {
  /**
   * Reports no reuse support, which matches createDatagramSocket ignoring its reuse flag.
   */
  public boolean allowsReuse(DatagramSocket s) {
    return false;
  }


  public void setSocketReceiveBuffer(Socket s, int size) throws SocketException {
    // A size of 2048 or less is skipped and the socket keeps its current buffer size; all four
    // buffer setters use this same threshold.
    if (size > 2048) {
      s.setReceiveBufferSize(size);
    }
  }


  public void setSocketSendBuffer(Socket s, int size) throws SocketException {
    if (size > 2048) {
      s.setSendBufferSize(size);
    }
  }


  public DatagramSocket createDatagramSocket(InetAddress address, int port, boolean reuse) throws IOException {
    return new DatagramSocket(port, address);
  }


  public void connectSocket(DatagramSocket s, InetAddress address, int port) throws IllegalArgumentException, SecurityException {
    s.connect(address, port);
  }


  public void setDatagramReceiveBuffer(DatagramSocket s, int size) throws SocketException {
    if (size > 2048) {
      s.setReceiveBufferSize(size);
    }
  }


  public void setDatagramSendBuffer(DatagramSocket s, int size) throws SocketException {
    if (size > 2048) {
      s.setSendBufferSize(size);
    }
  }


  public void setPacketData(DatagramPacket p, byte[] data, int offset, int length) {
    p.setData(data, offset, length);
  }


  public File createTempFile() throws AsnException {
    return createTempFileIn(null);
  }


  public File createTempFileIn(String dir) throws AsnException {
    try {
      File d = null;

      // A null, empty or nonexistent directory leaves d null, so File.createTempFile uses the
      // system temp directory instead.
      if (dir != null && dir.length() > 0) {
        d = new File(dir);

        if (!d.exists()) {
          d = null;
        }
      }

      return File.createTempFile("ipw", null, d);
    }
    catch (IOException ex) {
      String message = "Error creating temporary file: "
          + AsnException.messageOf(ex);

      throw new AsnException(285, message);
    }
  }


  public File[] listRoots() {
    return File.listRoots();
  }


  public RandomAccessFile openRandomAccessFile(String path, long size) throws IOException {
    RandomAccessFile stream = new RandomAccessFile(path, "rw");
    // Seeking to size before setLength leaves the pointer at the end of a file exactly size bytes
    // long, whether the file grew or was truncated.
    stream.seek(size);
    stream.setLength(size);

    return stream;
  }
}
