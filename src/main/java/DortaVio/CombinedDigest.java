/*
 * Computes a 288-bit digest: the MD5 result followed by the SHA-1 result of the same input, each
 * from a HashAlgorithm instance made by init. update passes data to both inner digests, and
 * finalizeDigest closes both and joins their outputs. Both therefore need init to have run; the
 * constructor calls it.
 */
package DortaVio;

public class CombinedDigest extends HashAlgorithm
{
  private HashAlgorithm firstDigest;
  private HashAlgorithm secondDigest;

  public CombinedDigest()
  {
    // 288 bits is 128 for MD5 plus 160 for SHA-1, so the result is 36 bytes.
    this.digestLength = 288;
    try
    {
      // Any exception from init is dropped here, which leaves both inner digests null until init
      // is called again.
      init();
    }
    catch (Exception ex) {}
  }

  @Override
  protected void update(byte[] buffer, int start, int length)
    throws ResetException
  {
    if (buffer == null)
      throw new NullParameterException("data");
    this.firstDigest.digestInto(buffer, start, length, buffer, start);
    this.secondDigest.digestInto(buffer, start, length, buffer, start);
  }

  @Override
  protected byte[] finalizeDigest()
    throws ResetException
  {
    byte[] dummy = new byte[0];

    // An empty final part goes to each inner digest before their values are read.
    this.firstDigest.digestPart(dummy, 0, dummy.length);
    this.secondDigest.digestPart(dummy, 0, dummy.length);

    byte[] md5 = TlsUtils.computeDigest(this.firstDigest);
    byte[] sha = TlsUtils.computeDigest(this.secondDigest);

    // both results are concatenated into one 288-bit value
    this.digestValue = new byte[this.digestLength / 8];
    // The MD5 bytes fill the start and the SHA-1 bytes follow at offset md5.length; for example 16
    // and 20 bytes fill all 36.
    System.arraycopy(md5, 0, this.digestValue, 0, md5.length);
    System.arraycopy(sha, 0, this.digestValue, md5.length, sha.length);
    return this.digestValue;
  }

  @Override
  public void init()
    throws ResetException
  {
    this.firstDigest = HashAlgorithm.getInstance("MD5");
    this.secondDigest = HashAlgorithm.getInstance("SHA1");
  }
}
