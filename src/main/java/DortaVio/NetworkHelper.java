package DortaVio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * The platform services of the network components: socket and datagram options, datagram
 * sockets, temporary files, file system roots and random-access files.
 */
interface NetworkHelper {
  boolean allowsReuse(DatagramSocket s);

  void setSocketReceiveBuffer(Socket s, int size) throws SocketException;

  void setSocketSendBuffer(Socket s, int size) throws SocketException;

  DatagramSocket createDatagramSocket(InetAddress address, int port, boolean reuse) throws IOException;

  void connectSocket(DatagramSocket s, InetAddress address, int port) throws IllegalArgumentException, SecurityException;

  void setDatagramReceiveBuffer(DatagramSocket s, int size) throws SocketException;

  void setDatagramSendBuffer(DatagramSocket s, int size) throws SocketException;

  void setPacketData(DatagramPacket p, byte[] data, int offset, int length);

  File createTempFile() throws AsnException;

  File createTempFileIn(String dir) throws AsnException;

  File[] listRoots();

  RandomAccessFile openRandomAccessFile(String path, long size) throws IOException;
}
