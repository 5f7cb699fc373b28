package DortaVio;

/**
 * Exposes definitions of the setup parameters for a cryptographic operation.
 */
public interface CryptoParams
{

  /**
   * Gets the key to use with the cipher. */
  public ColumnInfo2 getKey();

  /**
   * Gets the nonce or initialization vector, if applicable, to use with the cipher. */
  public Range getNonce();
}
