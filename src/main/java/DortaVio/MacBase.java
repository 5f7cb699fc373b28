package DortaVio;

/**
 * Base of the keyed hash algorithms (MAC): holds the key, and maps the hash steps to update,
 * doFinal and reset.
 */
abstract class MacBase extends StreamFilter {

  protected byte[] macKey;

  protected int digestSize;

  protected byte[] resultBuffer;

  public byte[] getKey() {
    return macKey == null ? null : macKey.clone();
  }

  public void setKey(byte[] key) throws PaddingException {
    this.macKey = key == null ? new byte[0] : key.clone();
  }

  @Override
  public int getHashSize() {
    return digestSize;
  }

  @Override
  protected abstract void update(byte[] input, int offset, int count) throws PaddingException;

  protected abstract byte[] doFinal() throws PaddingException;

  @Override
  public abstract void reset() throws PaddingException;

  @Override
  protected void hashCore(byte[] data, int offset, int count) throws PaddingException {
    update(data, offset, count);
  }

  @Override
  protected byte[] hashFinal() throws PaddingException {
    return doFinal();
  }

  @Override
  public void initialize() throws PaddingException {
    reset();
  }

  /** Computes the MAC of the data with the current key. */
  public byte[] computeMac(byte[] data) throws PaddingException {
    return digest(data);
  }
}
