/*
 * Data source whose content can be read as a byte array.
 */
package DortaVio;

public interface ByteSource extends DataSource {
  byte[] getBytes();
}
