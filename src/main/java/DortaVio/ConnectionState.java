package DortaVio;

/**
 * Holds the current query, table, column, parameter and index references.
 *
 */
class ConnectionState {
  public QueryRef query = null;
  public SerializedPayload table = null;
  public ColumnRef column = null;
  public Pkcs7CertificateChain parameter = null;
  public IndexRef index = null;
  /**
   * Unlike the references, which start null, defaultBytes starts as an empty array.
   */
  public byte[] defaultBytes = Defaults.EMPTY_BYTES;
}
